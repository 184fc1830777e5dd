/*
 * Inflates the Key page and wires its activate button: the typed text is trimmed, an empty field
 * is flagged on the input itself, and any other text becomes an ActivationKey whose check is run
 * and whose message is shown in a dialog.
 */
package app.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.gallatec.qualera.R;

import app.helpers.ArrayUtil;

/**
 * The Key page of the activation screen: the typed key goes through ActivationKey, whose message
 * tells the user the outcome.
 */
public class KeyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_key, container, false);
        final EditText input = view.findViewById(R.id.key_input);
        view.findViewById(R.id.activate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only outer whitespace is trimmed here; ActivationKey itself uppercases the text
                // and strips inner dashes and spaces.
                String text = input.getText().toString().trim();
                if (text.length() == 0) {
                    input.setError(getString(R.string.key_required));
                    return;
                }
                ActivationKey key = new ActivationKey(text);
                // The boolean result is not used: the check sets message for both outcomes, and
                // that message is what the dialog shows.
                key.isValid();
                ArrayUtil.showMessageDialog(requireContext(), key.message, getString(R.string.activation_title));
            }
        });
        return view;
    }
}
