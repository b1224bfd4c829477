/*
 * Lets the user crop one image, given by URI, in a uCrop view and returns the saved crop's URI as
 * the activity result. onCreate reads the intent extras first: the crop params, the source URI and
 * the source format taken from its path. It then builds the title bar and sets up the crop view
 * from those values. The done action saves the crop in a format chosen from the source format and
 * finishes with RESULT_OK and "resultUri". Load failures, crop failures and back presses finish
 * with RESULT_CANCELED.
 */
package bravevex.lonicerabook.activity.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.CropOptions;
import com.yalantis.ucrop.view.UCropView;

import java.io.IOException;

import bravevex.android.sdk.imagepicker.ImageRequest;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.files.TempFileManager;
import bravevex.lonicerabook.utils.BitmapUtil;
import bravevex.lonicerabook.utils.DensityUtil;

/**
 * 裁剪图片界面
 */
public class CropImageActivity extends TitleActivity {
    private UCropView cropView;
    private ImageRequest.CropParams cropParams;
    private Uri imageUri;
    private String imageFormat;//待裁剪图片的格式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        // initData must run first, because initView reads cropParams, imageUri and imageFormat.
        initData();
        initView();
    }

    private void initData() {
        cropParams = (ImageRequest.CropParams) getIntent().getSerializableExtra("cropParams");
        imageUri = getIntent().getParcelableExtra("imageUri");
        // The "imageUri" extra is required here, since its path is read at once; the format is
        // whatever BitmapUtil derives from that path.
        imageFormat = BitmapUtil.getImagePathFormat(imageUri.getPath());
    }

    /**
     * Only "png", in any case, gives PNG; empty input, "jpg", "jpeg" and every other extension
     * give JPEG, so "webp" is written as JPEG.
     */
    private Bitmap.CompressFormat getCompressFormat() {
        if (TextUtils.isEmpty(imageFormat)) {
            return Bitmap.CompressFormat.JPEG;
        }
        if (imageFormat.equalsIgnoreCase("jpg") || imageFormat.equalsIgnoreCase("jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if (imageFormat.equalsIgnoreCase("png")) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    private void initView() {
        setTitle(R.string.crop_image);
        setMoreEnabled(false);
        setSupportSwipeBack(false);
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView doneIV = addAction(R.drawable.ic_done_white_24dp, 0, null, getString(R.string.com_done));
        doneIV.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 16), 0);
        doneIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWaitDialog();
                // Quality 100 applies to JPEG; Bitmap.compress ignores quality for PNG.
                cropView.cropAndSaveImage(getCompressFormat(), 100, new BitmapCropCallback() {

                    @Override
                    public void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                        hideWaitDialog();
                        Intent data = new Intent();
                        data.putExtra("resultUri", resultUri);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onCropFailure(Throwable t) {
                        hideWaitDialog();
                        t.printStackTrace();
                        // An IOException is reported as a format problem, with the source
                        // extension appended to the message text.
                        if (t instanceof IOException) {
                            toast(getString(R.string.crop_image_error_format) + imageFormat);
                        } else {
                            toast(R.string.crop_image_error);
                        }
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });

        // The done listener only reads cropView when clicked, which cannot happen before onCreate
        // returns, so it is set by then.
        cropView = findViewById(R.id.crop_view);
        CropOptions cropOptions = cropView.getCropOptions();
        // The caller's crop params fix the aspect ratio and cap the output width and height.
        cropOptions.aspectRatioX = cropParams.aspectX;
        cropOptions.aspectRatioY = cropParams.aspectY;
        cropOptions.maxSizeX = cropParams.outputX;
        cropOptions.maxSizeY = cropParams.outputY;
        cropView.setCropOptions(cropOptions);
        try {
            // The output temp file is named after the format that getCompressFormat() writes, so
            // its type matches its content. If loading fails, the screen closes as cancelled before
            // any crop can start.
            String outputFormat = getCompressFormat() == Bitmap.CompressFormat.PNG ? "png" : "jpg";
            cropView.getCropImageView().setImageUri(imageUri, Uri.fromFile(TempFileManager.getRandomFile(getApplicationContext(), outputFormat)));
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.crop_image_error);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the title bar's back button end here, so the caller sees a
        // cancellation with no data.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
