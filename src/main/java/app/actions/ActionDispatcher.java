/*
 * Turns a recognised chat action and its parameters into an ActivationResponse that tells the
 * conversation screen what to say and which inputs to offer next. buildParams tags free text with
 * the classifier model and copies the tags each action needs under the parameter keys its handler
 * reads. dispatch then routes by script name to one private handler per action. Handlers that wait
 * on a network request, background solve or data load return a placeholder marked done at once and
 * send the real response to the ResultCallback later. The quiz keeps its question sequence in the
 * static store field between calls, so an answer can only be graded after a call that started a
 * quiz.
 */
package app.actions;

import algebra.MathSolver;
import algebra.Solution;
import algebra.Subtopic;

import courses.SchoolCatalog;
import courses.SchoolDetails;
import courses.SchoolEntry;

import android.content.Context;

import app.classifier.Model;
import app.classifier.TextTagger;

import app.exam.Category;
import app.exam.Config;
import app.exam.ExamSection;
import app.exam.Question;
import app.exam.QuizStore;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.DataLoadListener;
import app.helpers.DialogHelper;
import app.helpers.LinkOpener;
import app.helpers.ListCallback;
import app.helpers.LookupCallback;
import app.helpers.MathUtil;
import app.helpers.PurchaseNotifier;
import app.callbacks.ResultCallback;

import app.purchase.ActivationKey;
import app.purchase.BankPaymentDetails;
import app.purchase.OnlinePayment;
import app.purchase.OutletRequest;
import app.purchase.PinActivation;
import app.purchase.QuantityPrice;

import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import quiz.AppServices;
import quiz.WordDictionary;

public abstract class ActionDispatcher {
    /**
     * Created lazily by getRandom and used only to pick a thinking message while a math solve
     * runs.
     */
    private static Random random;
    /**
     * Holds the quiz started by the latest quizAction call that had no option param. Answer turns
     * read and advance it, so every caller shares one quiz, and starting a new quiz replaces it.
     */
    static QuizStore store;

    /**
     * Builds a one-entry map from "state" to the lower-cased, comma-split entries of
     * ArrayUtil.states, used as the extra lookup in the second tagging pass. A new map is built on
     * every call.
     */
    private static Map stateLookup() {
        Map lookup=new HashMap();
        lookup.put("State".toLowerCase(), ArrayUtil.states.toLowerCase().split(","));
        return lookup;
    }

    /**
     * Tags the text twice, once plainly and once with the extra flag and the state lookup, then
     * copies only the tags the action needs. For example, with "sales_outlets" a "state" tag
     * becomes Messages.stateParam and an "address" tag becomes Messages.cityParam. An unknown
     * action, or tags that neither pass found, give an empty or partial map.
     */
    public static Map buildParams(String action, String text, Model model) {
        Map params = new HashMap();

        Map params2 = TextTagger.tag(model, text);
        Map params3 = TextTagger.tag(model, text, true, stateLookup());

        switch (action) {
            case "sales_outlets":
                copyParam(params2, params3, params, "state", Messages.stateParam);
                copyParam(params2, params3, params, "address", Messages.cityParam);
                break;

            case "quiz":
                copyParam(params2, params3, params, "subject", Messages.subjectParam);
                break;

            case "dictionary":
                copyParam(params2, params3, params, "meaning", Messages.wordParam);
                break;

            case "activation_key":
                copyParam(params2, params3, params, "activation_key", Messages.activationKeyParam);
                break;

            case "school_finder":
                copyParam(params2, params3, params, Messages.courseParam, Messages.courseParam);
                break;
        }

        return params;
    }

    /**
     * Prefers the first tagging pass and falls back to the second only when the first lacks the
     * key. When both lack it, nothing is written, so params keeps whatever it already held under
     * to.
     */
    private static void copyParam(Map params2, Map params3, Map params, String from, String to) {
        if (params2.containsKey(from))
            params.put(to, params2.get(from));
        else if (params3.containsKey(from))
            params.put(to, params3.get(from));
    }

    /**
     * Returns either a final response or a placeholder with done set, in which case listener
     * receives the real response later. quizMode is passed only to the dictionary and school
     * finder handlers, and context only to the handlers that use it.
     */
    public static ActivationResponse dispatch(final Context context, final String script, final Map params, final boolean quizMode, final ResultCallback listener) {
        switch (script) {
            case "activation_key":
                return activateKey(params);

            case "activation_pin":
                return activatePin(params, context, listener);

            case "sales_outlets":
                return salesOutlets(params, listener);

            case "bank_payment":
                return bankPayment(params, context);

            case "quiz":
                return quizAction(params);

            case "dictionary":
                return lookupWord(params, quizMode, listener);

            case "school_finder":
                return schoolFinder(params, quizMode, listener);

            case "game":
                return gameAction(params);

            case "mathsolver":
                return mathSolver(params, context, listener);

            case "credit_card_payment":
                return creditCardPayment(params, listener);

            case "price":
                return priceLookup(params, listener);
        }

        // An unknown script gets the lost message with combo input enabled, so the user can pick
        // again.
        ActivationResponse response = new ActivationResponse(Messages.lostMessage);
        response.setComboInput(true);
        return response;
    }

    /**
     * Has an effect only for the "feedback" script; any other script is ignored.
     */
    public static void handleFeedback(String script, Context context) {
        if (script.equals("feedback")) {
            DialogHelper.showFeedbackDialog(context);
        }
    }

    private static ActivationResponse gameAction(Map params) {
        return GameActions.handleGame(params);
    }

    /**
     * Works in stages chosen by which params are present. An unrecognised topic gets an error with
     * text and link input. A known topic without a question gets a prompt quoting its first
     * example, so topic.examples must not be empty. With both, a background SolveTask starts and a
     * random thinking message comes back marked done, while the callback later sends
     * mathSolverResult to listener.
     */
    private static ActivationResponse mathSolver(Map params, final Context context, final ResultCallback listener) {
        final ActivationResponse response = new ActivationResponse("");
        final String topicText = (String) params.get(Messages.topicParam);
        final Subtopic topic = Subtopic.findByQuery(topicText);
        if (topic == null) {
            response.setText(MathUtil.format(Messages.unsupportedTopic, topicText));
            response.setTextInput(true);
            response.setLinkInput(true);
            return response;
        }
        if (!params.containsKey(Messages.questionParam)) {
            response.setText(MathUtil.format(Messages.topicSelected, topic.subtopicName,topic.topicName, topic.examples.get(0)));
            response.setAction(new FormInput(Messages.questionParam, Messages.questionLabel, "", "", FormInput.InputType.TEXT));
            response.setOptions(topic.examples);
            return response;
        }
        final String question = (String) params.get(Messages.questionParam);
        LookupCallback callback = new LookupCallback() {
            @Override
            public void onResult(Solution solution) {
                ActivationResponse activationResponse = mathSolverResult(question, topic, solution);
                listener.onResult(activationResponse);
            }
        };
        // SolveTask receives the raw topic text first and the question second.
        String[] args = new String[2];
        args[0] = topicText;
        args[1] = question;
        new MathSolver.SolveTask(context, callback).execute(args);
        // The index falls in [0, length), so with three messages it is 0, 1 or 2.
        int index = getRandom().nextInt(Messages.thinkingMessages.length);
        response.setText(Messages.thinkingMessages[index]);
        response.setDone(true);
        return response;
    }

    /**
     * An answered solution lists the solved message and then each part as choices, and asks for
     * another question on the same topic without reading it aloud. A null or unanswered solution
     * falls through to checking whether the text names a topic.
     */
    private static ActivationResponse mathSolverResult(String question, Subtopic topic, Solution solution) {
        ActivationResponse response = new ActivationResponse("");
        if(solution!=null && solution.hasAnswer()) {
            response.getChoices().add(Messages.solvedMessage);
            response.getChoices().addAll(solution.getParts());
            response.setText(MathUtil.format(Messages.askAnotherPrompt,topic.randomExample()));
            response.setAction(new FormInput(Messages.questionParam, Messages.questionLabel, "", "", FormInput.InputType.TEXT));
            List options = topic.examplesPlusTopics();
            response.setOptions(options);
            response.setSilent(true);
            return response;
        }

        // The text may name another topic instead of being a question
        Subtopic anotherTopic = Subtopic.findByQuery(question);
        // If the text is neither solvable nor a topic, the same topic is kept and its numbered
        // examples are shown to guide the format.
        if (anotherTopic == null) {
            response.setText(MathUtil.format(Messages.invalidQuestionFormat, topic.numberedExamples()));
            response.setAction(new FormInput(Messages.questionParam, Messages.questionLabel, "", "", FormInput.InputType.TEXT));
            response.setOptions(topic.examples);
            response.setTextInput(true);
            return response;
        }
        // The user's matched text, not the subtopic name, is stored as the new topic value in the
        // response values.
        response.getValues().put(Messages.topicParam, question);
        response.setText(MathUtil.format(Messages.topicSelected, anotherTopic.subtopicName, anotherTopic.topicName, anotherTopic.randomExample()));
        response.setAction(new FormInput(Messages.questionParam, Messages.questionLabel, "", "", FormInput.InputType.TEXT));
        response.setOptions(anotherTopic.examplesPlusTopics());
        return response;
    }

    /**
     * Creates the shared Random on first use and reuses it afterwards.
     */
    private static Random getRandom() {
        if (random == null)
            random = new Random();
        return random;
    }

    /**
     * Without an option param this starts a quiz for subject. With one, it grades the answer to
     * the current question in store and shows the next question. The answer path reads store,
     * which starts as null, so it needs an earlier start call in the same process.
     */
    private static ActivationResponse quizAction(Map params) {
        String subject = (String) params.get(Messages.subjectParam);
        ActivationResponse response = new ActivationResponse("");
        if(!params.containsKey(Messages.optionParam)) {
            Config repository = AppServices.getRepository().getConfig();
            // An unknown subject ends the turn with a message, text input and the restart control.
            if (!repository.objectivePaper.hasSubject(subject)) {
                response.setText(String.format(Messages.subjectUnavailable, subject));
                response.setTextInput(true);
                response.setRestartShown(true);
                return response;
            }
            Category category1 = repository.objectivePaper.getSubject(subject);
            // Questions come from every topic. Activated installs get 200 questions and others get
            // 5.
            category1.setTopic("ALL");
            category1.setQuestionCount(AppConfig.isActivated() ? 200 : 5);
            ExamSection session = new ExamSection(category1, AppConfig.isActivated(), false, AppConfig.isActivated());
            // Replaces any earlier quiz, so a new start discards progress on the old one.
            store = new QuizStore(session.getQuestions());
            Question question = store.current();
            response.setText(question.render(store.getProgress()));
            response.setSilent(true);
            List options = question.getAnswers();
            response.setOptions(options);
            // The answers, joined with commas, go into a combo input so the user can pick one.
            response.setAction(new FormInput(Messages.optionParam, Messages.optionParam, MathUtil.join(question.getAnswers(), ","), "", FormInput.InputType.COMBO));
            return response;
        }
        Question question = store.current();
        // The choice is trimmed and upper-cased, so " b " matches an answer "B". The membership
        // check compares the whole string, not only its first character.
        String choice = ((String) params.get(Messages.optionParam)).trim().toUpperCase();
        List options = question.getAnswers();
        // An invalid choice re-shows the same question with a hint listing the valid options, and
        // store is not advanced.
        if (!options.contains(choice)) {
            response.setTextInput(true);
            response.getChoices().add(String.format(Messages.invalidOption, MathUtil.join(options, ", ")));
            response.setText(question.render(store.getProgress()));
            response.setSilent(true);
            response.setOptions(options);
            response.setAction(new FormInput(Messages.optionParam, Messages.optionParam, MathUtil.join(options, ","), "", FormInput.InputType.COMBO));
            return response;
        }
        // Letter A maps to answer index 1
        int pos = 1+ (choice.charAt(0) - 'A');
        // The store moves on before grading, while question still holds the graded one. For
        // example, choice "C" gives pos 1 + 2 = 3, which counts as correct only when
        // getCorrectIndex() returns 3.
        Question question2 = store.next();
        // Adding 64 turns the index back into a letter because 'A' is 65: index 3 prints 'C'.
        if (question.getCorrectIndex() == pos)
            response.getChoices().add(String.format(Messages.correctAnswer, (char) (64+question.getCorrectIndex())));
        else
            response.getChoices().add(String.format(Messages.wrongAnswer, (char) (64+question.getCorrectIndex())));
        // The explanation, when there is one, is added after the verdict as two more choices: a
        // prompt line and the text.
        if (question.hasExplanation()) {
            response.getChoices().add(Messages.explanationPrompt);
            response.getChoices().add(question.explanation);
        }
        // Each answer turn both grades the old question and asks the new one, in a single
        // response.
        response.setText(question2.render(store.getProgress()));
        response.setSilent(true);
        response.setOptions(question2.getAnswers());
        response.setAction(new FormInput(Messages.optionParam, Messages.optionParam, MathUtil.join(question2.getAnswers(), ","), "", FormInput.InputType.COMBO));
        return response;
    }

    /**
     * When the dictionary is disabled a fixed notice is returned. The word is trimmed and
     * upper-cased before lookup. If services are loaded, the result returns at once. Otherwise
     * loading starts, a pending message comes back marked done, and the result goes to listener
     * once the dictionary loads; the catalog event is ignored.
     */
    private static ActivationResponse lookupWord(Map params, final boolean quizMode, final ResultCallback listener) {
        ActivationResponse response = new ActivationResponse("");
        if(!AppConfig.dictionaryEnabled){
            response.setText("Dictionary is not available on this app.");
            return response;
        }
        final String op = ((String) params.get(Messages.wordParam)).trim().toUpperCase();
        if (AppServices.isInitialized()) {
            String res = AppServices.getDataStore().lookup(op);
            return wordResult(op, res, quizMode);
        }
        AppServices.loadInit(new DataLoadListener() {
            @Override
            public void onDictionaryLoaded(WordDictionary wordDictionary) {
                final String res = AppServices.getDataStore().lookup(op);
                listener.onResult(wordResult(op, res, quizMode));
            }

            @Override
            public void onCatalogLoaded(SchoolCatalog catalog) {

            }
        });
        response.setText(String.format(Messages.definitionPending, op));
        response.setDone(true);
        return response;
    }

    /**
     * An empty lookup result is replaced by the not-found message and text input is enabled, so
     * res must not be null. Outside quiz mode the restart control is also shown.
     */
    private static ActivationResponse wordResult(String op, String res, boolean quizMode) {
        ActivationResponse response = new ActivationResponse("");
        if (res.length() == 0) {
            res = WordDictionary.notFoundMessage(op);
            response.setTextInput(true);
        }
        response.setText(res);
        if (!quizMode)
            response.setRestartShown(true);
        return response;
    }

    /**
     * Checks the feature flag and then activation, each returning a notice when it fails.
     * Otherwise it searches the cached degree-level catalog. courseParam must be present, since
     * schoolSearch trims it.
     */
    private static ActivationResponse schoolFinder(Map params, boolean quizMode, ResultCallback listener) {
        ActivationResponse response = new ActivationResponse("");
        if(!AppConfig.schoolFinderEnabled){
            response.setText("School Finder is not available on this app.");
            return response;
        }
        if(!AppConfig.isActivated()){
            response.setText(Messages.activationRequiredMessage);
            return response;
        }
        return schoolSearch(params, AppServices.getCachedModel(SchoolCatalog.Level.Degree));
    }

    /**
     * The catalog corrects the course name first. With a school name, the reply gives that
     * school's details for the course. Without one, it gives the course requirements and, when
     * more than one school offers the course, lists their names as options and asks which school.
     * Every failed lookup enables text and link input.
     */
    private static ActivationResponse schoolSearch(Map params, SchoolCatalog model) {
        ActivationResponse response = new ActivationResponse("");
        String course = ((String) params.get(Messages.courseParam)).trim();
        String betterCourse = model.correctCourse(course);
        String prompt="";
        // The comparison ignores case, so "accounting" against "Accounting" adds no note, while a
        // corrected spelling that differs in letters does.
        if(!betterCourse.toLowerCase().equals(course.toLowerCase()))
            prompt = String.format(Messages.misspeltCourseNote, betterCourse);
        if (params.containsKey(Messages.schoolParam)) {
            String schoolName = (String) params.get(Messages.schoolParam);
            SchoolEntry school = model.findSchool(schoolName);
            if (school == null) {
                response.setText(String.format(Messages.schoolNotFound,schoolName));
                response.setTextInput(true);
                response.setLinkInput(true);
                return response;
            }
            SchoolDetails details = school.getCourse(betterCourse);
            if (details == null) {
                response.setText(String.format(Messages.courseNotOffered, schoolName, betterCourse));
                response.setTextInput(true);
                response.setLinkInput(true);
                return response;
            }
            boolean isValidURL=details.code.length()!=0;
            boolean isInterested=details.fee.length()!=0;
            String result = details.describe(true,false);
            response.setText(prompt+result);
            response.setLinkInput(true);
        } else {
            SchoolDetails details = model.findCourse(betterCourse);
            if (details == null) {
                response.setText(String.format(Messages.courseNotFound, betterCourse));
                response.setTextInput(true);
                response.setLinkInput(true);
                return response;
            }
            List schools = model.schoolsOffering(betterCourse);
            // The empty string fills the first format slot of the requirements message.
            prompt+=String.format(Messages.requirementsMessage, "", betterCourse, details.department, details.level, details.duration);
            // With two or more schools, the requirements become a choice line and the names become
            // options for a school question. With one or none, the requirements text alone is the
            // reply.
            if (schools.size() > 1) {
                response.getChoices().add(prompt);
                response.setText(String.format(Messages.schoolsOfferingMessage, schools.size(), betterCourse));
                response.setAction(new FormInput(Messages.schoolParam, Messages.schoolParam, "", "", FormInput.InputType.TEXT));
                List names=new ArrayList();
                for(Object o:schools){
                    SchoolEntry school=(SchoolEntry) o;
                    names.add(school.name);
                }
                response.setOptions(names);
            } else {
                response.setText(prompt);
            }
        }
        return response;
    }

    /**
     * State and city are read, upper-cased and trimmed before the feature flag is checked, so both
     * params must be present even when outlets are disabled. An invalid request returns its own
     * message. A valid one is submitted with the application context and a connecting placeholder
     * is returned marked done. Success enables link and combo input; failure enables link input
     * only.
     */
    private static ActivationResponse salesOutlets(Map params, ResultCallback listener) {
        ActivationResponse response = new ActivationResponse("");
        String state = ((String) params.get(Messages.stateParam)).toUpperCase().trim();
        String city = ((String) params.get(Messages.cityParam)).toUpperCase().trim();
        OutletRequest req = new OutletRequest(state, city);
        // Set before validation and submission, so the request carries the not-found SMS text as
        // its offline error.
        req.offlineError = Messages.outletNotFoundSms;

        if(!AppConfig.salesOutletsEnabled) {
            response.setText("We do not have sales outlets at the moment.");
            response.setLinkInput(false);
            response.setTextInput(false);
            return response;
        }

        if (!req.validate()) {
            response.setText(req.message);
            response.setLinkInput(true);
            response.setTextInput(true);
            return response;
        }

        LinkOpener.RequestCallback callback = new LinkOpener.RequestCallback() {
            @Override
            public void onSuccess(String text) {
                ActivationResponse response = new ActivationResponse(text);
                response.setLinkInput(true);
                response.setComboInput(true);
                listener.onResult(response);
            }

            @Override
            public void onFailure(String text) {
                ActivationResponse response = new ActivationResponse(text);
                response.setLinkInput(true);
                listener.onResult(response);
            }
        };
        req.submitRequest(AppController.getInstance().getApplicationContext(), callback);
        response.setDone(true);
        response.setText(Messages.connectingMessage);
        return response;
    }

    /**
     * Validates the four payment details on the spot, with no callback involved. Invalid details
     * return their message with link and text input. Valid details show the same message field and
     * send a purchase notification carrying the payment reference to the notify URL.
     */
    private static ActivationResponse bankPayment(Map params, Context context) {
        String accountNumber = (String) params.get(Messages.accountParam);
        String accountName = (String) params.get(Messages.nameParam);
        String amount = (String) params.get(Messages.amountParam);
        String rawBank = (String) params.get(Messages.bankParam);
        ActivationResponse response = new ActivationResponse("");
        BankPaymentDetails specs = new BankPaymentDetails(accountNumber, accountName, amount, rawBank);
        if (!specs.isValid()) {
            response.setText(specs.message);
            response.setLinkInput(true);
            response.setTextInput(true);
            return response;
        }
        response.setText(specs.message);
        PurchaseNotifier.notifyPurchase(context, specs.getReference(), AppConfig.getNotifyUrl());
        return response;
    }

    /**
     * Phone is upper-cased and email lower-cased before use. An activated install gets its
     * existing key back and no payment starts. Otherwise the two values are validated and payment
     * is requested with the application context. On failure the failure text is sent and
     * payment.paymentUrl is also opened.
     */
    private static ActivationResponse creditCardPayment(Map params, final ResultCallback listener) {
        final ActivationResponse response = new ActivationResponse("");
        final String phoneNumber = ((String) params.get(Messages.mobileNumberParam)).toUpperCase().trim();
        final String email = ((String) params.get(Messages.emailParam)).toLowerCase().trim();
        final OnlinePayment payment = new OnlinePayment(phoneNumber, email);
        if (AppConfig.isActivated()) {
            response.setText(String.format(Messages.alreadyActivated, AppConfig.activationKey));
            return response;
        }
        if(!payment.validate()) {
            response.setText(payment.message);
            response.setLinkInput(true);
            response.setTextInput(true);
            return response;
        }
        LinkOpener.RequestCallback callback=new LinkOpener.RequestCallback() {
            @Override
            public void onSuccess(String text) {
                ActivationResponse response=new ActivationResponse(text);
                response.setLinkInput(true);
                listener.onResult(response);
            }

            @Override
            public void onFailure(String text) {
                ActivationResponse response=new ActivationResponse(text);
                listener.onResult(response);
                LinkOpener.openUrl(payment.paymentUrl);
            }
        };
        Context context = AppController.getInstance().getApplicationContext();
        payment.requestPayment(context, callback,true);
        response.setDone(true);
        response.setText(Messages.connectingMessage);
        return response;
    }

    /**
     * An invalid quantity spec returns the parsed result text with text and link input. A valid
     * one requests the price. On success, a purchase notification with the price text goes to the
     * activation number before listener gets a response with combo input. Failure only forwards
     * the text.
     */
    private static ActivationResponse priceLookup(Map params, final ResultCallback listener) {
        final ActivationResponse response = new ActivationResponse("");
        String spec = (String) params.get(Messages.quantityParam);
        final QuantityPrice payment = new QuantityPrice(spec);
        if (!payment.isValidQuantity()) {
            response.setText(payment.result);
            response.setTextInput(true);
            response.setLinkInput(true);
            return response;
        }
        LinkOpener.RequestCallback callback = new LinkOpener.RequestCallback() {
            @Override
            public void onFailure(String text) {
                ActivationResponse response = new ActivationResponse(text);
                listener.onResult(response);
            }

            @Override
            public void onSuccess(String text) {
                ActivationResponse response = new ActivationResponse(text);
                response.setComboInput(true);
                Context context = AppController.getInstance().getApplicationContext();
                PurchaseNotifier.notifyPurchase(context, payment.buildPriceText(), AppConfig.getActivationNumber());
                listener.onResult(response);
            }
        };
        payment.requestPrice(callback);
        response.setDone(true);
        response.setText(Messages.connectingMessage);
        return response;
    }

    /**
     * All three params are read and normalised before the activation check, so each must be
     * present. After the pin and number validate, the SMS method sends the activation SMS and
     * returns a prompt naming the number and the SMS text. Any other method activates online:
     * success enables link and combo input, and failure sets the restart dialog flag.
     */
    private static ActivationResponse activatePin(Map params, Context context, final ResultCallback listener) {
        ActivationResponse response = new ActivationResponse("");
        final String pin = ((String) params.get(Messages.pinParam)).toUpperCase().trim();
        String method = ((String) params.get(Messages.activateMeansParam)).trim().toLowerCase();
        String msisdn = ((String) params.get(Messages.mobileNumberParam)).trim().toLowerCase();
        if (AppConfig.isActivated()) {
            response.setText(String.format(Messages.alreadyActivated, AppConfig.activationKey));
            return response;
        }
        PinActivation actv = new PinActivation(pin, msisdn);
        if (!actv.validate()) {
            response.setText(Messages.invalidPin);
            response.setLinkInput(true);
            response.setTextInput(true);
            return response;
        }
        if (method.equals(Messages.smsParam)) {
            actv.sendActivationSms(context);
            response.setText(String.format(Messages.sendSmsPrompt, AppConfig.getActivationNumber(), actv.buildSmsText()));
            response.setVisible(true);
            response.setSkipped(true);
            return response;
        }
        actv.activateOnline(context, new LinkOpener.RequestCallback() {
            @Override
            public void onSuccess(String text) {
                ActivationResponse response=new ActivationResponse(text);
                response.setLinkInput(true);
                response.setComboInput(true);
                listener.onResult(response);
            }
            @Override
            public void onFailure(String text) {
                ActivationResponse response=new ActivationResponse(text);
                response.setRestartDialog(true);
                listener.onResult(response);
            }
        });
        response.setDone(true);
        response.setText(Messages.connectingMessage);
        return response;
    }

    /**
     * The key is upper-cased and trimmed, refused when the install is already activated, and
     * validated. On success the normalised key is stored in AppConfig.activationKey and the
     * restart dialog flag is set.
     */
    private static ActivationResponse activateKey(Map params) {
        ActivationResponse response = new ActivationResponse("");
        String activationKey = ((String) params.get(Messages.activationKeyParam)).toUpperCase().trim();
        if (AppConfig.isActivated()) {
            response.setText(String.format(Messages.alreadyActivated, AppConfig.activationKey));
            return response;
        }
        ActivationKey key = new ActivationKey(activationKey);
        if (!key.isValid()) {
            response.setText(Messages.invalidActivationKey);
            response.setLinkInput(true);
            response.setTextInput(true);
            return response;
        }
        AppConfig.activationKey = activationKey;
        response.setText(Messages.activatedMessage);
        response.setRestartDialog(true);
        return response;
    }

    /**
     * Solves free text without a chosen topic. A non-null solution gives the solved message and
     * then its parts as silent choices. Returns null when detection finds nothing, so callers must
     * check for null.
     */
    public static ActivationResponse lookupSolution(String question) {
        Solution solution = MathSolver.detectAndSolve(question);
        ActivationResponse response = new ActivationResponse("");
        if (solution != null) {
            response.getChoices().add(Messages.solvedMessage);
            List parts = solution.getParts();
            response.getChoices().addAll(parts);
            response.setSilent(true);
            return response;
        }
        return null;
    }

    /**
     * Returns the option list for a script at once, except for the dictionary before services
     * load. In that case loading starts, an empty list is returned, and listener.onList later
     * receives the words together with the script name. An unknown script gives an empty list.
     */
    public static List loadList(final String script, final ListCallback listener) {
        switch (script) {
            case "quiz":
                Config config = AppServices.getRepository().getConfig();
                // Quiz options are the subject ids of the objective paper.
                List<String> subjects = MathUtil.toList(config.objectivePaper.subjectIds);
                return subjects;

            case "game":
                List<String> games = GameActions.gameItems();
                return games;

            case "dictionary":
                if (AppServices.isInitialized()) {
                    return AppServices.getDataStore().getWords();
                }
                AppServices.loadInit(new DataLoadListener() {
                    @Override
                    public void onDictionaryLoaded(WordDictionary wordDictionary) {
                        listener.onList(script, AppServices.getDataStore().getWords());
                    }

                    @Override
                    public void onCatalogLoaded(SchoolCatalog catalog) {

                    }
                });
                return new ArrayList<String>();

            case "school_finder":
                // School finder options are the entries of the cached degree-level catalog.
                List<String> schools = AppServices.getCachedModel(SchoolCatalog.Level.Degree).entries;
                return schools;

            case "mathsolver":
                List<String> items = Subtopic.allNames();
                return items;
        }
        return new ArrayList<>();
    }
}
