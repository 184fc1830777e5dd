/*
 * Builds one answer row from the row_option layout: a numbered radio button beside a WebView for
 * the option's HTML. A click on the radio is passed to the supplied ResultCallback with the radio
 * view as its result, and the setters restyle or refill the row after it is created.
 */
package app.exam.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.quiz2.DialogUtils;
import com.qualera.em.OptionRadioView;
import com.gallatec.qualera.R;
import app.callbacks.ResultCallback;

public class OptionRow{
    LinearLayout row;
    WebView webView;
    OptionRadioView radio;
    private ExamScreenHost host;
    /**
     * May be null, in which case radio clicks are ignored.
     */
    ResultCallback listener;
    int position;

    public OptionRow(ExamScreenHost host, int position, ResultCallback listener) {
        this.host = host;
        this.position = position;
        this.listener = listener;
        initViews();
    }
    
    private void initViews() {
        Context ctx = host.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without a parent; callers place the row in a container through getRow.
        row = (LinearLayout) inflater.inflate(R.layout.row_option, null);
        radio = (OptionRadioView) row.findViewById(R.id.optionButton);
        webView = (WebView) row.findViewById(R.id.option_html_view);
        // Starts with empty content; loadHtml supplies the option's HTML later.
        DialogUtils.loadHtmlContent(webView, "");
        
        // The position given to the constructor becomes the number drawn on the radio.
        radio.setOptionNumber(position);
        radio.setCheckColor(ContextCompat.getColor(ctx, R.color.quiz_correct));
        radio.setUncheckColor(ContextCompat.getColor(ctx, R.color.quiz_bg_light));
        
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(radio);
                }
            }
        });
    }
    
    public LinearLayout getRow() {
        return row;
    }

    public OptionRadioView getRadio() {
        return radio;
    }
    
    public void setChecked(boolean value) {
        radio.setChecked(value);
        radio.invalidate();
    }

    public void setMarks(boolean addMark, boolean isCorrect) {
        radio.setAddMark(addMark);
        radio.setIsCorrect(isCorrect);
        // Invalidated so the radio redraws at once with its new mark state.
        radio.invalidate();
    }

    public void loadHtml(String html) {
        DialogUtils.injectHtml(webView, html);
    }
}
