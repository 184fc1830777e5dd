package com.gallatec.qualera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.qualera.db.AppSettings;
import com.zenvotro.graph.GraphView;
import com.zenvotro.nicev.DrawInputView;
import com.zenvotro.nicev.LineTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.chart.FunctionSeries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The science note: locked before activation; past it, handwritten lines are read as math, plotted,
 * varied with a slider, computed, undone, cleared and exported.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScienceNoteTest {

    @After
    public void lock() {
        AppSettings.getInstance().activated = false;
    }

    @Test
    public void beforeActivationTheNoteShowsTheLockedPageAndReadsNothing() {
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class).setup().get();
        WebView page = note.findViewById(R.id.noteWebView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("You have not activated this product"));

        write(note, line(note, 0), "y=2x+1");
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void writtenLinesArePlottedVariedComputedUndoneClearedAndExported() throws Exception {
        AppSettings.getInstance().activated = true;
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class).setup().get();
        WebView page = note.findViewById(R.id.noteWebView);

        write(note, line(note, 0), "a=2");
        write(note, line(note, 1), "y=ax+1");
        assertTrue(script(page).contains("\"tex\":\"a = 2\"") && script(page).contains("\"tex\":\"y = a x + 1\""));

        // the line shows its ink on the note's background: a stroke differs from it, beside the strokes is the background
        DrawInputView first = line(note, 0);
        Bitmap ink = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        first.draw(new Canvas(ink));
        Point pen = (Point) ((List) first.strokes.get(0)).get(0);
        assertNotEquals(Color.parseColor(first.getFillColor()), ink.getPixel(pen.x, pen.y));
        assertEquals(Color.parseColor(first.getFillColor()), ink.getPixel(first.getWidth() - 20, first.getHeight() / 2));

        // plot y = ax + 1: the graph editor opens with the line's curve
        menu(note, line(note, 1), R.id.minput_variable);
        GraphView graph = note.findViewById(R.id.graph_editor_preview);
        assertEquals(7f, valueAt(graph, 3f), 1e-4);

        // a slider for a (from a-10 to a+10): at 75% a is 7 and the curve follows
        menu(note, line(note, 0), R.id.minput_variable);
        SeekBar bar = note.findViewById(R.id.value_seek_bar);
        bar.setProgress(75);
        assertEquals(22f, valueAt(graph, 3f), 1e-4);

        // the graph settings set x from -2 to 8 and y from -3 to 7 (the limit fields show -6 and 6)
        note.findViewById(R.id.float_settings_button).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> limits = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(limits, "6", View.FIND_VIEWS_WITH_TEXT);
        ((EditText) limits.get(0)).setText("-2");
        ((EditText) limits.get(1)).setText("8");
        ((EditText) limits.get(2)).setText("-3");
        ((EditText) limits.get(3)).setText("7");
        settings.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // export the graph through the share sheet
        note.findViewById(R.id.float_export_button).performClick();
        Intent chooser = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the image shows that range: the y axis (x = 0) a fifth of the way across, the x axis (y = 0) 7/10 down
        Bitmap image = BitmapFactory.decodeStream(note.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertNotEquals(graph.getGraph().getBackgroundColor(), image.getPixel(image.getWidth() / 5, image.getHeight() * 15 / 100));
        assertNotEquals(graph.getGraph().getBackgroundColor(), image.getPixel(image.getWidth() * 9 / 10, image.getHeight() * 7 / 10));

        // the result of 2+3 is written after it, and the line reads 2+3=5
        DrawInputView sum = line(note, 2);
        write(note, sum, "2+3");
        menu(note, sum, R.id.minput_result);
        assertTrue(script(page).contains("\"text\":\"2+3 = 5\""));

        // undo takes back the last stroke of the line written last; clear empties the note
        int strokes = sum.strokes.size();
        note.findViewById(R.id.undoBtn).performClick();
        assertEquals(strokes - 1, sum.strokes.size());
        note.findViewById(R.id.clearBtn).performClick();
        assertEquals(1, note.drawView.getLines().size());
        assertTrue(script(page).contains("setNote([])"));
        assertNull(note.findViewById(R.id.graph_editor_preview));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAnUprightPhoneDrawAndTheThemeSwitchAreWholeAndTheHintReadsInBothThemes() {
        StartActivity home = StartFlowTest.register("Ada Obi", "ada@example.com");
        AppSettings.getInstance().activated = true;
        ViewGroup cards = home.findViewById(R.id.cardListLayout);
        shadowOf(home).clearNextStartedActivities();
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (ScreenText.of(cards.getChildAt(i)).contains("Science Notes")) cards.getChildAt(i).performClick();
        }
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        View back = note.findViewById(R.id.noteOuterLayout);
        LineTextView hint = note.findViewById(R.id.lineTextView);
        assertTrue(hint.getPaint().measureText(hint.getText().toString()) < hint.getWidth() - hint.getTotalPaddingLeft() - hint.getTotalPaddingRight());
        assertTrue(ColorUtils.calculateContrast(hint.getCurrentTextColor(), ((ColorDrawable) back.getBackground()).getColor()) >= 4.5);

        // the pen button at its widest (Eraser with its icon) leaves Draw whole, and Draw opens the drawing panel
        assertTrue(ScreenText.tap(note, note.findViewById(R.id.penBtn)));
        assertTrue(ScreenText.tap(note, note.findViewById(R.id.penBtn)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenText.tap(note, note.findViewById(R.id.actionBtn)));
        assertNotNull(note.findViewById(R.id.draw_input_view));

        // the switch turns the note light; the hint still stands out
        assertTrue(ScreenText.tap(note, note.findViewById(R.id.themeSwitch)));
        assertEquals(Color.parseColor("#F5F5F5"), ((ColorDrawable) back.getBackground()).getColor());
        assertTrue(ColorUtils.calculateContrast(hint.getCurrentTextColor(), Color.parseColor("#F5F5F5")) >= 4.5);
    }

    static DrawInputView line(NoteActivity note, int index) {
        return note.drawView.getLines().get(index);
    }

    static String script(WebView page) {
        return String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
    }

    static float valueAt(GraphView graph, float x) {
        List series = graph.getGraph().getSeries();
        return (Float) ((FunctionSeries) series.get(0)).function.evaluate(x);
    }

    /** Writes text on the line with the pen, glyph stroke by glyph stroke, in the note's font. */
    static void write(NoteActivity note, DrawInputView line, String text) {
        for (List<Point> stroke : note.noteStore.layout(text, 50, 20, 30)) {
            long down = SystemClock.uptimeMillis();
            long t = down;
            for (int i = 0; i < stroke.size(); i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                touch(line, down, t, action, stroke.get(i));
                t += 20;
            }
            touch(line, down, t, MotionEvent.ACTION_UP, stroke.get(stroke.size() - 1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the line's menu icon (top left) and picks the item. */
    static void menu(NoteActivity note, DrawInputView line, int itemId) {
        long down = SystemClock.uptimeMillis();
        touch(line, down, down, MotionEvent.ACTION_DOWN, new Point(10, 10));
        touch(line, down, down + 50, MotionEvent.ACTION_UP, new Point(10, 10));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long down, long time, int action, Point p) {
        MotionEvent e = MotionEvent.obtain(down, time, action, p.x, p.y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
