/*
 * Base for scorers: a logistic squash helper and an abstract prediction.
 */
package app.classifier;

public abstract class Learner {
    public double sigmoid(double d) {
        return 1.0d / (Math.exp(-d) + 1.0d);
    }

    public abstract double predict(double[] dArr);
}
