package app.purchase;

import app.helpers.AppConfig;

/**
 * A payment made by transfer or bank deposit, as the user reports it so the vendor can find it
 * and send the activation key. The form's last choices are kept for the next time it is shown.
 */
public class BankPaymentDetails {

    public static String savedDepositorName = "";
    public static int savedBankPosition = 0;
    public static int savedMethodPosition = 0;

    public final String method;
    public final String depositorName;
    public final String reference;
    public final String bank;
    public boolean valid = false;
    public String message = "";

    public BankPaymentDetails(String method, String depositorName, String reference, String bank) {
        this.method = method == null ? "" : method.trim();
        this.depositorName = depositorName == null ? "" : depositorName.trim();
        this.reference = reference == null ? "" : reference.trim();
        this.bank = bank == null ? "" : bank.trim();
    }

    /**
     * Sets valid and message: the method, a depositor name of at least three letters and the bank
     * are needed.
     */
    public void validate() {
        valid = false;
        if (method.length() == 0) {
            message = "You did not select a payment method. Please select a method if you want to retry.";
        } else if (depositorName.length() < 3) {
            message = "You provided an invalid depositor's name. Please correct it and retry.";
        } else if (bank.length() == 0) {
            message = "You provided an invalid bank name. Please correct it and retry.";
        } else {
            valid = true;
            message = "Send the text message that opens to us. You will receive your activation key via SMS once your payment is confirmed.";
        }
    }

    public boolean isValid() {
        validate();
        return valid;
    }

    /**
     * The payment as one line the vendor reads: method, depositor, bank and reference.
     */
    public String buildSmsText() {
        return AppConfig.fillPlaceholders("PAID * [ProductShortName] * " + method + " * " + depositorName
                + " * " + bank + " * " + reference);
    }

    public String getReference() {
        return buildSmsText();
    }
}
