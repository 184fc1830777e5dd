package app.helpers;

/**
 * Keeps the one selected item of a group of choices, such as the answer rows of a question.
 */
public class SelectionGroup {
    public Object selected = null;

    public void setSelected(Object item) {
        selected = item;
    }

    public void clear() {
        selected = null;
    }
}
