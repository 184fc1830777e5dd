/*
 * Inflates the PIN page with the phone field prefilled from the saved settings. A tap validates
 * the PIN and number locally and shows the reason when they fail. Offline, it hands the PIN to the
 * SMS dialog; online, it disables the button and sends the activation request. Either callback
 * re-enables the button and shows the reply.
 */
package app.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.gallatec.qualera.R;
import com.qualera.db.AppSettings;

import app.helpers.ArrayUtil;
import app.helpers.LinkOpener;

/**
 * The PIN page of the activation screen: a valid PIN and mobile number are checked online
 * (PinActivation); offline, the user may send the PIN by SMS instead.
 */
public class PinFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        final EditText pinInput = view.findViewById(R.id.pin_input);
        final EditText phoneInput = view.findViewById(R.id.phone_input);
        final View button = view.findViewById(R.id.activate_button);
        phoneInput.setText(AppSettings.getInstance().phoneNumber);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN is passed as typed, while the phone number is trimmed before use.
                String pin = pinInput.getText().toString();
                PinActivation activation = new PinActivation(pin, phoneInput.getText().toString().trim());
                if (!activation.validate()) {
                    showMessage(activation.message);
                    return;
                }
                if (!LinkOpener.isInternetAvailable()) {
                    // The dialog gets activation.pin, the value PinActivation holds, rather than
                    // the raw field text.
                    PinActivation.showOfflineDialog(requireContext(), activation.pin);
                    return;
                }
                // Disabled until a callback arrives, so a second tap cannot send another request
                // while one is pending.
                button.setEnabled(false);
                activation.activateOnline(requireContext(), new LinkOpener.RequestCallback() {
                    @Override
                    public void onSuccess(String message) {
                        button.setEnabled(true);
                        showMessage(message);
                    }

                    @Override
                    public void onFailure(String message) {
                        button.setEnabled(true);
                        showMessage(message);
                    }
                });
            }
        });
        return view;
    }

    private void showMessage(String message) {
        // A reply can arrive after the fragment has left its activity; getContext is then null,
        // and requireContext would throw.
        if (getContext() == null) return;
        ArrayUtil.showMessageDialog(requireContext(), message, getString(R.string.activation_title));
    }
}
