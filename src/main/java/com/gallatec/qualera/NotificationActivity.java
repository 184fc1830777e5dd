/*
 * Lists notifications from SummaryViewModel in a RecyclerView and shows an empty-state message
 * when there are none. onCreate sets up the list with an empty ActionListAdapter, then observes
 * the view model's summary. Each emitted list goes through showNotifications, which swaps the
 * adapter items and toggles the empty text. The delete-all menu item asks for confirmation before
 * calling Notice.clearAll, or shows a snackbar if the adapter holds no items.
 */
package com.gallatec.qualera;

import app.home.ActionListAdapter;
import app.home.SummaryViewModel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualera.db.Notice;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {

    //------ Views ------//
    RecyclerView notificationList;
    ActionListAdapter notificationAdapter;
    //------ Data -------//
    SummaryViewModel notificationViewModel;

    //=============================================================//
    //----------------------Operations-----------------------------//

    private void showNotifications(List notices) {
        notificationAdapter.updateItems(notices);
        TextView textEmpty = findViewById(R.id.emptyText);

        // A non-empty list hides the empty text with GONE so it takes no space. An empty list
        // shows the notification_empty_title string instead.
        if(notices.size() > 0) {
            textEmpty.setText("");
            textEmpty.setVisibility(View.GONE);
        }
        else {
            textEmpty.setText(getString(R.string.notification_empty_title));
            textEmpty.setVisibility(View.VISIBLE);
        }
    }
    //====================== Events ==========================//

    private void onNotificationsChanged(List notification) {
        showNotifications(notification);
    }

    //========================================================//

    @Override
    public String getScreenKey() {
        return "notification";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        setupToolbar(getString(R.string.title_bar_notification));
        notificationList = findViewById(R.id.noticeList);
        // The adapter must exist before the observer is attached, because each emission calls
        // notificationAdapter.updateItems.
        setupRecyclerView(notificationList);

        // Get view model.
        notificationViewModel = new ViewModelProvider(this).get(SummaryViewModel.class);

        // Observing with this activity as owner ties updates to its lifecycle. The emitted value
        // is cast to a raw List.
        notificationViewModel.getSummary().observe(this, notification -> onNotificationsChanged((List) notification));
    }

    private void setupRecyclerView(RecyclerView newsList) {
        newsList.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty. Items arrive through the view model observer.
        List actions = new ArrayList();

        notificationAdapter = new ActionListAdapter(actions);
        newsList.setAdapter(notificationAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.deleteAllBtn) {
            // The count comes from the adapter, that is from the last list shown, not from a fresh
            // query.
            int count = notificationAdapter.getItemCount();

            if(count == 0) {
                Snackbar.make(notificationList, getString(R.string.notification_empty_title), Snackbar.LENGTH_LONG).show();
            }
            else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.caution);
                builder.setMessage(R.string.notification_delete_all_message);

                builder.setPositiveButton(R.string.notification_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Nothing in this handler touches the adapter, so the shown list is left
                        // to the view model observer.
                        Notice.clearAll(null);
                    }
                });

                // A null listener makes the negative button simply dismiss the dialog.
                builder.setNegativeButton(R.string.notification_do_not_delete, null);
                builder.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
