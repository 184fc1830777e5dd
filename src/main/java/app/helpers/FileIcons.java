/*
 * Loads icon bitmaps lazily from the application context and caches them in static fields. Each
 * single-icon getter builds its bitmap on first call and returns the same one afterwards.
 * File-type icons come from a map built on the first request by either getIconForFile or
 * getDefaultFileIcon. That same build also sets defaultFileIcon.
 */
package app.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;

import java.util.HashMap;
import java.util.Map;

public abstract class FileIcons {

    static Bitmap defaultFileIcon;
    /**
     * Keys are the bitmaps and values are arrays of extensions, so a lookup has to scan every
     * entry.
     */
    static Map extensionIcons;
    static Bitmap homeIcon;
    static Bitmap errorIcon;
    static Bitmap addIcon;
    static Bitmap removeIcon;
    static Bitmap infoIcon;

    public static Bitmap getHomeIcon() {
        if (homeIcon == null) {
            Context ctx = AppController.getInstance().getApplicationContext();
            // The home icon is tinted with colorPrimaryDark, unlike the add, info and remove
            // icons.
            homeIcon = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_home, ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
        }
        return (homeIcon);
    }

    /**
     * Scans the map in HashMap order and returns the first icon whose extensions end the path, so
     * "a.jpeg" gets the photo icon. When nothing matches, it returns a newly loaded untinted
     * ic_file bitmap on every call, not defaultFileIcon.
     */
    public static Bitmap getIconForFile(String filePath) {
        if (extensionIcons == null) {
            buildExtensionMap();
        }
        for (Object key : extensionIcons.keySet()) {
            // This cast holds because buildExtensionMap only stores Bitmap keys.
            Bitmap icon = (Bitmap) key;
            String[] extensions = (String[]) extensionIcons.get(icon);
            if (ArrayUtil.endsWithAny(extensions, filePath)) {
                return (icon);
            }
        }
        return (BitmapLoader.getBitmap(AppController.getInstance().getApplicationContext(), R.drawable.ic_file));
    }

    public static Bitmap getAddIcon() {
        if (addIcon == null) {
            Context ctx = AppController.getInstance().getApplicationContext();
            addIcon = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_add, -1);
        }
        return (addIcon);
    }

    public static Bitmap getInfoIcon() {
        if (infoIcon == null) {
            Context ctx = AppController.getInstance().getApplicationContext();
            infoIcon = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_info, -1);
        }
        return (infoIcon);
    }

    /**
     * Every file-type icon shares the colorStatusBar tint. Each getTintedBitmap call produces a
     * distinct key object.
     */
    private static void buildExtensionMap() {
        extensionIcons = new HashMap();
        Context ctx = AppController.getInstance().getApplicationContext();
        int col = ContextCompat.getColor(ctx, R.color.colorStatusBar);
        Bitmap bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_photo, col);
        // ".pneg" is kept exactly as listed among the photo extensions.
        extensionIcons.put(bmp, new String[]{".png", ".jpg", ".pneg", ".jpeg"});
        bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_video, col);

        extensionIcons.put(bmp, new String[]{".mp4"});

        bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_music, col);
        extensionIcons.put(bmp, new String[]{".mp3", ".wav"});
        bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_csv, col);

        extensionIcons.put(bmp, new String[]{".csv"});
        bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_excel, col);

        extensionIcons.put(bmp, new String[]{".xls", ".xlsx"});

        bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_html, col);
        extensionIcons.put(bmp, new String[]{".html"});

        bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_txt, col);
        extensionIcons.put(bmp, new String[]{".txt"});

        bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_pdf, col);
        extensionIcons.put(bmp, new String[]{".pdf"});

        bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_archive, col);
        extensionIcons.put(bmp, new String[]{".zip"});

        // The workbook bitmap is stored only as the default icon and is never added to the
        // extension map.
        bmp = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_workbook, col);
        defaultFileIcon = bmp;
    }

    public static Bitmap getRemoveIcon() {
        if (removeIcon == null) {
            Context ctx = AppController.getInstance().getApplicationContext();
            removeIcon = BitmapLoader.getTintedBitmap(ctx, R.drawable.ic_remove, -1);
        }
        return (removeIcon);
    }

    public static Bitmap getErrorIcon() {
        if (errorIcon == null) {
            Context ctx = AppController.getInstance().getApplicationContext();
            // The error icon is the only lazily loaded icon that is loaded without a tint.
            errorIcon = BitmapLoader.getBitmap(ctx, R.drawable.ic_error);
        }
        return (errorIcon);
    }

    /**
     * defaultFileIcon is assigned only inside buildExtensionMap, so the map must be built first.
     */
    public static Bitmap getDefaultFileIcon() {
        if (extensionIcons == null) {
            buildExtensionMap();
        }
        return (defaultFileIcon);
    }
}
