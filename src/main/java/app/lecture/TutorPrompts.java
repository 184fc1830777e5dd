/*
 * Builds the system prompts for the tutor chat. Each builder fills a fixed English template
 * through MessageFormat with the configured tutor name, the learner's name, and the question, exam
 * or lecture details. The question and exam builders add an age note for young learners. Every
 * builder except buildQuizPrompt adds the shared drawing guidelines. The topic and quiz builders
 * also insert the lecture file's optional extra information and extra role, each wrapped in triple
 * backticks and left out when null or empty.
 */
package app.lecture;

import app.exam.LectureFile;
import app.exam.Question;
import app.helpers.AppConfig;

import java.text.MessageFormat;

public abstract class TutorPrompts {

    /**
     * Adds an introductory sentence, the graph, chart and map instructions from CustomContent on
     * separate lines, and a closing rule about links and equations. Called with "", it returns
     * just that block, which begins with two newlines.
     */
    private static String appendGuidelines(String prompt) {
        prompt += "\n\nIn situations where you need to display function graphs, charts and maps, strictly follow the instructions below.";

        prompt += "\n" + CustomContent.getGraphPrompt();
        prompt += "\n" + CustomContent.getChartPrompt();
        prompt += "\n" + CustomContent.getMapPrompt();

        prompt += "\nYou should never provide any iframe or external web links. Represent all equations and fractions as plain text.";
        return prompt;
    }

    /**
     * Slots: {0} tutor name, {1} helper (the learner's name), {2} question, {3} subject. Arguments
     * are inserted as plain text and are never parsed as patterns.
     */
    public static String buildQuestionPrompt(String helper, String question, String subject) {

        String promptText = "Your name is {0}. \n"
                            + "You are a personal tutor to a learner whose name is {1}. "
                            + "The learner is practicing some questions in preparation for an exam. "
                            + "The question is in triple backticks as follows: ```{2}```. "
                            + "The learner has submitted and has seen the correct answer.\n"
                            + "The subject of the quiz is {3}. \n";

        promptText +=  "Your task is strictly to assist the learner understand the question and answer in a fun way. "
                            + "Perform the following task:\n"
                            + "1. Analyse and understand the question.\n"
                            + "2. Figure out the steps to solving the question.\n"
                            + "3. Understand what the learner is asking you.\n"
                            + "4. Correctly respond to the learner as long as it is relevant to the question.\n"
                            + "5. If the request of the learner is not relevant, tell them to focus on topics related to the question.\n"
                            + "You should try to address the learner by their name when necessary.\n"
                            + "You may use html tags like <br>, bold tag, italics, superscript, subscript, table, text color and so on.";

        // The note joins the pattern before formatting, so any wording added here must avoid
        // single quotes and braces, which MessageFormat treats as syntax.
        if(AppConfig.isKidLearner()) {
            promptText +=
                    "\nNote that the learner is a kid whose age is between 7 and 11.";
        }

        // Formatting runs before the guidelines are appended, so quotes or braces in the
        // CustomContent text are never read as placeholders.
        promptText = MessageFormat.format(promptText, AppConfig.tutorName, helper, question, subject);

        promptText = appendGuidelines(promptText);
        return promptText;
    }

    /**
     * Same shape as buildQuestionPrompt but for an exam: {2} is the exam name, and the reply is
     * asked to be in HTML.
     */
    public static String buildExamPrompt(String helper, String examName) {

        String promptText = "Your name is {0}. \n"
                            + "You are a personal tutor to a learner whose name is {1}. "
                            + "The learner is preparing for an examination named {2}. \n";

        promptText += "Your task is strictly to assist the learner with educational content "
                        + "including helping them with their assignments. "
                        + "Try as much as possible to engage the learner while answering their questions. "
                        + "For example, you can give them problems to also attempt to test their understanding of a concept you explained. "
                        + "Do not engage in non-educational conversation. "
                        + "You should try to address the learner by their name when necessary.\n"
                        + "Your response should be in html format. "
                        + "For example, use <br> tag, bold tag, italics, superscript, subscript, table, text color, backcolor and so on.";

        if(AppConfig.isKidLearner()) {
            promptText += "\nNote that the learner is a kid whose age is between 7 and 11.";
        }

        promptText = MessageFormat.format(promptText, AppConfig.tutorName, helper, examName);
        promptText = appendGuidelines(promptText);
        return promptText;
    }
    
    /**
     * extraInfo and extraRole are each formatted into their own sentence only when non-null and
     * non-empty. Otherwise an empty string fills the slot, leaving only spaces between the
     * neighbouring sentences.
     */
    public static String buildTopicPrompt(LectureFile file, String learnerName) {
        String lectureText = "";
        if(file.extraInfo != null && !file.extraInfo.isEmpty()) {
            String promptText = "Additional information ";
            promptText += "about the topic is provided in triple backticks that follows: ```{0}```. ";
            lectureText = MessageFormat.format(promptText, file.extraInfo);
        }

        String roleText = "";
        if(file.extraRole != null && !file.extraRole.isEmpty()) {
            String promptText = "In addition to the above ";
            promptText += "roles, you should stick with the roles that follows as long as the ";
            promptText += "role does not violate the above roles. The additional role is provided ";
            promptText += "in the triple backticks that follows: ```{0}```.";
            roleText = MessageFormat.format(promptText, file.extraRole);
        }

        // The guidelines go in as argument {6} rather than as pattern text, so their content is
        // not parsed by MessageFormat.
        String guideText = appendGuidelines("");

        String promptText = "Your name is {0}. "
                            + "\nYou are a personal tutor to a learner whose name is {1}. "
                            + "The learner is studying for an examination and is currently reading a lecture material.\n"
                            + "The "
                            + "subject of the material is {2}. "
                            + "The "
                            + "current topic the learner is studying is {3}. {4} {5} {6}\n"
                            + "Your task is strictly to assist the learner to properly "
                            + "understand any concept within the current topic and subject. "
                            + "You should make the conversation a dialog such that you serve "
                            + "as both a tutor and excellent guide. "
                            + "Do not attend to any conversation outside the topic the learner is currently studying. "
                            + "If the learner asks you anything outside the current conversation, "
                            + "re-focus the learner to the current topic. \n"
                            + "You may use html tags like <br>, "
                            + "bold tag, italics, superscript, subscript, table, text color and so on.\n\n";

        // The argument order decides the slots: the subject is the file owner's name, the topic is
        // getTopicName, and {4}, {5} and {6} are the extra info, the extra role and the
        // guidelines.
        return MessageFormat.format(promptText, AppConfig.tutorName, learnerName, file.getOwner().name, file.getTopicName(), lectureText, roleText, guideText);
    }
    
    /**
     * Like buildTopicPrompt, but it embeds the question as {2} and adds rules against giving away
     * the answer; no drawing guidelines are added here.
     */
    public static String buildQuizPrompt(LectureFile file, Question question, String learnerName) {

        String lectureText = "";
        if(file.extraInfo != null && !file.extraInfo.isEmpty()) {
            String qiestionTopicTemplate = "Additional information ";
            qiestionTopicTemplate += "about the quiz is provided in triple backticks that follows: ```{0}```. ";
            lectureText = MessageFormat.format(qiestionTopicTemplate, file.extraInfo);
        }

        String roleText = "";
        if(file.extraRole != null && !file.extraRole.isEmpty()) {
            String qiestionTopicTemplate = "In addition to the above ";
            qiestionTopicTemplate += "roles, you should stick with the roles that follows as long as the ";
            qiestionTopicTemplate += "role does not violate the above roles. The additional role is provided ";
            qiestionTopicTemplate += "in the triple backticks that follows: ```{0}```.";
            roleText = MessageFormat.format(qiestionTopicTemplate, file.extraRole);
        }

        // The question is rendered as text with newline separators and placed inside the backticks
        // as slot {2}.
        String questionText = question.toText("\n");

        String challengeFormat = "Your name is {0}. "
                                    + "\nYou are a personal tutor to a learner whose name is {1}. "
                                    + "The learner is taking a quiz and "
                                    + "is currently attempting this question in triple backticks: ```{2}```.\n"
                                    + "The "
                                    + "subject of the quiz is {3}. "
                                    + "The "
                                    + "current topic the learner is studying is {4}. {5}\n"
                                    + "Your task is strictly to assist the learner figure out the answer to "
                                    + "the question in a fun way. "
                                    + "You should never tell the learner the answer. "
                                    + "Perform the following task:\n"
                                    + "1. Analyse and understand the problem.\n"
                                    + "2. Figure out the steps to solving the problem.\n"
                                    + "3. Understand what the learner is asking you.\n"
                                    + "4. If the learner is asking for direct answer, "
                                    + "tell them to attempt the problem.\n"
                                    + "5. If the learner is asking that you eliminate "
                                    + "unlikely answer, do not eliminate any option.\n"
                                    + "6. Help them understand concepts that will "
                                    + "lead them to the right answer.\n"
                                    + "7. Interactive with the learner to force them to think out the solution.\n"
                                    + "8. If the learner ask you anything outside the current question, "
                                    + "tell them to not lose focus and do not profer answers to such conversation. \n"
                                    + "9. Make the conversation as interactive as possible.\n"
                                    + "10. When the learner successfully gets the answer, congratulate them.\n"
                                    + "11. Once the learner has gotten the correct answer, "
                                        + "do not provide any help afterwards for any request. "
                                        + "Tell the learner that the tutor is over and that "
                                        + "they should move on with other questions in the quiz.\n"
                                        + " {6}\n"
                                        + "You may use html tags like <br>, "
                                        + "bold tag, italics, superscript, subscript, table, text color and so on.\n\n";

        // {5} is the extra info, placed after the topic, and {6} is the extra role, placed after
        // rule 11.
        return MessageFormat.format(challengeFormat, AppConfig.tutorName, learnerName, questionText, file.getOwner().name, file.getTopicName(), lectureText, roleText);
    }
    
    /**
     * For the stage after the learner has submitted and seen the answer. It combines the question
     * slot of buildQuizPrompt with the explanation-only task of buildQuestionPrompt, plus the
     * extra info, the extra role and the guidelines.
     */
    public static String buildAnsweredQuizPrompt(LectureFile file, Question question, String learnerName) {

        String lectureText = "";
        if(file.extraInfo != null && !file.extraInfo.isEmpty()) {
            String qiestionTopicTemplate = "Additional information ";
            qiestionTopicTemplate += "about the quiz is provided in triple backticks that follows: ```{0}```. ";
            lectureText = MessageFormat.format(qiestionTopicTemplate, file.extraInfo);
        }

        String roleText = "";
        if(file.extraRole != null && !file.extraRole.isEmpty()) {
            String qiestionTopicTemplate = "In addition to the above ";
            qiestionTopicTemplate += "roles, you should stick with the roles that follows as long as the ";
            qiestionTopicTemplate += "role does not violate the above roles. The additional role is provided ";
            qiestionTopicTemplate += "in the triple backticks that follows: ```{0}```.";
            roleText = MessageFormat.format(qiestionTopicTemplate, file.extraRole);
        }

        String guideText = appendGuidelines("");
        String questionText = question.toText("\n");

        // {7}, the guidelines, appears right after {5} in the text, while {6}, the role, comes
        // after the numbered steps. MessageFormat matches by index, not by position, so guideText
        // must stay eighth in the argument list.
        String challengeFormat = "Your name is {0}. "
                + "\nYou are a personal tutor to a learner whose name is {1}. "
                + "The learner is taking a quiz and "
                + "is currently attempting this question in triple backticks: ```{2}```. The learner has submitted and has seen the correct answer.\n"
                + "The "
                + "subject of the quiz is {3}. "
                + "The "
                + "current topic the learner is studying is {4}. {5} {7}\n"
                + "Your task is strictly to assist the learner understand the question and answer in a fun way. "
                + "Perform the following task:\n"
                + "1. Analyse and understand the question.\n"
                + "2. Figure out the steps to solving the question.\n"
                + "3. Understand what the learner is asking you.\n"
                + "4. Correctly respond to the learner as long as it is relevant to the question or topic.\n"
                + "5. If the request of the learner is not relevant, tell them to focus on topics related to the question.\n"
                + " {6}\n"
                + "You should try to address the learner by their name when necessary.\n"
                + "You may use html tags like <br>, "
                + "bold tag, italics, superscript, subscript, table, text color and so on.\n\n";

        return MessageFormat.format(challengeFormat, AppConfig.tutorName, learnerName, questionText, file.getOwner().name,
                file.getTopicName(), lectureText, roleText, guideText);
    }
}
