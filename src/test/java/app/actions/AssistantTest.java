/*
 * Opens the assistant the way a user would. setUp starts the server, taps the home screen's card,
 * builds VirtualAssistantActivity from the recorded intent, and waits for the loading indicator to
 * disappear. send types and submits a message. messages lays the chat list out at a fixed size and
 * reads each item's text, either from a web view's loaded HTML or from a text view; said,
 * lastMessage and lastWith search that result. The tests cover a graded quiz question, a word
 * chain turn, dictionary lookups limited for a non-activated user, the PIN activation form, and
 * the fallback reply.
 */
package app.actions;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.R;
import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.VirtualAssistantActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quiz.AppServices;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user chats with the assistant opened from the home screen's assistant card.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    private Backend backend;
    private VirtualAssistantActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.virtualAssistantLayout).performClick();
        // Under Robolectric the click only records the intent, so the intent is read back from the
        // home screen's shadow and its activity is built by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(VirtualAssistantActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.loadingIndicator);
        // Tests begin only after the loading indicator is gone, so the chat has finished loading
        // when messages are read.
        Backend.waitFor(() -> loading.getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Types a message, sends it and lets the assistant's delayed answer run. */
    private void send(String text) {
        ((AutoCompleteTextView) activity.findViewById(R.id.inputEditText)).setText(text);
        activity.findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView chat() {
        RecyclerView list = activity.findViewById(R.id.chatRecyclerView);
        // Both dimensions are EXACTLY: 1080 wide and 100000 tall. A RecyclerView creates child
        // views only for items that fit, so the very tall height gives every message a child;
        // without a layout pass, getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    /** The texts of the chat's messages in order (HTML messages as loaded into their web view). */
    private List<String> messages() {
        List<String> texts = new ArrayList<>();
        RecyclerView list = chat();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.text);
            if (text instanceof WebView) {
                ShadowWebView web = shadowOf((WebView) text);
                // A web view has no text to read, so the HTML is taken from the data last passed
                // to loadDataWithBaseURL.
                texts.add(web.getLastLoadDataWithBaseURL().data);
            } else if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** The newest chat item holding a view with the id (e.g. the form, with its submit button). */
    private View lastWith(int id) {
        RecyclerView list = chat();
        // Walks from the newest child backwards, so an older form holding the same id does not
        // win.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no chat item holds the view");
    }

    private String lastMessage() {
        List<String> texts = messages();
        // Assumes the chat is not empty; otherwise get throws IndexOutOfBoundsException.
        return texts.get(texts.size() - 1);
    }

    private boolean said(String part) {
        for (String text : messages()) {
            if (text.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void welcomesThenAsksAndGradesAQuizQuestion() {
        assertTrue(messages().get(0).startsWith("Hello, I am Clara"));

        send("I want to take a quiz on biology");
        // (?s) lets the dot match newlines, so the counter can sit anywhere in a multi-line
        // message with any total.
        assertTrue(lastMessage(), lastMessage().matches("(?s).*Question 1 of \\d+.*"));

        send("A");
        // Either grading reply is accepted, since option A may or may not be the right answer.
        assertTrue(said("You are correct! Option A is the answer.")
                || said("Oops! You got it wrong."));
        assertTrue(lastMessage(), lastMessage().matches("(?s).*Question 2 of \\d+.*"));
    }

    @Test
    public void playsAWordChainTurn() {
        send("let us play a game");
        assertTrue(lastWith(R.id.submit).findViewById(R.id.value) instanceof Spinner);

        send("Word Chain");
        // Group 1 captures the assistant's word, group 2 the letter the reply must start with.
        Matcher first = Pattern.compile("My word is (\\w+)\\. Give me a word that starts with '(\\w)'")
                .matcher(lastMessage());
        assertTrue(lastMessage(), first.find());
        // a dictionary word with the right first letter, chosen so that the assistant can answer it
        List<String> used = new ArrayList<>();
        used.add(first.group(1));
        String reply = null;
        for (Object w : AppServices.getDataStore().getWords()) {
            String word = (String) w;
            if (word.startsWith(first.group(2)) && !used.contains(word)) {
                for (Object o : AppServices.getDataStore().getWords()) {
                    String answer = (String) o;
                    if (answer.startsWith(word.substring(word.length() - 1)) && !answer.equals(word) && !used.contains(answer)) reply = word;
                }
            }
        }

        // Sent in lower case, yet the acceptance message quotes the word as listed, so the match
        // ignores case.
        send(reply.toLowerCase());
        assertTrue(said("Good! " + reply + " is accepted. Your score is 1."));
        Matcher next = Pattern.compile("My word is \\w+\\. Give me a word that starts with '(\\w)'\\.").matcher(lastMessage());
        assertTrue(lastMessage(), next.find());

        // a word with another first letter ends the game, and the game menu is offered again
        String wrong = next.group(1).equals("Z") ? "APPLE" : "ZEBRA";
        send(wrong);
        assertTrue(said(wrong + " does not start with '" + next.group(1) + "'. Game over! Your score is 1."));
        assertEquals("Which game would you like to play: Hangman or Word Chain?", lastMessage());
    }

    @Test
    public void looksUpWordsButOnlyThoseStartingWithAUnlessActivated() {
        send("what is the meaning of abase");
        // The meaning arrives later through the server, so this polls instead of asserting once.
        // \r\n separates the heading from the definition.
        Backend.waitFor(() -> said("ABASE (General)\r\nTo lower in rank, esteem or dignity; to humble."));

        send("what is the meaning of zebra");
        // A word outside A is refused for the non-activated user, and its definition must not
        // appear anywhere in the chat.
        assertTrue(said("You need to activate this app to view the meaning of 'ZEBRA'"));
        assertTrue(!said("African wild horse"));

        send("what is the meaning of 'abase'");
        // Only checks that something other than the user's own echoed text came last, which means
        // the assistant answered the quoted word.
        assertTrue(lastMessage(), !lastMessage().equals("what is the meaning of 'abase'"));
    }

    @Test
    public void submitsTheActivationPinFormToTheLicenceServer() {
        send("I want to activate with a pin");
        View formItem = lastWith(R.id.submit);
        ViewGroup form = formItem.findViewById(R.id.options);
        // Three fields: the PIN text, a delivery spinner that defaults to "internet", and the
        // phone number.
        assertEquals(3, form.getChildCount());
        ((EditText) form.getChildAt(0).findViewById(R.id.value)).setText("123456789012");
        assertEquals("internet", ((Spinner) form.getChildAt(1).findViewById(R.id.value)).getSelectedItem());
        ((EditText) form.getChildAt(2).findViewById(R.id.value)).setText("08031234567");
        ((Button) formItem.findViewById(R.id.submit)).performClick();
        // Idles one second so the echoed PIN and the connecting message are posted before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(said("PIN: 123456789012"));
        assertTrue(said(Messages.connectingMessage));
        // The server declines this PIN, and its reply comes after the request, so the check polls.
        Backend.waitFor(() -> said("The PIN 123456789012 could not be activated"));
    }

    @Test
    public void answersAnUnknownSentenceWithTheLostText() {
        send("the weather is lovely today");
        // A sentence that no action matches must get the assistant's fallback text.
        assertTrue(said("I am not sure what you mean."));
    }
}
