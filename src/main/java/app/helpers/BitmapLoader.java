package app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pictures: drawables as (tinted) bitmaps and icons, views captured as bitmaps, bitmaps to and from
 * Base64 PNG, and colour contrast.
 */
public class BitmapLoader {
    private static final Pattern DATA_URI = Pattern.compile("data:image/[^;,\"]+(?:;[^;,\"]+)*;base64,([A-Za-z0-9+/=\\s]+)");

    /** The drawable resource drawn into a bitmap of its own size (24dp when it has none). */
    public static Bitmap getBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        return drawableToBitmap(context, drawable);
    }

    private static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        }
        int fallback = (int) (24 * context.getResources().getDisplayMetrics().density);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The drawable resource as a bitmap with every opaque pixel in color. */
    public static Bitmap getTintedBitmap(Context context, int resId, int color) {
        return tintIcon(getBitmap(context, resId), color);
    }

    /** A copy of the icon with every opaque pixel in color. */
    public static Bitmap tintIcon(Bitmap icon, int color) {
        if (icon == null) return null;
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(icon, 0, 0, paint);
        return result;
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** A picture from the app's files or assets; null when there is none. */
    public static Bitmap load(Context context, String path) {
        return FileUtils.loadBitmap(context, path);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean keepRatio) {
        int w = maxWidth, h = maxHeight;
        if (keepRatio) {
            float ratio = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
            w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
            h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** What the view shows, drawn into a bitmap (laid out first when it has no size yet). */
    public static Bitmap captureView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** The bitmap as Base64 PNG; as a data URI ("data:image/png;base64,...") when asUri is true. */
    public static String encodeBitmap(Bitmap bitmap, boolean asUri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        return asUri ? "data:image/png;base64," + base64 : base64;
    }

    /** The picture in a data URI (the first one in the text), or in plain Base64 text; null if none. */
    public static Bitmap toBitmap(String text) {
        if (text == null) return null;
        Matcher m = DATA_URI.matcher(text);
        String base64 = m.find() ? m.group(1) : text;
        try {
            byte[] bytes = Base64.decode(base64.replaceAll("\\s", ""), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Black or white, whichever reads better on the colour. */
    public static int getContrastColor(int color) {
        return pickContrastColor(color, Color.WHITE, Color.BLACK);
    }

    /** light on a dark colour, dark on a light one (by relative luminance). */
    public static int pickContrastColor(int color, int light, int dark) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? dark : light;
    }

    /**
     * The icon with a round badge in its top right corner holding text in textColor on badgeColor;
     * the plain icon when text is empty. textSize is in pixels.
     */
    public static Bitmap createBadge(Drawable icon, String text, int textColor, int badgeColor, int textSize) {
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        if (text == null || text.length() == 0) return bitmap;
        float radius = Math.min(w, h) / 4f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(badgeColor);
        canvas.drawCircle(w - radius, radius, radius, paint);
        paint.setColor(textColor);
        paint.setTextSize(Math.min(textSize, radius * 1.4f));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, w - radius, radius - (fm.ascent + fm.descent) / 2, paint);
        return bitmap;
    }
}
