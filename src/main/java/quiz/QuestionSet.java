/*
 * Builds one subject's questions from an XML element and keeps per-question counters and subject
 * totals during a quiz. The constructor filters question nodes by topic and caps them at the
 * requested count. It then fills the array in document order, random question order or random
 * group order. When nothing is left, it reports failure through the owning QuizSession and leaves
 * the array unset. Question indexes are 1-based, and index arguments below 1 mean the current
 * question. solved and attempted move as answers and views arrive, but totalScore, totalWeight and
 * answeredQuestions change only when refresh recomputes them.
 */
package quiz;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;

public class QuestionSet {
    public static String subjectKey = "subject";
    public static String seasonKey = "season";
    public static String totalKey = "totalgrp";

    private QuizSession quiz;
    public String subjectName;
    public String seasonName;
    public String title;
    private ExpressionUtil[] questions;
    private int attempted = 0;
    private int solved = 0;
    private int answeredQuestions = 0;
    private double totalScore = 0;
    private double totalWeight = 0;
    private int skipCount = 0;
    private int remaining;
    private int currentIndex = 1;
    private int count;
    private boolean dirty = false;
    private String[] numberLabels = null;

    public QuestionSet(Element element, int questionCount, String imagesPath, boolean shuffle, boolean shuffleOptions, QuizSession quiz, String[] topics, boolean shuffleQuestions) {
        this.quiz = quiz;
        subjectName = ArrayUtil.getText(element, subjectKey);
        seasonName = ArrayUtil.getText(element, seasonKey);
        title = ArrayUtil.join(subjectName, seasonName);
        int totalGroup = Integer.valueOf(ArrayUtil.getText(element, totalKey));
        NodeList questionsNode = element.getElementsByTagName(ExpressionUtil.TAG_QUESTION);
        List items = new ArrayList<>();
        int size = questionsNode.getLength();
        boolean topic = topics != null && topics.length > 0;
        // Keep only questions whose topic was selected, or all of them when no topic is given
        for (int i = 0; i < size; i++) {
            if (topic) {
                String val = ArrayUtil.getText((Element) questionsNode.item(i), ExpressionUtil.ATTR_TOPIC);
                if (ArrayUtil.contains(topics, val)) {
                    items.add(questionsNode.item(i));
                }
            } else {
                items.add(questionsNode.item(i));
            }
        }
        // Example: 40 requested with 25 matching questions gives 25. No matching questions gives 0
        // and the failure branch.
        this.count = Math.min(questionCount, items.size());
        if (this.count == 0) {
            quiz.failed = true;
            quiz.errorMessage = String.format("No question was found in " +
                    "\n%s %s\n" +
                    "that match selected topics.\n\nPlease consider changing the " +
                    "\nsubject topics", subjectName, seasonName);
            return;
        }
        questions = new ExpressionUtil[count];

        // shuffleQuestions takes precedence; shuffle alone orders by group instead.
        if (shuffle || shuffleQuestions) {
            if (shuffleQuestions) {
                Integer[] sorder = (Integer[]) ArrayUtil.pick(MathUtil.shuffled(ArrayUtil.range(0, items.size() - 1)), 0);
                int i = 0;
                for (Integer index : sorder) {
                    Element node = (Element) items.get(index.intValue());
                    // The slot index is read before ++i, so slot 0 holds question number 1 and i
                    // equals the number of slots filled.
                    questions[i] = new ExpressionUtil(++i, node, shuffleOptions, imagesPath);
                    if (i == count) {
                        break;
                    }
                }
            } else {
                // Shuffle the groups, then take the questions of each group in turn
                Integer[] porder = (Integer[]) ArrayUtil.pick(MathUtil.shuffled(ArrayUtil.range(0, totalGroup)), 0);
                // Each group's questions are those whose number attribute equals the group index
                // as a string; i keeps counting across groups.
                int i = 0;
                for (Integer index : porder) {
                    String value = String.valueOf(index.intValue());
                    List<Element> part = (List<Element>) ArrayUtil.filterByAttr(items, ExpressionUtil.ATTR_NUMBER, value);
                    for (Element element1 : part) {
                        questions[i] = new ExpressionUtil(++i, element1, shuffleOptions, imagesPath);
                        if (i == count) {
                            break;
                        }
                    }
                    // The inner break leaves only the loop over one group's questions, so this
                    // check stops the walk over groups once count slots are filled.
                    if (i == count) {
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                Element element1 = (Element) items.get(i);
                questions[i] = new ExpressionUtil(i + 1, element1, shuffleOptions, imagesPath);
            }
        }
    }

    /**
     * Sums points and weight over every question and counts those with points above zero; only
     * refresh calls it.
     */
    private void updateTotals() {
        double total = 0;
        double weightTotal = 0;
        this.answeredQuestions = 0;
        for (ExpressionUtil item : questions) {
            total += item.points;
            weightTotal += item.weight;
            if (item.points > 0) {
                this.answeredQuestions++;
            }
        }
        totalScore = total;
        totalWeight = weightTotal;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Moving to a different index counts a view of the newly current question; setting the same
     * index records nothing.
     */
    public void setCurrentIndex(int value) {
        if (value != currentIndex) {
            currentIndex = value;
            this.recordAttempt(0);
        }
    }

    public ExpressionUtil getCurrentQuestion() {
        return questions[currentIndex - 1];
    }

    public void refresh() {
        updateTotals();
    }

    public ExpressionUtil[] getQuestions() {
        return questions;
    }

    public String[] getNumberLabels() {
        if (numberLabels == null) {
            numberLabels = new String[questions.length];
            for (int i = 0; i < questions.length; i++) {
                numberLabels[i] = String.valueOf(i + 1);
            }
        }
        return numberLabels;
    }

    /**
     * Groups questions by topic in first-appearance order, each value being {points sum, weight
     * sum, question count}. For example, two Algebra questions worth 1 and 0 points, weight 1
     * each, give {1.0, 2.0, 2.0}.
     */
    public LinkedHashMap getTopicSummary() {
        LinkedHashMap summaries = new LinkedHashMap();
        for (ExpressionUtil question : this.questions) {
            if (summaries.containsKey(question.topic)) {
                Double[] items = (Double[]) summaries.get(question.topic);
                items[0] = items[0] + question.points;
                items[1] = items[1] + question.weight;
                items[2] = items[2] + 1;
                summaries.put(question.topic, items);
            } else {
                summaries.put(question.topic, new Double[]{question.points, question.weight, 1d});
            }
        }
        return summaries;
    }

    public int getSolvedCount() {
        return solved;
    }

    public int getAnsweredCount() {
        return answeredQuestions;
    }

    public double getTotalWeight() {
        return totalWeight;
    }

    public int getCount() {
        return count;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public int getAttemptedCount() {
        return attempted;
    }

    /**
     * Every call bumps the question's answer count and records the value. solved grows only on the
     * first answer to a question, guarded by its counted flag. For example, with 10 questions,
     * answering question 3 twice leaves solved 1 and remaining 9.
     */
    public void answer(int index, int value) {
        int i = index < 1 ? currentIndex : index;
        ExpressionUtil question = questions[i - 1];
        question.answers++;
        question.recordAnswer(value);
        question = questions[i - 1];
        if (!question.counted) {
            ++solved;
            this.remaining = count - solved;
            question.counted = true;
        }
    }

    /**
     * Every skip counts, so skipping the same question twice adds 2 to skipCount.
     */
    public void skip(int index) {
        int i = index < 1 ? currentIndex : index;
        ExpressionUtil question = questions[i - 1];
        question.skips++;
        skipCount++;
    }

    /**
     * Tile labels, one per question.
     */
    public String[] getAnswers() {
        return getNumberLabels();
    }

    /**
     * Where the current question sits, as a bookmark stores it: the season and the number.
     */
    public Info getInfo() {
        return new Info(seasonName, String.valueOf(currentIndex));
    }

    /**
     * Season and question number of a set's current question. The objective and theory getters
     * read the same two values.
     */
    public static class Info {
        private final String season;
        private final String number;

        public Info(String season, String number) {
            this.season = season;
            this.number = number;
        }

        public String getObjectiveSeason() {
            return season;
        }

        public String getObjectiveNumber() {
            return number;
        }

        public String getTheorySeason() {
            return season;
        }

        public String getTheoryNumber() {
            return number;
        }
    }

    /**
     * attempted counts distinct questions viewed, taken on a question's first view, while
     * viewCount counts every view.
     */
    public void recordAttempt(int index) {
        int i = index < 1 ? currentIndex : index;
        ExpressionUtil question = questions[i - 1];
        int views = question.viewCount;
        if (views == 0) {
            attempted++;
        }
        question.viewCount = views + 1;
        dirty = true;
    }
}
