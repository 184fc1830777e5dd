/*
 * Handles Submit on the error-report form. It reads the comment, stops with a toast if the comment
 * is blank, adds the exam context fields to the same map and posts it with
 * ApiClient.sendErrorReport. ErrorReportCallback receives the reply.
 */
package app.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenvotro.nicev.FormDialogBuilder;

import java.util.Map;

import api.ApiClient;

class ErrorReportListener implements DialogInterface.OnClickListener {

    final FormDialogBuilder dialog;
    final Context context;
    final String examType;
    final String subject;
    final String season;
    final String question;

    ErrorReportListener(FormDialogBuilder dialog, Context context, String examType, String subject, String season, String question) {

        this.dialog = dialog;
        this.context = context;
        this.examType = examType;
        this.subject = subject;
        this.season = season;
        this.question = question;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Map sendData = dialog.getValues();
        String message = (String) sendData.get("message");
        // A whitespace-only comment counts as blank, and returning leaves nothing sent.
        if (message.trim().length() == 0) {
            Toast.makeText(context, "You need to provide a comment", Toast.LENGTH_LONG).show();
            return;
        }
        // The context fields are added to the map from getValues, so the form's "message" entry is
        // sent alongside them.
        sendData.put("exam_type", examType);
        sendData.put("subject", subject);
        sendData.put("season", season);
        sendData.put("question", question);
        // The callback receives this listener to reach the context and fields, plus the untrimmed
        // comment for its fallback text.
        ErrorReportCallback callback = new ErrorReportCallback(this, message);
        ApiClient api = new ApiClient();
        api.sendErrorReport(sendData, callback);
    }
}
