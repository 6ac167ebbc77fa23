package mobi.cylerix.flagface.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Keeps the output file of a gallery pick in the shared preferences, so its path is still known
 * when the picker's result arrives in a re-created activity or process. initializeWithContext must
 * run before the other methods.
 */
public class StorageUtils {

    private static final String KEY_PHOTO_GALLERY_FILE = "photo_gallery_file";

    private static final String NAME = "mobi.cylerix.flagface.utils.StorageUtils";

    private static Context mContext;

    public static void initializeWithContext(Context context) {
        mContext = context;
    }

    private static SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * file must not be null; only its absolute path is stored. The write is synchronous, because
     * the picker is started right after and the process may be killed while it is open.
     */
    public static void storePhotoGalleryFile(File file) {
        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences().edit();

        sharedPreferencesEditor.putString(StorageUtils.KEY_PHOTO_GALLERY_FILE, file.getAbsolutePath());

        sharedPreferencesEditor.commit();
    }

    /**
     * Null when nothing was stored. The file itself need not exist: only the picker may write it.
     */
    public static File getStoredPhotoGalleryFile() {
        String path = getSharedPreferences().getString(StorageUtils.KEY_PHOTO_GALLERY_FILE, null);

        return path == null ? null : new File(path);
    }
}
