/*
 * Swaps two fragments in one container and hands them a shared state object and the latest results
 * through the host interface. The screen opens on the result fragment, which is display state 1.
 * showResults stores the map, marks state 2 and puts the course fragment in its place. Back from
 * state 2 puts the result fragment back instead of closing the screen. Both fragments are created
 * once in onCreate and reused on every swap.
 */
package com.gallatec.qualera;

import courses.CourseFragment;
import courses.CourseResultsHost;
import courses.CourseState;
import courses.ResultFragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedHashMap;

public class RecommendCoursesActivity extends BaseActivity implements CourseResultsHost {
    CourseState courseState;
    ResultFragment resultFragment;
    CourseFragment courseFragment;
    /**
     * 1 while the first fragment is shown and 2 after showResults; onBackPressed reads it to
     * choose between closing and swapping back.
     */
    int displayState = 1;
    /**
     * Null until showResults runs, so a fragment that calls getCourseResults before then gets
     * null.
     */
    LinkedHashMap courseResults = null;

    @Override
    public CourseState getCourseState() {
        return courseState;
    }

    @Override
    public LinkedHashMap getCourseResults() {
        return courseResults;
    }

    @Override
    public void showResults(LinkedHashMap resultMap) {
        displayState = 2;
        // Stored before the commit so the incoming fragment can read it through getCourseResults.
        courseResults = resultMap;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, courseFragment, "result_fragment");
        transaction.commit();
    }

    @Override
    public String getScreenKey() {
        return "recommend_courses";
    }

    @Override
    public void onBackPressed() {
        if (displayState == 1) {
            finish();
        }
        else {
            displayState = 1;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, resultFragment, "result_fragment");
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        setupToolbar(getString(R.string.recommend_courses));
        courseState = new CourseState();
        resultFragment = new ResultFragment();
        courseFragment = new CourseFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Lets the fragment manager reorder and merge this transaction's operations with other
        // pending ones.
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.fragment_container, resultFragment, "result_fragment");
        transaction.commit();
    }

}
