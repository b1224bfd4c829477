// Stand-in for uCrop (not served by any registry): a crop screen's view holding one CropImageView.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yalantis.ucrop.callback.BitmapCropCallback;

public class UCropView extends FrameLayout {
    private final CropImageView cropImageView;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // uCrop's UCropView adds a separate OverlayView; here this one view also draws the frame.
        cropImageView = new CropImageView(context);
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CropImageView getCropImageView() {
        return cropImageView;
    }

    public CropOptions getCropOptions() {
        return cropImageView.options;
    }

    public void setCropOptions(CropOptions options) {
        cropImageView.setCropOptions(options);
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        cropImageView.cropAndSaveImage(format, quality, callback);
    }
}
