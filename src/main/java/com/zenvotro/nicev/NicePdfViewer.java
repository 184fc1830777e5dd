package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF file one page at a time (drawn by android.graphics.pdf.PdfRenderer) with previous
 * and next buttons and the page number. Every change of page runs the page-changed event.
 */
public class NicePdfViewer extends LinearLayout {
    private final ImageView pageView;
    private final TextView pageLabel;
    private final Button previousButton;
    private final Button nextButton;
    private ParcelFileDescriptor descriptor = null;
    private PdfRenderer renderer = null;
    private int currentPage = 0;
    private Runnable onPageChanged = null;

    public NicePdfViewer(Context context) {
        this(context, null);
    }

    public NicePdfViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        pageView = new ImageView(context);
        pageView.setAdjustViewBounds(true);
        pageView.setBackgroundColor(Color.WHITE);
        scroll.addView(pageView);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        previousButton = new Button(context);
        previousButton.setText("\u2039 Previous");
        pageLabel = new TextView(context);
        pageLabel.setGravity(Gravity.CENTER);
        nextButton = new Button(context);
        nextButton.setText("Next \u203a");
        bar.addView(previousButton);
        bar.addView(pageLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(nextButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        previousButton.setOnClickListener(v -> changePage(currentPage - 1));
        nextButton.setOnClickListener(v -> changePage(currentPage + 1));
    }

    public void setOnPageChangedEvent(Runnable event) {
        this.onPageChanged = event;
    }

    /**
     * Opens the file and shows its first page; an unreadable file shows no page.
     */
    public void loadFile(String path) {
        close();
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | SecurityException e) {
            close();
        }
        currentPage = 0;
        render();
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /**
     * The 0-based index of the page shown.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the page at the given 0-based index (kept within the document) without running the
     * page-changed event.
     */
    public void showPage(int index) {
        currentPage = Math.max(0, Math.min(index, getPageCount() - 1));
        render();
    }

    private void changePage(int index) {
        if (index < 0 || index >= getPageCount() || index == currentPage) {
            return;
        }
        showPage(index);
        if (onPageChanged != null) {
            onPageChanged.run();
        }
    }

    private void render() {
        int count = getPageCount();
        previousButton.setEnabled(currentPage > 0);
        nextButton.setEnabled(currentPage < count - 1);
        if (count == 0) {
            pageLabel.setText("");
            pageView.setImageBitmap(null);
            return;
        }
        pageLabel.setText((currentPage + 1) + " / " + count);
        PdfRenderer.Page page = renderer.openPage(currentPage);
        int width = Math.max(1, getResources().getDisplayMetrics().widthPixels);
        int height = Math.max(1, width * Math.max(1, page.getHeight()) / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        pageView.setImageBitmap(bitmap);
    }

    /**
     * Closes the document; the viewer shows nothing until a file is loaded again. The renderer
     * owns the file it was given and closes it; a file it never took is closed here.
     */
    public void close() {
        try {
            if (renderer != null) {
                renderer.close();
            } else if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException | IllegalStateException ignored) {
        }
        renderer = null;
        descriptor = null;
    }
}
