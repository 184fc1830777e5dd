/*
 * Checks a buyer's phone, email and optional coupon, asks the server to start an online card
 * payment, and then shows a dialog that opens the returned payment page in a browser. A caller
 * builds the object and calls requestPayment, which runs validate first. On the success callback
 * the caller calls showProceedDialog, which relies on paymentUrl and message having been filled
 * from the server response. Results come back through the public success and message fields as
 * well as through the LinkOpener.RequestCallback.
 */
package app.purchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import analytics.EventTracker;
import app.helpers.ArrayUtil;
import app.helpers.LinkOpener;

public class OnlinePayment {

    public static Context appContext;

    String phone;
    String email;
    /**
     * Defaults to empty so the two-argument constructor gives a coupon-free request and the length
     * check in validate never meets null.
     */
    String coupon = "";
    public String message = "";
    public boolean success = false;
    /**
     * Filled only from the "url" field of a successful response; showProceedDialog opens whatever
     * it holds, so it stays empty until a payment request succeeds.
     */
    public String paymentUrl = "";

    /**
     * Static, so paymentMethod and paymentRef hold the method and reference of the latest started
     * payment for all instances, not per object.
     */
    static String paymentMethod = "";
    static String paymentRef = "";
    public OnlinePayment(String phone, String email) {
        this.phone = phone;
        this.email = email;
    }

    public OnlinePayment(String phone, String email,
                         String coupon) {
        this.phone = phone;
        this.email = email;
        this.coupon = coupon;
    }





    /**
     *
     * @return true if all inputs are valid or false if otherwise
     */
    public boolean validate() {
        // An empty phone skips the format check, so the phone is optional: "" passes, while a
        // non-empty number must satisfy isValidPhoneNumber.
        if (phone.length() > 0 && !ArrayUtil.isValidPhoneNumber(phone)) {
            success = false;
            message = "You provided an invalid mobile number. Please correct it.";
            return false;
        }


        // Email has no empty exemption, so an empty address fails here.
        if (!ArrayUtil.isValidEmail(email)) {
            success = false;
            message = "You provided an invalid email address. Please correct it and retry.";
            return false;
        }

        if (coupon.length() > 0) {
            // check for invalid coupon
            success = false;
            message = "Invalid coupon provided";
        }

        return true;
    }


    /**
     *
     * @param context the application context
     * @param callback the call back to call once made
     * @param redirected true if the user is redirected to a browser
     * @return  true if the request was made or false if otherwise
     */
    public boolean requestPayment(final Context context, final LinkOpener.RequestCallback callback,
                     final boolean redirected) {

        // validate has already set message for the caller to show; the callback is not invoked on
        // this path.
        if (!validate()) {
            return false;
        }
        
        // Being offline is reported both in message and through callback.onFailure, unlike
        // validation failures, which only set message.
        if (!LinkOpener.isInternetAvailable()) {
            message = "No access to the internet.";
            callback.onFailure(message);
            return false;
        }

        success = true;
        message = "";

        api.ResponseCallback responseCallback = new api.ResponseCallback() {
            @Override
            public void onResponse(api.ApiResponse response) {
                if (!response.isSuccessful()) {
                    callback.onFailure(response.getMessage());
                    success = false;
                    return;
                }

                EventTracker.logOnlinePaymentStarted(coupon);

                success = true;
                // Both values are read as strings; the reference is kept in the static paymentRef
                // together with the method "card".
                paymentUrl = response.get("url").toString();
                String ref = response.get("ref").toString();

                paymentMethod = "card";
                paymentRef = ref;
                // redirected only chooses the wording: true says the browser is already open,
                // false says it will open once the user proceeds.
                if (redirected) {
                    message = "You have been redirected to a browser to complete the payment. After a " +
                            "successful payment you will receive a text message and an email containing your Activation Key.\r\n" +
                            "\r\n" +
                            "Note: This app should automatically activate itself if your payment is successful. If you have received your activation key and this app did not activate automatically, simply type the activation key." +
                            "";
                } else {
                    message = "You will be redirected to a secured payment portal on browser to complete the payment. " +
                            "\r\n\r\n" +
                            "After a successful payment this app will automatically activate itself. " +
                            "Also, you will receive your activation key via SMS and email.";
                }

                // The same text is later shown by showProceedDialog, since message keeps it.
                callback.onSuccess(message);
            }
        };


        new api.ApiClient().startOnlinePayment(email, phone,
                coupon ,responseCallback);

        return success;
    }

    public void showProceedDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("Pay Online With Card or Bank");
        // Not cancelable, so back or an outside tap won't close it; the user must pick Cancel,
        // which just dismisses, or Proceed.
        alert.setCancelable(false);
        alert.setNegativeButton("Cancel", null);

        alert.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Logged only when the user proceeds, separate from the started event logged when
                // the server accepts the request.
                EventTracker.logOnlinePaymentOpened(coupon);

                LinkOpener.openUrl(context, paymentUrl);


            }
        });

        alert.setMessage(message);

        alert.show();
    }
}
