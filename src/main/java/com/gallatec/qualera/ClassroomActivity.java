/*
 * Shows lecture materials as a single-column list on tablets and a two-column grid otherwise,
 * limited to the subjects the user picked. onCreate restores the saved subject selection from
 * preferences as JSON. AppServices.initAndRun then runs loadClassroom, which takes the lecture
 * repository, fills the subject list with all its subjects when it is empty, and builds the
 * adapter. The filter menu opens a subject picker; the choice is saved back as JSON and applied to
 * the adapter. onResume reapplies the current subjects once the adapter exists.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.Result;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.exam.Config;
import app.helpers.Preferences;
import app.lecture.MaterialsAdapter;
import purchase.PurchaseUtils;

import quiz.AppServices;

public class ClassroomActivity extends BaseActivity {
    RecyclerView recyclerView;
    MaterialsAdapter adapter;
    /**
     * Subjects to show: the saved list, the picker's choice, or all of the repository's subjects
     * when empty.
     */
    private List subjects = new ArrayList<>();
    Config classData = null;

    @Override
    public String getScreenKey() {
        return "classroom";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void loadClassroom() {
        classData = AppServices.getLectureRepo();
        // An empty selection becomes every subject; this fallback is not written back to
        // preferences.
        if(subjects.size() == 0) {
            subjects.addAll(classData.data.getSubjects());
        }
        // Tablets get one column and other devices get two.
        if(PurchaseUtils.isTablet(this)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        else {
            GridLayoutManager manager = new GridLayoutManager(this,2);
            recyclerView.setLayoutManager(manager);
        }
        adapter = new MaterialsAdapter(classData);
        recyclerView.setAdapter(adapter);
        adapter.filterSubjects(subjects);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom);
        setupToolbar(getString(R.string.classroom));
        recyclerView = findViewById(R.id.recycler);

        String subjectsJson = Preferences.getInstance().getSubjectsJson();
        // Only non-empty saved JSON replaces the default empty list; it is parsed into the same
        // list class.
        if(subjectsJson.length() > 0) {
            subjects = new Gson().fromJson(subjectsJson, subjects.getClass());
        }
        AppServices.initAndRun(new Runnable() {
            @Override
            public void run() {
                loadClassroom();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_classroom, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_filter) {
           // Until loadClassroom has run and the adapter has items, the picker is not opened and a
           // snackbar is shown instead.
           if((classData == null) || adapter == null || adapter.getItemCount() == 0) {
               Snackbar.make(recyclerView, getString(R.string.classroom_loading), Snackbar.LENGTH_LONG).show();
               return super.onOptionsItemSelected(item);
           }
            Result result = new Result(this, "Set Subject", classData.data.getSubjects(), new Result.OnSelectListener() {
                @Override
                public void onSelected(List selected) {
                    subjects = selected;
                    // The choice is stored as JSON so that onCreate can restore it next time.
                    String json = new Gson().toJson(subjects);
                    Preferences.getInstance().saveSubjectsJson(json);

                    adapter.filterSubjects(subjects);
                }

                @Override
                public void cancel() {

                }
            });
            result.setInitialSelection(subjects);
            result.setLabel("Subject");
            result.setMaxCount(1);
            result.setMultiSelect(true);
            result.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until loadClassroom runs; after that, the subject filter is
        // reapplied on every resume.
        if(adapter != null) {
            adapter.filterSubjects(subjects);
        }
    }
}
