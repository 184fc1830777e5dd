/*
 * Applies a Model to free text. tag cuts lower-cased text into sentences and phrases, scores each
 * phrase, or each of its words when z is true, by feature positions around it, and maps the best
 * label to it. An optional map from labels to word arrays adds direct matches. rank instead scores
 * feature counts over the whole text.
 */
package app.classifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;
import util.Prediction;

public abstract class TextTagger {
  public static Map tag(Model model, String str) {
    return tag(model, str, false, null);
  }

  public static Map tag(Model model, String str, boolean z, Map map) {
      List tokenized = TextProcessor.sentences(str.toLowerCase());
      Map hashMap = new HashMap();
      for (String str2 : (List<String>) tokenized) {
          for (String str3 : (List<String>) TextProcessor.splitPhrases(str2)) {
              String[] split = z ? str3.split("[^\\w]+") : new String[]{str3};
              for (String str4 : split) {
                  // The model's extra settings must hold "radius" as a number, which Gson parses
                  // as Double; the window is taken over the whole sentence.
                  double[] r = MathUtil.unboxDoubles(TextProcessor.windowMatches(str2, str4, MathUtil.toList(model.getFeatures()), ((Double) model.getExtra().get("radius")).intValue()));
                  Prediction predictBest = model.predictBest(r);
                  // 0.5 is sigmoid(0), so a label is accepted when its weighted sum is zero or
                  // above; a later phrase overwrites an earlier one under the same label.
                  if (((Double) predictBest.second).doubleValue() >= 0.5d) {
                      hashMap.put((String) predictBest.first, str4);
                  }
                  if (map != null) {
                      // Tag with the first key whose word list contains the phrase.
                      Iterator it = map.keySet().iterator();
                      while (it.hasNext()) {
                          String str5 = (String) it.next();
                          if (ArrayUtil.contains((String[]) map.get(str5), str4)) {
                              hashMap.put(str5, str4);
                              break;
                          }
                      }
                  }
              }
          }
      }
      return hashMap;
  }

    public static List rank(Model model, String str, int limit) {
      return model.rank(MathUtil.unboxDoubles(TextProcessor.countFeatures(str, MathUtil.toList(model.getFeatures()))), limit);
  }
}
