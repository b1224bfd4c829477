package bravevex.android.sdk.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImageUtils {
    /**
     * Decodes the image at originUri halved until it fits the params' size and writes it as JPEG to
     * compressUri. Null params use the defaults. Returns false when it can't be read or written.
     */
    public static boolean compressImageFile(ImageRequest.CompressParams params, Uri originUri, Uri compressUri) {
        if (params == null) {
            params = new ImageRequest.CompressParams();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originUri.getPath(), options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > params.maxWidth
                || options.outHeight / options.inSampleSize > params.maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(originUri.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream os = new FileOutputStream(compressUri.getPath());
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, params.quality, os);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
