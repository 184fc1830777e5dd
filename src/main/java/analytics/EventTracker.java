package analytics;

import android.util.Log;

/**
 * Records what the user does with notices and payments. The analytics service these events were
 * meant for is not part of the app, so they go to the device log.
 */
public abstract class EventTracker {

    private static final String TAG = "EventTracker";

    private static void log(String event, String details) {
        Log.i(TAG, event + ": " + details);
    }

    public static void logAction(String noticeHash, String actionType, int position) {
        log("notice_action", actionType + " on notice " + noticeHash + " at position " + position);
    }

    public static void logOnlinePaymentStarted(String coupon) {
        log("online_payment_started", "coupon " + coupon);
    }

    public static void logOnlinePaymentOpened(String coupon) {
        log("online_payment_opened", "coupon " + coupon);
    }

    public static void logOutletRequest(String state, String city) {
        log("outlet_request", state + ", " + city);
    }

    public static void logBankTransfer() {
        log("bank_transfer", "payment details sent");
    }
}
