package app.exam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.helpers.Codec;

/**
 * One question of a lecture test, read from a queset element or from the map toMap wrote. The
 * learner's answer is kept as text: an option number ("1" is the first option, "0" none) for
 * multiple choice, the typed text otherwise.
 */
public class Question {

    public static final String TYPE_CHOICE = "choice";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_SHORT = "short";
    public static final String TYPE_NUMBER = "number";

    public String id = "";
    public String text = "";
    public String explanation = "";
    /**
     * The examiner's remarks on the question, in an examiner's report.
     */
    public String observation = "";
    public String topic = "";
    public String topicId = "";
    public String path = "";
    public String sectionId = "";
    public String type = TYPE_CHOICE;
    public String[] options = new String[0];
    public int optionCount = 0;
    /**
     * The 1-based number of the right option, or the expected text of a typed answer.
     */
    public String correctOption = "";
    public double maxMark = 1.0;
    public boolean objective = true;

    private String answer = "";
    private int timeSpent = 0;
    private int viewCount = 0;

    /**
     * Reads a queset element: id and grp attributes, then the top, type, text, option, answer,
     * explanation and mark children. With shuffleOptions the options are put in random order and
     * the right option's number follows its text.
     */
    public Question(Element rec, boolean objective, boolean shuffleOptions, String sectionId,
                    String path, boolean inExam) {
        this.objective = objective;
        this.sectionId = sectionId;
        this.path = path;
        this.id = rec.getAttribute("id").trim();
        this.topicId = childText(rec, "top");
        this.topic = this.topicId;
        this.text = childText(rec, "text");
        this.explanation = childText(rec, "explanation");
        // The exam's theory questions (quiz.Question) name their text que and their solution sol.
        if (this.text.length() == 0) this.text = childText(rec, "que");
        if (this.explanation.length() == 0) this.explanation = childText(rec, "sol");
        this.observation = childText(rec, "observation");
        this.correctOption = childText(rec, "answer");
        String markText = childText(rec, "mark");
        if (markText.length() > 0) {
            this.maxMark = Double.parseDouble(markText);
        }
        List<String> optionList = new ArrayList<>();
        NodeList nodes = rec.getElementsByTagName("option");
        for (int i = 0; i < nodes.getLength(); i++) {
            optionList.add(nodes.item(i).getTextContent().trim());
        }
        String typeText = childText(rec, "type");
        if (typeText.length() > 0) {
            this.type = typeText.toLowerCase();
        } else {
            this.type = optionList.size() > 0 ? TYPE_CHOICE : TYPE_TEXT;
        }
        if (shuffleOptions && optionList.size() > 1 && isMultipleChoice()) {
            int right = toInt(correctOption) - 1;
            String rightText = right >= 0 && right < optionList.size() ? optionList.get(right) : null;
            Collections.shuffle(optionList);
            if (rightText != null) {
                correctOption = String.valueOf(optionList.indexOf(rightText) + 1);
            }
        }
        this.options = optionList.toArray(new String[0]);
        this.optionCount = this.options.length;
    }

    public Question(Map data, boolean objective) {
        this.objective = objective;
        this.id = str(data.get("id"));
        this.topic = str(data.get("topic"));
        this.topicId = str(data.get("topicid"));
        this.type = str(data.get("type"));
        this.text = str(data.get("text"));
        this.explanation = str(data.get("explanation"));
        this.correctOption = str(data.get("correct"));
        this.answer = str(data.get("answer"));
        this.maxMark = data.get("maxmark") == null ? 1.0 : Double.parseDouble(data.get("maxmark").toString());
        this.timeSpent = toInt(data.get("time"));
        this.viewCount = toInt(data.get("views"));
        List list = data.get("options") instanceof List ? (List) data.get("options") : new ArrayList();
        this.options = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.options[i] = str(list.get(i));
        }
        this.optionCount = this.options.length;
    }

    private static String childText(Element rec, String tag) {
        NodeList nodes = rec.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tag)) {
                return node.getTextContent().trim();
            }
        }
        return "";
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private static int toInt(Object value) {
        try {
            return (int) Double.parseDouble(str(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The question's place as its id names it: "objective>Biology>Cells>3" gives
     * "Biology > Cells > 3".
     */
    public String getTitle() {
        String title = id.replace("\\", ">").replace("/", ">");
        if (title.startsWith("objective>") || title.startsWith("theory>"))
            title = title.substring(title.indexOf('>') + 1);
        return title.replace(">", " > ");
    }

    public boolean isTheory() {
        return !objective;
    }

    /**
     * The question, its lettered options, the right answer and the explanation as one HTML page
     * (texts are stored Codec-encoded).
     */
    public String toHtml() {
        StringBuilder html = new StringBuilder("<div>").append(Codec.decode(text)).append("</div>");
        for (int i = 0; i < options.length; i++)
            html.append("<p><b>").append((char) ('A' + i)).append(".</b> ").append(Codec.decode(options[i])).append("</p>");
        if (isMultipleChoice() && options.length > 0)
            html.append("<p><b>Answer:</b> ").append(Codec.decode(getAnswerText())).append("</p>");
        if (hasExplanation())
            html.append("<hr/><div>").append(Codec.decode(explanation)).append("</div>");
        return html.toString();
    }

    public boolean isMultipleChoice() {
        return TYPE_CHOICE.equals(type);
    }

    public boolean isTextEntry() {
        return TYPE_TEXT.equals(type);
    }

    public boolean isShortAnswer() {
        return TYPE_SHORT.equals(type);
    }

    public boolean isNumberEntry() {
        return TYPE_NUMBER.equals(type);
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer == null ? "" : answer;
    }

    /**
     * An empty answer and the option number "0" (a radio unchecked again) count as unanswered.
     */
    public boolean isAttempted() {
        String value = answer.trim();
        return value.length() > 0 && !(isMultipleChoice() && value.equals("0"));
    }

    /**
     * Choices compare option numbers, numbers compare by value, text ignores case and outer space.
     */
    public boolean isCorrect() {
        if (!isAttempted()) {
            return false;
        }
        String given = answer.trim();
        String expected = correctOption.trim();
        if (isNumberEntry()) {
            try {
                return Math.abs(Double.parseDouble(given) - Double.parseDouble(expected)) < 1e-9;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return given.equalsIgnoreCase(expected);
    }

    public double getMark() {
        return isCorrect() ? maxMark : 0.0;
    }

    public double getScore() {
        return getMark();
    }

    public boolean hasExplanation() {
        return explanation != null && explanation.trim().length() > 0;
    }

    /**
     * The right answer as shown under the explanation: the right option's text for a choice.
     */
    public String getAnswerText() {
        if (isMultipleChoice()) {
            int right = toInt(correctOption);
            if (right >= 1 && right <= options.length) {
                return "Option " + (char) ('A' + right - 1) + ": " + options[right - 1];
            }
        }
        return correctOption;
    }

    public void markSeen() {
        viewCount++;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void addTime(int seconds) {
        timeSpent += seconds;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    /**
     * The question and its lettered options as plain lines, for the tutor's prompt.
     */
    public String toText(String separator) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < options.length; i++) {
            sb.append(separator).append((char) ('A' + i)).append(". ").append(options[i]);
        }
        return sb.toString();
    }

    /**
     * With review the texts travel too, so a correction can be drawn from the map alone.
     */
    public Map toMap(boolean review) {
        Map map = new LinkedHashMap();
        map.put("id", id);
        map.put("topic", topic);
        map.put("topicid", topicId);
        map.put("type", type);
        map.put("answer", answer);
        map.put("correct", correctOption);
        map.put("maxmark", maxMark);
        map.put("time", timeSpent);
        map.put("views", viewCount);
        if (review) {
            map.put("text", text);
            map.put("explanation", explanation);
            List list = new ArrayList();
            Collections.addAll(list, options);
            map.put("options", list);
        }
        return map;
    }

    /**
     * A question without an answer key (one answered in writing), e.g. a theory question of an
     * examiner's report.
     */
    public boolean isBlank() {
        return correctOption.trim().length() == 0;
    }

    /**
     * The option letters, "A" for the first option.
     */
    public List<String> getAnswers() {
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            letters.add(String.valueOf((char) ('A' + i)));
        }
        return letters;
    }

    /**
     * The 1-based number of the right option.
     */
    public int getCorrectIndex() {
        return toInt(correctOption);
    }

    /**
     * The question as the assistant asks it: progress, text and lettered options, in HTML.
     */
    public String render(String progress) {
        StringBuilder sb = new StringBuilder("<b>").append(progress).append("</b><br>").append(text);
        for (int i = 0; i < options.length; i++) {
            sb.append("<br>").append((char) ('A' + i)).append(". ").append(options[i]);
        }
        return sb.toString();
    }
}
