/*
 * Starts an image capture from the camera or a pick from the gallery through the host activity,
 * then finishes the flow when the host forwards its activity result. The shared ImageRequest
 * carries the working uri plus the crop and compress flags, and every step reads it. Both sources
 * first place the image at request.uri. It may then go to the crop page, whose result returns
 * under REQUEST_CROP. Otherwise it may be compressed into a new cache uri before the listener gets
 * the final uri.
 */
package bravevex.android.sdk.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import bravevex.lonicerabook.PageRouter;

public class ImagePicker {
    public static final String TAG = ImagePicker.class.getName();

    /**
     * The host activity must pass these codes unchanged to onActivityResult, because the switch
     * there uses them to tell the three flows apart.
     */
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_PICK = 129;

    /**
     * 图片获取结果的回调接口
     */
    private OnImageReadyListener listener;

    private Activity activity;
    private ImageRequest request;

    /**
     * A default ImageRequest is created here, and setRequest replaces it later.
     */
    public ImagePicker(Activity activity) {
        this.activity = activity;
        request = new ImageRequest();
    }

    public void setOnImageReadyListener(OnImageReadyListener listener) {
        this.listener = listener;
    }

    public void setRequest(ImageRequest request) {
        this.request = request;
    }

    /**
     * This changes the current request object, so a later setRequest call discards the setting.
     */
    public void setCrop(boolean crop) {
        request.setCrop(crop);
    }

    public void setCompress(boolean compress) {
        request.setCompress(compress);
    }

    public void pickFromCamera() {
        // The camera writes the photo to request.uri, so the following steps read that uri and not
        // the returned data.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, request.uri);
        activity.startActivityForResult(i, REQUEST_CAMERA);
    }

    public void pickFromGallery() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(MediaStore.EXTRA_OUTPUT, request.uri);
        activity.startActivityForResult(i, REQUEST_PICK);
    }

    public void clearCache() {
        ImageCache.clearCache();
    }

    /**
     * The host must call this from its own onActivityResult. With no listener, every result is
     * dropped, including cancels. Any non-OK result reports onCancel whatever the request code,
     * and unknown codes do nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }

        switch (requestCode) {
            case REQUEST_CROP:
                Uri resultUri = null;
                if (data != null) {
                    // The crop page returns the final uri in the "resultUri" extra. That uri is
                    // delivered as it is, without compression.
                    resultUri = (Uri) data.getParcelableExtra("resultUri");
                }

                if (resultUri != null) {
                    listener.onImageReady(resultUri);
                } else {
                    listener.onFailed("no crop result data.");
                }
                break;

            case REQUEST_CAMERA:
                if (request.crop) {
                    jumptoCropImage();
                } else {
                    returnImage();
                }
                break;

            case REQUEST_PICK:
                if (data != null && data.getData() != null) {
                    // The selected content is resolved to a file path and copied onto
                    // request.uri's path, so crop and compress work on the same location as in the
                    // camera flow.
                    String path = FileUtils.getSmartFilePath(activity, data.getData());
                    boolean result = FileUtils.copyFile(path, request.uri.getPath());

                    if (result) {
                        if (request.crop) {
                            jumptoCropImage();
                        } else {
                            returnImage();
                        }
                    } else {
                        listener.onFailed("Copy file to cached folder failed");
                    }
                } else {
                    listener.onFailed("Returned data is null " + data);
                }
                break;
        }

    }

    private void jumptoCropImage() {
        ImageRequest.CropParams cropParams = request.cropParams;
        // Default crop parameters are used when the request has none.
        if (cropParams == null) {
            cropParams = new ImageRequest.CropParams();
        }

        PageRouter.jumpToCropImage(activity, REQUEST_CROP, request.uri, cropParams);
    }

    private void returnImage() {
        if (request.compress) {
            Uri originUri = request.uri;
            // The compressed copy goes to a new cache uri, and the listener receives that uri
            // instead of request.uri.
            Uri compressUri = ImageCache.generateUri();
            CompressImageUtils.compressImageFile(request.compressParams, originUri, compressUri);
            listener.onImageReady(compressUri);
        } else {
            listener.onImageReady(request.uri);
        }
    }


}
