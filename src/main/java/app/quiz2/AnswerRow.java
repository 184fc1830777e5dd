/*
 * Builds one answer choice row from an inflated layout: a letter label, an HTML body in a WebView,
 * a radio button and a result icon. Rows sharing a SelectionGroup act as a single-choice set, so
 * selecting one unchecks the row the group held and records itself. Taps reach trySelect through
 * the radio's change listener, which selects the row and then notifies the OnRowSelectedListener.
 * setCorrect locks the row with a tick or cross, and deselect, hide or showText unlock and uncheck
 * it again.
 */
package app.quiz2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallatec.qualera.R;

import app.helpers.SelectionGroup;

public class AnswerRow {
    OnRowSelectedListener listener;
    Context context;
    private boolean selected;
    /**
     * False after setCorrect; blocks trySelect and label taps until deselect resets it.
     */
    private boolean enabled = true;
    public int index;
    public SelectionGroup group = null;
    View rootView;
    WebView webView;
    RadioButton radio;
    TextView label;
    ImageView iconView;

    public AnswerRow(View parent, int label, String content, OnRowSelectedListener listener, SelectionGroup group) {

        this.listener = listener;
        this.context = parent.getContext();
        this.group = group;
        this.index = label;


        LayoutInflater li = LayoutInflater.from(context);
        rootView = li.inflate(R.layout.answer_row, null);
        webView = rootView.findViewById(R.id.web_view_id);
        radio = rootView.findViewById(R.id.radio_button_id);
        this.label = rootView.findViewById(R.id.label_id);
        iconView = rootView.findViewById(R.id.icon_view_id);

        // Turns the 1-based index into a capital letter: index 1 gives char 65, 'A', and index 3
        // gives 'C'.
        this.label.setText(Character.toString((char) (index + 64)));

        // setting text
        DialogUtils.loadHtmlContent(webView, content);

        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p1, boolean checked) {
                // Only a fresh check starts selection; the check made inside select is ignored
                // because selected is already true by then.
                if (checked && !selected) {
                    trySelect();
                }
            }
        });

        this.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // Label taps go through the radio so the same checked-change path runs.
                if (enabled) radio.performClick();
            }
        });
    }

    public void select() {
        // Set before setChecked so the change listener sees the row as selected and does not call
        // trySelect again.
        selected = true;
        radio.setChecked(true);
        // Unchecks the previously held row only when it is a different row; reselecting the same
        // row leaves the group untouched.
        if (group.selected != null && this != group.selected) {
            ((AnswerRow)group.selected).clearChecked();
            group.clear();
        }

        group.setSelected(this);

    }

    public void setEnabledState(boolean state) {

        enabled = state;
        if (enabled) {
            iconView.setImageDrawable(null);
        }
        radio.setEnabled(enabled);

    }

    public void recycle() {

        // Detaches while rootView is still set; afterwards the view fields are null, so
        // view-touching methods must not be called on this row.
        detachView();
        radio = null;
        iconView = null;
        label = null;
        webView = null;
        rootView = null;

    }

    public void hide() {
        deselect();
        rootView.setVisibility(View.GONE);
    }

    public void trySelect() {

        if (enabled && !selected) {

            select();
            if (listener != null) {
                listener.onSelected(this);
            }

        }
    }

    public void deselect() {

        selected = false;
        enabled = true;
        radio.setEnabled(true);
        radio.setChecked(false);
        iconView.setImageDrawable(null);
        
        // Frees the group only if it still points at this row, leaving another row's selection
        // intact.
        if (group.selected != null && group.selected == this) {
            group.selected = null;
        }
    }

    public void detachView() {

        if (rootView != null && rootView.getParent() != null) {

            ((ViewGroup) rootView.getParent()).removeView(rootView);

        }
    }

    public void setCorrect(boolean state) {
        // if state is false show cross otherwise show tick
        Drawable result;
        if (state) {
            // set tick icon
            result = context.getResources().getDrawable(R.drawable.check_green_24dp);
            iconView.setImageDrawable(result);
        } else {
            // set cross icon
            result = context.getResources().getDrawable(R.drawable.close_black_24dp);
            iconView.setImageDrawable(result);
        }

        enabled = false;
        radio.setEnabled(false);

    }

    public void clearChecked() {
        selected = false;
        radio.setChecked(false);
    }

    public void showText(String richTextContent) {

        deselect();
        DialogUtils.loadHtmlContent(webView, richTextContent);
        rootView.setVisibility(View.VISIBLE);
    }

    public interface OnRowSelectedListener {

        public void onSelected(AnswerRow row);
    }

}
