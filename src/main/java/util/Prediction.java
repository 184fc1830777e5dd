package util;

/**
 * A pair of two values: a label and its score for the classifier (app.classifier.Model), an
 * operation and its listener for AppServices' background task.
 */
public class Prediction<F, S> {
    public final F first;
    public final S second;

    public Prediction(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
