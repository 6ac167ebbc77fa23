package mobi.cylerix.flagface.utils;

import android.content.Context;
import android.widget.Toast;

public class DialogUtils {

    /**
     * Shows a long toast, as SplashScreenActivity does. A null context (a fragment already
     * detached) shows nothing.
     */
    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
