/*
 * Routes a selected overflow menu item to its action, using the given view for its context and as
 * the anchor for snackbars. Some items open another activity or hand off to helper classes; others
 * show a dialog from a builder created up front with the menu item's title. The class holds only a
 * static method and keeps no state between calls.
 */
package app.quiz2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.ResultHistoryActivity;

import app.helpers.AdManager;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.DialogHelper;
import app.helpers.TextKeys;

public abstract class OptionsMenuHandler {

    public static void onMenuItemSelected(View view, MenuItem menuItem) {

        Context context = view.getContext();
        // Built for every item but shown only by the FAQ, publisher info and ads branches; other
        // branches discard it.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);
        builder.setTitle(menuItem.getTitle());

        // Ids not listed match no case and do nothing.
        switch (menuItem.getItemId()) {

            case R.id.menu_about_id:
                context.startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.menu_faq_id:
                builder.setMessage(AppConfig.getText(TextKeys.faq));
                builder.setPositiveButton("Got It", null);
                builder.show();
                break;
            case R.id.menu_feedback_id:
                app.helpers.DialogHelper.showFeedbackDialog(context);
                break;
            case R.id.menu_share_id:

                // The store listing address is made from the running package name, then formatted
                // with the share title into the string resource.
                String playStoreUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                String text = context.getString(R.string.textx_share_app);
                String fullText = String.format(text, AppConfig.shareTitle, playStoreUrl);
                app.helpers.DialogHelper.shareText(context, fullText, AppConfig.appName);
                break;
            case R.id.menu_bookmarks_id:

                context.startActivity(new Intent(context, BookmarkActivity.class));
                break;
            case R.id.menu_rate_id:
                DialogHelper.showRatePrompt(context);
                break;
            case R.id.menu_about_test_id:

                builder.setMessage(AppConfig.publisherInfo);
                // Copy puts the publisher text on the clipboard and confirms with a snackbar
                // anchored to the menu's view.
                builder.setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayUtil.copyToClipboard(AppConfig.publisherInfo);
                        Snackbar.make(view, R.string.str_publisher_copied, Snackbar.LENGTH_LONG)
                                .show();
                    }
                });
                builder.setNegativeButton("Close", null);
                builder.show();
                break;
            case R.id.privacy_link:
                app.helpers.LinkOpener.openUrl(AppConfig.privacyLink);
                break;
            case R.id.menu_results_id:
                context.startActivity(new Intent(context, ResultHistoryActivity.class));
                break;
            case R.id.menu_signature_id:
                ArrayUtil.showSignature(context);
                break;
            case R.id.menu_ads_id:
                String text3 = AdManager.getInstance().getAdInfo();

                // Null or empty ad info shows a plain notice naming the app and returns early, so
                // no Copy button is added.
                if (text3 == null || text3.length() == 0) {
                    String text2 = AppConfig.appName + " " + context.getString(R.string.str_no_ad);
                    builder.setPositiveButton("Close", null);
                    builder.setMessage(text2);

                    builder.show();
                    return;
                }
                builder.setMessage(text3);
                // text3 is effectively final, so the handler copies exactly the string shown in
                // the dialog.
                builder.setPositiveButton("Copy", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        ArrayUtil.copyToClipboard(text3);
                        Snackbar.make(view, R.string.str_ad_copied, Snackbar.LENGTH_LONG).show();
                    }


                });
                builder.setNegativeButton("Close", null);
                builder.show();
                break;
        }
    }
}
