package quiz;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.helpers.Codec;

/**
 * One objective (multiple choice) question of a QuestionSet, built from a "queset" element of a
 * question file: the id attribute ("objective>subject>topic>number"), the grp attribute (its
 * group), and the children text (question), option (one per option), answer (number or letter of
 * the right option), explanation, top (topic) and mark, as app.exam.Question reads them too.
 * Texts are stored Codec-encoded.
 * Option numbers are 1-based, and 0 means no option chosen.
 */
public class ExpressionUtil {
    public static final String TAG_QUESTION = "queset";
    public static final String ATTR_TOPIC = "top";
    public static final String ATTR_NUMBER = "grp";
    static final String TAG_TEXT = "text";
    static final String TAG_OPTION = "option";
    static final String TAG_ANSWER = "answer";
    static final String TAG_EXPLANATION = "explanation";
    static final String TAG_MARK = "mark";

    public int number;
    public String title;
    public String topic;
    public String questionText;
    public String[] options;
    public String[] choices;
    public String explanation;
    public String questionHtml;
    public String answerHtml;
    public int correctIndex;
    public double weight = 1;
    public double points = 0;
    public int answers = 0;
    public int skips = 0;
    public int viewCount = 0;
    public boolean counted = false;
    public boolean attempted = false;
    public boolean correct = false;
    public boolean scored = false;
    private int selectedIndex = 0;

    /**
     * With shuffleOptions the options are put in random order and correctIndex follows the right
     * option. Relative image sources are prefixed with imagesPath.
     */
    public ExpressionUtil(int number, Element node, boolean shuffleOptions, String imagesPath) {
        this.number = number;
        this.title = node.getAttribute("id").trim();
        this.topic = childText(node, ATTR_TOPIC);
        this.questionText = withImages(Codec.decode(childText(node, TAG_TEXT)), imagesPath);
        this.explanation = withImages(Codec.decode(childText(node, TAG_EXPLANATION)), imagesPath);
        String mark = childText(node, TAG_MARK);
        if (mark.length() > 0) weight = Double.valueOf(mark);

        NodeList optionNodes = node.getElementsByTagName(TAG_OPTION);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < optionNodes.getLength(); i++)
            texts.add(withImages(Codec.decode(optionNodes.item(i).getTextContent()), imagesPath));
        // "B" or "2" both name the second option
        String answer = childText(node, TAG_ANSWER).toUpperCase();
        int right = answer.matches("\\d+") ? Integer.parseInt(answer) : answer.charAt(0) - 'A' + 1;
        String rightText = texts.get(right - 1);
        if (shuffleOptions)
            java.util.Collections.shuffle(texts);
        this.options = texts.toArray(new String[0]);
        this.choices = this.options;
        this.correctIndex = texts.indexOf(rightText) + 1;

        this.questionHtml = questionText;
        this.answerHtml = String.format("<b>Answer: %s.</b> %s", letter(correctIndex), rightText);
    }

    private static String childText(Element node, String tag) {
        NodeList list = node.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String withImages(String html, String imagesPath) {
        if (imagesPath == null || imagesPath.length() == 0) return html;
        return html.replaceAll("src=\"(?![a-z]+:|/)([^\"]+)\"", "src=\"" + imagesPath + "/$1\"");
    }

    private static String letter(int index) {
        return Character.toString((char) ('A' + index - 1));
    }

    /**
     * The last choice counts: choosing again replaces the earlier answer and its points.
     */
    public void recordAnswer(int value) {
        selectedIndex = value;
        attempted = true;
        correct = value == correctIndex;
        scored = correct;
        points = correct ? weight : 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The explanation shown once the answer is revealed: the right option, the one chosen, and the
     * explanation text.
     */
    public String getExplanation() {
        String chosen = selectedIndex > 0 ? "You chose option " + letter(selectedIndex) + ". " : "You did not answer. ";
        return answerHtml + "<br>" + chosen + "<br>" + explanation;
    }

    /**
     * Spoken form of the outcome, read before the explanation.
     */
    public String getSummary() {
        String outcome = selectedIndex == 0 ? "You did not answer this question."
                : correct ? "Your answer is correct." : "Your answer, option " + letter(selectedIndex) + ", is wrong.";
        return outcome + " The correct answer is option " + letter(correctIndex) + ".";
    }
}
