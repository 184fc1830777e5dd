/*
 * Hosts a two-page pager with swiping turned off: a competition page at index 0 and a round page
 * at index 1. The Back button steps back through the pages before it closes the activity. onCreate
 * sets up the toolbar and pager, then runs a background task that calls AppServices.getSettings.
 * When the task finishes, it stores the settings in data and only then builds the pages. Through
 * the Brackets methods, the activity exposes the loaded settings and the chosen round.
 * onRoundSelected records a round and moves to page 1. The page field mirrors the pager's current
 * item and drives both the toolbar subtitle and Back handling.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.qualera.gen.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import challenge.CompetitionFragment;
import challenge.ExamData;
import challenge.RoundFragment;
import app.helpers.ArrayUtil;
import app.helpers.AppConfig;
import app.helpers.BackgroundTask;
import helpers.Brackets;
import app.helpers.ZoomOutPageTransformer;

import quiz.AppServices;

public class ChallengeActivity extends BaseActivity implements Brackets {
    /**
     * Null until the background settings load finishes; the About menu item checks for null before
     * reading it.
     */
    public ExamData data = null;
    private CustomViewPager pager;
    /**
     * Round chosen through onRoundSelected; 0 until then, and used in the toolbar subtitle.
     */
    private int round = 0;
    /**
     * Index last passed to showPage, kept so onBackPressed can step back one page at a time.
     */
    private int page = 0;
    private ChallengePagerAdapter pagerAdapter;

    @Override
    public String getScreenKey() {
        return "challenge";
    }

    /**
     * Keeps page and the pager in step and sets the subtitle by index. 0 clears it, 1 gives "Round
     * 3" when round is 3, and 2 gives "Round 3 Scoreboard". Any other index leaves the subtitle as
     * it was.
     */
    private void showPage(int pageNo) {
        page = pageNo;
        pager.setCurrentItem(pageNo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(pageNo == 0) {
            toolbar.setSubtitle("");
        }
        else if(pageNo == 1) {
            toolbar.setSubtitle("Round " + this.round);
        }
        else if(pageNo == 2) {
            toolbar.setSubtitle("Round " + this.round + " Scoreboard");
        }
    }

    private void setupPages() {
        // The order of the addPage calls fixes the page indexes (competitions at 0, round at 1),
        // which must match the numbers used by showPage and onRoundSelected.
        pagerAdapter = new ChallengePagerAdapter(getSupportFragmentManager());

        // Page 0 - Competitions
        CompetitionFragment competition_fragment = new CompetitionFragment();
        pagerAdapter.addPage(competition_fragment, "Competition");

        // Page 1 - Round
        RoundFragment round_fragment = new RoundFragment();
        pagerAdapter.addPage(round_fragment, "Round");

        // With swiping off, pages change only through showPage, so page always matches what is on
        // screen.
        pager.setPagingEnabled(false);
        pager.setAdapter(pagerAdapter);
        showPage(0);
    }

    @Override
    protected void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed instead of letting it scroll away with
        // the content.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public ExamData getData() {
        return this.data;
    }

    @Override
    public int getRound() {
        return this.round;
    }

    @Override
    public void onBackPressed() {
        // From page 1, Back returns to page 0; only on page 0 does it close the activity.
        if(page > 0) {
            showPage(page - 1);
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pager);
        setupToolbar(AppConfig.translate("[ExamName] Challenge"));

        pager = findViewById(R.id.pager);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Load settings, then set up the pages
        BackgroundTask.TaskCallback callback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
                // Runs after doInBackground; data is assigned before setupPages, so the pages are
                // only built once settings have been stored.
                data = AppServices.getSettings();
                setupPages();
            }

            @Override
            public void doInBackground() {
                AppServices.getSettings();
            }
        };
        BackgroundTask task = new BackgroundTask(callback);
        task.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_challenge, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_about_challenge && data != null) {
            ArrayUtil.showMessageDialog(this, data.about, "About Challenge");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRoundSelected(int round) {
        // When data reports the challenge as unavailable, the selection is ignored and round and
        // page stay unchanged.
        if(!data.isAvailable()) {
            return;
        }

        this.round = round;
        showPage(1);
    }

    /**
     * Holds fragments and titles in two parallel lists that addPage fills together, so position n
     * in one list matches position n in the other.
     */
    class ChallengePagerAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        public ChallengePagerAdapter(FragmentManager fm) {
            super(fm);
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

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
