/*
 * Builds one HTML page as a string for a single subject's section of a session. It writes the
 * subject heading, then a numbered block for each question. Multiple-choice questions list their
 * options; other questions show the typed answer. Colour marks whether each answer was right, and
 * with showAnswers the correct answer and any explanation are added.
 */
package report;

import app.exam.ExamSection;
import app.exam.ExamSession;
import app.exam.Question;

/**
 * HTML pages drawn from a taken lecture test.
 */
public abstract class HtmlBuilder {

    /**
     * The correction of one subject of the session: each question with the options, the learner's
     * answer (green when right, red when wrong) and, with showAnswers, the right answer and the
     * explanation.
     */
    public static String buildCorrection(ExamSession session, String subject, String titleSuffix, boolean showAnswers) {
        // A subject that is missing from the sections map gives null, and the page then holds only
        // the heading.
        ExamSection section = session.getSections().get(subject);
        StringBuilder html = new StringBuilder();
        html.append("<html><body style='font-family:Verdana;font-size:14px;'>");
        html.append("<h3>").append(subject).append(titleSuffix).append("</h3>");
        if (section == null) {
            return html.append("</body></html>").toString();
        }
        // Display numbering starts at 1 and follows the list order of the section's questions.
        int number = 0;
        for (Question question : section.getQuestions()) {
            number++;
            // The colour is worked out once per question and marks only the learner's answer,
            // never the right option, which is always green.
            String colour = question.isCorrect() ? "#388E3C" : "#E64A19";
            html.append("<div style='margin-bottom:12px;'>");
            html.append("<p><b>").append(number).append(".</b> ").append(question.text).append("</p>");
            if (question.isMultipleChoice()) {
                html.append("<ol type='A'>");
                for (int i = 0; i < question.options.length; i++) {
                    // Options are matched by their 1-based position as a string. With getAnswer()
                    // returning "2", the second item is marked, and it shows as B under type 'A'.
                    String value = String.valueOf(i + 1);
                    String style = "";
                    // The learner's pick is checked first. When it is also the correct option, it
                    // keeps the question colour in bold and gets no second style.
                    if (value.equals(question.getAnswer())) {
                        style = " style='color:" + colour + ";font-weight:bold;'";
                    } else if (showAnswers && value.equals(question.correctOption)) {
                        style = " style='color:#388E3C;'";
                    }
                    html.append("<li").append(style).append(">").append(question.options[i]).append("</li>");
                }
                html.append("</ol>");
            } else {
                // Non-multiple-choice questions with no attempt show "(none)" in red, since
                // isCorrect is then presumably false.
                html.append("<p>Your answer: <span style='color:").append(colour).append(";'>")
                        .append(question.isAttempted() ? question.getAnswer() : "(none)").append("</span></p>");
            }
            // This note is added for both kinds of question, under the options or under the typed
            // answer.
            if (!question.isAttempted()) {
                html.append("<p><i>Not answered</i></p>");
            }
            if (showAnswers) {
                html.append("<p><b>Answer:</b> ").append(question.getAnswerText()).append("</p>");
                if (question.hasExplanation()) {
                    html.append("<p><b>Explanation:</b> ").append(question.explanation).append("</p>");
                }
            }
            html.append("</div><hr/>");
        }
        return html.append("</body></html>").toString();
    }
}
