package bravevex.android.sdk.imagepicker;

import android.net.Uri;

/**
 * Told how an ImagePicker request ended.
 */
public interface OnImageReadyListener {
    void onImageReady(Uri uri);

    void onFailed(String message);

    void onCancel();
}
