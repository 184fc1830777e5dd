/*
 * Builds one numbered tile for a question inside a grid row and reports taps on it to a listener.
 * A tile has two independent states: selected, which drives the text colour, weight and size, and
 * flagged, taken from the question's attempted state, which drives the background. An optional
 * owner bar turns orange for scored questions. Click handlers are attached only if the tile is
 * still enabled after ButtonStateHolder checks its position.
 */
package app.quiz2;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallatec.qualera.R;

import app.helpers.ButtonStateHolder;

import quiz.Question;
import quiz.ExpressionUtil;

public class ChoiceTile {

    public View rootView;
    public RelativeLayout tileLayout;
    private OnTileSelectedListener listener;
    public int index;
    public int position;
    public boolean flagged;
    private boolean selected;
    private TextView textView;
    private ImageView imageView;

    public interface OnTileSelectedListener {

        public void onTileSelected(ChoiceTile tile);
    }
    public ChoiceTile(LinearLayout parent, int index, int position,
                      int count, OnTileSelectedListener listener,
                      Object question, boolean showOwnerBar, String label) {

        this.listener = listener;
        this.index = index;
        this.position = position;
        // rootView is the parent row, used here only as a source of resources.
        rootView = parent;

        tileLayout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.tile, null);
        textView = tileLayout.findViewById(R.id.tile_text_view_id);
        imageView = tileLayout.findViewById(R.id.tile_image_view_id);

        textView.setText(label);

        // This is an exact class match, so anything other than ExpressionUtil itself is cast to
        // Question. Any other type throws ClassCastException.
        if (question.getClass().equals(ExpressionUtil.class)) {
            ExpressionUtil q = (ExpressionUtil) question;
            flagged = q.attempted;
            if (showOwnerBar) showOwnerBar(q.scored);
        } else {
            Question q = (Question) question;
            flagged = q.isAttempted();
            if (showOwnerBar) showOwnerBar(q.isScored());
        }

        refreshStyle();
        ButtonStateHolder.disableIfOverLimit(tileLayout, position);

        // A tile disabled by the limit check gets no click handlers, so it can never be selected
        // by touch.
        if (tileLayout.isEnabled()) {
            tileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    onTileClicked();
                }


            });

            // The text view gets its own handler so taps on the label take the same path as taps
            // on the tile.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    onTileClicked();
                }
            });
        }

    }

    private void onTileClicked() {

        // ignore repeat click on same tile
        if (selected) {
            return;
        }

        // Styles the tile before notifying, so the listener sees it already selected; clearing the
        // previous tile is left to the listener.
        select();
        listener.onTileSelected(this);
    }

    private void refreshStyle() {

        if (selected) {

            textView.setTextColor(rootView.getResources().getColor(R.color.colorTileText));
            textView.getTypeface();
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootView.getResources().getDimension(R.dimen.dsp2));

        } else {

            textView.setTextColor(rootView.getResources().getColor(R.color.colorOnSurface));
            textView.getTypeface();
            textView.setTypeface(Typeface.DEFAULT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootView.getResources().getDimension(R.dimen.dsp));

        }

        // The background depends only on flagged, so a tile can be selected and flagged at once.
        if (flagged) {
            tileLayout.setBackground(tileLayout.getResources().getDrawable(R.drawable.tile_selected));
        } else {

            tileLayout.setBackground(tileLayout.getResources().getDrawable(R.drawable.tile_default));
        }
    }

    /**
     * Changes only the background state; selection styling stays as it is.
     */
    public void setFlagged(boolean b) {
        flagged = b;
        refreshStyle();
    }

    public void clearSelection() {

        selected = false;
        refreshStyle();


    }

    /**
     * Once shown, the bar stays visible; only its colour switches between scored and not scored.
     */
    public void showOwnerBar(boolean b) {

        imageView.setVisibility(View.VISIBLE);

        if (b) {
            imageView.setBackgroundColor(rootView.getResources().getColor(R.color.colorOrange));
        } else {

            imageView.setBackgroundColor(rootView.getResources().getColor(R.color.colorSurface));
        }
    }

    public void select() {
        selected = true;
        refreshStyle();
    }
}
