/*
 * Receives the outcome of an outlet search started by StateSubmitListener and returns that
 * listener's button to its idle state in both cases. Failures appear in a dialog, while successful
 * results are written into the form's message view.
 */
package app.purchase;

import android.view.View;

import app.helpers.ArrayUtil;
import app.helpers.LinkOpener;

final class StateCallback implements LinkOpener.RequestCallback {

    final StateSubmitListener listener;
    final View view;

    StateCallback(StateSubmitListener l, View v) {
        listener = l;  view = v;
    }

    @Override
    public void onFailure(String rawData) {
        listener.adapter.setButtonBusy(listener.button, true);
        ArrayUtil.showMessageDialog(view.getContext(), rawData, "Oops...");
    }

    @Override
    public void onSuccess(String rawData) {
        listener.adapter.setButtonBusy(listener.button, true);
        // The server's message replaces the form's message text.
        listener.messageView.setText(rawData);
    }
}
