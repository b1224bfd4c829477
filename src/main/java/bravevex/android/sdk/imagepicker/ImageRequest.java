package bravevex.android.sdk.imagepicker;

import android.net.Uri;

import java.io.Serializable;

/**
 * One pick of an image: the cache file it goes to, and whether it is cropped or compressed.
 */
public class ImageRequest {
    /** The crop's aspect ratio and largest output size; 1:1 at 512x512 unless set. */
    public static class CropParams implements Serializable {
        private static final long serialVersionUID = 1L;

        public int aspectX = 1;
        public int aspectY = 1;
        public int outputX = 512;
        public int outputY = 512;
    }

    /** The largest size and the JPEG quality of a compressed image. */
    public static class CompressParams {
        public int maxWidth = 1280;
        public int maxHeight = 1280;
        public int quality = 80;
    }

    /** The camera writes here, and a picked image is copied here. */
    public Uri uri = ImageCache.generateUri();
    public boolean crop;
    public boolean compress;
    public CropParams cropParams;
    public CompressParams compressParams;

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }
}
