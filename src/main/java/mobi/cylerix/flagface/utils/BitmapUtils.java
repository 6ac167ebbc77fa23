package mobi.cylerix.flagface.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.InputStream;

import mobi.cylerix.flagface.R;

public class BitmapUtils {

    /**
     * The logo's width as a fraction of the photo's width, and its margin from the bottom-right
     * corner.
     */
    private static final float LOGO_WIDTH_RATIO = 0.25F;
    private static final float LOGO_MARGIN_RATIO = 0.03F;

    /**
     * Decodes an image from assets, e.g. "flag/<file>". Returns null when the asset is missing or
     * cannot be decoded.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Cuts the centred square out of the photo, e.g. a 800x1000 photo gives the rows 100 to 899.
     * The source is not recycled, since the caller keeps it for going back to painting. A square
     * or null photo is returned as it is.
     */
    public static Bitmap cutPhotoToSquare(Bitmap photo) {
        if (photo == null) {
            return null;
        }
        int width = photo.getWidth();
        int height = photo.getHeight();
        if (width == height) {
            return photo;
        }
        int size = Math.min(width, height);
        return Bitmap.createBitmap(photo, (width - size) / 2, (height - size) / 2, size, size);
    }

    /**
     * Draws the skin, stretched to the photo's size, and then the logo onto the photo, which must
     * be mutable. A null skin (no drawing cache) is skipped.
     */
    public static void saveBitmapPhotoWithSkinAndLogo(Bitmap photo, Bitmap skin, Resources resources) {
        int width = photo.getWidth();
        int height = photo.getHeight();

        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (skin != null) {
            canvas.drawBitmap(skin, null, new Rect(0, 0, width, height), paint);
        }

        Bitmap logo = BitmapFactory.decodeResource(resources, R.drawable.logo);
        if (logo != null) {
            // The logo keeps its aspect ratio; it sits in the bottom-right corner.
            int logoWidth = (int) (width * LOGO_WIDTH_RATIO);
            int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
            int margin = (int) (width * LOGO_MARGIN_RATIO);
            int right = width - margin;
            int bottom = height - margin;
            canvas.drawBitmap(logo, null, new Rect(right - logoWidth, bottom - logoHeight, right, bottom), paint);
            logo.recycle();
        }
    }
}
