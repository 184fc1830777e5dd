/*
 * Runs a note screen made of a WebView loaded from an asset HTML page, a drawing view for strokes,
 * and a NoteRenderer built over both. The renderer carries out writing, undo, clear and the
 * per-stroke popup actions. onCreate wires each button to a small event method, and these forward
 * to the renderer, the draw view or the DrawingPanel toolbar. The screen keeps two pieces of view
 * state: erasing switches between pen and eraser, and the theme switch recolours the layout, the
 * line text and the toolbar. Without activation the WebView gets a short notice instead of the
 * asset page, and the renderer's activated flag is set to false.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import app.helpers.AppConfig;

import com.zenvotro.nicev.DrawGroupView;
import com.zenvotro.nicev.DrawInputView;
import com.zenvotro.nicev.LineTextView;
import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.SwitchButton;

import graph.dialogs.DrawingPanel;
import graph.dialogs.NoteRenderer;
import graph.dialogs.VariableSlider;

import ml.TokenizerModel;

import quiz.AppServices;

import svg.SvgFont;
import svg.SvgColorUtil;

import app.helpers.FileUtils;
import app.helpers.BitmapLoader;

public class NoteActivity extends BaseActivity {

    //=========== Views ============//
    WebView webView;
    LineTextView lineText;
    NoteRenderer noteRenderer;
    RoundButton penButton;
    DrawGroupView drawView;
    DrawingPanel toolbarHelper;
    private ViewGroup rootLayout;

  //=========== Models ============//
    SvgFont noteStore;
    TokenizerModel noteSettings;

    //========= Variables ===========//
  boolean erasing = false;


    //----------------------------------------------------//
    //------------- OPERATIONS -----------------//

    private void openInputMenu(final DrawInputView view) {
        // Reached from the draw view's menu event set in onCreate, with the sender cast to
        // DrawInputView.
        showInputMenu(view);
    }

    private void showInputMenu(final DrawInputView view) {
        PopupMenu popup = new PopupMenu(NoteActivity.this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.input_menu, popup.getMenu());

        // Register Menu Item Click event.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Each known item hands the same input view to NoteRenderer and returns true to
            // consume the click. Any other item id returns false, so the click is left unhandled.
            public boolean onMenuItemClick(MenuItem item) {
                int mnu_id = item.getItemId();
                if (mnu_id == R.id.minput_variable) {
                    noteRenderer.selectStroke(view);
                    return true;
                }
                else if (mnu_id == R.id.minput_result) {
                    noteRenderer.insertStroke(view);
                    return true;
                }
                else if (mnu_id == R.id.minput_remove) {
                    noteRenderer.removeStroke(view);
                    return true;
                }
                else if (mnu_id == R.id.minput_copy) {
                    noteRenderer.copyStroke(view);
                    return true;
                }
                else if (mnu_id == R.id.minput_move) {
                    noteRenderer.moveStroke(view);
                    return true;
                }
                return false;
            }
        });
        popup.show();//showing popup menu
    }

  private void togglePenMode() {
    // The new state goes to drawView before the button changes. When erasing the label reads
    // "Pen", otherwise "Eraser".
    erasing = !erasing;

    drawView.setErasing(erasing);

    if (erasing) {
        penButton.setText("Pen");
        penButton.setIcon(BitmapLoader.getTintedBitmap(NoteActivity.this, R.drawable.ic_action_pen, -1));
    }
    else {
        penButton.setText("Eraser");
        penButton.setIcon(BitmapLoader.getTintedBitmap(NoteActivity.this, R.drawable.ic_action_eraser, -1));
    }
  }

  private void applyTheme(boolean isDark) {
      // Picks NoteRenderer's dark or light colour name, which is parsed into the background colour
      // below.
      String colorName = isDark ? NoteRenderer.darkColor : NoteRenderer.lightColor;
      noteRenderer.setDark(isDark);
      ViewGroup mainLayout = findViewById(R.id.noteOuterLayout);
      int backColor = SvgColorUtil.parseColor(colorName);
      mainLayout.setBackgroundColor(backColor);
      // The text colour is derived from the background colour, with factor 0.5 for dark and 2.0
      // for light passed to SvgColorUtil.shade.
      float colorFactor = isDark ? 0.5f : 2.0f;
      int textColor = SvgColorUtil.shade(backColor, colorFactor);
      lineText.setTextColor(textColor);
      // invalidate makes lineText redraw with the new colour.
      lineText.invalidate();

      toolbarHelper.applyTheme(isDark);
  }

    //-------------- EVENTS --------------------------//

    private void onBackClick(View view) {
        finish();
    }

    private void onPenClick(View view) {
        togglePenMode();
    }

    private void onUndoClick(View view) {
        noteRenderer.setMode(NoteRenderer.MODE_UNDO);
    }

    private void onClearClick(View view) {
        noteRenderer.clear();
    }

    private void onThemeSwitched(SwitchButton view, boolean isOn) {
        applyTheme(isOn);
    }

    private void onActionClick(SwitchButton buttomView, View btn) {
        toolbarHelper.show(rootLayout);
        // The panel is themed after it is shown, using the theme switch's current state so it
        // matches the rest of the screen.
        toolbarHelper.applyTheme(buttomView.isChecked());
    }

    //-------------------------------------------------------//

    @Override
    public String getScreenKey() {
        return "note";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        rootLayout = findViewById(R.id.noteOuterLayout);

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });

        // instances is a static list, so it is cleared here to keep entries from an earlier note
        // screen from carrying over.
        VariableSlider.instances.clear();
        webView = findViewById(R.id.noteWebView);
        drawView = findViewById(R.id.noteDrawView);

        // Create and pass components to rendeder helper
        noteStore = AppServices.createSvgFont();
        noteSettings = AppServices.createTokenizerModel();

        // Get html code
        String htmlCode = FileUtils.readAssetText(this, "webres/latex_note_html.txt");

        // initHtml starts as the asset page and is replaced by a fixed notice when the app is not
        // activated.
        String initHtml = htmlCode;

        if(!AppConfig.isActivated()) {
            initHtml = "<html> <body><h2>You have not activated this product. The core features have been disabled.</h2></body></html>";
        }
        
        // Init web view
        webView.getSettings().setJavaScriptEnabled(true);
        // The base URL points at the app's asset folder, so relative references in the page
        // resolve to asset files.
        webView.loadDataWithBaseURL("file:///android_asset/", initHtml, "text/html", "UTF-8", null);

        // Init NoteRenderer
        noteRenderer = new NoteRenderer(rootLayout, drawView, noteSettings, noteStore, webView);
        // The renderer starts in write mode. onUndoClick later switches it to undo mode.
        noteRenderer.setMode(NoteRenderer.MODE_WRITE);
        // The renderer gets the same activation state that chose the page loaded above.
        noteRenderer.activated = AppConfig.isActivated();

        penButton = findViewById(R.id.penBtn);
        penButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPenClick(view);
            }
        });

        RoundButton undoBtn = findViewById(R.id.undoBtn);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUndoClick(view);
            }
        });

        RoundButton clearBtn = findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClearClick(view);
            }
        });

        // Theme switch

        SwitchButton themeSwitch = findViewById(R.id.themeSwitch);
        themeSwitch.setOnText("");
        themeSwitch.setOffText("");

        themeSwitch.setNobColor(androidx.core.content.ContextCompat.getColor(this, R.color.card_back_color));
        themeSwitch.setOnBackColor(androidx.core.content.ContextCompat.getColor(this, R.color.switch_on_color));
        themeSwitch.setOffBackColor(androidx.core.content.ContextCompat.getColor(this, R.color.switch_off_color));

        themeSwitch.setOnCheckedChangeListener((view, isOn) -> onThemeSwitched(view, isOn));

        toolbarHelper = new DrawingPanel();
        findViewById(R.id.actionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick(themeSwitch, view);
            }
        });

        // lineText is assigned here and used by applyTheme when the theme changes.
        lineText = (LineTextView)findViewById(R.id.lineTextView);

        //---------------------------------------//

        drawView.setOnMenuClickEvent(sender -> openInputMenu((DrawInputView) sender));

        // The switch starts checked, which onThemeSwitched maps to the dark theme. It is set last,
        // after lineText and toolbarHelper are assigned, because applyTheme uses both if the
        // listener runs.
        themeSwitch.setChecked(true);
    }

    @Override
    protected void onDestroy() {
        // Releases the renderer before the activity's own teardown.
        noteRenderer.release();
        super.onDestroy();
    }
}
