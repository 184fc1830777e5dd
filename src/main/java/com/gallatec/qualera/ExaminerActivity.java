/*
 * Lets the user pick a subject and a year from the theory paper index, then opens
 * ExaminerContentActivity for that pair. onCreate builds the index once and fills the subject
 * spinner from its subject ids. Each subject selection refills the year spinner from that
 * subject's seasons. The button sends the two selected strings, not their positions, as the
 * "subject" and "year" extras, and the report screen uses that text to look the report up again.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.exam.AppConfigs;
import app.exam.Category;
import app.exam.ExamPaper;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;

public class ExaminerActivity extends BaseActivity {



    Spinner subjectSpinner;
    Spinner yearSpinner;
    Button openReportButton;

    /**
     * Built in onCreate and read by populateYears on every subject change, so it must be set
     * before the subject spinner reports its first selection.
     */
    ExamPaper examIndex;

    @Override
    public String getScreenKey() {
        return "examiner_report_select";
    }

    /**
     * Both spinners must have a selection here, because getSelectedItem is dereferenced directly.
     */
    private void openReport(){
        String subject = subjectSpinner.getSelectedItem().toString();
        String year = yearSpinner.getSelectedItem().toString();
        Intent intent = new Intent(this, ExaminerContentActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("year", year);
        startActivity(intent);
    }

    private void populateYears(String subject){
        Category category = examIndex.getSubject(subject);
        // The current year is read before setAdapter, since after the swap the spinner holds the
        // new subject's list.
        String currentYear = yearSpinner.getSelectedItem() != null ?
                yearSpinner.getSelectedItem().toString() : "";
        ArrayAdapter<String> adapter = ArrayUtil.createSpinnerAdapter(this, category.seasons);
        yearSpinner.setAdapter(adapter);
        // keep the previously chosen year if the new subject has it too
        if(currentYear.length() > 0 && ArrayUtil.contains(category.seasons, currentYear)){
            yearSpinner.setSelection(ArrayUtil.indexOf(category.seasons, currentYear));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examiner_activity);
        subjectSpinner = (Spinner) findViewById(R.id.subjectSpinner);
        yearSpinner = (Spinner) findViewById(R.id.yearSpinner);
        openReportButton = (Button) findViewById(R.id.okButton);

        examIndex = new AppConfigs(AppConfig.dataDir, AppConfig.configFile, true).build().theoryPaper;

        ArrayAdapter<String> adapter = ArrayUtil.createSpinnerAdapter(this, examIndex.subjectIds);
        subjectSpinner.setAdapter(adapter);

        // Android also reports the initial selection once the spinner is laid out, so the year
        // list gets filled without any user action.
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populateYears(subjectSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        openReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReport();
            }
        });

        setupToolbar("Examiners' Report");

    }
}
