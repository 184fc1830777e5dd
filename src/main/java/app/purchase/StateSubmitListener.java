/*
 * Handles taps on the outlet-search button: it reads the chosen state and typed city, rejects the
 * prompt entry and invalid input with a toast, then disables the button and sends an OutletRequest
 * whose result StateCallback handles. The adapter, button and message view are kept as fields so
 * that callback can reach them.
 */
package app.purchase;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

final class StateSubmitListener implements View.OnClickListener {

    final PurchaseListAdapter adapter;
    final Spinner stateSpinner;
    final EditText cityField;
    final Button button;
    final TextView messageView;

    StateSubmitListener(PurchaseListAdapter a, Spinner s, EditText e, Button b, TextView t) {
        adapter = a;
        stateSpinner = s;
        cityField = e;
        button = b;
        messageView = t;
    }


    @Override
    public void onClick(View v) {
        OutletRequest request = new OutletRequest(
                stateSpinner.getSelectedItem().toString(),
                cityField.getText().toString()
        );

        // Position 0 is the "- Select Your State -" prompt; it is rejected here instead of being
        // passed to validate as a state.
        if (stateSpinner.getSelectedItemPosition() == 0) {
            String message = "The state you provided is not valid. Please correct it before you retry.";
            Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG).show();

            return;
        }

        if (!request.validate()) {
            Toast.makeText(v.getContext(), request.message, Toast.LENGTH_LONG).show();
            return;
        }

        // The button is disabled only after the local checks pass; StateCallback re-enables it on
        // either outcome.
        adapter.setButtonBusy(button, false);
        final StateCallback callback = new StateCallback(this, v);

        request.submitRequest(v.getContext(), callback);

    }
}
