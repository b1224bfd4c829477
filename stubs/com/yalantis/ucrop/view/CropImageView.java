// Stand-in for uCrop (not served by any registry): shows a picture with a crop frame of the
// options' aspect, as large as the picture allows and centred; dragging moves the frame. Cropping,
// scaling to the largest output size and saving are done by android.graphics.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    CropOptions options = new CropOptions();
    /** The frame in picture pixels. */
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Uri output;
    private float lastX;
    private float lastY;

    /**
     * Package-private here, while uCrop's CropImageView(Context) is public.
     */
    CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows the picture at input; the crop is saved to output, a file URI. */
    public void setImageUri(Uri input, Uri output) throws IOException {
        Bitmap b;
        // The picture is decoded whole and at once on the calling thread; uCrop's setImageUri
        // loads it in the background and may scale it down to a maximum bitmap size.
        try (InputStream in = getContext().getContentResolver().openInputStream(input)) {
            b = BitmapFactory.decodeStream(in);
        }
        if (b == null) {
            throw new IOException("Cannot decode " + input);
        }
        bitmap = b;
        this.output = output;
        setImageBitmap(b);
        resetFrame();
    }

    void setCropOptions(CropOptions options) {
        this.options = options;
        resetFrame();
    }

    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (options.aspectRatioX > 0 && options.aspectRatioY > 0) {
            float aspect = (float) options.aspectRatioX / options.aspectRatioY;
            if (w / h > aspect) {
                w = h * aspect;
            } else {
                h = w / aspect;
            }
        }
        frame.set(0, 0, w, h);
        frame.offset((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF();
        getImageMatrix().mapRect(shown, frame);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(shown, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(shown, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float[] m = new float[9];
            getImageMatrix().getValues(m);
            float dx = (event.getX() - lastX) / m[Matrix.MSCALE_X];
            float dy = (event.getY() - lastY) / m[Matrix.MSCALE_Y];
            frame.offset(Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx)),
                    Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy)));
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Calls back exactly once, on the calling (main) thread. */
    void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        Rect r = new Rect();
        frame.round(r);
        Bitmap result;
        try {
            // Cuts straight from the shown bitmap with no rotation or zoom to undo, unlike uCrop,
            // whose crop accounts for the image's current scale and angle.
            result = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
            if (options.maxSizeX > 0 && options.maxSizeY > 0) {
                float scale = Math.min((float) options.maxSizeX / r.width(), (float) options.maxSizeY / r.height());
                if (scale < 1) {
                    result = Bitmap.createScaledBitmap(result, Math.round(r.width() * scale), Math.round(r.height() * scale), true);
                }
            }
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                if (!result.compress(format, quality, out)) {
                    throw new IOException("Cannot write " + format);
                }
            }
        } catch (Exception e) {
            callback.onCropFailure(e);
            return;
        }
        callback.onBitmapCropped(output, r.left, r.top, result.getWidth(), result.getHeight());
    }
}
