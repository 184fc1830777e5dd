/*
 * Builds the exam list from the configured exam files, with one entry for each section a file
 * offers. onCreate prepares the exams before the first load. onResume builds the list again each
 * time the screen returns, so it follows the current configuration. The title switches to the CBT
 * wording when the exam type is putme in any letter case.
 */
package com.gallatec.qualera;

import app.helpers.AppConfig;
import app.quiz2.ExamListAdapter;
import quiz.ContentInfo;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectExamActivity extends BaseActivity {
    RecyclerView examList;
    private ExamListAdapter examAdapter;

    @Override
    public String getScreenKey() {
        return "select_exam";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        AppConfig.prepareExams();

        loadExams();

        String title = getString(R.string.my_mock);
        if (AppConfig.examType.toLowerCase().equals("putme"))
            title = getString(R.string.my_cbt);

        setupToolbar(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadExams();
    }

    private void loadExams() {
        examList = (RecyclerView) findViewById(R.id.exam_list);
        examList.setLayoutManager(new LinearLayoutManager(this));

        // Without exam files there is nothing to list, so the screen closes.
        if (AppConfig.examFiles == null) {
            finish();
            return;
        }

        List<ContentInfo> exams = new ArrayList<>();
        String[] filePaths = AppConfig.examFiles;
        int length = filePaths.length;

        for (int i = 0; i < length; i++) {
            String filePath = filePaths[i];
            ContentInfo content = new ContentInfo(this, filePath);

            // Content with both sections is listed once per section
            if (content.hasBothSections()) {
                content.sectionType = 1;
                exams.add(content);

                // A fresh instance is needed because sectionType lives on the object, and adding
                // the same one twice would leave both entries with type 2. For three files where
                // one has both sections, the list gets four entries.
                content = new ContentInfo(this, filePath);
                content.sectionType = 2;
                exams.add(content);
            }
            else if (content.hasObjective()) {
                content.sectionType = 1;
                exams.add(content);
            }
            else {
                // Anything without objective content is listed as section 2.
                content.sectionType = 2;
                exams.add(content);
            }
        }

        examAdapter = new ExamListAdapter(exams, this);
        examList.setAdapter(examAdapter);
    }

}
