/*
 * Follows a new user's path from the home screen's literature card, through the list of texts,
 * into the text reader. Each screen is built from the Intent the previous screen started, which is
 * read from that screen's shadow. The main looper is idled after each step whose effect is posted,
 * so the checks see the finished result.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user opens a literature text from the home screen's card: its first section is readable,
 * the others stay locked.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteratureTest {

    @Test
    public void readsTheFirstSectionOfATextAndFindsTheOthersLocked() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.literatureCard.performClick();
        LiteratureActivity list = Robolectric.buildActivity(LiteratureActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView books = list.findViewById(R.id.recyclerView);
        // RecyclerView binds its rows as child views only when it is laid out. It is therefore
        // measured at an exact 1080×1920 and laid out first; without this, getChildAt(0) would
        // find no row.
        books.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 1080, 1920);
        assertEquals(2, books.getAdapter().getItemCount());
        View first = books.getChildAt(0);
        // The row's second line (android.R.id.text2) gives the text's section count.
        assertEquals("5 sections", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
        first.performClick();

        LiteratureContentActivity text = Robolectric.buildActivity(LiteratureContentActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Work posted during the reader's setup must run before its title and content are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.getTitle().toString().startsWith("The Merchant of Venice"));
        TextView content = text.findViewById(R.id.contentView);
        assertTrue(content.getText().toString().startsWith("The Merchant of Venice is a comedy"));

        Spinner sections = text.findViewById(R.id.contentSpinner);
        // Index 1 is the second section. Spinner selection callbacks are delivered through the
        // looper, so the looper is idled before the content is read.
        sections.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content.getText().toString().contains("You need to activate this app to view this content"));

        // the menu's change button switches to the other text, whose first section is readable
        shadowOf(text).clickMenuItem(R.id.changeBtn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 and id 1 pick the dialog list's second entry. The latest dialog is the one
        // the change button opened.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.getTitle().toString().startsWith("Ozymandias"));
        assertTrue(content.getText().toString().startsWith("I met a traveller"));
    }
}
