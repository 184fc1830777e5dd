/*
 * Shows standings as cards in a RecyclerView whose first row is an empty spacer sized by a
 * HeightProvider. replaceItems keeps index 0 as a null placeholder for that spacer, so real
 * standings start at index 1. Card height is captured from the inflated layout and restored on
 * every real row, because a recycled holder may last have served as the spacer. Tapping a card
 * opens a dialog for the standing at its adapter position.
 */
package app.quiz2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import app.helpers.HeightProvider;

import quiz.Standing;

public class TestCardAdapter extends RecyclerView.Adapter<TestCardAdapter.TestCardHolder> {
    private Context context;
    private boolean showSource;
    private HeightProvider layoutSettings;
    /**
     * Index 0 is reserved for the spacer once replaceItems has run, and getItemCount counts it.
     */
    private List<Standing> items = new ArrayList();
    /**
     * Set from the card layout in onCreateViewHolder, which runs before any bind that reads it.
     */
    private int cellHeight = 0;


    public TestCardAdapter(List<Standing> items, Context context, HeightProvider layoutSettings, boolean showSource) {
        this.items = items;
        this.context = context;
        this.layoutSettings = layoutSettings;
        this.showSource = showSource;
    }

    public void bindItem(TestCardHolder holder, int position) {

        // the first row is an invisible spacer
        if (position == 0) {
            // The spacer returns before reading items, so the null at index 0 is never
            // dereferenced.
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.height = (int) layoutSettings.getHeight();
            holder.container.setLayoutParams(params);
            holder.container.setVisibility(View.INVISIBLE);
            return;
        } else {
            // Height and visibility are reset explicitly; a recycled spacer holder would otherwise
            // stay invisible at the spacer height.
            ViewGroup.LayoutParams param = holder.container.getLayoutParams();
            param.height = cellHeight;
            holder.container.setLayoutParams(param);
            holder.container.setVisibility(View.VISIBLE);
        }

        Standing standing = items.get(position);
        holder.indexView.setText("" + (standing.rank));
        holder.titleView.setText(standing.getDisplayName());
        holder.subtitleView.setText(standing.getDisplayCountry());
        int resId = standing.getAvatarResId();
        holder.iconView.setImageDrawable(context.getResources().getDrawable(resId,context.getTheme()));
        holder.thumbnailView.setImageBitmap(standing.getAvatar());
        holder.scoreView.setText("Score: " + standing.getScoreText(showSource));
        holder.timeView.setText("Time: " + standing.timeText);

    }

    @Override
    public TestCardAdapter.TestCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View v = li.inflate(R.layout.test_card, parent, false);
        ViewGroup.LayoutParams param = v.getLayoutParams();
        cellHeight = param.height;
        return new TestCardHolder(v);
    }

    public void replaceItems(List<Standing> items) {
        // Clears and refills the same list object given to the constructor; three standings become
        // a null plus three entries, four rows in all.
        this.items.clear();
        this.items.add(null);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TestCardAdapter.TestCardHolder holder, int position) {
        bindItem(holder, position);
    }

    public class TestCardHolder extends RecyclerView.ViewHolder {
        public View container = this.itemView;
        public ImageView iconView;
        public ImageView thumbnailView;
        public TextView indexView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView scoreView;
        public TextView timeView;

        public TestCardHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.indicatorx);
            titleView = itemView.findViewById(R.id.title_text);
            subtitleView = itemView.findViewById(R.id.sub_title_text);
            iconView = itemView.findViewById(R.id.indicator_image);
            scoreView = itemView.findViewById(R.id.score_value);
            timeView = itemView.findViewById(R.id.time_text);
            thumbnailView = itemView.findViewById(R.id.thumbnail_image);


            CardView cardView = itemView.findViewById(R.id.test_card);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position indexes items directly, which lines up with rows
                    // because of the placeholder at index 0.
                    DialogUtils.showSettingsDialog(v.getContext(), items.get(TestCardHolder.this.getAdapterPosition()), showSource);
                }
            });
        }
    }
}
