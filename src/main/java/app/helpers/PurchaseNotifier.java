package app.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Hands purchase and activation messages to the phone's own apps: the SMS app with the text
 * filled in, or the mail app. The user sends them.
 */
public abstract class PurchaseNotifier {

    /**
     * Opens the SMS app with body addressed to number.
     */
    public static void sendSms(Context context, String body, String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
        intent.putExtra("sms_body", body);
        start(context, intent);
    }

    /**
     * Opens the mail app with text addressed to email.
     */
    public static void send(Context context, String text, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.appName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent);
    }

    /**
     * Tells the vendor about a purchase: a web address gets the text as its "text" parameter,
     * anything else is a phone number that gets it by SMS.
     */
    public static void notifyPurchase(Context context, String text, String target) {
        if (target.startsWith("http://") || target.startsWith("https://")) {
            String url = target + (target.contains("?") ? "&" : "?") + "text="
                    + URLEncoder.encode(text, StandardCharsets.UTF_8);
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        sendSms(context, text, target);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
