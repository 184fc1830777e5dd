package app.exam;

import java.util.List;

/**
 * The questions of the assistant's quiz, asked one after the other; after the last one the quiz
 * starts again from the first.
 */
public class QuizStore {
    private final List questions;
    private int index = 0;

    public QuizStore(List questions) {
        this.questions = questions;
    }

    public Question current() {
        return (Question) questions.get(index);
    }

    public Question next() {
        index = (index + 1) % questions.size();
        return current();
    }

    /**
     * E.g. "Question 2 of 5".
     */
    public String getProgress() {
        return String.format("Question %d of %d", index + 1, questions.size());
    }
}
