/*
 * Runs a quiz over several subjects, each a QuestionSet stored by subject name, with one set
 * current at a time. The constructor builds the sets in order and stops at the first one that
 * reports failure through failed and errorMessage, so callers must check failed first. The
 * per-subject getters return arrays in subjectNames order, and totals and weights reflect state as
 * of the last refreshAll. Unless proUnlocked is set, opening questions is limited to numbers up to
 * min(unlockedCount, freeLimit).
 */
package quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.Codec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Element;

public class QuizSession {
    public String[] subjectNames;
    public boolean finished;
    public ContentInfo.ContentMode mode;
    public boolean failed;
    public String errorMessage;
    public int unlockedCount = 0;
    public boolean proUnlocked;
    private int subjectCount;
    private QuestionSet currentSet;
    private String selectedSubject;
    private Map setsByName = new LinkedHashMap();
    private int freeLimit = 7;
    private static String[] EXPLANATION_PHRASES = new String[]{
            " Here is an explanation.",
            " Here is the reason.",
            " Let me walk you through the explanation",
            " Please pay attention as I explain the answer."
    };

    /**
     * limits and prompts are read at every subject index, as are questions and a non-null
     * shuffleList, so each needs at least meta.length entries. A null shuffleList turns
     * question-order shuffling off for every subject. randomize becomes each set's group-order
     * shuffle.
     */
    public QuizSession(Element[] meta, Integer[] limits, String[] prompts, boolean randomize, boolean shuffleAnswers, ContentInfo.ContentMode mode, List questions, Boolean[] shuffleList) {
        this.mode = mode;
        subjectCount = meta.length;
        subjectNames = new String[subjectCount];
        for (int i = 0; i < subjectCount; i++) {
            boolean shuffle = shuffleList != null ? shuffleList[i] : false;
            QuestionSet set = new QuestionSet(meta[i], limits[i], prompts[i], randomize, shuffleAnswers ,this, (String[]) questions.get(i), shuffle);
            // On failure the remaining subjectNames entries stay null and no subject is selected.
            if (failed) {
                return;
            }
            // Two subjects with the same name share one map entry, the later set replacing the
            // earlier.
            setsByName.put(set.subjectName, set);
            subjectNames[i] = set.subjectName;
        }
        selectSubject(subjectNames[0]);
    }

    /**
     * Names not in subjectNames are ignored, leaving the current set as it was.
     */
    private void selectSubject(String name) {
        if (ArrayUtil.contains(subjectNames, name)) {
            selectedSubject = name;
            currentSet = (QuestionSet) setsByName.get(name);
        }
    }

    public String getSelectedSubject() {
        return selectedSubject;
    }

    public void selectSubjectAt(int index) {
        selectSubject(subjectNames[index]);
    }

    public QuestionSet getCurrentSet() {
        return currentSet;
    }

    /**
     * Marks the session finished and recomputes each set's score, weight and answered totals,
     * which the matching getters otherwise report as of the previous refresh.
     */
    public void refreshAll() {
        finished = true;
        for (String subject : subjectNames) {
            QuestionSet set = (QuestionSet) setsByName.get(subject);
            set.refresh();
        }
    }

    public String getExplanation() {
        ExpressionUtil question = currentSet.getCurrentQuestion();
        String explanation = question.getSummary();
        String note = Codec.clean(question.explanation);
        Random random = new Random();
        // The lead-in phrase and note are added only when the note is non-empty and, lowercased,
        // differs from the no_explanation string.
        if (note.length() > 0 && !note.toLowerCase().equals(com.gallatec.qualera.AppController.getInstance().getString(R.string.no_explanation))) {
            explanation += EXPLANATION_PHRASES[random.nextInt(EXPLANATION_PHRASES.length)] +
                    " \n" + note;
        }
        return explanation;
    }

    /**
     * Per subject, the number of questions answered at least once.
     */
    public Double[] getScores() {
        Double[] values = new Double[subjectNames.length];
        int i = 0;
        for (String name : subjectNames) {
            QuestionSet set = (QuestionSet) setsByName.get(name);
            values[i] = (double) set.getSolvedCount();
            i++;
        }
        return values;
    }

    public Double[] getAnsweredCounts() {
        Double[] values = new Double[subjectNames.length];
        int i = 0;
        for (String name : subjectNames) {
            QuestionSet set = (QuestionSet) setsByName.get(name);
            values[i] = (double) set.getAnsweredCount();
            i++;
        }
        return values;
    }

    public String getCurrentTitle() {
        return this.getCurrentSet().getCurrentQuestion().title;
    }

    public Double[] getWeights() {
        Double[] values = new Double[subjectNames.length];
        int i = 0;
        for (String name : subjectNames) {
            QuestionSet set = (QuestionSet) setsByName.get(name);
            values[i] = set.getTotalWeight();
            i++;
        }
        return values;
    }


    public Double[] getQuestionCounts() {
        Double[] values = new Double[subjectNames.length];
        int i = 0;
        for (String name : subjectNames) {
            QuestionSet set = (QuestionSet) setsByName.get(name);
            values[i] = (double) set.getCount();
            i++;
        }
        return values;
    }

    public Double[] getTotalScores() {
        Double[] values = new Double[subjectNames.length];
        int i = 0;
        for (String name : subjectNames) {
            QuestionSet set = (QuestionSet) setsByName.get(name);
            values[i] = set.getTotalScore();
            i++;
        }
        return values;
    }

    public QuestionSet getSet(String name) {
        return (QuestionSet) this.setsByName.get(name);
    }

    public Double[] getSkipCounts() {
        Double[] values = new Double[subjectNames.length];
        int i = 0;
        for (String name : subjectNames) {
            QuestionSet set = (QuestionSet) setsByName.get(name);
            values[i] = (double) set.getSkipCount();
            i++;
        }
        return values;
    }

    public Double[] getAttemptedCounts() {
        Double[] values = new Double[subjectNames.length];
        int i = 0;
        for (String name : subjectNames) {
            QuestionSet set = (QuestionSet) setsByName.get(name);
            values[i] = (double) set.getAttemptedCount();
            i++;
        }
        return values;
    }

    public boolean isFirstQuestion() {
        return currentSet.getCurrentIndex() == 1;
    }

    public boolean isLastQuestion() {
        return currentSet.getCurrentIndex() == currentSet.getCount();
    }

    public String getQuestionText() {
        ExpressionUtil question = currentSet.getCurrentQuestion();
        String text = "Question " + currentSet.getCurrentIndex() + ". \n";
        String stem = question.questionText;
        // Options are lettered from 'A' (code 65)
        int num = 64;
        String choices = "";
        // Pre-incrementing from 64 letters the options A, B, C and so on. Each option starts with
        // <br>, and the stem and options pass through Codec.clean together.
        for (String option : question.options) {
            choices += "<br> Option " + Character.toString((char) ++num) + ". " + option;
        }
        text += Codec.clean(stem + choices);
        return text;
    }

    public LinkedHashMap getSummaries() {
        LinkedHashMap result = new LinkedHashMap();
        for (String name : subjectNames) {
            QuestionSet set = (QuestionSet) setsByName.get(name);
            result.put(name, set.getTopicSummary());
        }
        return result;
    }

    public QuestionSet selectQuestion(String name, int index) {
        QuestionSet set = (QuestionSet) setsByName.get(name);
        // Example: unlockedCount 10 allows questions 1 to 7; unlockedCount 3 allows 1 to 3.
        // Outside that, the set is still returned with its index unchanged. The current set is not
        // switched here.
        if (proUnlocked || Math.min(unlockedCount, freeLimit) >= index) {
            set.setCurrentIndex(index);
        }
        return set;
    }

    /**
     * Example: from question 7 with unlockedCount 20, +1 targets 8, which is over min(20, 7) = 7,
     * so the pro dialog shows and nothing moves.
     */
    public boolean navigateBy(final int value, final Context context) {
        int index = currentSet.getCurrentIndex() + value;
        // Without the pro version only a limited number of questions can be opened
        if (!proUnlocked && Math.min(unlockedCount, freeLimit) < index) {
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
            alert.setTitle(context.getString(R.string.pro_required));
            alert.setMessage(AppConfig.PRO_ICON);
            alert.setCancelable(false);
            alert.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, ProActActivity.class);
                    context.startActivity(intent);
                }
            });
            // No just closes the dialog; Yes opens ProActActivity.
            alert.setNegativeButton(R.string.no, null);
            alert.show();
            return false;
        }
        // The lock check runs first, so a target past the limit shows the dialog even when it is
        // also past the last question. Within the limit, out-of-range targets return false with no
        // change.
        if (index <= 0 || index > currentSet.getCount()) {
            return false;
        }
        currentSet.setCurrentIndex(index);
        return true;
    }

    /**
     * Index 0 makes the set act on its current question; skipQuestion does the same.
     */
    public void answerWith(int value) {
        currentSet.answer(0, value);
    }

    public void skipQuestion() {
        currentSet.skip(0);
    }

}
