package com.zenvotro.nicev;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the progress dialogs that are open, each under the tag it was shown with, so the code that
 * finishes a job can close the dialog that the code starting it opened.
 */
public class DialogManager {
    private static DialogManager instance;
    private final Map<String, ProgressDialog> dialogs = new HashMap<>();
    private int count = 0;

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Shows a new progress dialog and returns its tag.
     */
    public String showProgressDialog(Context context, String title, int iconRes) {
        String tag = "progress_" + (++count);
        ProgressDialog dialog = new ProgressDialog(context, title, iconRes);
        dialogs.put(tag, dialog);
        dialog.show();
        return tag;
    }

    public ProgressDialog getProgressDialog(String tag) {
        return dialogs.get(tag);
    }

    public void dismiss(String tag) {
        ProgressDialog dialog = dialogs.remove(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
