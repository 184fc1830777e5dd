/*
 * Shows stored result entries as a RecyclerView list, one card per NotificationItem with score,
 * date, mode and the capitalised first letter of the content name. Each holder keeps the position
 * it was last bound to, and its click handlers use that position to look up the entry. Tapping the
 * card opens a ResultDialog for it, and the delete icon offers a menu that removes that entry from
 * storage. The list shown changes only through setItems, which swaps the list and redraws every
 * row.
 */
package app.quiz2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.R;
import com.qualera.db.NotificationItem;

import java.util.ArrayList;
import java.util.List;

import app.helpers.MathUtil;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {

    private List<NotificationItem> items = new ArrayList<>();
    private Context context;

    public HistoryAdapter(List<NotificationItem> items, Context context) {

        // The list is kept by reference, not copied.
        this.items = items;
        this.context = context;

    }

    @Override
    public HistoryAdapter.HistoryHolder onCreateViewHolder(ViewGroup p1, int p2) {
        LayoutInflater li = LayoutInflater.from(p1.getContext());
        View v = li.inflate(R.layout.hist_item, p1, false);

        return new HistoryHolder(v);
    }

    public void setItems(List<NotificationItem> items) {
        this.items = items;
        notifyDataSetChanged();

    }

    public void bindItem(HistoryAdapter.HistoryHolder p1, int p2) {

        NotificationItem customItem = items.get(p2);
        // Both numbers go through MathUtil.formatNumber, giving text such as Score: 7/10.
        p1.scoreView.setText(String.format("Score: %s/%s", MathUtil.formatNumber(customItem.totalScore),
                MathUtil.formatNumber(customItem.totalMark)));
        p1.dateView.setText(MathUtil.formatDate(customItem.entryDate));
        p1.modeView.setText(customItem.getModeText());
        // Reads the first character, so contentName must be non-empty; a name starting with
        // lowercase b shows B.
        p1.titleView.setText((customItem.contentName.charAt(0) + "").toUpperCase());
        // Saved for the click handlers, which read items at this index when tapped.
        p1.position = p2;


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.HistoryHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    public class HistoryHolder extends RecyclerView.ViewHolder {

        public View rootView = null;
        public int position = 0;
        public TextView titleView, scoreView, dateView, modeView;
        public ImageView deleteButton;

        public HistoryHolder(View itemView) {

            super(itemView);
            rootView = itemView.findViewById(R.id.item_container_id);
            titleView = itemView.findViewById(R.id.item_text);
            scoreView = itemView.findViewById(R.id.item_score);
            dateView = itemView.findViewById(R.id.item_date);
            modeView = itemView.findViewById(R.id.item_mode);
            deleteButton = itemView.findViewById(R.id.delete_button);


            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setItems(R.array.delete_history_item, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotificationItem item = items.get(position);

                            // When this is the only entry, everything is removed with deleteAll;
                            // otherwise only this item's id is passed for deletion.
                            if (items.size() > 1) {

                                List<Long> itemIds = new ArrayList<>();
                                itemIds.add(item.id);
                                NotificationItem.deleteItems(itemIds, null);

                            } else {
                                NotificationItem.deleteAll(null);
                            }

                            // The adapter's own list is not changed here; the row stays until
                            // setItems supplies a new list.
                            Snackbar.make(v, context.getString(R.string.msg_delete_history_item ),
                                    Snackbar.LENGTH_LONG)
                                    .show();
                        }


                    });

                    builder.show();
                }
            });


            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {

                    NotificationItem item = items.get(position);
                    ResultDialog dialog = new ResultDialog(context, item);
                    dialog.show(null);
                }


            });
        }
    }
}
