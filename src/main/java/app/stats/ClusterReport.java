/*
 * Loads the test results of one type and turns them into chart series and into three-way groupings
 * of per-subject or per-topic averages. The constructor fills entries once. keySeries,
 * entrySeries, clusterAverages and clusterSubKeys each reset sumNumerator and sumDenominator and
 * re-add them while walking entries, so getPercentage and formatPercentage describe whichever of
 * these ran last. The option argument picks raw score, percent of maximum (2) or score per time
 * unit times 60 (3). Averages go to clusterValues, which returns lists of (key, rounded value)
 * pairs sorted from high to low.
 */
package app.stats;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;

import quiz.TestResult;

public class ClusterReport {
  /**
   * Running score and maximum totals; every series or cluster method zeroes them first, so their
   * ratio covers only the most recent call.
   */
  Double sumNumerator = 0.0;
  Double sumDenominator = 0.0;
  List entries;

  public ClusterReport(String type) {
    this.entries = TestResult.loadByType(type, 1);
  }

  /**
   * dataPoints maps String keys to Double values. An empty map gives an empty list; otherwise the
   * result holds one list per cluster that has members, in centroid index order.
   */
  public List clusterValues(Map dataPoints) {
    if (dataPoints.size() < 1)
      return new ArrayList();

    double min = 1E9;
    // max starts at 0, so with all-negative values the top centroid starts at 0 instead of the
    // largest value.
    double max = 0;
    for (Double point : (Collection<Double>) dataPoints.values()) {
      if (point < min) min = point;
      if (point > max) max = point;
    }

    // k-means clustering, 10 iterations
    int k = 3;
    Double[] centroids = new Double[k];
    // Centroids start at max, the midpoint and min; for min 20 and max 80 they are 80, 50 and 20.
    for (int i = 0; i < centroids.length; ++i)
      centroids[i] = max - (i * (max - min)/2);

    Map finalAssignments = new LinkedHashMap();
    Map finalClustered = new LinkedHashMap();

    // A fixed ten passes with no convergence check; only the assignments from the last pass are
    // kept.
    for (int j = 0; j < 10; ++j) {
      Map assignments = new LinkedHashMap();
      Map<Integer,List<Double>> clustered = new LinkedHashMap();

      // associate each key to centroid index with min distance
      Set<String> subKeys = dataPoints.keySet();
      for (String key : subKeys) {
        Double element = (Double) dataPoints.get(key);
        Double d = new Double(100000000);
        int ai = 0;

        // The strict comparison keeps the lower index on ties, so a value equally far from
        // centroids 0 and 1 goes to 0.
        for (int i = 0; i < k; ++i) {
          Double nd = new Double(Math.abs(element - centroids[i]));
          if (nd < d) {
            d = nd;
            ai = i;
          }
        }
        assignments.put(key, ai);

        if (!clustered.containsKey(ai))
          clustered.put(ai, new ArrayList());

        clustered.get(ai).add(element);
      }

      // A centroid that drew no values keeps its previous position for the next pass.
      for (int i = 0; i < k; ++i) {
        if (clustered.containsKey(i))
          centroids[i] = MathUtil.sum(clustered.get(i)) / clustered.get(i).size();
      }

      finalAssignments = assignments;
      finalClustered = clustered;
    }

    // Empty clusters are skipped, so the returned list can hold fewer than k lists.
    List clusters = new ArrayList();
    for (int i = 0; i < k; ++i) {
      if (finalClustered.containsKey(i)) {
        List particles = new ArrayList();
        Set<String> subKeys = finalAssignments.keySet();

        for (String key : subKeys) {
          if ((Integer) finalAssignments.get(key) != i)
            continue;

          Double d = (Double) dataPoints.get(key);
          // Rounding to two places is for display only; the assignment used the unrounded value.
          particles.add(new Pair(key, MathUtil.round(d, 2)));
        }

        // Orders each cluster's pairs by value, largest first.
        Collections.sort(particles, new Comparator<Pair>() {
          public int compareByValueDesc(Pair l, Pair r) {
            return -((Double) l.second).compareTo((Double) r.second);
          }

          @Override
          public int compare(Pair o1, Pair o2) {
            return compareByValueDesc(o1, o2);
          }
        });

        clusters.add(particles);
      }
    }

    return clusters;
  }

  public boolean hasEntries() {
    return entries.size() > 0;
  }

  public Double getPercentage() {
    return (sumNumerator/sumDenominator) * 100;
  }

  /**
   * Values below 10 other than 0 take the one-decimal branch, so 7.46 goes there; 0 and anything
   * from 10 up are shown as a whole number.
   */
  public String formatPercentage() {
    Double scorePercent = getPercentage();
    if (scorePercent < 10 && scorePercent != 0)
      return MathUtil.round(scorePercent, 1) + "%";

    Double roundedScorePercent = MathUtil.round(scorePercent, 0);
    return roundedScorePercent.intValue() + "%";
  }

  /**
   * Builds a series for one subject key; x is the 1-based position among entries that contain the
   * key, so if only the first and third entries match, x is 1.0 and 2.0.
   */
  public Pair keySeries(String key, int option) {
    // read series y and x vars from entries

    List series_x = new ArrayList();
    List series_y = new ArrayList();

    sumNumerator = 0.0;
    sumDenominator = 0.0;

    int i = 0;
    for (TestResult res : (List<TestResult>) entries) {
      String[] subjects = (res.isObjective()) ? res.objectiveSubjects
        : res.theorySubjects;
      // Skipped entries do not advance i and add nothing to the sums.
      if (!ArrayUtil.contains(subjects, key))
        continue;

      Double[] subjectScores = (res.isObjective()) ? res.objectiveScores
        : res.theoryScores;
      Double[] subjectScoresMax= (res.isObjective()) ? res.objectiveMaxScores
        : res.theoryMaxScores;
      Double[] subjectTimes= (res.isObjective()) ? res.objectiveTimes
        : res.theoryTimes;

      // The key's index is used into the parallel score, maximum and time arrays of the same kind,
      // objective or theory.
      int index = ArrayUtil.indexOf(subjects, key);

      series_x.add(i + 1 + 0.0);
      Double score = subjectScores[index];
      Double scoreMax = subjectScoresMax[index];
      Double scoreTime = subjectTimes[index];

      sumNumerator += score;
      sumDenominator += scoreMax;

      // A zero time becomes 1 so option 3 yields score times 60 instead of dividing by zero.
      scoreTime = (scoreTime == 0) ? 1.0 : scoreTime;
      Double v = score;
      if (option == 2)
        v = score * 100 / scoreMax;
      else if (option == 3)
        v = score / scoreTime * 60;

      series_y.add(v);
      i++;
    }

    return new Pair(series_x, series_y);
  }

  /**
   * Collects subject names from every entry, drops duplicates and sorts them.
   */
  public List distinctKeys() {
    List sKeys = new ArrayList();
    for (TestResult entry : (List<TestResult>) entries) {
      String[] subjects = (entry.isObjective()) ? entry.objectiveSubjects
        : entry.theorySubjects;
      sKeys.addAll(MathUtil.toList(subjects));
    }

    sKeys = MathUtil.distinct(sKeys);
    Collections.sort(sKeys);

    return sKeys;
  }

  /**
   * Adds up each subject's value across entries, divides by how many entries listed it (60 and 80
   * give 70), then clusters those averages; the sums cover every subject of every entry.
   */
  public List clusterAverages(int option) {
    // average each subject's values across entries, then cluster them
    Map keyAverages = new LinkedHashMap();
    Map keyCount = new LinkedHashMap();

    sumNumerator = 0.0;
    sumDenominator = 0.0;

    for (TestResult res : (List<TestResult>) entries) {
      String[] subjects = (res.isObjective()) ? res.objectiveSubjects
        : res.theorySubjects;
      Double[] subjectScores = (res.isObjective()) ? res.objectiveScores
        : res.theoryScores;
      Double[] subjectScoresMax= (res.isObjective()) ? res.objectiveMaxScores
        : res.theoryMaxScores;
      Double[] subjectTimes= (res.isObjective()) ? res.objectiveTimes
        : res.theoryTimes;

      for (int i = 0; i < subjects.length; ++i) {
        String key = subjects[i];
        Double score = subjectScores[i];
        Double scoreMax = subjectScoresMax[i];
        Double scoreTime = subjectTimes[i];
        sumNumerator += score;
        sumDenominator += scoreMax;
        scoreTime = (scoreTime == 0) ? 1.0 : scoreTime;

        Double v = score;
        if (option == 2)
          v = score * 100 / scoreMax;
        else if (option == 3)
          v = score / scoreTime * 60;

        if (keyCount.containsKey(key)) {
          keyAverages.put(key, (Double) keyAverages.get(key) + v);
          keyCount.put(key, (Integer) keyCount.get(key) + 1);
        } else {
          keyAverages.put(key, v);
          keyCount.put(key, 1);
        }
      }
    }

    Set<String> subKeys = keyCount.keySet();

    for (String key : subKeys)
      keyAverages.put(key,
                      (Double) keyAverages.get(key) / (Integer) keyCount.get(key));

    return clusterValues(keyAverages);
  }

  /**
   * topicScores maps a key to topic names, each with a [score, maximum] array. Only option 2
   * changes the value here; any other option, 3 included, uses the raw score.
   */
  public List clusterSubKeys(String key, int option) {
    // average each topic's values under the given key, then cluster them
    Map skeyAverages = new LinkedHashMap();
    Map skeyCount = new LinkedHashMap();

    sumNumerator = 0.0;
    sumDenominator = 0.0;

    for (TestResult res : (List<TestResult>) entries) {
      if (!res.topicScores.containsKey(key))
        continue;

      Map topicScr = (Map) res.topicScores.get(key);

      Set<String> subKeys = topicScr.keySet();
      for (String sKey : subKeys) {
        Double[] scr = (Double[]) topicScr.get(sKey);
        Double score = scr[0];
        Double scoreMax = scr[1];

        sumNumerator += score;
        sumDenominator += scoreMax;

        Double v = score;
        if (option == 2)
          v = score * 100 / scoreMax;

        if (skeyCount.containsKey(sKey)) {
          skeyAverages.put(sKey, (Double) skeyAverages.get(sKey) + v);
          skeyCount.put(sKey, (Integer) skeyCount.get(sKey) + 1);
        } else {
          skeyAverages.put(sKey, v);
          skeyCount.put(sKey, 1);
        }
      }
    }

    Set<String> subKeys = skeyCount.keySet();
    for (String sKey : subKeys)
      skeyAverages.put(sKey,
                       (Double) skeyAverages.get(sKey) / (Integer) skeyCount.get(sKey));

    // Fewer than two topics returns an empty list without clustering.
    return (skeyAverages.size() <= 1) ? new ArrayList() :
      clusterValues(skeyAverages);
  }

  /**
   * Same as keySeries but uses each entry's whole-test totals, so every entry adds a point with x
   * running from 1.
   */
  public Pair entrySeries(int option) {
    // read series y and x vars from entries

    List series_x = new ArrayList();
    List series_y = new ArrayList();

    sumNumerator = 0.0;
    sumDenominator = 0.0;

    int i = 0;
    for (TestResult res : (List<TestResult>) entries) {
      series_x.add(i + 1 + 0.0);
      Double score = res.totalScore;
      Double scoreMax = res.totalPossible;
      Double scoreTime = res.timeSpent;

      sumNumerator += score;
      sumDenominator += scoreMax;
      scoreTime = (scoreTime == 0) ? 1.0 : scoreTime;

      Double v = score;
      if (option == 2)
        v = score * 100 / scoreMax;
      else if (option == 3)
        v = score / scoreTime * 60;

      series_y.add(v);
      i++;
    }

    return new Pair(series_x, series_y);
  }
}
