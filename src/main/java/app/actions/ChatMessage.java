package app.actions;

import java.util.ArrayList;
import java.util.List;

//This class is used to represent the chat message between the user and the device
public class ChatMessage {
    boolean optionsShown = false, answered = false, solved = false;

    /**
     * Checks run in this order, so a message flagged both answered and solved gets 4. A user's
     * message with neither flag is always type 3, so types 2 and 1 are reached only by the
     * assistant's messages. MessageAdapter.onCreateViewHolder picks a layout for each number.
     */
    public int getViewType(){
        if(isAnswered())return 4;
        if(isSolved())return 5;
        if(isUserMessage())return 3;
        if(isOptionsShown()) return 2;
        return 1;
    }

    String text;
    boolean fromAssistant;
    List options, inputs;

    public ChatMessage(String text, boolean fromAssistant) {
        this.text = text;
        this.fromAssistant = fromAssistant;
        options = new ArrayList();
        inputs = new ArrayList();
    }

    public List getInputs() {
        return inputs;
    }

    public void setInputs(List inputs) {
        this.inputs = inputs;
    }

    public boolean isFromAssistant() {
        return fromAssistant;
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    public boolean isSolved() {
        return solved;
    }

    public void setOptionsShown(boolean optionsShown) {
        this.optionsShown = optionsShown;
    }

    public boolean isOptionsShown() {
        return optionsShown;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isUserMessage(){
        return !fromAssistant && !isAnswered() && !isSolved();
    }

    public String getText() {
        return text;
    }

    public List getOptions() {
        return options;
    }

    public void setOptions(List options) {
        this.options = options;
    }



}
