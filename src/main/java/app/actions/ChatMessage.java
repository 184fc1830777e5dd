package app.actions;

import java.util.ArrayList;
import java.util.List;

//This class is used to represent the chat message between the user and the device
public class ChatMessage {
    boolean optionsShown = false, answered = false, solved = false;

    /**
     * Checks run in this order, so a message flagged both answered and solved gets 4. A device
     * message with neither flag is always pending, so types 2 and 1 are reached only by user
     * messages. MessageAdapter.onCreateViewHolder picks a layout for each number.
     */
    public int getViewType(){
        if(isAnswered())return 4;
        if(isSolved())return 5;
        if(isPending())return 3;
        if(isOptionsShown()) return 2;
        return 1;
    }

    String text;
    boolean fromUser;
    List options, inputs;

    public ChatMessage(String text, boolean fromUser) {
        this.text = text;
        this.fromUser = fromUser;
        options = new ArrayList();
        inputs = new ArrayList();
    }

    public List getInputs() {
        return inputs;
    }

    public void setInputs(List inputs) {
        this.inputs = inputs;
    }

    public boolean isFromUser() {
        return fromUser;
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

    public boolean isPending(){
        return !fromUser && !isAnswered() && !isSolved();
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
