/*
 * Activity result contract whose input is already the Intent to launch. It returns that intent
 * unchanged and wraps the result code and data intent in ActivityResult without checking the code.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import m3.g_2;
import m3.k_2;

import result.ActivityResult;

public final class StartActivityForResultContract extends ActivityResultContract {
    /**
     * The companion here holds no members beyond its constructors.
     */
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return toIntent(context, (Intent) input);
    }

    public Intent toIntent(Context context, Intent input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        return input;
    }

    @Override
    public ActivityResult parseResult(int i, Intent intent) {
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
