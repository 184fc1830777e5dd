/*
 * Checks an activation PIN and phone number and then either sends them to the server, which
 * returns an activation key, or builds an SMS carrying the PIN for offline activation.
 * activateOnline runs validate, checks connectivity and calls activatePin; the "ak" value of the
 * response is wrapped in ActivationKey, and its validity decides which callback fires. When the
 * device is offline, showOfflineDialog offers to send the same request as an SMS through
 * sendActivationSms.
 */
package app.purchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.LinkOpener;
import app.helpers.PurchaseNotifier;

public class PinActivation {
    public String pin = "";
    public String phone = "";
    public boolean success = false;
    public String message = "";
    public String smsText = "";

    public PinActivation(final String pin, final String phone) {
        // Normalizing here means "ab 12 cd" becomes "AB12CD" before validation, the server call
        // and the SMS text all use it.
        this.pin = pin.toUpperCase().replace(" ", "");
        this.phone = phone;
    }

    /**
     * A PIN passes only when its length equals the APP_PIN_LENGTH integer resource and every
     * character appears in the APP_ACCEPTED_CHARACTERS_IN_PIN string resource, both compared in
     * upper case.
     */
    public static boolean isValidPin(final String pinCode) {
        boolean state = true;

        final String pin = pinCode.toUpperCase();
        // Matches any character outside the accepted PIN characters
        final String sParse = "[^${0}]+".replace(
                "${0}", AppController.getInstance()
                        .getString(R.string.APP_ACCEPTED_CHARACTERS_IN_PIN).toUpperCase()
        );

        int length = AppController.getInstance().getResources().getInteger(R.integer.APP_PIN_LENGTH);
        Pattern p = Pattern.compile(sParse);
        Matcher m = p.matcher(pin);
        // find succeeds on the first disallowed run: with accepted characters "ABC123" the pattern
        // is "[^ABC123]+", and "AB1X" is rejected because of "X".
        boolean rejected = m.find();


        state = state && pin.length() == length;
        state = state && !rejected;

        return state;
    }

    public static void showOfflineDialog(final Context context, String pin) {
        // The phone is empty because only the PIN goes into the SMS; validate is not called on
        // this path, so the empty phone is never checked.
        final PinActivation item = new PinActivation(pin, "");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = "Hmm...";
        String message = "It seems your device is not connected to the internet. We need to check if " +
                "your PIN is valid. You can either connect to the internet and try again or send your request via SMS. If you choose to send your" +
                " request via SMS, you will most likely get a reply containing your activation key within a minute.";

        builder.setTitle(title);
        builder.setNegativeButton("Close", null);
        builder.setPositiveButton("Send SMS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {

                // The SMS uses the PIN as normalized by the constructor, not the raw text passed
                // in.
                item.sendActivationSms(context);
            }
        });
        builder.setMessage(message);


        builder.show();
    }


    /**
     * The PIN is checked before the phone, so with both wrong the message names the PIN.
     */
    public boolean validate() {
        if (!isValidPin(pin)) {
            success = false;
            message = "You provided an invalid PIN. Please check and retry.";
            return false;
        } else if (!ArrayUtil.isValidPhoneNumber(phone)) {
            success = false;
            message = "You provided an invalid mobile number. Please correct it.";
            return false;
        }

        return true;
    }

    public String buildSmsText() {
        // fillPlaceholders fills the product tokens, then any [PIN] left is replaced;
        // Pattern.quote makes the brackets match literally instead of forming a regex character
        // class.
        return AppConfig.fillPlaceholders("ACTIVATE * [ProductShortName] * [ProductKey] * [PIN]")
                .replaceAll(Pattern.quote("[PIN]"), pin);
    }


    /**
     *
     * @param context the application context
     * @param callback the callback to call once made
     * @return true if the request was made or false if otherwise
     */
    public boolean activateOnline(final Context context, final LinkOpener.RequestCallback callback) {
        if (!validate()) {
            success = false;
            return false;
        }

        if (!LinkOpener.isInternetAvailable()) {
            success = false;
            message = "It seems your device is not connected to the internet. We need to check if " +
                    "your PIN is valid. You can either connect to the internet and try again or send your request via SMS. If you choose to send your" +
                    " request via SMS, you will most likely get a reply containing your activation key within a minute.";

            callback.onFailure(message);

            return success;
        }

        api.ResponseCallback responseCallback = new api.ResponseCallback() {
            @Override
            public void onResponse(api.ApiResponse response) {
                // A failed response reports the server's message and leaves the success and
                // message fields as they were.
                if (!response.isSuccessful()) {
                    callback.onFailure(response.getMessage());
                    return;
                }

                String ak = response.get("ak").toString();

                ActivationKey key = new ActivationKey(ak);

                // Even a successful response ends in onFailure when the returned key fails
                // ActivationKey's check; either way the user sees key.message.
                if (key.isValid()) {
                    callback.onSuccess(key.message);
                } else {
                    callback.onFailure(key.message);
                }
            }
        };


        new api.ApiClient().activatePin(pin, phone, responseCallback);

        // These reflect only that the request was sent; the outcome arrives later through the
        // callback.
        success = true;
        message = "";

        return true;
    }

    public void sendActivationSms(Context context) {
        String body = buildSmsText();

        // The recipient comes from AppConfig, so the text goes to the activation SMS number, not
        // to the phone field.
        PurchaseNotifier.sendSms(context, body, AppConfig.getActivationSmsNumber());
    }
}
