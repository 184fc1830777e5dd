/*
 * Activity result contract for launching through an intent sender: the ActionResult input is put
 * as an extra on an INTENT_SENDER_REQUEST intent, and the outcome is wrapped in ActivityResult.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import result.ActionResult;
import result.ActivityResult;

import m3.g_2;
import m3.k_2;

public final class StartIntentSenderForResultContract extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return createSenderIntent(context, (ActionResult) input);
    }

    public Intent createSenderIntent(Context context, ActionResult input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        // The action and the extra key both use the INTENT_SENDER_REQUEST name; the input object
        // is stored as it is, and no intent is built from it.
        Intent putExtra = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
        k_2.d(putExtra, "Intent(ACTION_INTENT_SEN\u2026NT_SENDER_REQUEST, input)");
        return putExtra;
    }

    @Override
    public ActivityResult parseResult(int i, Intent intent) {
        // The result code and data are kept as given, even on cancellation, so the caller must
        // check the code.
        return new ActivityResult(i, intent);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
