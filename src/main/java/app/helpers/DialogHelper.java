/*
 * Offers static entry points for user-facing dialogs. The feedback form posts its values with
 * ApiClient.sendFeedback. The error-report form hands its submit to ErrorReportListener.
 * confirmAndSend passes text to PurchaseNotifier with the support address. There are also a
 * store-link opener and a plain-text share chooser.
 */
package app.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvotro.nicev.FormDialogBuilder;
import com.gallatec.qualera.R;

import java.util.Map;

import app.quiz2.DialogUtils;
import api.ApiClient;
import api.ApiResponse;
import api.ResponseCallback;

public abstract class DialogHelper {

    public static void showFeedbackDialog(final Context context) {
        final FormDialogBuilder builder = new FormDialogBuilder(context);
        builder.setAccentColor(context.getResources().getColor(R.color.colorPrimaryDark));
        // The field width is an eighth of the screen, capped at 240. For example, 1080 becomes
        // 540, then 135. The spinner gets this width and the comment box gets twice it.
        int width = ScreenUtils.getScreenWidth() / 2;
        width = width / 4;
        width = Math.min(240, width);
        builder.setTextSize(16.0F);
        final String dropDownName = "category";
        final String optionStr = "Commendation,Business,Error Report,Pricing,Others";
        // The first option is also the spinner's default selection.
        final String[] options = optionStr.split(",");
        String promptMsg = context.getString(R.string.msgSelectOption);
        // The last argument, "category", is the key under which the chosen option appears in
        // getValues.
        builder.addSpinner(promptMsg, 1, width, options, options[0], true, dropDownName);
        builder.addInputBox("Comment", 1, width * 2, "", true, "message");
        builder.setTitle(R.string.strFeedback);
        builder.setNegativeButton(R.string.strCancel, null);
        builder.setPositiveButton(R.string.strSubmit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The map, keyed "category" and "message", is sent as entered, with no check for
                // an empty comment.
                Map sendData = builder.getValues();
                ResponseCallback callback = new ResponseCallback() {

                    @Override
                    public void onResponse(ApiResponse response) {
                        // The server's message is shown whatever the outcome of the request.
                        ArrayUtil.showMessageDialog(context, response.getMessage(), context.getString(R.string.strFeedback));

                    }
                };

                ApiClient api = new ApiClient();

                api.sendFeedback(sendData, callback);

            }
        });
        builder.show();
    }



    public static void showRatePrompt(Context context) {
        LinkOpener.openUrl(context, AppConfig.storeUrl);
    }


    public static void showErrorReportDialog(Context context, String examType, String subject, String season, String question) {
        FormDialogBuilder dialogBuilder = DialogUtils.createStyledDialog(context);
        dialogBuilder.setAccentColor(context.getResources().getColor(R.color.colorPrimaryDark));
        // The width is a quarter of the screen, capped at 400. For example, 1080 gives 270, while
        // 2000 gives 500, which is cut to 400.
        int width = ScreenUtils.getScreenWidth() / 4;
        width = (int) Math.min(width, 400);
        dialogBuilder.setTextSize(16.0F);
        dialogBuilder.addInputBox("Comment", 1, width, "", true, "message");
        dialogBuilder.setTitle(R.string.strReportError);
        dialogBuilder.setNegativeButton(R.string.strCancel, null);
        final FormDialogBuilder dialog = dialogBuilder;
        // The listener keeps the builder so it can read the entered values after the click.
        dialogBuilder.setPositiveButton(R.string.strSubmit, new ErrorReportListener(dialog, context, examType, subject, season, question));
        dialogBuilder.show();
    }

    /**
     * Called by ErrorReportCallback when a report upload fails. Send forwards the text to the
     * support address, and No just closes the dialog.
     */
    static void confirmAndSend(final Context context, final String text) {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(context);
        confirmDialogBuilder.setTitle(R.string.strConfirmation);
        confirmDialogBuilder.setMessage(R.string.msgContactVendor);
        confirmDialogBuilder.setNegativeButton(R.string.strNo, null);
        confirmDialogBuilder.setPositiveButton(R.string.strSend, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String emailAddr = AppConfig.getSupportEmail();
                PurchaseNotifier.send(context, text, emailAddr);
            }
        });
        confirmDialogBuilder.show();

    }

    /**
     * Wraps the text in an ACTION_SEND intent and lets the user pick the receiving app from a
     * chooser.
     */
    public static void shareText(Context context, String s, String title) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, s);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.strShare)));
    }
}
