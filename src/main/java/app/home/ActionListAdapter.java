/*
 * Shows a list of Notice records in a RecyclerView, with one row per notice holding a title, body,
 * date, category icon, "new" badge and up to two action buttons. A button tap passes the row
 * position and button index (0 or 1) to runAction. runAction parses that notice's actions, records
 * and logs the tap, then dispatches by action type: open a screen, a URL, a store page or an
 * in-app web page, run an info form, share text, or exit the process. An INFO action may build a
 * form from its target, submit the values as JSON behind a blocking spinner, and show the reply as
 * text or HTML. The unseen-ID list is filled from the read flags before bindItem marks notices
 * read, so the badge outlives the first display.
 */
package app.home;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.FormDialogBuilder;
import com.zenvotro.nicev.RoundButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.gallatec.qualera.BaseActivity;
import com.gallatec.qualera.R;
import com.qualera.db.DataSync;
import com.qualera.db.Notice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import analytics.EventTracker;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.DialogHelper;
import app.helpers.LinkOpener;
import app.helpers.ScreenUtils;

public class ActionListAdapter extends RecyclerView.Adapter {

    /**
     * Notices backing the rows, cast to Notice wherever read; replaced as a whole by updateItems.
     */
    private List items;
    /**
     * IDs of notices that were unread when collected; bindItem keeps showing the badge for these
     * even after it sets their read flag.
     */
    private List unseenIds = new ArrayList<Long>();

    public ActionListAdapter(List noticesList) {
        this.items = noticesList;
        collectUnseenIds();
    }

    /**
     * A stored response is shown without submitting again. Otherwise the target is parsed into a
     * form: with input fields, a dialog collects values and submits on Send; with none, the form
     * is submitted at once.
     */
    private void handleInfo(Context ctx, ActionItem item, View actionView) {
        if (item.hasResponse()) {
            showContent(ctx, item.getResponse(), item.getResponseType());
            return;
        }
        
        InputForm form = new InputForm(item.target);
        if (form.hasInputFields()) {
            FormDialogBuilder b = new FormDialogBuilder(ctx);
            b.setAccentColor(ctx.getResources().getColor(R.color.colorPrimaryDark));
            // Minimum field height is a tenth of the screen height, capped at 200: a 1600-pixel
            // screen gives 160, while a 2400-pixel screen gives min(200, 240) = 200.
            int minEditHeight = Math.min(200, (ScreenUtils.getScreenHeight()/10));
            b.setTextSize(16);

            for (FormField f: (List<FormField>) form.getFields()) {
                // Field types other than these four get no widget; each widget is tagged with the
                // field key so its value can be read back by key.
                switch (f.getType()) {
                    case "text": b.addInputBox(f.getLabel(), 1.0f, minEditHeight, f.getValue(), true, f.getKey());
                    break;
                    case "check": b.addCheckBox(f.getLabel(), 1.0f, minEditHeight, Boolean.parseBoolean(f.getValue()), true, f.getKey());
                    break;
                    case "select": b.addSpinner(f.getLabel(), 1.0f, minEditHeight, f.getOptions(), f.getValue(), true, f.getKey());
                    break;
                    case "label": b.addLabel(1.0f, f.getValue(), true, f.getKey());
                    break;
                }
            }

            b.setTitle(R.string.formInputToast);

            // A null listener only closes the dialog, so Cancel submits nothing.
            b.setNegativeButton(R.string.cancel_string, null);

            b.setPositiveButton(R.string.action_button_send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, String> textValues = b.getValues();
                    // Only editable fields take the dialog value for their key; labels and other
                    // non-editable fields keep their original values.
                    for (FormField f : (List<FormField>) form.getFields()) {
                        if (f.isEditable()) f.setValue(textValues.get(f.getKey()));
                    }
                    submitForm(ctx, item, form, actionView);
                }
            });

            b.show();
            return;
        }
        submitForm(ctx, item, form, actionView);
    }

    /**
     * Gson serializes the form values to JSON, and a dialog holding only a spinner (a square a
     * quarter of the screen width) stays up until item.submit runs its callback.
     */
    private void submitForm(Context ctx, ActionItem item, InputForm form, View btn) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(form.getValues());

        final ProgressBar progress = new ProgressBar(ctx);
        int size = ScreenUtils.getScreenWidth()/4;
        progress.setLayoutParams(new LinearLayout.LayoutParams(size, size));

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(progress);
        // Not cancelable, so the spinner can only be closed by the submit callback.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        dialog.show();
        item.submit(jsonString, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // A response takes precedence over the message; if there is no response and the
                // message is empty, the spinner closes and nothing else is shown.
                if(item.hasResponse())
                    showContent(ctx, item.getResponse(), item.getResponseType());
                else if (item.getMessage().length() > 0)
                    showContent(ctx, item.getMessage(), "text");
            }
        });
    }

    /**
     * Type "text", matched case-insensitively, shows plain text; any other type is treated as HTML
     * and rendered in a WebView inside the dialog.
     */
    private void showContent(Context ctx, String content, String type) {
        if (type.equalsIgnoreCase("text")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(content);
            builder.setNegativeButton(R.string.ok_string, null);
            builder.show();
            return;
        }
        WebView webview = new WebView(ctx);
        ArrayUtil.loadHtml(webview, content);
        webview.setHorizontalScrollBarEnabled(false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        dialogBuilder.setView(webview);
        dialogBuilder.setNegativeButton(R.string.ok_string, null);

        dialogBuilder.show();
    }

    /**
     * With no connection a snackbar is shown on the given view and nothing opens; otherwise the
     * page loads with JavaScript enabled in a WebView that handles every link itself.
     */
    private void openInAppPage(View v, Context ctx, String url) {
        if (!LinkOpener.isInternetAvailable()) {
            Snackbar.make(v, R.string.connection_error_message, Snackbar.LENGTH_LONG).show();
            return;
        }
        // Reports itself as a text editor so that the soft keyboard can be used on the page
        WebView webview = new WebView(ctx){
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            // Returning true keeps navigation inside this WebView; a link loads only while online,
            // otherwise a snackbar appears instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (LinkOpener.isInternetAvailable()) view.loadUrl(url);
                else Snackbar.make(view, R.string.connection_error_message, Snackbar.LENGTH_LONG).show();
                return true;
            }
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        dialogBuilder.setView(webview);
        webview.loadUrl(url);
        dialogBuilder.show();

        // The WebView gets layout params only once the dialog is shown, so the height is set after
        // show() to make the page as tall as the screen.
        ViewGroup.LayoutParams layoutParams = webview.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenHeight();
        webview.setLayoutParams(layoutParams);
    }


    /**
     * Collect the IDs of notice items that have not been displayed yet to the user
     */
    private void collectUnseenIds() {
        // The early return means later updates add no IDs while the list has entries; an empty
        // list is filled again on each call.
        if (unseenIds.size() != 0) return;
        for (Object itm : items) {
            Notice n = (Notice) itm;
            if (!n.read) unseenIds.add(n.id);
        }
    }

    /**
     * v is the root view used for snackbars and button is the tapped button; actions are parsed
     * again on each tap and actionIndex selects the first or second.
     */
    private void runAction(View v, View button, Context ctx, int itemPosition, int actionIndex) {
        Notice notice = (Notice) items.get(itemPosition);
        List actions = notice.parseActions();
        ActionItem action = (ActionItem) actions.get(actionIndex);
        new FormDialogBuilder(ctx).setAccentColor(ctx.getResources().getColor(R.color.colorPrimaryDark));

        // Recording and logging happen before dispatch for every type, including RESTART, which
        // ends the process.
        DataSync.recordAction(action.getId());
        EventTracker.logAction(notice.hash, action.getType().name(), itemPosition);

        switch (action.getType()) {
            case INTENT:
                BaseActivity.startScreenByName(ctx, action.target, action.extra);
                break;
            case REDIRECT_URL:
                LinkOpener.openUrl(ctx, action.target);
                break;
            case PLAYSTORE:
                // An empty target opens the store page for this app's own package.
                boolean useOwnPackage = ArrayUtil.isEmpty(action.target);
                ArrayUtil.openPlayStore(ctx, useOwnPackage ? ctx.getPackageName() : action.target);
                break;
            case INAPP_URL:
                openInAppPage(v, ctx, action.target);
                break;
            case INFO: handleInfo(ctx, action, button);
                break;
            case SHARE: DialogHelper.shareText(ctx, action.target, AppConfig.appName);
                break;
            case RESTART: System.exit(0);
                break;
        }
    }

    public void bindItem(final ActionViewHolder holder, int position) {

        final Notice n = (Notice) items.get(position);

        holder.titleView.setText(n.title);
        holder.subtitleView.setText(n.body);
        holder.detailView.setText(n.formatEntryDate());

        // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not they
        // are new.
        int visibleBadge = View.INVISIBLE;
        if (unseenIds.contains(n.id)) visibleBadge = View.VISIBLE;
        holder.newBadge.setVisibility(visibleBadge);

        List actions =  n.parseActions();
        int itemCount = actions.size();
        // Each button shows only when its action exists and is visible; otherwise it is GONE. For
        // example, with one hidden action both buttons are gone.
        if (itemCount > 0 && ((ActionItem) actions.get(0)).isVisible()) {
            holder.firstButton.setVisibility(View.VISIBLE);
            holder.firstButton.setText(((ActionItem) actions.get(0)).getLabel());
        } else holder.firstButton.setVisibility(View.GONE);
        if (itemCount > 1 && ((ActionItem) actions.get(1)).isVisible()) {
            int btn2visibility = View.VISIBLE;
            holder.secondButton.setVisibility(btn2visibility);
            holder.secondButton.setText(((ActionItem) actions.get(1)).getLabel());
        } else holder.secondButton.setVisibility(View.GONE);

        // Items that are not already marked as 'read' need to be marked as 'read' when presented to the user
        if (!n.read) {
            n.read = true;
            Notice.updateOne(n, null); // store the modification
        }

        // Set the correct icon for this item
        int iconId = R.drawable.ic_feedback;
        EventType eventType;

        // The category is upper-cased to match EventType names; a null or unmatched category
        // throws and falls back to OTHER.
        try {eventType = EventType.valueOf(n.category.toUpperCase());}
        catch (Exception e) {eventType = EventType.OTHER;}

        // Types without a case, OTHER among them, keep the feedback icon.
        switch (eventType) {
            case CHALLENGE: iconId = R.drawable.ic_trophy;
            break;
            case LEADERBOARD: iconId = R.drawable.ic_leaderboard;
            break;
            case GAME: iconId = R.drawable.ic_math;
            break;
            case NEW_SCORE: iconId = R.drawable.ic_post;
            break;
            case DOWNLOAD: iconId = R.drawable.ic_download;
            break;
            case UPDATE: iconId = R.drawable.ic_update;
            break;
            case CAMPAIGN: iconId = R.drawable.ic_football;
            break;
            case CHATBOT: iconId = R.drawable.ic_bot;
            break;
            case PLAYSTORE: iconId = R.drawable.ic_rating;
            break;
            case WHATSAPP: iconId = R.drawable.ic_whatsapp;
            break;
            case YOUTUBE: iconId = R.drawable.ic_youtube;
            break;
            case SHARE: iconId = R.drawable.ic_share;
            break;
        }
        holder.iconView.setImageResource(iconId);
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View notificationView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_item, parent, false);
        return new ActionViewHolder(notificationView);
    }


    /**
     * Replaces the list and redraws every row; unseen IDs are collected again only if none are
     * held.
     */
    public void updateItems(List noticesList) {
        items = noticesList;
        collectUnseenIds();
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ActionViewHolder) holder, position);
    }


    /**
     * Finds the row's views once and wires both buttons to runAction with fixed indices 0 and 1.
     */
    public class ActionViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView detailView;
        public View newBadge;
        public RoundButton firstButton;
        public RoundButton secondButton;

        public ActionViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_view);
            titleView = itemView.findViewById(R.id.title_view);
            subtitleView =  itemView.findViewById(R.id.body_view);
            detailView = itemView.findViewById(R.id.details_view);
            newBadge = itemView.findViewById(R.id.new_notification_icon);
            firstButton =  itemView.findViewById(R.id.button_one);
            secondButton =  itemView.findViewById(R.id.button_two);

            // Both buttons share one light fill colour.
            int fillColor = itemView.getContext().getResources().getColor(R.color.colorPrimaryLight2);
            firstButton.setFillColor(fillColor);
            secondButton.setFillColor(fillColor);

            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than bind time, so it follows the
                    // row if it has moved.
                    runAction(itemView.getRootView(), v, firstButton.getContext(), getAdapterPosition(), 0);
                }
            });
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runAction(itemView.getRootView(), v, secondButton.getContext(), getAdapterPosition(), 1);
                }
            });
        }

    }

}
