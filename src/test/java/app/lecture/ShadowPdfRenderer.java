/*
 * Replaces Android's PdfRenderer and its Page class under Robolectric, so PDFs can be opened on
 * the JVM. The constructor reads the whole file and counts page objects with a regex, and
 * getPageCount returns that count. openPage builds a Page whose own replacement reports a fixed
 * 300 by 200 size. render, close and finalize do nothing, so bitmaps stay as the caller left them.
 */
package app.lecture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in for the PDF engine, whose native library the JVM lacks: the document's pages are
 * counted from its page objects, and drawing a page leaves the bitmap as it is.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * Matches /Type /Page but not /Type /Pages, the page-tree node, so only leaf pages are
     * counted; whitespace between the tokens is allowed.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    /**
     * The renderer this object replaces, passed into each Page it opens.
     */
    @RealObject
    private PdfRenderer realRenderer;
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(input.getFileDescriptor())) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // ISO-8859-1 maps each byte to one char, so binary content decodes without errors and the
        // ASCII markers still match; a file with two page objects gives 2.
        Matcher matcher = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
        while (matcher.find()) {
            pageCount++;
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Page has no public constructor, so it is built by reflection; its replaced constructor
        // then does nothing.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void finalize() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        /**
         * Ignores its arguments, so every page reports the same size.
         */
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return 300;
        }

        @Implementation
        protected int getHeight() {
            return 200;
        }

        /**
         * Leaves destination untouched.
         */
        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
