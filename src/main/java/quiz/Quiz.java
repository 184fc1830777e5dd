/*
 * Holds the subjects of one quiz session in construction order, keyed by subject name, and tracks
 * one current subject for question text, answers and navigation. The statistics getters return
 * Double arrays parallel to keys, reading totals each Subject keeps. markStarted refreshes those
 * totals through Subject.calculate. Navigation beyond a free allowance shows a subscription dialog
 * instead of moving. A Subject signals a load failure by setting failed and errorMessage on this
 * object, which stops construction.
 */
package quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.Codec;

public class Quiz {
    /**
     * LinkedHashMap keeps subjects in the order they were built, matching the order of keys.
     */
    private Map subjects = new LinkedHashMap();
    /**
     * Index i here matches index i in every array the statistics getters return.
     */
    public String[] keys;
    private Subject currentSubject;
    private String currentKey;
    private int subjectCount;
    public ContentInfo.ContentMode mode;
    /**
     * failed and errorMessage are written by the Subject constructor when it finds no questions.
     */
    public boolean isPremium, started,failed;
    public String errorMessage;
    /**
     * Without premium, a 1-based position is reachable only when it is at most min(freeUsed,
     * freeLimit).
     */
    public int freeUsed = 0;
    private int freeLimit = 3;

    /**
     * nodes, q, categories and t are read in parallel, element i of each building subject i; every
     * entry of t must be a String[] because of the cast. On failure it returns early, leaving
     * later keys null and no subject selected.
     */
    public Quiz(Element[] nodes, Integer[] q, String[] categories, ContentInfo.ContentMode mode, List t) {
        this.mode = mode;
        subjectCount = nodes.length;
        keys = new String[subjectCount];
        Subject subject;
        for (int i = 0; i < subjectCount; i++) {
            subject = new Subject(nodes[i], q[i], categories[i], this, (String[]) t.get(i));
            if (failed)return;
            subjects.put(subject.subject, subject);
            keys[i] = subject.subject;
        }
        // Requires at least one node, otherwise keys[0] throws.
        selectSubject(keys[0]);

    }


    /**
     * An unknown key is ignored and the current subject stays as it was.
     */
    private void selectSubject(String key) {
        if (ArrayUtil.contains(keys, key)) {
            currentKey = key;
            currentSubject = (Subject) subjects.get(key);
        }
    }

    public String getCurrentKey() {
        return currentKey;
    }


    /**
     * sub is a 0-based index into keys and must be in range.
     */
    public void selectIndex(int sub) {
        selectSubject(keys[sub]);
    }


    public Subject getCurrentSet() {
        return currentSubject;
    }

    public Subject getCurrentSubject() {
        return currentSubject;
    }



    /**
     * Totals are only rebuilt here; without this call the score arrays hold what recordAttempt and
     * addView added since the last calculate.
     */
    public void markStarted() {
        started = true;
        for (String key : keys) ((Subject) subjects.get(key)).calculate();
    }
    public String getCurrentAnswerText()
    {
        return Codec.decode(currentSubject.getCurrentQuestion().solution);
    }

    /**
     * Counts come from Subject totals, which are current only after calculate or the incremental
     * updates.
     */
    public Double[] getAttemptedCounts() {
        int i = 0;
        Double[] q = new Double[keys.length];
        for (String key : keys)
            q[i++] = (double) ((Subject) subjects.get(key)).getAttemptedCount();
        return q;
    }

    public String getCurrentSubjectId()
    {
        return getCurrentSubject().getCurrentQuestion().id;
    }

    public Double[] getScores() {
        int i = 0;
        Double[] q = new Double[keys.length];
        for (String key : keys)
            q[i++] = ((Subject) subjects.get(key)).getMaxScore();
        return q;
    }

    public Double[] getMinScores() {
        int i = 0;
        // subjectCount equals keys.length after a successful constructor.
        Double[] q = new Double[subjectCount];
        for (String key : keys) q[i++] = ((Subject) subjects.get(key)).getMinScore();
        return q;
    }

    public Double[] getGradableCounts() {
        int i = 0;
        Double[] q = new Double[subjectCount];
        for (String key : keys)
            q[i++] = ((Subject) subjects.get(key)).getGradableCount() * 1.;
        return q;
    }

    public Double[] getSizes() {
        int i = 0;
        Double[] q = new Double[keys.length];
        for (String key : keys) q[i++] = (double) ((Subject) subjects.get(key)).getSize();
        return q;
    }

    public Double[] getSubjectScores() {
        int i = 0;
        Double[] q = new Double[keys.length];
        for (String key : keys) q[i++] = ((Subject) subjects.get(key)).getScore();
        return q;
    }



    public Subject getSubject(String key) {
        return (Subject) subjects.get(key);
    }

    public Double[] getViewedCounts() {
        int i = 0;
        Double[] q = new Double[keys.length];
        for (String key : keys) q[i++] = (double) ((Subject) subjects.get(key)).getViewedCount();
        return q;
    }

    public Double[] getTotalViewCounts() {
        int i = 0;
        Double[] q = new Double[keys.length];
        for (String key : keys) q[i++] = (double) ((Subject) subjects.get(key)).getTotalViews();
        return q;
    }

    public boolean isFirstQuestion() {
        // Subject positions are 1-based.
        return currentSubject.getCurrent() == 1;
    }

    public boolean isLastQuestion() {
        return currentSubject.getCurrent() == currentSubject.getSize();
    }

    /**
     * Path segments are shown space-separated before the decoded text: path Algebra/Linear gives
     * "Algebra Linear. " then the text.
     */
    public String getQuestionText() {
        final Question question = currentSubject.getCurrentQuestion();
        String text = Codec.decode(question.text);
        String info = question.path.replace("/", " ");
        return info + ". " + text;
    }

    public LinkedHashMap getTopicMap() {
        LinkedHashMap map = new LinkedHashMap();
        for (String key : keys)
            map.put(key, ((Subject) subjects.get(key)).getTopicScores());
        return map;
    }

    /**
     * index is 1-based. When it falls outside the free allowance the current position is left
     * unchanged but the subject is still returned: freeUsed 5 with freeLimit 3 opens indices 1 to
     * 3 only.
     */
    public Subject openQuestion(String tag, int index) {
        Subject subject = (Subject) subjects.get(tag);
        boolean premium = isPremium || Math.min(freeUsed, freeLimit) >= index;
        if (premium)
            subject.setCurrent(index);
        return subject;
    }

    public void setAnswer(String s) {
        getCurrentSubject().getCurrentQuestion().userAnswer = s;
    }

    /**
     * The allowance is checked before the range, so a blocked step shows the dialog even if it
     * would also fall outside the subject. With freeUsed 2 at position 2, step 1 gives 3 > 2, so
     * the dialog appears and false is returned.
     */
    public boolean move(int step, final Context context) {
        Subject subject = currentSubject;
        int cur = subject.getCurrent() + step;
        boolean premium = isPremium || Math.min(freeUsed, freeLimit) >= cur;
        if (!premium) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString( R.string.subscribe_summary));
            builder.setMessage(AppConfig.subscribeMessage);
            builder.setCancelable(false);
            // The positive button opens the subscription activity; the negative button has no
            // listener and only dismisses the dialog.
            builder.setPositiveButton(context.getString(R.string.subscribe), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, ProActActivity.class);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.later, null);
            builder.show();
            return false;
        }
        // true only when the target lies within 1 to size.
        if (cur > 0 && cur <= subject.getSize()) {
            subject.setCurrent(cur);
            return true;
        }
        return false;
    }

    public void recordView() {
        // Passing 0 makes Subject.addView use the current position.
        currentSubject.addView(0);
    }
}
