package app.exam.ui;

/**
 * How a lecture test is run and marked. A positive obtainableMark scales the result to that many
 * marks (per subject with perQuestionAdjustment), less penaltyRate for each wrong answer.
 */
public class TestOptions {
    public String mode = "";
    public int obtainableMark = 0;
    public double penaltyRate = 0.0;
    public boolean perQuestionAdjustment = false;
    public boolean allowBack = true;
    public boolean showAnswers = false;
    public boolean reviewMode = false;
    /**
     * "PER SUBJECT" shows the question summary one subject at a time.
     */
    public String summaryMode = "";
    /**
     * The share of the time allowed, in percent, that must pass before submitting.
     */
    public int minSubmitPercent = 0;

    public boolean usesAdjustment() {
        return obtainableMark > 0;
    }

    public boolean usesPerQuestionAdjustment() {
        return perQuestionAdjustment && obtainableMark > 0;
    }
}
