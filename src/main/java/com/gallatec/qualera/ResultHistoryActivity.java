/*
 * Lists past results from an observed view model and offers to clear them. setupList attaches an
 * empty adapter first and then subscribes to the view model's items. Each delivered list replaces
 * the adapter contents and toggles a message that is shown only when the list is empty. The delete
 * menu action asks for confirmation before deleting, and skips the dialog when nothing is listed.
 */
package com.gallatec.qualera;

import app.quiz2.HistoryAdapter;
import quiz.HistoryViewModel;
import com.qualera.db.NotificationItem;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ResultHistoryActivity extends BaseActivity {

    RecyclerView historyList;
    HistoryAdapter historyAdapter;
    HistoryViewModel resultsViewModel;

    @Override
    public String getScreenKey() {
        return "result_history";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        setupToolbar(getString(R.string.history));
        historyList = findViewById(R.id.history_list);

        setupList(historyList);
    }

    private void updateHistory(List items) {
        historyAdapter.setItems(items);
        TextView message = findViewById(R.id.messageText);
        // Any item hides the message with GONE so it takes no space; an empty list shows the
        // no-item text instead.
        if (items.size() > 0) {
            message.setText("");
            message.setVisibility(View.GONE);
        }
        else {
            message.setText(getString(R.string.no_item_found));
            message.setVisibility(View.VISIBLE);
        }
    }

    private void refreshHistory(List items) {
        updateHistory(items);
    }

    private void setupList(RecyclerView dataList) {
        dataList.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty so the list can be attached at once; the observer fills it when the view
        // model delivers data.
        ArrayList items = new ArrayList<>();

        historyAdapter = new HistoryAdapter(items, this);
        dataList.setAdapter(historyAdapter);

        resultsViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        // The activity is the lifecycle owner, so updates reach it only while it is active and
        // stop once it is destroyed.
        resultsViewModel.getItems().observe(this, items1 -> refreshHistory((List) items1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // With no items shown the dialog is skipped and the default handling runs.
            if (historyAdapter.getItemCount() == 0)
                return super.onOptionsItemSelected(item);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.clear_history);
            dialogBuilder.setMessage(R.string.clear_history_prompt);
            dialogBuilder.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Confirm deletes all notification items; the adapter here is only refilled
                    // through the observer set up in setupList.
                    NotificationItem.deleteAll(null);
                }
            });

            dialogBuilder.setNegativeButton(R.string.alert_cancel, null);
            dialogBuilder.show();
        }
        // Also reached after the dialog is shown, so the default handler still sees the delete
        // action.
        return super.onOptionsItemSelected(item);
    }

}
