/*
 * Logistic linear scorer built from a JSON string. The constructor runs load to fill the weights
 * and settings. predict then adds a bias slot when needed and passes the vector to weightedSum,
 * which returns the sigmoid of the dot product.
 */
package app.classifier;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinearLearner extends Learner {
  boolean preprocess;
  String preprocessMethod = "";
  double threshold;
  Double[] weights;

  @Override
  public double predict(double[] dArr) {
    // Prepend a bias input of 1.0 when the weights carry an intercept term.
    if (weights.length - dArr.length == 1) {
      double[] dArr2 = new double[(dArr.length + 1)];
      dArr2[0] = 1.0d;
      for (int i = 1; i < dArr2.length; i++) {
        dArr2[i] = dArr[i - 1];
      }
      dArr = dArr2;
    }
    return weightedSum(dArr);
  }

  public void load(String str) {
    Gson gson = new Gson();
    HashMap hashMap = (HashMap) gson.fromJson(str, new HashMap().getClass());
    this.threshold = Double.valueOf((String) hashMap.get("threshold")).doubleValue();
    // The weights arrive as a JSON array encoded inside a string; Gson reads its numbers as
    // Double, which lets toArray fill a Double[].
    List list = (List) gson.fromJson((String) hashMap.get("weights"), new ArrayList().getClass());
    this.weights = (Double[]) list.toArray(new Double[list.size()]);
    this.preprocessMethod = (String) hashMap.get("preprocess_method");
    this.preprocess = Boolean.valueOf((String) hashMap.get("preprocess")).booleanValue();
  }

  public double weightedSum(double[] dArr) {
    double d = 0.0d;
    // The loop runs over the input length, so the weights must be at least that long; e.g. weights
    // [0.5, 2] and input [1, -1] give sigmoid(-1.5).
    for (int i = 0; i < dArr.length; i++) {
      d += dArr[i] * this.weights[i].doubleValue();
    }
    return sigmoid(d);
  }

  public LinearLearner(String str) {
    load(str);
  }
}
