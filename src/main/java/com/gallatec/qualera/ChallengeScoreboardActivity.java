/*
 * Shows the scoreboard for one challenge round: a list of result cards, the user's rank and, in
 * teacher mode, group and user filters. onCreate reads the round from the "round" extra, or else
 * parses notifyParameter, and stops with a message if the result is not positive. It then wires
 * the views and a ScoreboardViewModel. That view model's scores, loading and error LiveData drive
 * showScores, the loading dialog and an error dialog. setupFilters runs last; its spinner
 * listeners call reloadScores, which asks the view model for the round using the current group and
 * user. Scrolling the list slides the header out of view and back, and the sync menu action
 * deletes stored results before reloading.
 */
package com.gallatec.qualera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.qualera.db.AppSettings;
import com.qualera.db.StudentResult;

import java.util.ArrayList;
import java.util.List;

import challenge.ScoreboardViewModel;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.HeightProvider;
import app.helpers.LinkOpener;
import app.quiz2.DialogUtils;
import app.quiz2.TestCardAdapter;

import quiz.AppServices;

public class ChallengeScoreboardActivity extends BaseActivity {
    private RecyclerView recyclerView;
    TextView rankText;
    View filterContainer;
    Spinner userSpinner;
    Spinner groupSpinner;
    private TestCardAdapter adapter;
    LinearLayout headerLayout;
    private ScoreboardViewModel viewModel;
    /**
     * Stays 0 unless set from the intent or notifyParameter; a value of 0 or less stops onCreate
     * before any loading.
     */
    int round = 0;
    /**
     * At most one loading dialog is held. It is replaced when loading starts again and dismissed
     * when loading ends or the activity is destroyed.
     */
    private AlertDialog loadingDialog = null;
    /**
     * "__ALL__" stands for every group and "" for every user; these are the values passed to
     * viewModel.load.
     */
    private String selectedGroup = "";
    private String selectedUser = "";
    /**
     * The header's original top margin, read in onCreate; it is added to the header height so the
     * header can slide fully above its starting spot.
     */
    int headerMargin = 0;


    /**
     * Receives the boxed Boolean from the loading LiveData and hands it to setLoading.
     */
    private void setLoadingState(Boolean isLoading) {
        setLoading(isLoading);
    }

    private void showErrorState(Boolean hasError) {
        showErrorDialog(hasError);
    }

    /**
     * Dismissing any existing dialog before creating a new one stops repeated loading signals from
     * stacking dialogs.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = DialogUtils.createLoadingDialog(this);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells the card adapter how much space the header takes: its height plus the margin, for
        // example 120 + 16 = 136 pixels.
        HeightProvider heightProvider = new HeightProvider() {
            @Override
            public float getHeight() {
                return headerLayout.getHeight() + ChallengeScoreboardActivity.this.headerMargin; // height of top view
            }
        };
        // Starts empty; showRank replaces the items once scores arrive.
        List cards = new ArrayList<>();
        adapter = new TestCardAdapter(cards, this, heightProvider, true);
        recyclerView.setAdapter(adapter);
    }

    private void reloadScores() {
        // Shows the loading dialog at once, before the view model reports its own loading state,
        // then loads using the current filters.
        setLoading(true);
        viewModel.load(round, selectedGroup, selectedUser);
    }

    private void syncScores() {
        if (this.round <= 0) {
            return;
        }
        // Without internet access, only a message is shown and stored results are left in place.
        if (!LinkOpener.isInternetAvailable()) {
            ArrayUtil.showMessageDialog(this, "No access to the internet.", getString(R.string.web_sync));
            return;
        }
        // Deleting before reloading means the next load starts with no stored student results.
        StudentResult.deleteAll(null);
        reloadScores();
    }

    /**
     * Moves the header by dy and clamps its translation between -(height + margin) and 0. For
     * example, with height 120 and margin 16, a translation of -100 plus dy of -50 gives -150,
     * which is clamped to -136. Returns true while the header is off its resting spot.
     */
    private boolean scrollHeader(float dy) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        int margin = params.topMargin;

        float new_top = headerLayout.getTranslationY() + dy;
        float max_top = -headerLayout.getHeight() - headerMargin;
        new_top = Math.min(0, new_top);
        new_top = Math.max(max_top, new_top);

        headerLayout.setTranslationY(new_top);
        return new_top != 0;

    }

    private void showRank(List cards) {
        // A rank of 0 is shown as "--"; in either case the new cards then replace the list
        // content.
        if(viewModel.getRank() == 0) {
            rankText.setText("Your Rank: --");
        }
        else {
            rankText.setText("Your Rank: " + viewModel.getRank());
        }
        adapter.replaceItems(cards);
    }

    private void setupFilters() {
        // Position 0 is "Aggregate", followed by the settings' groups. The group listener maps
        // position 0 to "__ALL__" and any other position to its item text.
        List group_items = new ArrayList<>();
        group_items.add("Aggregate");
        group_items.addAll(AppServices.getSettings().groups);
        groupSpinner.setAdapter(ArrayUtil.createSpinnerAdapter(this, group_items));
        // These defaults match what both listeners set for position 0.
        selectedGroup = "__ALL__";
        selectedUser = "";

        // The filter row is visible only in teacher mode, where the user list is "ALL" followed by
        // the teacher entry.
        if(AppSettings.getInstance().isTeacherMode()) {
            List user_items = new ArrayList<>();
            user_items.add("ALL");
            user_items.add(AppSettings.getInstance().teacher);
            userSpinner.setAdapter(ArrayUtil.createSpinnerAdapter(this, user_items));
            filterContainer.setVisibility(View.VISIBLE);
        }
        else {
            filterContainer.setVisibility(View.GONE);

        }

        // Each selection in either spinner reloads scores with the updated group or user.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0) {
                    selectedGroup = "__ALL__";
                }
                else {
                    selectedGroup = groupSpinner.getSelectedItem().toString();
                }
                reloadScores();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0) {
                    selectedUser = "";
                }
                else {
                    selectedUser = userSpinner.getSelectedItem().toString();
                }
                reloadScores();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Does nothing for false. For true, it shows the view model's error message in a dialog that
     * cannot be cancelled and closes only with OK.
     */
    private void showErrorDialog(boolean isError) {
        if (isError) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChallengeScoreboardActivity.this);
            builder.setTitle(R.string.error);
            builder.setMessage(viewModel.getErrorMessage());
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.okay, null);
            builder.show();
        }
    }

    private void showScores(List cards) {
        showRank(cards);
    }

    @Override
    public String getScreenKey() {
        return "challenge_scoreboard";
    }

    @Override
    protected void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        // The subtitle is added only for a positive round, e.g. "Round 2".
        if(round > 0) {
            toolbar.setSubtitle("Round " + round);
        }
        toolbar.setNavigationIcon(R.drawable.ic_action_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open loading dialog before the activity is torn down, so it does not
        // outlive the activity's window.
        setLoading(false);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreboard);
        recyclerView = findViewById(R.id.recycler);

        Bundle bundle = getIntent().getExtras();
        // The intent extra takes precedence. notifyParameter is parsed only when there is no
        // "round" extra, and a non-numeric value leaves round at 0.
        if (bundle != null && bundle.containsKey("round")) {
            this.round = bundle.getInt("round");
        }
        else if(notifyParameter != null && notifyParameter.length() > 0) {
            try {
                this.round = Integer.valueOf(notifyParameter);
            }
            catch(Exception ex) {
                // Ignore
            }
        }
        // Returning here leaves the toolbar, list, view model and filters unset; only the message
        // is shown.
        if(this.round <= 0) {
            ArrayUtil.showMessageDialog(this, "Scoreboard cannot be viewed due to invalid round.", "Scoreboard");
            return;
        }

        setupToolbar(AppConfig.translate("[ExamName] Challenge") + " Scoreboard");
        setupRecycler();
        rankText = findViewById(R.id.rank_text);
        filterContainer = findViewById(R.id.teacher_filter_container);
        userSpinner = findViewById(R.id.user_spinner);
        groupSpinner = findViewById(R.id.student_group_spinner);
        headerLayout = findViewById(R.id.header_layout);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passing -dy means scrolling the list down by 30 pixels moves the header up by
                // 30, until it is fully hidden.
                scrollHeader(-dy);
            }
        });

        // The observers are tied to this activity's lifecycle and call the show and state methods
        // with each new value.
        viewModel = ViewModelProviders.of(this).get(ScoreboardViewModel.class);
        viewModel.getScores().observe(this, cards -> showScores(cards));
        viewModel.getLoadingState().observe(this, isLoading -> setLoadingState(isLoading));
        viewModel.getErrorState().observe(this, isError -> showErrorState(isError));

        // Get header origin margin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        headerMargin = params.topMargin;
        // Runs last because the spinner listeners call reloadScores, which needs viewModel to
        // exist.
        setupFilters();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scoreboard, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_update_scores) {
            // Asks for confirmation first; only the Update button runs syncScores.
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setMessage(R.string.refresh_scores_details);
            ad.setTitle(R.string.web_sync);
            ad.setNegativeButton(R.string.cancel,null);
            ad.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    syncScores();
                }
            });
            ad.show();
        }

        return super.onOptionsItemSelected(item);
    }
}
