/*
 * Shows a list of CardItem values as cards built entirely in code, with no layout file:
 * onCreateViewHolder makes a vertical box with a title and a body TextView, and onBindViewHolder
 * fills them for a position. A card whose link is empty gets no click listener. The constructor
 * keeps the given list itself rather than a copy, and getItemCount reads its current size.
 */
package cards;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.helpers.LinkOpener;

/**
 * The home screen's horizontal strip of cards: a title and a text each; a card with a link opens
 * it when tapped.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardHolder> {
    private final Context context;
    private final List<CardItem> items;

    public CardListAdapter(Context context, List<CardItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // Converts 12dp to pixels with the screen density. For example, at density 2.0 the padding
        // is 24px and each margin (pad / 2) is 12px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(Color.parseColor("#E8EAF6"));
        // The width is fixed at 260dp, so every card in the horizontal strip is the same width,
        // while the height wraps the text.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                (int) (260 * context.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        box.setLayoutParams(params);
        TextView title = new TextView(context);
        title.setTextSize(16);
        title.setTextColor(Color.parseColor("#1A237E"));
        TextView text = new TextView(context);
        text.setTextColor(Color.parseColor("#212121"));
        box.addView(title);
        box.addView(text);
        return new CardHolder(box, title, text);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        final CardItem item = items.get(position);
        holder.title.setText(item.title);
        holder.text.setText(item.text);
        // Holders are recycled, so the listener is always replaced, and set to null for an empty
        // link. Otherwise a card without a link could keep the listener of a linked card bound
        // earlier and open that card's link. CardItem turns a missing link into "", so this check
        // covers both cases.
        holder.itemView.setOnClickListener(item.link.length() == 0 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.openUrl(context, item.link);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps direct references to the two TextViews so that binding never has to search the view
     * tree.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        CardHolder(View itemView, TextView title, TextView text) {
            super(itemView);
            this.title = title;
            this.text = text;
        }
    }
}
