package app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallatec.qualera.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading and writing the app's files. Relative paths name files under the app's files folder;
 * content that ships with the app is read from its assets.
 */
public class FileUtils {

    /** A file under the app's files folder (an absolute path is taken as it is). */
    public static File getFile(String path) {
        return getFile(AppController.getInstance(), path);
    }

    public static File getFile(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getFilesDir(), path);
    }

    /** The file under the app's files folder, its folders made. */
    public static File createFile(Context context, String path) {
        File file = getFile(context, path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        return file;
    }

    /** Writes the stream to the file under the app's files folder and closes it; false on failure. */
    public static boolean saveStream(InputStream is, String path) {
        File file = createFile(AppController.getInstance(), path);
        try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the file at path: the app's files folder first (downloaded content), then the assets.
     * Null when neither has it.
     */
    public static InputStream openStream(Context context, String path) {
        try {
            File file = getFile(context, path);
            if (file.isFile()) return new FileInputStream(file);
            return context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readStream(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The text of a file that ships in the assets, "" when it is missing. */
    public static String readAssetText(Context context, String path) {
        try {
            return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            return "";
        }
    }

    public static String readAssetText(String path) {
        return readAssetText(AppController.getInstance(), path);
    }

    public static String readFile(String path) {
        return readFile(AppController.getInstance(), path, true);
    }

    /**
     * The text of the file under the app's files folder, or, when it is not there and orAsset is
     * true, of the asset at that path; "" when there is none.
     */
    public static String readFile(Context context, String path, boolean orAsset) {
        try {
            File file = getFile(context, path);
            if (file.isFile()) return readStream(new FileInputStream(file));
            if (orAsset) return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            // missing or unreadable: no text
        }
        return "";
    }

    /** A picture from the app's files or assets; null when there is none. */
    public static Bitmap loadBitmap(Context context, String path) {
        try (InputStream is = openStream(context, path)) {
            return is == null ? null : BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }
}
