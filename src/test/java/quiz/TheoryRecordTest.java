/*
 * Builds a Quiz directly from a three-question Physics theory XML, and an ExamSession around it,
 * without any screens. quiz(count) asks for count questions from the one subject. The second test
 * runs six ticks, moves to question 2 and answers it, sets the remaining seconds and finishes. It
 * then reads the NotificationItem the session creates and a TestResult built from that record.
 */
package quiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.helpers.ArrayUtil;
import com.qualera.db.NotificationItem;

import static org.junit.Assert.assertEquals;

/**
 * The theory side of a result: how many questions a subject takes, and which stored column holds
 * the time and which the questions seen.
 */
@RunWith(RobolectricTestRunner.class)
public class TheoryRecordTest {

    /**
     * The three questions carry 2, 2 and 3 marks, which gives the total mark of 7 checked below.
     * Question 2's final answer is 9.8, which the second test enters.
     */
    static final String SUBJECT = "<xml><subject>Physics</subject><season>2021</season><totalque>3</totalque>"
            + "<totalsubque>3</totalsubque><qnodes>"
            + "<queset id='theory&gt;Physics&gt;Motion&gt;1' ntxt='Q1'><que>Speed unit?</que><top>Motion</top><sol>metre per second</sol><ans>m/s</ans><gpn>FINAL</gpn><mrk>2</mrk></queset>"
            + "<queset id='theory&gt;Physics&gt;Motion&gt;2' ntxt='Q2'><que>g on earth?</que><top>Motion</top><sol>about 9.8</sol><ans>9.8</ans><gpn>FINAL</gpn><mrk>2</mrk></queset>"
            + "<queset id='theory&gt;Physics&gt;Heat&gt;3' ntxt='Q3'><que>Define heat.</que><top>Heat</top><sol>energy in transfer</sol><ans></ans><gpn>NONE</gpn><mrk>3</mrk></queset>"
            + "</qnodes></xml>";

    /**
     * Each array holds one entry per subject, so a single element, count, string and topic entry
     * describe one subject; its topic entry is null.
     */
    static Quiz quiz(int count) {
        Element element = ArrayUtil.parseXml(SUBJECT).getDocumentElement();
        List topics = new ArrayList();
        topics.add(null);
        return new Quiz(new Element[]{element}, new Integer[]{count}, new String[]{""}, ContentInfo.ContentMode.Practice, topics);
    }

    @Test
    public void aSubjectTakesTheNumberOfQuestionsAsked() {
        assertEquals(2, quiz(2).getSubject("Physics").getSize());
        assertEquals(3, quiz(3).getSubject("Physics").getSize());
    }

    @Test
    public void theTimeColumnHoldsTheSecondsAndTheSpeedIsPerMinute() {
        Quiz theory = quiz(3);
        theory.freeUsed = 3;
        ExamSession session = new ExamSession("ada", 600, null, theory, ContentInfo.ContentMode.Practice, "Sample");
        // The session starts at 600 seconds and the six ticks stand for 6 seconds spent; 600 - 594
        // = 6 keeps the remaining time in line with them.
        for (int i = 0; i < 6; i++) session.onTick(RuntimeEnvironment.getApplication());
        // The index is 0-based, so 1 is question 2, whose final answer is entered next.
        session.navigateTo(1, RuntimeEnvironment.getApplication());
        theory.setAnswer("9.8");
        session.remainingSeconds = 594;
        session.finish();

        NotificationItem record = session.createSessionRecord();
        assertEquals("6", record.timeSpents);
        assertEquals("1", record.views);
        assertEquals(7.0, record.totalMark, 0.001);

        TestResult result = new TestResult(record);
        // 9.8 matches question 2's final answer, so the score is its 2 marks. One question
        // attempted in 6 seconds gives a speed of 60 / 6 = 10 per minute, and 1 of the 3 questions
        // was attempted.
        assertEquals(2.0, result.totalScore, 0.001);
        Map totals = (Map) result.getChartData().get("total");
        assertEquals("Average: 10", totals.get("Speed"));
        assertEquals("Total: 1/3", totals.get("Attempted Question"));
    }
}
