/*
 * Holds a solved problem's workings list, answer text and optional view, and renders them as HTML
 * parts. All three constructors go through assign. getParts returns the view's HTML before the
 * workings' HTML, each only when present. Display flags such as alignment and showAnswer are
 * public fields, read when workingsText builds its section.
 */
package algebra;

import android.graphics.Bitmap;
import android.view.View;

import app.helpers.AppConfig;
import app.helpers.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class Solution {
    public List<Object> workings;
    public String answer;
    public String alignment = "left";
    public boolean showWorkings = true;
    public boolean showAnswer = true;
    public boolean highlight = false;
    public View view = null;

    public Solution(List<?> workings, String answer) {
        this.assign(workings, answer, false, null);
    }

    private void assign(List<?> workings, String answer, boolean highlight, View view) {
        this.workings = (List<Object>) workings;
        this.answer = answer;
        this.highlight = highlight;
        this.view = view;
    }


    public Solution(List<?> workings, String answer, boolean highlight) {
        this.assign(workings, answer, highlight, null);
    }

    public Solution(List<?> workings, String answer, boolean highlight, View view) {
        this.assign(workings, answer, highlight, view);
    }

    public List<String> getParts() {
        List<String> parts = new ArrayList<>();
        if (this.hasView()) {
            parts.add(this.viewText());
        }
        if (this.hasWorkings()) {
            parts.add(this.workingsText());
        }
        return parts;
    }

    public String workingsText() {
        if (this.workings.size() == 0) {
            return "";
        }
        List<Object> working = this.workings;

        if (!AppConfig.isActivated()) {
            List<?> preview_work = this.workings;
            // When the app is not activated, only the first third of the workings is shown, found
            // by integer division. Seven steps show 2, and fewer than 3 show none, leaving only
            // the activation notice.
            int portion = this.workings.size() / 3;
            if (portion == 0) {
                preview_work = new ArrayList<>();
            } else {
                preview_work = preview_work.subList(0, portion);
            }
            // The notice passes through three HtmlFormat placeholders in turn, each receiving the
            // previous result.
            String msg = HtmlFormat.fillPlaceholder("Please activate to view the remaining workings", HtmlFormat.whiteText);
            msg = HtmlFormat.fillPlaceholder(msg, HtmlFormat.doubleStarMarkup);
            msg = HtmlFormat.fillPlaceholder(msg, HtmlFormat.orangeBangText);
            ((List<Object>) preview_work).add(msg);
            working = (List<Object>) preview_work;

        }

        return CourseTest.buildSection((List<String>) (List<?>) working, this.answer, this.alignment, this.showWorkings, this.highlight, this.showAnswer);
    }

    public Bitmap getImage() {
        Bitmap bitmap = null;
        if (this.hasView()) {
            // Stays null when there is no view to capture.
            bitmap = BitmapLoader.captureView(this.view);
        }
        return bitmap;
    }

    public boolean hasWorkings() {
        return this.workings.size() > 0;
    }

    public boolean hasView() {
        return this.view != null;
    }

    public boolean hasAnswer() {
        // A view alone counts as an answer even when the answer text is blank.
        return this.answer.trim().length() > 0 || this.hasView();
    }

    public String viewText() {
        String view_str = "";
        if (this.hasView()) {
            view_str = CourseTest.viewToHtml(this.view);
        }
        return view_str;
    }


}
