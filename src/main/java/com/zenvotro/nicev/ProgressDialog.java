/*
 * Builds, in the constructor, an alert dialog the user cannot cancel, holding a message line and a
 * horizontal bar. update and dismiss do not touch the views directly but post their work to a
 * main-looper handler, so worker threads can call them, and the posted work runs in the order it
 * was posted. show calls the dialog directly.
 */
package com.zenvotro.nicev;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a message and a bar from 0 to 100 that cannot be cancelled by the user. update may
 * be called from any thread.
 */
public class ProgressDialog {
    private final AlertDialog dialog;
    private final TextView messageView;
    private final ProgressBar bar;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressDialog(Context context, String title, int iconRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 lets update's percent be used as the progress value unchanged.
        bar.setMax(100);
        layout.addView(messageView);
        layout.addView(bar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setCancelable(false);
        // An icon id of 0 means the dialog has no icon.
        if (iconRes != 0) {
            builder.setIcon(new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeResource(context.getResources(), iconRes)));
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public void update(final String message, final int percent) {
        // Posted to the main thread, because views may only be changed there, whatever thread
        // called update.
        handler.post(() -> {
            messageView.setText(message);
            bar.setProgress(percent);
        });
    }

    public void dismiss() {
        handler.post(() -> {
            // Checking isShowing makes a dismiss that comes before show, or a second dismiss, do
            // nothing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
