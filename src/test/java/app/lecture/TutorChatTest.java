/*
 * Exercises the AI tutor dialog from the home screen against the stub server: two questions and
 * their replies, the four stored rows shown again on reopening, a spoken-question request, a plot
 * served through the WebView client, clearing, and the account panel's email check. The chat's
 * contents are read from the last JavaScript evaluated in its WebView, URL-decoded by page. A
 * second test drives ChatSession directly and stops the server partway through, to check that a
 * failed send keeps only the answered exchange.
 */
package app.lecture;

import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.gallatec.qualera.BaseActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dao.TutorChat;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AI tutor from the home screen: two questions and their replies, kept for the next visit, a
 * drawn plot, clearing the thread, and the account panel.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorChatTest {
    /**
     * Stub server answering the tutor's requests; the second test stops it early to make a send
     * fail.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    /**
     * The chat page is changed by evaluating JavaScript, so the last script, URL-decoded, reflects
     * what was last sent to the page; an empty string means nothing was evaluated yet.
     */
    private static String page(WebView web) {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        return script == null ? "" : URLDecoder.decode(script, StandardCharsets.UTF_8);
    }

    /**
     * Types text into the input field and presses send.
     */
    private static void ask(Dialog chat, String text) {
        ((EditText) chat.findViewById(R.id.inputField)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
    }

    /**
     * loadRecent answers through a callback, so this waits on a flag that the lambda sets through
     * a one-element array; it reads the GENERAL thread.
     */
    private static List<TutorChat> storedRows() {
        List<TutorChat> rows = new ArrayList<>();
        boolean[] done = {false};
        TutorChat.loadRecent("GENERAL", result -> {
            rows.addAll((List<TutorChat>) result);
            done[0] = true;
        });
        Backend.waitFor(() -> done[0]);
        return rows;
    }

    @Test
    public void newUserTalksToTheTutorAndOpensTheAccountPanel() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        BaseActivity.startScreenByName(start, "AITutor", "");
        Dialog chat = ShadowDialog.getLatestDialog();
        WebView web = chat.findViewById(R.id.webView);
        // Advances the main looper a second so the dialog finishes setting up before the first
        // question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ask(chat, "What is speed?");
        // Each reply repeats the question along with its number in the conversation.
        Backend.waitFor(() -> page(web).contains("You asked (question 1 of this conversation): What is speed?"));
        ask(chat, "What is velocity?");
        Backend.waitFor(() -> page(web).contains("You asked (question 2 of this conversation): What is velocity?"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two questions and two replies make four stored rows.
        assertEquals(4, storedRows().size());
        chat.dismiss();

        // reopened, the chat shows exactly the stored conversation
        BaseActivity.startScreenByName(start, "AITutor", "");
        Dialog again = ShadowDialog.getLatestDialog();
        WebView web2 = again.findViewById(R.id.webView);
        // The main looper is advanced inside the wait so the reopened dialog can replay the stored
        // rows; AddElement in the script marks that replay.
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return page(web2).contains("AddElement");
        });
        String history = page(web2);
        // Splitting on the row marker gives one more piece than there are rows, so 4 means exactly
        // the four stored rows.
        assertEquals(4, history.split("class='row'").length - 1);
        assertTrue(history.contains("What is speed?") && history.contains("question 2 of this conversation"));

        // a spoken question asks for free speech
        again.findViewById(R.id.speechButton).performClick();
        Intent speech = shadowOf(start).getNextStartedActivity();
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));

        // a reply holding a plot block shows the plot
        ask(again, "Draw plotfunc[y=x^(2);from -2 to 2] please");
        // A question with a plotfunc block gets a reply whose page refers to a custom plot URL,
        // which the WebView client must serve as a PNG.
        Backend.waitFor(() -> page(web2).contains("custom://plot/"));
        Matcher plot = Pattern.compile("custom://plot/\\w+").matcher(page(web2));
        assertTrue(plot.find());
        WebResourceResponse image = shadowOf(web2).getWebViewClient().shouldInterceptRequest(web2, plot.group());
        assertNotNull(image);
        assertEquals("image/png", image.getMimeType());

        // clearing empties the page and the stored thread
        again.findViewById(R.id.clearButton).performClick();
        Backend.clickPositive();
        // Clearing first reads the page back through a JavaScript callback; answering it with
        // empty HTML lets the clear go on to load ClearAll and delete the stored rows.
        shadowOf(web2).getLastEvaluatedJavascriptCallback().onReceiveValue("<html></html>");
        assertEquals("javascript:ClearAll()", shadowOf(web2).getLastLoadedUrl());
        Backend.waitFor(() -> storedRows().isEmpty());

        // the account panel refuses an empty email
        again.findViewById(R.id.recentButton).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        // Verify opens a form, and an empty email must be refused with a toast.
        ClassroomTest.find(panel.getWindow().getDecorView(), Button.class, "Verify").performClick();
        Backend.fill("Email Address", "");
        Backend.clickPositive();
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedReplyDropsOnlyTheUnansweredQuestion() {
        Robolectric.buildActivity(StartActivity.class).setup();
        List<String> replies = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // messages holds the exchange sent to the server; replies and errors are collected through
        // the two callbacks.
        ChatSession session = new ChatSession("You are a physics tutor.");
        session.onReply = replies::add;
        session.onError = errors::add;
        session.addUserMessages(List.of("What is speed?"));
        session.send();
        Backend.waitFor(() -> replies.size() == 1);
        // After one reply, messages holds the question and its answer.
        assertEquals(2, session.messages.size());

        // With the server stopped, the second send fails and its unanswered question is dropped,
        // so messages stays at two and still starts with the first question.
        backend.stop();
        session.addUserMessages(List.of("And velocity?"));
        session.send();
        Backend.waitFor(() -> errors.size() == 1);
        assertEquals(2, session.messages.size());
        assertEquals("What is speed?", session.messages.get(0).content);
    }
}
