/*
 * Guides the user from a course choice to a list of schools. It uses a two-page pager with swiping
 * turned off, so pages change only through showPage. Page 0 holds category, letter and course
 * spinners, filled from a course map that a background task loads once. Page 1 lists the schools
 * that offer the chosen course, loaded through AppServices with a listener. pageIndex is the
 * shared state: showPage sets it, and the loaders move the pager to it once their data is ready.
 */
package com.gallatec.qualera;

import courses.SchoolCatalog;
import courses.SchoolDetails;
import app.helpers.ArrayUtil;
import app.helpers.DataLoadListener;
import app.helpers.MathUtil;
import app.helpers.ZoomOutPageTransformer;
import app.quiz2.ResultAdapter;
import quiz.AppServices;
import quiz.WordDictionary;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.qualera.gen.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class SchoolAdviserActivity extends BaseActivity {
    /**
     * Maps each category name to a list of course names; null until CourseLoadTask succeeds, and
     * showFirstPage uses that null to decide whether to load.
     */
    LinkedHashMap courseMap = null;
    /**
     * 0 for the selector page and 1 for the school list; showPage stores any value but acts only
     * on these two.
     */
    int pageIndex = 0;

    View firstPage;
    View secondPage;
    /**
     * Both spinners are assigned only in onCoursesLoaded; loadCourses can read them because the
     * search button that leads there is wired in that same method.
     */
    Spinner categorySpinner;
    Spinner courseSpinner;
    Context context;

    private ProgressBar progressBar;


    private CustomViewPager pager;
    private SchoolPagerAdapter pagerAdapter;

    @Override
    protected void setupToolbar(String pageTitle) {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed instead of letting it scroll away with
        // the content.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(pageTitle);
        toolbar.setTitle(pageTitle);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes through onBackPressed, so it steps back a page before it closes
                // the screen.
                onBackPressed();
            }
        });
    }

    @Override
    public String getScreenKey() {
        return "school_finder";
    }

    /** The menu leads on to the course recommendation. */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The string resource id doubles as the menu item id, which onOptionsItemSelected compares
        // against.
        menu.add(0, R.string.recommend_courses, 0, R.string.recommend_courses);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.string.recommend_courses) {
            startActivity(new android.content.Intent(this, RecommendCoursesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // From page 1 Back returns to page 0; only on page 0 does it close the activity.
        int index = pageIndex;
        if (index == 0) {
            finish();
        }
        else {
            index--;
            showPage(index);
        }
    }

    private void showPage(int index) {
        pageIndex = index;
        if (index == 0) {
            showFirstPage();
        }
        else if (index == 1) {
            showSecondPage();
        }
        return;
    }

    private void showFirstPage() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitle("");
        // Moves straight back to the selector; the course map loads only on the first visit,
        // because a non-null map returns here.
        pager.setCurrentItem(pageIndex);
        if (courseMap != null)
            return;

        progressBar.setVisibility(View.VISIBLE);
        CourseLoadTask loadTask = new CourseLoadTask();
        loadTask.context = this;
        loadTask.execute();
    }

    private void showSecondPage() {
        // Unlike page 0, the pager is not moved here; the listener moves it once the schools have
        // loaded.
        RecyclerView listView = secondPage.findViewById(R.id.my_recycler_view);
        loadCourses(listView);
    }

    private void loadCourses(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        String categoryName = categorySpinner.getSelectedItem().toString();
        // The course name is captured now for the search, while the subtitle later reads the
        // spinner again.
        String courseName = courseSpinner.getSelectedItem().toString();
        Context activity = this;

        DataLoadListener listener = new DataLoadListener() {
            @Override
            public void onDictionaryLoaded(WordDictionary dict) {
                return;
            }

            @Override
            public void onCatalogLoaded(SchoolCatalog catalog) {
                List<SchoolDetails> items = catalog.findSchools(courseName, true);
                int total = 0;
                for (SchoolDetails result : items) {
                    // Sums applicants across the returned schools: for schools with 120, 80 and 0
                    // applicants the message shows 200, and an empty list gives 0.
                    total += result.applicants;
                }

                String totalMessage = String.format("Total number of applicants: %s", MathUtil.formatNumber(total));
                Snackbar.make(recyclerView, totalMessage, Snackbar.LENGTH_LONG).show();
                ResultAdapter adapter = new ResultAdapter(items, activity);
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);

                View searchButton = firstPage.findViewById(R.id.searchCourseButton);
                // Re-enables the button that the click handler disabled, so a second search cannot
                // start while one is loading.
                searchButton.setEnabled(true);

                Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setSubtitle(courseSpinner.getSelectedItem().toString());
                // pageIndex is 1 at this point, so the pager shows the list only after it has been
                // filled.
                pager.setCurrentItem(pageIndex);
            }
        };

        progressBar.setVisibility(View.VISIBLE);
        AppServices.loadModel(SchoolCatalog.sourceFor(categoryName), listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);

        context = this;
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);

        LayoutInflater inflater = LayoutInflater.from(SchoolAdviserActivity.this);
        // Both pages are inflated once with no parent and reused by the pager adapter for its
        // whole life.
        firstPage = inflater.inflate(R.layout.school_item_selector, null);
        firstPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        secondPage = inflater.inflate(R.layout.result_item_placeholder, null);
        secondPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        setupToolbar(getString(R.string.admission_status));

        pager =  (CustomViewPager) findViewById(R.id.pager);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());

        pagerAdapter = new SchoolPagerAdapter();
        // With swiping off, the list page can be reached only through a search that fills it.
        pager.setPagingEnabled(false);
        pager.setAdapter(pagerAdapter);
        showPage(0);
    }

    class SchoolPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            View pageView = null;
            switch (index) {
                case 0:
                    pageView = firstPage;
                    break;
                case 1:
                    pageView = secondPage;
                    break;
                default:
                    break;
            }
            // The page object is the view itself, which isViewFromObject relies on.
            container.addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check; it holds because instantiateItem returns the view as the page
            // object.
            return view == ((View)object);
        }
    }

    private class CourseLoadTask extends AsyncTask {
        public Context context;

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                LinkedHashMap courseMap = SchoolCatalog.loadCourseMap();
                return courseMap;
            }
            catch (Exception E) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object map) {
            LinkedHashMap courseMap = (LinkedHashMap) map;
            // A null map hides the spinner and reports the failure; courseMap stays null, so the
            // next visit to page 0 tries again.
            if (courseMap == null) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(pager, "Courses could not be loaded", Snackbar.LENGTH_LONG).show();
                return;
            }
            onCoursesLoaded(courseMap);
        }

        protected void onCoursesLoaded(LinkedHashMap map) {
            // Stores into the activity's field, which the spinner listeners below and
            // showFirstPage read.
            courseMap = map;

            categorySpinner = (Spinner) firstPage.findViewById(R.id.course_category_spinner);
            final TextView totalText = (TextView) firstPage.findViewById(R.id.total_text);
            final Spinner letterSpinner = (Spinner) firstPage.findViewById(R.id.letter_spinner);

            List<String> letters = MathUtil.arrayToList(getResources().getStringArray(R.array.letter_values));
            // The prompt sits at index 0, which the letter listener treats as no filter.
            letters.add(0, "-- Select Starting Letter --");
            ArrayAdapter lettersAdapter = ArrayUtil.createSpinnerAdapter(this.context, letters);
            letterSpinner.setAdapter(lettersAdapter);

            courseSpinner = (Spinner) firstPage.findViewById(R.id.course_name_spinner);

            final View nextButton = firstPage.findViewById(R.id.searchCourseButton);
            // Categories follow the map's key order, which a LinkedHashMap keeps as insertion
            // order.
            List<String> categories = MathUtil.setToList(courseMap.keySet());

            ArrayAdapter categoryAdapter = ArrayUtil.createSpinnerAdapter(this.context, categories);
            categorySpinner.setAdapter(categoryAdapter);

            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String categoryName = categorySpinner.getSelectedItem().toString();
                    ArrayList courseNames = (ArrayList) courseMap.get(categoryName);
                    // Sorts the list stored in the map in place, so later reads of the same
                    // category see it already sorted.
                    Collections.sort(courseNames);

                    ArrayAdapter courseAdapter = ArrayUtil.createSpinnerAdapter(context, courseNames);

                    String totalMessage = "Total: " + MathUtil.formatNumber(courseAdapter.getCount());
                    totalText.setText(totalMessage);
                    courseSpinner.setAdapter(courseAdapter);
                    // Resetting the letter spinner to the prompt clears any filter left from the
                    // previous category.
                    letterSpinner.setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Do nothing;
                }
            });


            letterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String categoryName = categorySpinner.getSelectedItem().toString();
                    ArrayList courseNames = (ArrayList) courseMap.get(categoryName);
                    Collections.sort(courseNames);

                    ArrayAdapter courseAdapter;

                    if (i == 0)
                        courseAdapter = ArrayUtil.createSpinnerAdapter(context, courseNames);
                    else {
                        String letter = letterSpinner.getSelectedItem().toString();
                        List<String> filteredItems = new ArrayList<>();

                        for (String course: (ArrayList<String>) courseNames) {
                            // Course names are upper-cased but the letter is not, so only
                            // uppercase letter values can match; for letter "B", "biology" matches
                            // because "BIOLOGY" starts with "B".
                            if (course.toUpperCase().startsWith(letter))
                                filteredItems.add(course);
                        }

                        if (filteredItems.size() > 0) {
                            courseAdapter = ArrayUtil.createSpinnerAdapter(context, filteredItems);
                        }
                        else {
                            // With no match the full list stays and a snackbar says so, rather
                            // than leaving the course spinner empty.
                            courseAdapter = ArrayUtil.createSpinnerAdapter(context, courseNames);
                            String message = "No course starts with " + letter;
                            Snackbar.make(pager, message, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    courseSpinner.setAdapter(courseAdapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Do nothing;
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays disabled until onCatalogLoaded enables it again, so repeated taps do
                    // not start parallel loads.
                    nextButton.setEnabled(false);
                    showPage(1);
                }
            });

            // Starts on the first category; the category listener fills the course spinner when
            // this selection is reported.
            categorySpinner.setSelection(0);
            progressBar.setVisibility(View.GONE);
        }

    }

}
