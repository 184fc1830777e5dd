package app.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import app.helpers.AppConfig;

/**
 * The Buy page of the activation screen: the ways to pay for an activation key, each opening its
 * form (PurchaseListAdapter).
 */
public class BuyKeyFragment extends Fragment implements PurchaseHost {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ExpandableListView list = (ExpandableListView) inflater.inflate(R.layout.fragment_buy_key, container, false);
        // The names are the keys PurchaseListAdapter picks each form by.
        List<String> groups = new ArrayList<>();
        groups.add("Pay With Google Play");
        groups.add("Pay Online With Card or Bank");
        groups.add("Pay By Transfer / Bank Deposit");
        if (AppConfig.salesOutletsEnabled) groups.add("Buy From A Physical Sales Outlet");
        list.setAdapter(new PurchaseListAdapter(requireContext(), groups, this));
        return list;
    }

    @Override
    public ProActActivity getPurchaseActivity() {
        return (ProActActivity) requireActivity();
    }
}
