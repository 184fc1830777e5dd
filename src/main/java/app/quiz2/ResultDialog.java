/*
 * Builds and shows the result dialog for one TestResult: score and time gauges, HTML summary and
 * topic ranking, a table/chart switch, spoken feedback and image sharing. show inflates dialogView
 * and wires everything, so bindSummary, onChartTypeChanged and shareResult work only after it has
 * set that view. Each switch of the radio buttons rebuilds the chart area from result, either as
 * the result's table view or as a horizontal row of chart cards. Cancelling the dialog runs the
 * caller's callback and stops speech.
 */
package app.quiz2;

import com.gallatec.qualera.R;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Map;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import app.helpers.MathUtil;
import app.helpers.ImageShare;
import com.qualera.db.AppSettings;
import com.qualera.db.NotificationItem;
import quiz.ChartBuilder;
import quiz.ChartStyle;
import quiz.TestResult;
import quiz.TestResult.ChartType;

public class ResultDialog
{
    Context context;
    /**
     * Inflated in show; every findViewById in the other methods goes through it.
     */
    View dialogView;
    /**
     * Found in show; its tag is the speaking flag checked by speakResult.
     */
    ImageButton speakButton;
    TestResult result;

    public ResultDialog(Context context, TestResult result)
    {
        this.context = context;
        this.result = result;
    }

    /**
     * Builds the result from a stored notification rather than from a finished test.
     */
    public ResultDialog(Context context, NotificationItem note)
    {
        this.context = context;
        this.result = new TestResult(note);
        LayoutInflater inflater = LayoutInflater.from(context);
    }

    /**
     * Wraps one chart in a titled card. The graph is square, two thirds of the screen width capped
     * at 800: a 1080 wide screen gives 2160 / 3 = 720, while 1440 gives 960, capped to 800. The
     * multiply runs before the integer divide.
     */
    private LinearLayout createChartCard(ChartType style, final Double[] ydata, final String[] xdata, final String title, final String subject)
    {
        ChartBuilder chart = new ChartBuilder(context);
        ChartStyle chartStyle = new ChartStyle();
        chartStyle.stacked = true;
        chartStyle.smooth = true;
        chartStyle.pointSize = 10;
        int mColorData[] = ChartBuilder.DEFAULT_PALETTE;
        chartStyle.palette = mColorData;
        chartStyle.bold = true;
        chartStyle.padding = 4;
        chartStyle.textSize = 10;
        chartStyle.legendVisible = false;

        // The card heading shows subject; the chart's own title is whatever the caller passes.
        View graphView = chart.buildChart(ydata, xdata, title, "", chartStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout card = (LinearLayout) inflater.inflate(R.layout.dialog_chartcard, null, false);
        TextView cardTitle = (TextView) card.findViewById(R.id.chartTitle);
        LinearLayout container = (LinearLayout) card.findViewById(R.id.chartGraph);

        cardTitle.setText(subject);
        int width = ArrayUtil.getScreenWidth();
        width = Math.min(800, width * 2/3);
        container.addView(graphView, new LinearLayout.LayoutParams(width, width));
        return card;
    }

    /**
     * getChartData holds parallel entries: ydata and xdata map each title to its series, and title
     * gives the card order. Each title becomes the card heading while the chart title is left
     * blank, so the name appears only once.
     */
    private View createChartsView(ChartType style)
    {
        HorizontalScrollView chartsView = (HorizontalScrollView) LayoutInflater.from(context).inflate(R.layout.dialog_result_bar_charts, null, false);
        LinearLayout panel = (LinearLayout) chartsView.findViewById(R.id.chartList);
        Map chartData = result.getChartData();
        Map ydata = (Map) chartData.get("ydata");
        Map xdata = (Map) chartData.get("xdata");

        String[] titles = (String[]) chartData.get("title");
        String[] subjects = (String[]) chartData.get("subject");
        for(int i = 0, n = titles.length; i < n; i++){
            String title = titles[i];
            Double[] yvalues = (Double[]) ydata.get(title);
            String[] xvalues = (String[]) xdata.get(title);
            String subject = title;
            title = "";

            View chart = createChartCard(style, yvalues, xvalues, title, subject);

            // Cards get ids 0, 100, 200 and so on, one distinct id per card.
            chart.setId(i * 100);
            panel.addView(chart, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return chartsView;
    }

    /**
     * Gauge card with a fixed height of 450 px that fills the width of its slot.
     */
    private LinearLayout createGaugeCard(double point, String text, String subject)
    {
        ChartBuilder chart = new ChartBuilder(context);
        View graphView = chart.buildGauge(point, text);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout card = (LinearLayout) inflater.inflate(R.layout.dialog_chartcard, null, false);
        TextView cardTitle = (TextView) card.findViewById(R.id.chartTitle);
        LinearLayout container = (LinearLayout) card.findViewById(R.id.chartGraph);

        cardTitle.setText(subject);
        container.addView(graphView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 450));
        return card;
    }

    /**
     * The table radio gives the result's own table view; any other radio gives the chart cards.
     * The chart area is emptied first, so repeated switching never stacks views.
     */
    private void onChartTypeChanged(View view)
    {
        ChartType style = view.getId() == R.id.rbtnTable
                ? ChartType.Table
                : ChartType.Pie_Chart;
        View content = style == ChartType.Table
                ? result.createView(this.context, style)
                : createChartsView(style);

        LinearLayout chartLayout = (LinearLayout) dialogView.findViewById(R.id.resultChartLayout);
        chartLayout.removeAllViews();
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        chartLayout.addView(content);
    }

    /**
     * A weight sum of 100 with two weights of 50 and zero widths splits the row evenly between the
     * score and time gauges.
     */
    private void bindSummary()
    {
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.layoutSummary);
        layout.removeAllViews();
        layout.setWeightSum(100);

        LinearLayout scoreBox = createGaugeCard(result.getPercent(), result.getPercentText(), "Score");
        LinearLayout timeBox = createGaugeCard(result.getTimePercent(), result.getTimePercentText(), "Time Spent");

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.weight = 50;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.weight = 50;
        layout.addView(scoreBox, params1);
        layout.addView(timeBox, params2);

        ((LinearLayout.LayoutParams) scoreBox.getLayoutParams()).weight = 50;
        ((LinearLayout.LayoutParams) timeBox.getLayoutParams()).weight = 50;
    }

    /**
     * Same toggle as the question screen: a non-null tag means speaking, and a tap stops it. The
     * engine reports progress on its own thread, so the button changes are posted to the UI thread.
     */
    private void speakResult() {
        if (speakButton.getTag() != null) { // Check if the button is active
            setSpeakingState(speakButton, false);
            MathUtil.stopSpeaking();
            return;
        }

        UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                speakButton.post(() -> setSpeakingState(speakButton, true));
            }

            @Override
            public void onDone(String utteranceId) {
                speakButton.post(() -> setSpeakingState(speakButton, false));
            }

            @Override
            public void onError(String utteranceId) {
                speakButton.post(() -> setSpeakingState(speakButton, false));
            }
        };

        // Speaks the result's feedback; the listener above drives the button highlight.
        MathUtil.speak(result.getFeedback(), listener);
    }


    /**
     * Same tag-as-flag scheme as QuestionFragment.setSpeakingState.
     */
    private void setSpeakingState(ImageButton button, boolean isSpeaking) {
        if (isSpeaking) {
            button.setColorFilter(Color.parseColor("#ff6600"));
            button.setTag(true);
        } else {
            button.clearColorFilter();
            button.setTag(null);
        }
    }

    /**
     * Captures the dialogResult view as currently drawn, so the image shows whichever table or
     * chart view is selected, and shares it with a caption built from AppConfig.
     */
    void shareResult()
    {
        View content = dialogView.findViewById(R.id.dialogResult);
        Bitmap bitmap = BitmapLoader.captureView(content);

        AppSettings settings = AppSettings.getInstance();
        String appName = AppConfig.appName + " " + AppConfig.productType + " Practice Result." +
                "\nPowered by " + AppConfig.poweredBy
                + ". You can download this app at " + AppConfig.appUrl;

        ImageShare.share(context, bitmap, appName);
    }

    /**
     * onCancel may be null. Setup runs summary, HTML, speaker, chart switch and share button
     * before the dialog is shown.
     */
    public void show(final Runnable onCancel)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setCancelable(true);

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_result, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);

        bindSummary();
        WebView summaryView = (WebView) dialogView.findViewById(R.id.txtSummary);
        ArrayUtil.loadHtml(summaryView, result.getSummaryHtml());
        View layout = dialogView.findViewById(R.id.lytTopicResult);
        String html = result.getTopicRankingHtml();

        // An empty topic ranking hides the whole topic section.
        if(html.length() == 0){
            layout.setVisibility(View.GONE);
        } else {
            WebView topicView = (WebView) dialogView.findViewById(R.id.txtTopicResult);
            ArrayUtil.loadHtml(topicView, html);
        }

        speakButton = (ImageButton) dialogView.findViewById(R.id.btnSpeaker);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {speakResult();}
        });

        RadioButton table = (RadioButton) dialogView.findViewById(R.id.rbtnTable);
        RadioButton chart = (RadioButton) dialogView.findViewById(R.id.rbtnChart);
        table.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean checked) {
                if(checked) onChartTypeChanged(v);
            }
        });

        chart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean checked) {
                if(checked) onChartTypeChanged(v);
            }
        });

        // Clicking the table radio checks it and fires its listener, so the dialog opens with the
        // table view loaded.
        table.performClick();

        View share = dialogView.findViewById(R.id.btnShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                shareResult();
            }
        });

        builder.setView(dialogView);
        // Runs on back press or an outside tap, since the dialog is cancelable; speech stops even
        // when no callback is given.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onCancel != null) {
                    onCancel.run();
                }
                MathUtil.stopSpeaking();
            }
        });

        builder.show();
    }
}
