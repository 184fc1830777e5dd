/*
 * Offers a freehand drawing surface in two forms: a modal dialog whose confirm button exports the
 * drawing as a bitmap to a callback, and a resizable floating panel added to a parent view group.
 * Both paths inflate a layout, keep its draw view and eraser button in shared fields, and call
 * setupListeners to wire the eraser toggle. The shown flag is set only by show and cleared only by
 * the panel's close button. So applyTheme, and the guard against a second show, act only while the
 * floating panel is attached; the dialog form never sets the flag.
 */
package graph.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallatec.qualera.R;
import com.zenvotro.nicev.DrawInputView;
import com.zenvotro.nicev.FloatingLinearLayout;
import com.zenvotro.nicev.RoundButton;

import svg.SvgColorUtil;

import app.helpers.BitmapLoader;
import app.callbacks.ResultCallback;
import util.Screen;

public class DrawingPanel {

    /**
     * Canvas fill for the light theme; applyTheme switches to darkColor for the dark theme and
     * also resolves the chosen colour for the panel frame.
     */
    public static String backgroundColor = "#F5F5F5";
    public static String darkColor = "#404040";

    private DrawInputView drawView;
    private FloatingLinearLayout panel = null;
    private RoundButton eraserButton;
    private boolean shown = false;

    /**
     * Builds the dialog around a freshly inflated layout; drawView and eraserButton then point at
     * this dialog's views, replacing any floating panel's views held before.
     */
    private void showDialog(Context context, String buttonText, ResultCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Draw Anything");

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.drawing_layout, null, false);

        eraserButton = (RoundButton) view.findViewById(R.id.eraser_button);
        drawView = (DrawInputView) view.findViewById(R.id.draw_input_view);
        setupListeners();

        /// set color
        String canvasColor = backgroundColor;
        drawView.setFillColor(canvasColor);
        drawView.setPenColor("#000000");

        builder.setView(view);
        builder.setNegativeButton("Cancel", null);

        // The export reads drawView when the button is pressed, so the field must still refer to
        // this dialog's view at that moment.
        builder.setPositiveButton(buttonText, (d, w) -> onDialogSave(callback, d, w));
        builder.show();
        drawView.redraw();
    }

    private void addPanel(ViewGroup parent)
    {
        /// create view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with parent only for layout params and not attached; addView below attaches it
        // with explicit margin params.
        panel = (FloatingLinearLayout) inflater.inflate(R.layout.float_drawing_layout, parent, false);

        eraserButton = (RoundButton) panel.findViewById(R.id.eraser_button);
        drawView = (DrawInputView) panel.findViewById(R.id.draw_input_view);

        RoundButton closeButton = (RoundButton) panel.findViewById(R.id.float_close_button);
        closeButton.setOnClickListener(v -> closePanel(parent, v));

        setupListeners();

        panel.setEnableResize(true);

        /// put in center
        int shorter = Screen.width();
        if(Screen.height() < shorter){shorter = Screen.height();}
        int width = shorter * 4 / 5;

        int height = Screen.height() * 4 / 5;
        if(width > height){height = width;}

        int x = (Screen.width() - width) / 2;
        int y = (Screen.height() - height) / 2;

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;

        parent.addView(panel, params);
    }

    /**
     * Needs eraserButton and drawView already looked up, so both callers run it after
     * findViewById.
     */
    private void setupListeners()
    {
        eraserButton.setOnClickListener(v -> toggleEraser(v));

        drawView.setEnableMenu(false);
        drawView.setEnableFocus(true);
    }

    private void onDialogSave(ResultCallback callback, DialogInterface dialog, int which)
    {
        Bitmap drawing = drawView.exportBitmap("#000000", "#FFFFFF", drawView.getPenWidth(), 10);
        if(callback != null){callback.onResult(drawing);}
    }

    private void closePanel(ViewGroup parent, View view)
    {
        // The view fields are nulled after detaching, so applyTheme must not touch them
        // afterwards; clearing shown makes it return early and lets show build a new panel.
        parent.removeView(panel);
        shown = false;

        eraserButton = null;
        drawView = null;
    }

    /**
     * The icon shows the other tool: turning the eraser on shows the pencil, turning it off shows
     * the eraser again.
     */
    private void toggleEraser(View view) {
        if (drawView.isEraserMode()) {
            drawView.setEraserMode(false);
            eraserButton.setIcon(BitmapLoader.getTintedBitmap(eraserButton.getContext(), R.drawable.eraser_icon, Color.BLACK));
        } else {
            drawView.setEraserMode(true);
            eraserButton.setIcon(BitmapLoader.getTintedBitmap(eraserButton.getContext(), R.drawable.pencil_icon, Color.BLACK));
        }
        eraserButton.invalidate();
    }

    public void applyTheme(boolean light)
    {
        // Returns at once unless the floating panel is shown, so the dialog form keeps its initial
        // colours.
        if(!shown){return;}

        String color;
        String penColor;
        if(light){color = DrawingPanel.backgroundColor;}else{color = DrawingPanel.darkColor;}
        if(light){penColor = "#000000";}else{penColor = "#FFFFFF";}
        drawView.setFillColor(color);
        drawView.setPenColor(penColor);
        drawView.redraw();

        if(panel != null) {
            // The panel frame takes an int colour, so the hex string is resolved first.
            int aColor = SvgColorUtil.resolve(color);
            panel.setFillColor(aColor);
            panel.invalidate();
        }
    }

    public void showDrawDialog(Context context, String buttonText, ResultCallback callback)
    {
        showDialog(context, buttonText, callback);
    }

    public void show(ViewGroup parent)
    {
        if(shown){return;}
        addPanel(parent);
        shown = true;
    }
}
