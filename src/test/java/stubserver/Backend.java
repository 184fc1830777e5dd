package stubserver;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotro.nicev.WrappedInputBox;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.helpers.AppConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the backend stand-in on a free port of 127.0.0.1 with the app pointed at it, and
 * waiting for the app's background work and main-thread callbacks.
 */
public final class Backend {

    public final StubServer server;

    private Backend(StubServer server) {
        this.server = server;
    }

    /**
     * Starts the stand-in on the repository's data folder and points the app's base URL at it.
     */
    public static Backend start() throws IOException {
        File data = new File("stubs/server-data");
        if (!data.isDirectory()) data = Files.createTempDirectory("server-data").toFile();
        StubServer server = StubServer.start(0, data);
        AppConfig.apiBaseUrl = server.getBaseUrl();
        return new Backend(server);
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * The message of the newest dialog, or "" when none is showing.
     */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
    /**
     * Types value into the newest dialog's form input labelled label.
     */
    public static void fill(String label, String value) {
        WrappedInputBox box = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WrappedInputBox.class, label);
        if (box == null) throw new AssertionError("no input labelled " + label);
        ((EditText) box.getInputBox()).setText(value);
    }

    /**
     * Presses the newest dialog's positive button.
     */
    public static void clickPositive() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The HTML last loaded into a web view of the newest dialog, or "".
     */
    public static String latestWebViewHtml() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        WebView view = find(dialog.getWindow().getDecorView(), WebView.class, null);
        if (view == null) return "";
        ShadowWebView web = shadowOf(view);
        if (web.getLastLoadDataWithBaseURL() != null) return web.getLastLoadDataWithBaseURL().data;
        return web.getLastLoadData() == null ? "" : web.getLastLoadData().data;
    }

    private static <T extends View> T find(View view, Class<T> type, String label) {
        if (type.isInstance(view) && (label == null || label.equals(((WrappedInputBox) view).getText()))) {
            return type.cast(view);
        }
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            T found = find(group.getChildAt(i), type, label);
            if (found != null) return found;
        }
        return null;
    }
}
