/*
 * Lists SchoolDetails entries as numbered cards with name, detail, date and status. Tapping a card
 * opens an action menu that always offers the requirement view and offers the competitiveness view
 * only when the entry has one. Either choice opens a dialog holding a view the entry builds from
 * the chosen text, with a Share button that passes the matching share text and subject to
 * DialogHelper.shareText.
 */
package app.quiz2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import courses.SchoolDetails;

import app.helpers.DialogHelper;
import app.helpers.MathUtil;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultHolder> {

    private List<SchoolDetails> items = new ArrayList<>();
    private Context context;
    public ResultAdapter(List<SchoolDetails> items, Context context) {

        this.items = items;
        this.context = context;
    }


    public void bindItem(ResultHolder holder, int position) {

        SchoolDetails requirement = items.get(position);

        // Numbers are 1-based, so the first entry shows 1.
        holder.numberView.setText(String.valueOf(position + 1));
        holder.nameView.setText(requirement.info.name);
        holder.position = position;
        // Stored so the click handler acts on the entry last bound to this holder.
        holder.item = requirement;
        holder.detailView.setText(requirement.info.detail);
        holder.dateView.setText(requirement.info.date);

        holder.statusView.setText(requirement.getStatus());

    }

    @Override
    public ResultAdapter.ResultHolder onCreateViewHolder(ViewGroup p1, int p2) {

        LayoutInflater li = LayoutInflater.from(p1.getContext());
        View v = li.inflate(R.layout.result_item, p1, false);

        return new ResultHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ResultAdapter.ResultHolder p1, int p2) {
        bindItem(p1, p2);
    }

    public class ResultHolder extends RecyclerView.ViewHolder {

        public View rootView = null;
        public int position = 0;
        public SchoolDetails item;
        public TextView  numberView, nameView, statusView, detailView, dateView;

        public ResultHolder(View itemView) {

            super(itemView);
            rootView = itemView.findViewById(R.id.parent_container_id);
            numberView = itemView.findViewById(R.id.indicatorx);
            nameView = itemView.findViewById(R.id.title_text);
            detailView = itemView.findViewById(R.id.item_marital);
            dateView = itemView.findViewById(R.id.result_date);
            statusView = itemView.findViewById(R.id.item_status);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // A local list of menu labels; inside this handler it hides the adapter's
                    // items field.
                    List<String> items = new ArrayList<>();
                    items.add("View Requirement");

                    if (item.hasCompetitiveness()) items.add("View Competitiveness");

                    builder.setItems(MathUtil.toArray(items), new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Index 0 is always the requirement; any other index can only be the
                            // competitiveness entry, since it is added second and only when
                            // present.
                            if (which == 0) showShareDialog(item.getRequirementText(), item.getRequirementShareText(), item.getRequirementSubject());
                            else
                                showShareDialog(item.getCompetitivenessText(), item.getCompetitivenessShareText(true), item.getCompetitivenessSubject());
                        }

                    });
                    builder.setTitle("Select Action");
                    builder.show();

                }

                // text is what the dialog shows; title receives the share text and share the
                // subject, and they reach shareText in that order.
                private void showShareDialog(String text, String title, String share) {

                    View view = item.createView(context, text);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(view);
                    builder.setNegativeButton("Close", null);
                    builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            DialogHelper.shareText(context, title, share);
                        }


                    });

                    builder.show();

                }


            });
        }
    }
}
