/*
 * Binds each title-to-sections entry to a two-line system list row that shows the title and a
 * section count. A tap starts the content screen with the title as its extra. The context given to
 * the constructor is the one used to start that screen.
 */
package literature;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.LiteratureContentActivity;

import java.util.List;
import java.util.Map;

/**
 * Lists the literature titles with their number of sections; a tap opens the title in
 * LiteratureContentActivity ("name").
 */
public class LiteratureAdapter extends RecyclerView.Adapter<LiteratureAdapter.BookHolder> {
    private final List<Map.Entry> items;
    private final Context context;

    public LiteratureAdapter(List<Map.Entry> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new BookHolder(v);
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        final Map.Entry entry = items.get(position);
        // Each entry's value is the title's heading-to-text map, so its size is the section count:
        // 1 gives "1 section" and 3 gives "3 sections".
        int sections = ((Map) entry.getValue()).size();
        holder.title.setText((String) entry.getKey());
        holder.detail.setText(sections + (sections == 1 ? " section" : " sections"));
        // The entry is captured per row, so each row opens its own title even after the holder is
        // recycled and rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiteratureContentActivity.class);
                intent.putExtra("name", (String) entry.getKey());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        TextView title, detail;

        /**
         * text1 and text2 are the two lines of simple_list_item_2, so the inflated layout and
         * these ids must change together.
         */
        BookHolder(View v) {
            super(v);
            title = v.findViewById(android.R.id.text1);
            detail = v.findViewById(android.R.id.text2);
        }
    }
}
