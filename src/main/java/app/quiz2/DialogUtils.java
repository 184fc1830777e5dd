/*
 * Static helpers that build and show the app's dialogs, bottom sheets and small views. Plain
 * alerts go through AlertDialog.Builder, adding a negative and a positive button only for labels
 * ArrayUtil.isEmpty reports as non-empty, and the positive one runs a caller's Runnable. Bottom
 * sheets wrap either a caller's view or an inflated info layout. Other helpers prepare content:
 * rows of weighted views, checkboxes, SVG rectangles and HTML, where loadHtmlContent must fill a
 * WebView with the asset template before injectHtml can rewrite its body. The methods that return
 * a dialog have already shown it, so callers need not call show() again.
 */
package app.quiz2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.FormDialogBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import app.helpers.FileUtils;
import app.helpers.LinkOpener;
import app.helpers.MathUtil;
import app.helpers.ScreenUtils;

import quiz.Standing;

public abstract class DialogUtils {
  /**
   * Row layout with child height WRAP_CONTENT and no margins, each child taking lparam out of a
   * row weight sum of 1.
   */
  public static void addViewsWithWeight(ViewGroup group, List v, float lparam, LinearLayout.LayoutParams lp) {
    DialogUtils.addViewsInRows(group, v, lparam, lp, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
  }

  // Packs the views into horizontal rows whose weights add up to at most 1.
  public static void addViewsInRows(ViewGroup group, List views, float viewWeight, LinearLayout.LayoutParams listLayout, int chlpSize, int margin) {
    // An empty list returns before any row is made, so the group never gets an empty row from it.
    final int count = views.size();
    if (count == 0) return;

    Context context = group.getContext();

    float weightSum = 0.0f;
    LinearLayout curRow = new LinearLayout(context);
    curRow.setWeightSum(1.0f);
    // One LayoutParams object is shared by every child: width 0 so the weight alone decides width,
    // height chlpSize and the same margin on all four sides.
    LinearLayout.LayoutParams chlpm = new LinearLayout.LayoutParams(0, chlpSize, viewWeight);
    chlpm.setMargins(margin, margin, margin, margin);

    for (int i = 0; i < count; i++) {
      View child = (View) views.get(i);
      // Worked case: with viewWeight 0.3 the running sum goes 0.3, 0.6, 0.9, then 1.2 on the
      // fourth view, so the full row is added and the sum restarts at 0.3, giving three views per
      // row.
      weightSum += viewWeight;
      if (weightSum > 1.0f) {
        group.addView(curRow, listLayout);
        curRow = new LinearLayout(context);
        curRow.setWeightSum(1.0f);
        weightSum = viewWeight;
      }
      curRow.addView(child, chlpm);
    }
    // The loop only adds a row when the next view overflows it, so the last row is added here.
    group.addView(curRow, listLayout);
  }

  /**
   * Shows a non-cancelable dialog holding only a spinner whose side is a quarter of the screen
   * width.
   */
  public static AlertDialog createLoadingDialog(Context ctx) {
    ProgressBar progressBar = new ProgressBar(ctx);
    float width = ScreenUtils.getScreenWidth();
    ScreenUtils.getScreenHeight();
    float radius = width/4.00f;
    final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setView(progressBar);
    builder.setCancelable(false);
    // show() must come first: the ProgressBar only has layout params once the dialog has put it
    // into its layout, and the cast below expects that parent to be a FrameLayout.
    AlertDialog progressDialog = builder.show();

    FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
    clp.height = clp.width = (int) radius;
    // Worked case: on a 1080-pixel-wide screen the spinner is 270 by 270 with left margin (1080 -
    // 270) / 2 = 405, centring it across the screen width.
    clp.leftMargin = (int) ((width - radius)/2);
    progressBar.setLayoutParams(clp);

    // A transparent window background leaves just the spinner visible.
    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return progressDialog;
  }

  /**
   * Joins the names with ", " and puts a ClickableSpan over each name, placed at the first match
   * indexOf finds, that opens AppConfig.linkFor(name); for {"a", "bc"} the text is "a, bc" with
   * spans over 0-1 and 3-5.
   */
  private static Spannable createLinkedText(String[] u) {
    String str = MathUtil.join(u,", ");
    SpannableString ss = new SpannableString(str);
    for (String s_u : u) {
      int start = str.indexOf(s_u);
      int end = start + s_u.length();
      ss.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          LinkOpener.openUrl(AppConfig.linkFor(s_u));
        }
      }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return ss;
  }

  /**
   * Checkbox with 16sp main-colour text, sized to wrap its content inside a LinearLayout parent.
   */
  public static CheckBox createCheckBox(Context context, String text, boolean checked) {
    CheckBox checkBox = new CheckBox(context);
    checkBox.setText(text);
    checkBox.setTextColor(ContextCompat.getColor(context, com.gallatec.qualera.R.color.mainTextColor));
    checkBox.setTextSize(16);
    checkBox.setChecked(checked);
    LinearLayout.LayoutParams chlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    checkBox.setLayoutParams(chlp);
    return checkBox;
  }

  public static String createDefaultSvg() {
    return buildSvg(200, 200, "#0D1435");
  }

  public static String createSvg(int w, int h) {
    return buildSvg(w, h, "#0D1435");
  }

  /**
   * Returns one SVG element whose rectangle covers the whole w by h canvas from the origin, filled
   * with bgColor, with a white 4-unit stroke and corner radius 10.
   */
  public static String buildSvg(int w, int h, String bgColor) {
    String rect_f = "<rect fill=\"%s\" x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" stroke=\"#FFFFFF\" stroke-width=\"4\" rx=\"10\" ry=\"10\" />";
    // Locale.US keeps a dot as the decimal separator on any device locale, so 200 is written as
    // 200.000000 and never 200,000000.
    rect_f = String.format(Locale.US, rect_f,  bgColor, 0.0f, 0.0f, (float)w, (float)h);
    String svg = String.format(Locale.US, "<svg width=\"%f\" height=\"%f\">%s %s</svg>", (float)w, (float)h, rect_f, "");
    return svg;
  }

  /**
   * Returns the builder unshown with only its header colour set, so the caller adds fields and
   * shows it.
   */
  public static FormDialogBuilder createStyledDialog(Context context) {
    FormDialogBuilder dialog = new FormDialogBuilder(context);
    int color = ContextCompat.getColor(context, R.color.dialogHeaderColor);
    dialog.setHeaderColor(color);
    return dialog;
  }

  /**
   * Reads the HTML template from assets, substitutes htmlContent for every [content] marker,
   * enables JavaScript and loads the result.
   */
  public static void loadHtmlContent(WebView webView, String htmlContent) {
    String htmlTemplate = FileUtils.readAssetText(AppConfig.htmlTemplatePath);
    htmlTemplate = htmlTemplate.replace("[content]", htmlContent);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    // The asset base URL lets relative paths in the template resolve against the app's assets
    // folder.
    webView.loadDataWithBaseURL(
            "file:///android_asset/",
            htmlTemplate,
            "text/html",
            "UTF-8",
            null);
  }

  /**
   * Replaces the whole body of the page already in the WebView, so loadHtmlContent must have run
   * first; the text goes through ArrayUtil.escapeJs into a double-quoted JavaScript string, and
   * the null callback discards the script's result.
   */
  public static void injectHtml(WebView wv, String text) {
    String js = "document.body.innerHTML = \"" + ArrayUtil.escapeJs(text) + "\";";

    wv.evaluateJavascript(js, null);
  }

  /**
   * Sets a white-tinted icon, the fill colour from fillColorId and a relative radius of 0.5, then
   * returns the same button so calls can be chained.
   */
  public static RoundButton styleIconButton(RoundButton button, int iconId, int fillColorId) {
    button.setIcon(BitmapLoader.getTintedBitmap(button.getContext(),
            iconId,
            Color.WHITE));
    button.setFillColor(button.getContext().getResources().getColor(fillColorId));
    float size = 0.5f;
    button.setRadiusRelativeSize(size);
    button.setIconGravity(3);
    return button;
  }

  /**
   * Plain message whose Close button only dismisses it.
   */
  public static void showMessage(Context ctx, String message, String title) {
    showMessageDialog(ctx, message, title, "", null, "Close");
  }

  public static void showMessageDialog(Context ctx, String message, String title, String positiveBtn, Runnable positiveAction, String negativeBtn) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

    builder.setTitle(title);
    builder.setMessage(message);

    // The negative button has no listener, so tapping it just dismisses the dialog.
    if (!ArrayUtil.isEmpty(negativeBtn)) {
      builder.setNegativeButton(negativeBtn, null);
    }

    if (!ArrayUtil.isEmpty(positiveBtn)) {
      builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // With a null positiveAction the positive button only dismisses.
          if (positiveAction != null) {
            positiveAction.run();
          }
        }
      });
    }

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Same button rules as showMessageDialog, but with a caller's view as content and an option to
   * stretch the window over the screen.
   */
  public static void showViewDialog(View view, String title, boolean fullscreen, String positiveBtn, Runnable positiveAction, String negativeBtn) {
    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    Dialog dialog;

    builder.setTitle(title);
    builder.setView(view);

    if (!ArrayUtil.isEmpty(negativeBtn)) {
      builder.setNegativeButton(negativeBtn, null);
    }

    if (!ArrayUtil.isEmpty(positiveBtn)) {
      builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (positiveAction != null) {
            positiveAction.run();
          }
        }
      });
    }

    dialog = builder.create();
    dialog.show();

    // The resize runs after show(), once the dialog's window is set up; copying the current
    // attributes first keeps every other setting and changes only width and height to
    // MATCH_PARENT.
    if (fullscreen) {
      Window window = dialog.getWindow();
      if (window != null) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
      }
    }
  }

  public static BottomSheetDialog showInfoSheet(
          Activity activity) {
    return createInfoSheet(activity, true);
  }

  /**
   * Fills the info layout with the version text, the linked website list and the app description,
   * then shows the sheet as cancelable and returns it; showTitle false hides the title view.
   */
  public static BottomSheetDialog createInfoSheet(
          Activity activity, boolean showTitle) {
    final BottomSheetDialog dialog = new BottomSheetDialog(activity);
    View sheetLayout = LayoutInflater.from(activity).inflate(R.layout.info_dialog, null);
    TextView title_m = sheetLayout.findViewById(R.id.title);
    if (!showTitle) title_m.setVisibility(View.GONE);
    TextView version_m = sheetLayout.findViewById(R.id.info_version);
    version_m.setText(AppConfig.getVersionInfo(true));
    TextView website = sheetLayout.findViewById(R.id.info_website);
    website.setText(createLinkedText(AppConfig.getWebsites(true)));
    TextView app_desc = sheetLayout.findViewById(R.id.info_app_description);
    app_desc.setText(AppConfig.appDescription);

    // Without LinkMovementMethod the ClickableSpans from createLinkedText would not react to taps.
    website.setMovementMethod(LinkMovementMethod.getInstance());

    dialog.setContentView(sheetLayout);
    dialog.setCancelable(true);
    dialog.show();
    return dialog;
  }

  /**
   * Shows a caller's view in a bottom sheet; a non-null action runs each time the sheet is
   * dismissed.
   */
  public static BottomSheetDialog showSheet(
          Activity activity, View view, boolean fullscreen, Runnable action) {
    final BottomSheetDialog dialog = new BottomSheetDialog(activity);

    dialog.setContentView(view);
    if (fullscreen) {
      // The design_bottom_sheet container exists only after setContentView, so this lookup must
      // follow it; expanding and disabling dragging keeps the sheet fully open against swipes.
      BottomSheetBehavior behavior =
              BottomSheetBehavior.from(
                      dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet));
      behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      behavior.setDraggable(false);
    }

    if (action != null) {
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dia) {
          action.run();
        }
      });
    }

    dialog.show();
    return dialog;
  }

  /**
   * Lists each entry of standing.toMap(safeMode) as a disabled input box labelled by its key and
   * showing its value, giving a read-only dialog with a Close button; each value is cast to
   * String, so a non-String value throws ClassCastException.
   */
  public static void showSettingsDialog(Context context, Standing standing, boolean safeMode) {
    FormDialogBuilder dialog = new FormDialogBuilder(context);
    Map m = standing.toMap(safeMode);
    // Worked case: a 2000-pixel-tall screen gives each box a padding of 200.
    int padding = ScreenUtils.getScreenHeight()/10;
    dialog.setBoxColor(context.getResources().getColor(R.color.dialogBoxColor));
    for (String str : (Set<String>) m.keySet()) {
      dialog.addInputBox(str, 1.0f, padding, (String) m.get(str), true, str).getInputBox().setEnabled(false);
    }
    dialog.setNegativeButton("Close", null);
    dialog.show();
  }

  /**
   * Recolours the button's current icon white or in the dark text colour, read through the
   * application context, then invalidates it so it redraws.
   */
  public static void tintButton(RoundButton btn, boolean whiteTint) {
    if (whiteTint) {
      btn.setIcon(BitmapLoader.tintIcon(btn.getIcon(),
              ContextCompat.getColor(AppController.c().getApplicationContext(), R.color.colorWhite)));
      btn.invalidate();
    }else {
      btn.setIcon(BitmapLoader.tintIcon(btn.getIcon(),
              ContextCompat.getColor(AppController.c().getApplicationContext(), R.color.darkTextColor)));
      btn.invalidate();
    }
  }
}
