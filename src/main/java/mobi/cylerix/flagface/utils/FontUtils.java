package mobi.cylerix.flagface.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's fonts from assets/fonts. Each typeface is created once and then reused, since
 * every screen and skin asks for them again.
 */
public class FontUtils {

    private static final Map<String, Typeface> mTypefaces = new HashMap<>();

    public static Typeface createMontserratRegularTypeface(Context context) {
        return createTypeface(context, "fonts/Montserrat-Regular.ttf");
    }

    public static Typeface createMontserratBoldTypeface(Context context) {
        return createTypeface(context, "fonts/Montserrat-Bold.ttf");
    }

    public static Typeface createDINProCondBoldTypeface(Context context) {
        return createTypeface(context, "fonts/DINPro-CondBold.ttf");
    }

    public static Typeface createFFDINProLightTypeface(Context context) {
        return createTypeface(context, "fonts/FFDINPro-Light.ttf");
    }

    public static Typeface createFFDINProBlackTypeface(Context context) {
        return createTypeface(context, "fonts/FFDINPro-Black.ttf");
    }

    public static Typeface createHeuristicaItalicTypeface(Context context) {
        return createTypeface(context, "fonts/Heuristica-Italic.ttf");
    }

    public static Typeface createFuturaExtraBoldTypeface(Context context) {
        return createTypeface(context, "fonts/Futura-ExtraBold.ttf");
    }

    /**
     * A font that cannot be loaded gives Typeface.DEFAULT, which is not cached, so a later call
     * tries again.
     */
    private static synchronized Typeface createTypeface(Context context, String path) {
        Typeface typeface = mTypefaces.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                mTypefaces.put(path, typeface);
            } catch (Exception e) {
                e.printStackTrace();
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
