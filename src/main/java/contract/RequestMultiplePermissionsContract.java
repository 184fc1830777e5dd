/*
 * Activity result contract that asks for several permissions at once. The String array becomes a
 * REQUEST_PERMISSIONS intent through Companion. makeSynchronousResult can answer straight from the
 * context, while parseResult builds a map from permission name to Boolean out of the returned
 * intent's extras. The two methods share no state.
 */
package contract;

import Z2.l_2;
import Z2.p_2;

import a3.E_2;
import a3.h_2;
import a3.n_2;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import m3.g_2;
import m3.k_2;

public final class RequestMultiplePermissionsContract extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return createRequestPermissionsIntent(context, (String[]) input);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return makeSynchronousResult(context, (String[]) input);
    }

    public Intent createRequestPermissionsIntent(Context context, String[] input) {
        k_2.e(context, "context");
        k_2.e(input, "input");
        return Companion.createIntent(input);
    }

    public SynchronousResult makeSynchronousResult(Context context, String[] input) {
        int permissionState;
        k_2.e(context, "context");
        k_2.e(input, "input");
        // An empty request is answered at once with E_2.g(), and no intent is built.
        if (input.length == 0) {
            return new SynchronousResult(E_2.g());
        }
        int length = input.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                // every permission is already granted
                int capacity = r3.d_2.b(E_2.d(input.length), 16);
                // LinkedHashMap keeps the input order, and duplicate names collapse into one
                // entry.
                LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
                for (String permission : input) {
                    l_2 pair = p_2.a(permission, Boolean.TRUE);
                    linkedHashMap.put(pair.c(), pair.d());
                }
                return new SynchronousResult(linkedHashMap);
            }
            String current = input[index];
            permissionState = androidx.core.content.a_2.a(context, current);
            // A nonzero state for any single permission ends the scan with null, even when every
            // other permission gives 0.
            if (permissionState != 0) {
                return null;
            }
            index++;
        }
    }

    @Override
    public Map parseResult(int i, Intent intent) {
        String[] stringArrayExtra;
        // -1 is Activity.RESULT_OK; any other code, a missing intent or either missing extra
        // returns E_2.g().
        if (i != -1) {
            return E_2.g();
        }
        if (intent == null) {
            return E_2.g();
        }
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || (stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")) == null) {
            return E_2.g();
        }
        Collection arrayList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            // 0 is PackageManager.PERMISSION_GRANTED, so each code becomes true only when granted;
            // codes [0, -1] become [true, false].
            arrayList.add(Boolean.valueOf(grantResult == 0));
        }
        // The names and the Booleans go in matching order to n_2.A, and that result goes to E_2.k.
        return E_2.k(n_2.A(h_2.k(stringArrayExtra), (Iterable) arrayList));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final Intent createIntent(String[] input) {
            k_2.e(input, "input");
            // The input array travels under the same PERMISSIONS extra key that parseResult reads
            // back.
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            k_2.d(putExtra, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }
}
