/*
 * Exercises the home screen's navigation drawer against a stub backend that is started before each
 * test and stopped after it. The settings singleton is filled with a name and email before
 * StartActivity is built. One test follows the header's profile link to reject a bad email, change
 * the name and photo, save, and see the stored record and the refreshed header. The other test
 * fires each drawer item through select and checks either the Intent it started or the text of the
 * dialog it showed.
 */
package com.gallatec.qualera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.qualera.db.AppSettings;
import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import app.helpers.AppConfig;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileDrawerTest {
    private Backend backend;
    private StartActivity home;
    private NavigationView drawer;

    @Before
    public void setUp() throws Exception {
        // The server is stopped in tearDown, so no backend outlives its test.
        backend = Backend.start();
        AppSettings user = AppSettings.getInstance();
        // These values seed the profile form, and the email is the key the stored user is looked
        // up by after saving.
        user.name = "Ada Obi";
        user.email = "ada@example.com";
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        drawer = home.findViewById(R.id.navigation_view);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void profileChangesNameAndPhoto() throws Exception {
        drawer.getHeaderView(0).findViewById(R.id.showProfile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup form = profile.findViewById(R.id.profileGrid);

        // Row 1 gets an address without '@'. The field must be flagged and the settings email must
        // stay as it was, so invalid input is not written through.
        StartFlowTest.type(form, 1, "ada.example.com");
        assertTrue(((WrappedInputBox) form.getChildAt(1)).isInputError());
        assertEquals("ada@example.com", AppSettings.getInstance().email);
        StartFlowTest.type(form, 0, "Ada Eze");

        // the photo button shows on the page: its fill is not the page's colour, its icon not its fill
        RoundButton pick = profile.findViewById(R.id.pickButton);
        TypedValue page = new TypedValue();
        // With resolveRefs true, the resolved colour value lands in page.data.
        profile.getTheme().resolveAttribute(android.R.attr.colorBackground, page, true);
        assertNotEquals(page.data, pick.getFillColor());
        // The icon's pixel at (24, 24) must differ from the fill, so the glyph shows on the
        // button.
        assertNotEquals(pick.getFillColor(), pick.getIcon().getPixel(24, 24));
        pick.performClick();
        // The picker is started for a result, and its Intent is needed to route the chosen picture
        // back.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picture = new File(profile.getCacheDir(), "picked.png");
        // A 40×40 red PNG is written to the cache directory, and its file Uri is returned as the
        // picked picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The result opens a dialog asynchronously, so waitFor keeps checking until one is
        // showing.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The positive button is pressed again on each check, because pendingBitmap is set only
        // once the confirmation has been handled.
        Backend.waitFor(() -> {
            Backend.clickPositive();
            return profile.pendingBitmap != null;
        });

        profile.findViewById(R.id.saveFab).performClick();
        // Saving sends the profile to the stub server asynchronously. The test waits until exactly
        // one profile record has arrived before reading the user back.
        Backend.waitFor(() -> backend.server.records("profile").size() == 1);
        Map stored = backend.server.user("ada@example.com");
        assertEquals("Ada Eze", stored.get("name"));

        // onResume is called directly so the drawer header rereads the changed name and photo.
        home.onResume();
        assertEquals("Ada Eze", ((TextView) drawer.getHeaderView(0).findViewById(R.id.userName)).getText().toString());
        assertNotNull(((ImageView) drawer.getHeaderView(0).findViewById(R.id.userProfileImg)).getDrawable());
        // A non-zero length shows the photo bytes were written under the name from
        // R.string.photo_file_name.
        assertTrue(new File(profile.getFilesDir(), profile.getString(R.string.photo_file_name)).length() > 0);
    }

    /**
     * Calls the activity's own listener with the menu item instead of clicking the drawer. It
     * returns the next started Intent, which is null when the item showed a dialog instead.
     */
    private Intent select(int itemId) {
        MenuItem item = drawer.getMenu().findItem(itemId);
        home.onNavigationItemSelected(item);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenWhatTheyName() {
        assertEquals("About " + AppConfig.appName, drawer.getMenu().findItem(R.id.nav_about).getTitle().toString());
        assertEquals(AboutActivity.class.getName(), select(R.id.menu_about_id).getComponent().getClassName());
        assertEquals(ResultHistoryActivity.class.getName(), select(R.id.menu_results_id).getComponent().getClassName());
        assertEquals(BookmarkActivity.class.getName(), select(R.id.menu_bookmarks_id).getComponent().getClassName());
        assertEquals(AppConfig.privacyLink, select(R.id.privacy_link).getData().toString());
        assertEquals(AppConfig.storeUrl, select(R.id.menu_rate_id).getData().toString());
        // The share item starts a chooser. The inner Intent in EXTRA_INTENT carries text that
        // contains a store link built from the package name.
        Intent share = select(R.id.menu_share_id);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT)
                .contains("details?id=" + home.getPackageName()));

        // These four items start no activity. Each is checked through the texts of the dialog
        // shown last.
        select(R.id.menu_faq_id);
        assertTrue(ScreenText.ofLatestDialog().contains(AppConfig.getText("faq")));
        select(R.id.menu_about_test_id);
        assertTrue(ScreenText.ofLatestDialog().contains(AppConfig.publisherInfo));
        select(R.id.menu_signature_id);
        assertTrue(ScreenText.ofLatestDialog().contains("Signature"));
        select(R.id.menu_ads_id);
        assertTrue(ScreenText.ofLatestDialog().contains(AppConfig.appName + " " + home.getString(R.string.str_no_ad)));

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(ScreenText.of(about).contains(AppConfig.getVersionInfo(true)));
    }
}
