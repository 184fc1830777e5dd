/*
 * Stand-in for the app's Google Play billing helper. Google Play billing is not served here, so a
 * purchase started through it is never paid: startPurchase tells the user so and nothing is
 * bought or activated.
 */
package billing;

import android.app.Activity;
import android.app.AlertDialog;

public class ActionResult {

    private Activity activity;

    public ActionResult(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts buying an activation key through Google Play; here the purchase stays unpaid.
     */
    public void startPurchase() {
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle("Google Play")
                .setMessage("The purchase was not completed: Google Play billing is not available, so no payment was made.")
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * Ends the billing connection when the screen closes.
     */
    public void release() {
        activity = null;
    }
}
