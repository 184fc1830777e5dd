/*
 * Holds the assistant's reply templates and the parameter key strings as public static fields;
 * being abstract, the class cannot be created with new directly.
 */
package app.actions;

public abstract class Messages {
    /**
     * The templates use two placeholder styles: %s and %1$s follow String.format, while {0} and
     * {1} follow java.text.MessageFormat, and a formatter of the other style leaves the markers as
     * literal text.
     */
    public static String sendSmsPrompt = "You are expected to send the text message below to %s:\n\n%s";

    public static String definitionPending = "You will get the definition of %s shortly. Please be patient.";
    /**
     * MessageFormat treats a single quote as an escape, so an apostrophe added to a {0}-style
     * template has to be doubled.
     */
    public static String unsupportedTopic = "I am not sure I can solve questions from {0}. Kindly select from the the list.";
    public static String topicSelected = "You selected {0} under {1}. Let me have your question. \nExample:\n{2}";
    /**
     * Uses \r\n line breaks where most other templates use \n.
     */
    public static String invalidQuestionFormat = "I am not sure I understand your question. Please express your question in the right format. \r\nHere are examples:\r\n{0}";
    public static String solvedMessage = "Problem solved! Check it out.";
    public static String askAnotherPrompt = "Let me have another question or change topic.\nExample: \n{0}";
    public static String lostMessage = "Oops! I got lost. I am not sure of what you want me to do. Can you please make ypur request clearer.";
    /**
     * OptionsViewHolder titles its buttons with the plural form for two or more options and the
     * singular form otherwise.
     */
    public static String suggestedResponses = "Suggested responses";
    public static String suggestedResponse= "Suggested response";
    public static String newConversationOption = "I want to have a new conversation";
    public static String tryAgainOption = "Let me try again";
    public static String helpOffer = "Let me know what else I can do for you. I will be glad to help.";
    /**
     * %1$s is an explicit argument index, so the template always reads the first argument wherever
     * the marker stands.
     */
    public static String alreadyActivated = "This product is already activated. Your activation key is %1$s.";
    public static String invalidActivationKey = "You provided an invalid activation key. Please check and retry.";
    public static String activatedMessage = "Your product is now activated! \nPlease restart this application to enable the activation take full effect.";
    public static String invalidPin = "You provided an invalid PIN. Please check and retry.";
    public static String subjectUnavailable = "Oops! '%1$s' is not available. Kindly select another subject.";
    public static String invalidOption = "You provided an invalid option. Type any letter from %1$s.";
    public static String correctAnswer = "You are correct! Option %1$s is the answer.";
    public static String wrongAnswer = "Oops! You got it wrong. Option %1$s is the right answer.";
    public static String explanationPrompt = "Take a look at the explanation below.";
    public static String questionLabel = "QUESTION";
    public static String restartNotice = "You need to restart the application \r\n to enable the activation to have full effect.";
    /**
     * [SMSParserNumber] and [SMS] are bracketed tokens, not format markers, so neither formatter
     * fills them and they have to be replaced as plain text.
     */
    public static String outletNotFoundSms = "I could not connect to the internet to get the closest sales outlet. No worries. You can get it on your phone as Text Message if you send the message below to [SMSParserNumber].\r\n\r\n[SMS]";
    public static String schoolNotFound = "I am unable to find a school with the name - '%1$s'. Please check the spelling and try again.";
    public static String courseNotFound = "I am unable to find a course with the name - '%1$s'. Please check the spelling and try again.";
    public static String courseNotOffered = "%1$s does not offer '%2$s'. Please check the spelling and try again.";
    /**
     * Takes five arguments, and argument 2 is printed before argument 1: with the arguments ("X",
     * "Y", ...) the text begins "study YX".
     */
    public static String requirementsMessage = "Below are the requirements to study %2$s%1$s.\r\n\r\nUTME Subject Combination:\r\n%3$s\r\n\r\nO-Level Requirement:\r\n%4$s\r\n\r\nDirect Entry Requirement:\r\n%5$s";
    public static String schoolsOfferingMessage = "There are %1$s schools offering %2$s. Each school might have additional requirements. Provide the name of the school to get additional requirements.";
    /**
     * Ends with two CRLF pairs, so text placed after it starts a new paragraph.
     */
    public static String misspeltCourseNote = "(Note: You misspelt the course name. It seems you meant %1$s.)\r\n\r\n";
    public static String activationRequiredMessage = "I am sorry to inform you that you cannot get UTME subject combination and requirement until you activate this app.";
    public static String connectingMessage = "I am trying to connect to our server. You will get a reply shortly.";
    /**
     * Three waiting messages kept in an array, so one can be picked by an index from 0 to 2.
     */
    public static String thinkingMessages [] = {"I am crunching some numbers. You will get a solution in a moment.",
            "You will get a solution in a moment.", "I am wracking my brain a little bit. Please give me a moment."};
    public static String hangmanGame = "Hangman";
    public static String wordChainGame = "Word Chain";
    public static String unknownGameMessage = "I am not sure I understand the game you selected.";

    /**
     * Each value is the literal key text, so editing one changes the key itself wherever the
     * constant is used, not just a label.
     */
    public static String activationKeyParam = "ak";
    public static String mobileNumberParam = "mn";
    public static String wordParam = "word";
    public static String subjectParam = "subject";
    public static String questionParam = "question";
    public static String pinParam = "pin";
    public static String paymentMethodParam = "payment_method";
    public static String nameParam = "name";
    public static String accountParam = "account";
    public static String amountParam = "amount";
    public static String bankParam = "bank";
    public static String emailParam = "email";
    public static String stateParam = "state";
    public static String cityParam = "city";
    public static String activateMeansParam = "activate_means";
    public static String smsParam = "sms";
    public static String internetParam = "internet";
    public static String optionParam = "option";
    public static String quantityParam = "quantity";
    public static String courseParam = "course";
    public static String schoolParam = "school";
    public static String topicParam = "topic";
    public static String gameTypeParam = "game_type";
    public static String wordChainParam = "word_chain";


}
