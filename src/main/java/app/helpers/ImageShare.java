package app.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares or keeps a picture the app made (a chart, a graph): written as PNG into the app's cache
 * and handed to other apps through the FileProvider.
 */
public class ImageShare {

    /** Same authority as the provider in AndroidManifest.xml. */
    public static final String AUTHORITY = "com.gallatec.qualera.provider";

    /** Writes the bitmap to cache/images/<name>.png and returns the file; null when that fails. */
    private static File writePng(Context context, Bitmap bitmap, String name) {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) return null;
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** Opens the share sheet for the image, with text as its caption. */
    public static void share(Context context, Bitmap bitmap, String text) {
        File file = writePng(context, bitmap, "shared_" + System.currentTimeMillis());
        if (file == null) {
            Toast.makeText(context, "Could not prepare the image", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, "Share image");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Keeps a copy of the image in the app's files (pictures folder) and says where. */
    public static File save(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = context.getFilesDir();
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(context, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            return file;
        } catch (IOException e) {
            Toast.makeText(context, "Could not save the image", Toast.LENGTH_SHORT).show();
            return null;
        }
    }
}
