/*
 * Lays out one ChoiceTile per question in rows of equal-width tiles and tracks which tile is
 * selected and how many are attempted. The column count comes from the screen size index, and a
 * new row layout is inflated each time a row fills. Taps flow from a tile to TileSelectionHandler,
 * which updates selectedTile and passes the grid name and the tile's 1-based position to the
 * OnAttemptListener. setAttempted keeps attemptedCount in step with tile flags and rewrites the
 * counter text.
 */
package app.quiz2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;

import quiz.QuestionSet;
import quiz.Subject;

public class TileGrid {


    public int total;
    public ChoiceTile selectedTile;
    public int attemptedCount = 0;
    public String name;
    String[] names;
    int columns;
    final int columnLimit = 5, rowLimit = 100;
    List<ChoiceTile> tiles = new ArrayList<>();
    int[] columnWidths = new int[]{7, 5, 7, 10, 12} ;

    /**
     * Constructor
     *
     * @param name        of the tile e.g subject
     * @param listener    callback listener
     * @param tagText     associated with each tile list must be same size as tile count
     */
    public TileGrid(String name, OnAttemptListener listener, TextView counterView, View container, Object object, boolean b1, String[] tagText) {

        this.name = name;
        // tagText gives one label per tile and its length sets total, so the question source must
        // hold at least that many questions.
        names = tagText;

        total = tagText.length;
        this.listener = listener;
        this.counterView = counterView;
        this.container = container;

        int x = (int) (Math.ceil(total / (double) columns));

        buildGrid(object, b1);

        // refresh attempt counter
        refreshCounter();

    }

    private void buildGrid(Object object, boolean b1) {


        TileSelectionHandler handler = new TileSelectionHandler();
        Subject subject = null;
        QuestionSet set = null;
        // Exact class match: anything other than a QuestionSet is cast to Subject.
        boolean isQuestion = object.getClass().equals(QuestionSet.class);

        if (isQuestion) set = (QuestionSet) object;
        else subject = (Subject) object;

        Context context = container.getContext();
        ArrayUtil.getScreenWidth();

        // set columns according to device screen width
        columns = (new int[]{5, 5, 7, 10, 15})[ArrayUtil.getScreenSizeIndex(context)];

        LinearLayout parent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tile_row, null);

        parent.setWeightSum(columns);


        LinearLayout.LayoutParams parentLayout = new LinearLayout.LayoutParams(-1, -2);
        ((LinearLayout) container).addView(parent);

        MathUtil.dpToPx(context, parent.getWidth() / columns);
        // All tiles share this one params object: width 0 with weight 1 splits each row evenly,
        // and the height is a screen-width share less 32.
        LinearLayout.LayoutParams tileLayout = new LinearLayout.LayoutParams(0, ArrayUtil.getScreenWidth() / columns - 32);
        tileLayout.weight = 1f;
        tileLayout.setMargins(2, 2, 2, 2);


        for (int count = 1; count <= total; count++) {

            int index = count - 1;
            int c = index % columns;
            int r = index / columns;

            // The first row exists before the loop, so a new row is only needed at later column-0
            // tiles; with 12 tiles and 5 columns, indices 0-4, 5-9 and 10-11 fill three rows.
            if (c == 0 && count > 1) {

                parent = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.tile_row, null);
                parent.setWeightSum(columns);
                ((LinearLayout) container).addView(parent);
            }

            ChoiceTile tile = new ChoiceTile(parent,
                    index, count, total,
                    handler,
                    isQuestion ? set.getQuestions()[index] : subject.getQuestions()[index],
                    b1,
                    names[index]);

            tiles.add(tile);
            tile.tileLayout.setLayoutParams(tileLayout);
            parent.addView(tile.tileLayout);

            attemptedCount += tile.flagged ? 1 : 0;
        }

        refreshCounter();

    }

    private void updateSelection(ChoiceTile tile) {

        // clear current
        if (this.selectedTile != null) {

            if (tile != selectedTile) {
                selectedTile.clearSelection();
            }
        }

        selectedTile = tile;

    }

    private void refreshCounter() {

        counterView.setText(String.format("Attempted %s/%s",
                attemptedCount, total));
    }

    public void setAttempted(int position, boolean attempted) {

        // A negative position means the selected tile, so selectedTile must be set in that case.
        position = position < 0 ? selectedTile.index : position;

        ChoiceTile tile = tiles.get(position);

        if (attempted) {

            // Returns when the flag already matches, so a tile is never counted twice and the
            // count never drops below the flagged tiles.
            if (tile.flagged) return;
            attemptedCount++;
        } else {

            if (!tile.flagged) return;
            attemptedCount--;
        }

        tile.setFlagged(attempted);

        refreshCounter();

    }

    public List<ChoiceTile> getTiles() {
        return tiles;
    }

    public void selectTile(int index) {

        // Selects without calling the listener, unlike a tap.
        ChoiceTile tile = tiles.get(index);
        tile.select();
        updateSelection(tile);

    }

    private class TileSelectionHandler implements ChoiceTile.OnTileSelectedListener {

        @Override
        public void onTileSelected(ChoiceTile tile) {

            updateSelection(tile);
            // Reports position, which is 1-based, not the 0-based index.
            listener.onAttempt(name, selectedTile.position);
        }
    }

    public interface OnAttemptListener {
        public void onAttempt(String subjectsName, int index);
    }
    // container for the tile grid
    private View container;
    private TextView counterView;
    private OnAttemptListener listener;
}
