/*
 * Handles the server's reply to an error report. On success it shows the reply message. On failure
 * it builds a fallback line and offers it through DialogHelper.confirmAndSend.
 */
package app.helpers;

import com.gallatec.qualera.R;

import api.ApiResponse;
import api.ResponseCallback;

class ErrorReportCallback implements ResponseCallback {

    final ErrorReportListener listener;
    final String message;

    ErrorReportCallback(ErrorReportListener errorReportListener, String message) {
        this.listener = errorReportListener;
        this.message = message;
    }


    @Override
    public void onResponse(ApiResponse response) {

        if (response.isSuccessful()) {
            ArrayUtil.showMessageDialog(listener.context, response.getMessage(), listener.context.getString(R.string.strReportError));
        } else {
            final String msg = "ERROR * %s * %s * %s * %s * %s * %s * %s";
            // For example, "ERROR * App * 1.0 * T * S * 2020 * Q7 * typo" carries app name,
            // version, exam type, subject, season, question and comment.
            String text = String.format(msg, AppConfig.appName, AppConfig.appVersion, listener.examType, listener.subject, listener.season, listener.question, message);

            DialogHelper.confirmAndSend(listener.context, text);
        }

    }
}
