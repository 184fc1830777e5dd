/*
 * Holds named linear learners, feature names and extra settings, all read by load from one JSON
 * object whose values are themselves JSON-encoded strings. rank and predictBest run every learner
 * on the same feature vector, whose entries must follow the order of the features array. rank
 * returns the top scorers and predictBest only the highest.
 */
package app.classifier;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.helpers.MathUtil;
import util.Prediction;

public class Model {
  String[] learnerNames;
  Map extra = new HashMap();
  Map learners;
  double score;
  String[] features;

  public void load(String str) {
      Gson gson = new Gson();
      HashMap hashMap = gson.fromJson(str, new HashMap().getClass());
      // score, like the other fields, must be a string value in the JSON, since it is cast to
      // String before parsing.
      this.score = Double.valueOf((String) hashMap.get("score")).doubleValue();
      this.features = MathUtil.toStringArray((ArrayList) gson.fromJson((String) hashMap.get("features"), new ArrayList().getClass()));
      if (hashMap.containsKey("extra")) {
          this.extra = gson.fromJson((String) hashMap.get("extra"), this.extra.getClass());
      }
      Map map = (HashMap) gson.fromJson((String) hashMap.get("learners"), new HashMap().getClass());
      this.learnerNames = new String[map.size()];
      this.learners = new HashMap();
      Collection names = MathUtil.listOf(map.keySet());
      String[] strArr = new String[map.size()];
      this.learnerNames = (String[]) names.toArray(strArr);
      for (int i = 0; i < this.learnerNames.length; i++) {
          String str2 = this.learnerNames[i];
          this.learners.put(str2, new LinearLearner((String) map.get(str2)));
      }
      // This is read after "extra", so when both keys are present the "data" map replaces it.
      if (hashMap.containsKey("data")) {
          this.extra = gson.fromJson((String) hashMap.get("data"), this.extra.getClass());
      }
  }

  public Map getExtra() {
      return this.extra;
  }

  public String[] getFeatures() {
      return this.features;
  }

    public List rank(double[] ds, int limit) {
      ArrayList arrayList = new ArrayList();
      for (String str : (Set<String>) this.learners.keySet()) {
          double predict = ((Learner) this.learners.get(str)).predict(ds);
          arrayList.add(new Prediction(str, Double.valueOf(predict)));
      }
      // Negating the ascending comparison sorts the highest score first.
      Collections.sort(arrayList, new Comparator<Prediction<String, Double>>() {
          @Override
          public int compare(Prediction<String, Double> prediction, Prediction<String, Double> prediction2) {
              return -prediction.second.compareTo(prediction2.second);
          }
      });
      // Returns a view of the first min(limit, size) entries: 5 learners with limit 3 give the top
      // 3; a negative limit makes subList throw.
      return arrayList.subList(0, Math.min(limit, arrayList.size()));
  }

  public Prediction predictBest(double[] ds) {
      double d2 = 0.0d;
      String str = "";
      for (String str2 : (Set<String>) this.learners.keySet()) {
          double predict = ((Learner) this.learners.get(str2)).predict(ds);
          // The strict comparison keeps the first learner reached on ties; with no learners the
          // result stays ("", 0.0).
          if (predict > d2) {
              d2 = predict;
              str = str2;
          }
      }
      return new Prediction(str, Double.valueOf(d2));
  }

  public Model(String str) {
      load(str);
  }
}
