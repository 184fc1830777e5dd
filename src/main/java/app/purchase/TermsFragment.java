/*
 * Shows the terms text. The string resource is first formatted with the support email, and
 * AppConfig.fillPlaceholders then runs over the whole result.
 */
package app.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallatec.qualera.R;

import app.helpers.AppConfig;

/**
 * The terms of activation and payment.
 */
public class TermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        TextView text = view.findViewById(R.id.terms_text);
        text.setText(AppConfig.fillPlaceholders(getString(R.string.terms_and_conditions, AppConfig.getSupportEmail())));
        return view;
    }
}
