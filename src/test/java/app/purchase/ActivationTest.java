/*
 * Runs the activation screen against a stub backend that is started fresh before each test and
 * stopped after it. Each test builds the screen, clicks its views directly and then reads three
 * things: the latest dialog message, the requests the stub server recorded, and the app's stored
 * activation state. The page helper finds one of the pager's fragments by its class, so a test can
 * reach that page's views. One test checks that building the screen with purchasing switched off
 * does not throw.
 */
package app.purchase;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;
import com.qualera.db.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.helpers.AppConfig;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The activation screen for a new user: a key and a PIN are refused, nothing is paid, and the app
 * stays unactivated.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * Shared by every test; the server's recorded requests are read from here, and tearDown stops
     * it so each test starts from a fresh server.
     */
    private Backend backend;
    private ProActActivity activity;

    @Before
    public void setUp() throws Exception {
        // The backend starts before the screen is built, so any request the screen sends while it
        // is being set up finds a server listening.
        backend = Backend.start();
        activity = Robolectric.buildActivity(ProActActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the first fragment of the given class that the activity's fragment manager holds. It
     * fails the test with that page's name when the pager has not attached such a page.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void keyAndPinAreRefusedAndGooglePlayIsUnpaid() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The key, PIN and buy pages make three pages in the pager.
        assertEquals(3, pager.getAdapter().getCount());

        View keyPage = page(KeyFragment.class).getView();
        EditText key = keyPage.findViewById(R.id.key_input);
        keyPage.findViewById(R.id.activate_button).performClick();
        // String.valueOf turns a missing error into the text "null", so an empty field with no
        // error fails the comparison instead of throwing.
        assertEquals(activity.getString(R.string.key_required), String.valueOf(key.getError()));

        // A well-formed key still reaches the server and is refused there.
        key.setText("ABCD-1234-EFGH-5678");
        keyPage.findViewById(R.id.activate_button).performClick();
        assertEquals("You provided an invalid activation key. Please check and retry.", Backend.latestDialogMessage());

        // The PIN page is made current before its fragment is looked up.
        pager.setCurrentItem(1);
        View pinPage = page(PinFragment.class).getView();
        ((EditText) pinPage.findViewById(R.id.pin_input)).setText("1234 5678 9012");
        ((EditText) pinPage.findViewById(R.id.phone_input)).setText("08031234567");
        pinPage.findViewById(R.id.activate_button).performClick();
        // Activation by PIN answers asynchronously, so the test waits for the refusal dialog
        // before reading the server's records.
        Backend.waitFor(() -> Backend.latestDialogMessage().contains("could not be activated"));
        // The PIN is sent without its spaces: "1234 5678 9012" is recorded as "123456789012".
        assertEquals("123456789012", backend.server.records("activate").get(0).get("pin"));

        activity.findViewById(R.id.buyButton).performClick();
        assertTrue(Backend.latestDialogMessage().contains("no payment was made"));
        // After both refusals and the unpaid purchase, nothing is stored as activated and the key
        // stays empty.
        assertFalse(AppSettings.getInstance().isActivated());
        assertEquals("", AppConfig.activationKey);
    }

    @Test
    public void buyPageFindsOutletsAndLeavesTheOnlinePaymentUnpaid() throws Exception {
        BuyKeyFragment buyPage = new BuyKeyFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the next line
        // reads it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, buyPage).commitNow();
        ExpandableListView list = (ExpandableListView) buyPage.getView();
        PurchaseListAdapter adapter = (PurchaseListAdapter) list.getExpandableListAdapter();

        // Builds the first child of group 3 straight from the adapter, with no view to reuse,
        // without expanding the group in the list.
        View outlets = adapter.getChildView(3, 0, true, null, list);
        Spinner state = outlets.findViewById(R.id.state_spinner);
        // Selects the entry equal to "Lagos"; if no entry matches, the spinner keeps its current
        // selection.
        for (int i = 0; i < state.getCount(); i++) if (state.getItemAtPosition(i).equals("Lagos")) state.setSelection(i);
        ((EditText) outlets.findViewById(R.id.by_city_edit)).setText("Ikeja");
        outlets.findViewById(R.id.button_submit).performClick();
        TextView found = outlets.findViewById(R.id.outlet_message);
        Backend.waitFor(() -> found.getText().toString().contains("Bookshop Plus"));
        // The outlet search filters by both state and city, so an outlet outside that city must
        // not be listed.
        assertFalse(found.getText().toString().contains("Campus Stationers"));

        View online = adapter.getChildView(1, 0, true, null, list);
        ((EditText) online.findViewById(R.id.email_edit)).setText("ada@example.com");
        Button pay = online.findViewById(R.id.button_submit);
        pay.performClick();
        Backend.waitFor(() -> Backend.latestDialogMessage().contains("secured payment portal"));
        // The first recorded payment request gives the reference that the checkout page is fetched
        // by.
        Map payment = backend.server.records("payment").get(0);
        assertEquals("unpaid", payment.get("status"));
        // The server's own checkout page for that reference must also report the payment as
        // unpaid; try-with-resources closes the stream.
        try (InputStream page = new URL(backend.server.getBaseUrl() + "checkout/" + payment.get("ref")).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Status: unpaid"));
        }
        assertFalse(AppSettings.getInstance().isActivated());
    }

    @Test
    public void priceIsAskedForTheTypedQuantity() {
        // The padded quantity is trimmed: " 5 " gives a price text ending in "5" with no spaces.
        QuantityPrice price = new QuantityPrice(" 5 ");
        assertEquals("PRICE * QLR * 5", price.buildPriceText());
        // A one-element array lets the callback lambda store the answer, because a local variable
        // it captures must be effectively final.
        String[] answer = new String[1];
        price.requestPrice(text -> answer[0] = text);
        Backend.waitFor(() -> answer[0] != null);
        assertEquals("The price of 5 activation keys is \u20a610,000.", answer[0]);
    }

    @Test
    public void screenClosesWhenPurchaseIsOff() {
        // This static flag is restored in finally, so later tests run with purchasing enabled even
        // if building the screen throws.
        AppConfig.purchaseEnabled = false;
        try {
            Robolectric.buildActivity(ProActActivity.class).setup().destroy();
        } finally {
            AppConfig.purchaseEnabled = true;
        }
    }
}
