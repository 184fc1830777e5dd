/*
 * Activity result contract for a camera capture: the Uri input goes into an IMAGE_CAPTURE intent
 * as the output location, and the result says only whether the activity reported success.
 */
package contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import m3.k_2;

public class TakePictureContract extends ActivityResultContract {
    @Override
    public Intent createIntent(Context context, Object input) {
        return createCaptureIntent(context, (Uri) input);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return makeSynchronousResult(context, (Uri) input);
    }

    public Intent createCaptureIntent(Context context, Uri input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        // "output" is the MediaStore.EXTRA_OUTPUT key, which tells the camera app where to write
        // the full image.
        Intent putExtra = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", input);
        k_2.d(putExtra, "Intent(MediaStore.ACTION\u2026tore.EXTRA_OUTPUT, input)");
        return putExtra;
    }

    public final SynchronousResult makeSynchronousResult(Context context, Uri uri) {
        k_2.e(context, "context");
        k_2.e(uri, "input");
        return null;
    }

    @Override
    public final Boolean parseResult(int i, Intent intent) {
        // True only for -1, Activity.RESULT_OK; the returned intent is ignored.
        return Boolean.valueOf(i == -1);
    }
}
