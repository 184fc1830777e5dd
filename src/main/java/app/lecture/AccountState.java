package app.lecture;

import com.qualera.db.AppSettings;

import app.helpers.Preferences;

/**
 * The learner's AI tutor account as saved on the device: the verified email and its key, the
 * token balances, a verification waiting for its code, and the chat preferences (model, prior
 * messages sent with each question). A new instance reads the saved values.
 */
public class AccountState {
    private static final String[] MODELS = {"tutor-basic", "tutor-plus"};
    private static final String[] MODEL_HELP = {
            "Quick answers for everyday questions.",
            "Longer, step-by-step answers; uses more tokens."};

    public String email;
    public String authKey;
    public double freeTokens;
    public double paidTokens;
    public String model;
    public int maxPriorMessages;

    /** Held from the code request until the code is confirmed. */
    public String verifyCode;
    public String pendingAuthKey;
    public double pendingFreeTokens;
    public double pendingPaidTokens;

    public AccountState() {
        Preferences prefs = Preferences.getInstance();
        email = prefs.getString("ai_email");
        if (email.length() == 0) {
            email = AppSettings.getInstance().email;
        }
        authKey = prefs.getString("ai_auth_key");
        freeTokens = number(prefs.getString("ai_free_tokens"));
        paidTokens = number(prefs.getString("ai_paid_tokens"));
        model = prefs.getString("ai_model");
        if (model.length() == 0) {
            model = MODELS[0];
        }
        String prior = prefs.getString("ai_max_prior");
        maxPriorMessages = prior.length() == 0 ? 5 : Integer.parseInt(prior);
        verifyCode = prefs.getString("ai_verify_code");
        pendingAuthKey = prefs.getString("ai_pending_auth_key");
        pendingFreeTokens = number(prefs.getString("ai_pending_free_tokens"));
        pendingPaidTokens = number(prefs.getString("ai_pending_paid_tokens"));
    }

    private static double number(String text) {
        return text.length() == 0 ? 0 : Double.parseDouble(text);
    }

    public void save() {
        Preferences prefs = Preferences.getInstance();
        prefs.putString("ai_email", email == null ? "" : email);
        prefs.putString("ai_auth_key", authKey == null ? "" : authKey);
        prefs.putString("ai_free_tokens", String.valueOf(freeTokens));
        prefs.putString("ai_paid_tokens", String.valueOf(paidTokens));
        prefs.putString("ai_model", model);
        prefs.putString("ai_max_prior", String.valueOf(maxPriorMessages));
        prefs.putString("ai_verify_code", verifyCode == null ? "" : verifyCode);
        prefs.putString("ai_pending_auth_key", pendingAuthKey == null ? "" : pendingAuthKey);
        prefs.putString("ai_pending_free_tokens", String.valueOf(pendingFreeTokens));
        prefs.putString("ai_pending_paid_tokens", String.valueOf(pendingPaidTokens));
    }

    public boolean hasAccount() {
        return authKey != null && authKey.length() > 0;
    }

    /**
     * The code was confirmed: the free tokens it brought count, and the waiting verification ends.
     */
    public void applyPending() {
        freeTokens = pendingFreeTokens;
        verifyCode = "";
        pendingAuthKey = "";
        pendingFreeTokens = 0;
        pendingPaidTokens = 0;
    }

    public String modelHelp() {
        for (int i = 0; i < MODELS.length; i++) {
            if (MODELS[i].equals(model)) {
                return MODEL_HELP[i];
            }
        }
        return "";
    }

    public static String[] modelOptions() {
        return MODELS.clone();
    }

    public static String[] priorCountOptions() {
        return new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    }
}
