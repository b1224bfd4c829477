package bravevex.lonicerabook.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * A thumbnail decoded at a power-of-two sample size: halved while the shorter side stays at
     * least minSideLength, then further while it has more than maxNumOfPixels pixels. Null when
     * the file is no readable image.
     */
    public static Bitmap makeBitmap(int minSideLength, int maxNumOfPixels, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(w, h) / (sample * 2) >= minSideLength) {
            sample *= 2;
        }
        while ((long) (w / sample) * (h / sample) > maxNumOfPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
