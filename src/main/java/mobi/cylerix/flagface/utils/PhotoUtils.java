package mobi.cylerix.flagface.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoUtils {

    /**
     * JPEG quality of saved photos, the same as the camera's.
     */
    private static final int JPEG_QUALITY = 100;

    /**
     * Asks the media scanner to add the file, so it shows up in the gallery.
     */
    public static void addToGallery(Activity activity, File file) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        activity.sendBroadcast(intent);
    }

    /**
     * Writes the bitmap to the file as a JPEG and adds it to the gallery. A failure is only
     * printed, so sharing still goes ahead.
     */
    public static void savePhotoWithFlag(Activity activity, File file, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        addToGallery(activity, file);
    }

    /**
     * Opens the share chooser for the JPEG file with the text next to it.
     */
    public static void share(Activity activity, File file, String text) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
