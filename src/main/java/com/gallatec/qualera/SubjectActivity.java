/*
 * Second step of starting an exam: a two-tab pager, Subjects then Time & Options, with a single
 * action button whose meaning follows the current tab. It depends on
 * ButtonStateHolder.currentContent having been set, with its question sets loaded, before launch,
 * as StartActivity's exam card does. currentTab is kept in step by the pager's listener and read
 * by the button and by back handling. On the second tab a valid selection becomes an ExamSession,
 * which is stored in ButtonStateHolder.currentSession before ExamActivity is started.
 */
package com.gallatec.qualera;

import app.quiz2.SettingsFragment;
import ui.SubjectsFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.helpers.ButtonStateHolder;
import app.helpers.ZoomOutPageTransformer;

import quiz.ExamSession;

public class SubjectActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button actionButton;
    /**
     * Index of the visible tab, 0 for Subjects and 1 for settings; only onPageSelected changes it.
     */
    int currentTab = 0;

    private void onActionButtonClick() {
        if (currentTab == 0) { // Subject selection tab
            // On Subjects the button only moves to the settings tab, with a smooth scroll.
            viewPager.setCurrentItem(1, true);
        } else { // Settings tab
            // When nothing is selected in the current set, an alert is shown and no session is
            // made.
            if (!ButtonStateHolder.currentContent.currentSet.hasSelected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.no_object_error);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            } else {
                ExamSession session = ButtonStateHolder.currentContent.createSession(this);
                // A null session leaves the user on this screen and does not start ExamActivity.
                if (session == null) return;
                ButtonStateHolder.currentSession = session;
                // The session is stored and the cache cleared before ExamActivity starts, so that
                // screen reads the new session.
                ButtonStateHolder.clearCache();
                Intent intent = new Intent(this, ExamActivity.class);
                startActivity(intent);
            } // END OF - If questions exist
        } // END OF - If subjects tab
    }

    private void setupViewPager(ViewPager viewPager) {
        if (ButtonStateHolder.currentContent == null) finish();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        SubjectsFragment subjectsFragment = new SubjectsFragment();
        SettingsFragment settingsFragment = new SettingsFragment();
        // Tab indexes follow the order of insertion: Subjects is 0 and settings is 1, which
        // matches the checks on currentTab.
        adapter.addFragment(subjectsFragment, "Subjects");
        adapter.addFragment(settingsFragment, "Time & Options");
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {}
                    @Override
                    public void onPageScrollStateChanged(int i) {}
                    @Override
                    public void onPageSelected(int i) {
                        currentTab = i;
                        // The button label follows the tab, settings_button on tab 0 and
                        // start_quiz_button on tab 1; before any page change the label comes from
                        // the layout.
                        if (i == 0) actionButton.setText(R.string.settings_button);
                        else actionButton.setText(R.string.start_quiz_button);
                    }
                });
    }

    /**
     * Pager adapter holding the tab fragments and their titles.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * fragments and titles are parallel lists that addFragment keeps aligned, so position n
         * has the nth title.
         */
        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager){
            super(manager);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title){
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    public String getScreenKey() {
        return "select_subject";
    }

    @Override
    protected void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Scroll flags of 0 keep the toolbar fixed instead of letting it scroll away.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);

        String modeStr = ButtonStateHolder.currentContent.contentName;
        // For example, content with both sections and sectionType 1 gets its name plus " -
        // Objective", and any other sectionType gets " - Theory"; content with a single section
        // shows only its name.
        if (ButtonStateHolder.currentContent.hasBothSections()) {
            if (ButtonStateHolder.currentContent.sectionType == 1) modeStr += " - Objective";
            else modeStr += " - Theory";
        }

        getSupportActionBar().setSubtitle(modeStr);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // From the settings tab, back returns to Subjects; from Subjects it leaves the screen as
        // usual.
        if(currentTab == 1){
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_layout);
        setupToolbar(getString(R.string.title_subject));
        viewPager = findViewById(R.id.viewPager);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        // The pager's adapter is already set at this point, so the tabs take their labels from its
        // page titles.
        tabLayout.setupWithViewPager(viewPager);
        // Found after the pager listener is registered; that listener only uses the button on a
        // later page change.
        actionButton = findViewById(R.id.buttonStart);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClick();
            }
        });
    }
}
