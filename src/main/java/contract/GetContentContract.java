/*
 * Activity result contract that opens a content picker: the String input is the MIME type for an
 * ACTION_GET_CONTENT intent limited to openable content, and the result is the chosen Uri or null.
 */
package contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import m3.k_2;

public class GetContentContract extends ActivityResultContract {

	@Override
	public Intent createIntent(Context context, Object input) {
		return createGetContentIntent(context, (String) input);
	}

	@Override
	public SynchronousResult getSynchronousResult(Context context, Object input) {
		return makeSynchronousResult(context, (String) input);
	}

	public Intent createGetContentIntent(Context context, String input) {
		k_2.e(context, "context");
		k_2.e(input, "input");
		Intent type = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE").setType(input);
		k_2.d(type, "Intent(Intent.ACTION_GET\u2026          .setType(input)");
		return type;
	}

	public final SynchronousResult makeSynchronousResult(Context context, String str) {
		k_2.e(context, "context");
		k_2.e(str, "input");
		// No synchronous result is offered for any input; the arguments are only passed to k_2.e.
		return null;
	}

	@Override
	public final Uri parseResult(int resultCode, Intent intent) {
		Uri uri = null;
		// -1 is Activity.RESULT_OK; any other code discards the intent, so a cancelled pick yields
		// null.
		if (resultCode != -1) {
			intent = null;
		}
		if (intent != null) {
			uri = intent.getData();
		}
		return uri;
	}
}
