/*
 * Shows leaderboard rankings filtered by a group and a detail chosen in two linked spinners. The
 * group keys come from AppServices.getGameMenu. Choosing a group refills the detail spinner with
 * that group's list, and choosing a detail asks LeaderboardViewModel to load. The view model's
 * rankings, loading and error LiveData drive the list, the progress bar and a retry dialog. A
 * scroll listener slides the header with the list, and onDestroy cancels the view model's pending
 * request when it has a key.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.quiz2.TestCardAdapter;
import app.helpers.ArrayUtil;
import app.helpers.HeightProvider;
import app.helpers.MathUtil;
import quiz.AppServices;
import quiz.LeaderboardViewModel;

public class LeaderboardActivity extends BaseActivity {


    Spinner groupSpinner;
    Spinner detailSpinner;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView rankText;

    /**
     * Maps each group name to the list shown in the detail spinner; its keys fill the group
     * spinner.
     */
    Map groupedData;

    TestCardAdapter adapter;

    /**
     * Set by the spinner listeners and reused by the reload action and the retry button, so both
     * repeat the last query.
     */
    String selectedGroup = "";
    String selectedDetail = "";

    LeaderboardViewModel viewModel;
    LinearLayout headerView;
    /**
     * The header's top margin, read at the end of onCreate. It widens how far shiftHeader may
     * slide and is included in the height reported by the HeightProvider.
     */
    int headerMargin = 0;

    // slides the header with the list, at most by its own height plus margin
    private boolean shiftHeader(float delta){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
        int margin = params.topMargin;
        // Clamped to the range from minus (header height + margin) up to 0. Example: height 120,
        // margin 16, current -100 and delta -50 give -150, clamped to -136; a later delta of +200
        // gives 64, clamped to 0.
        float modified = headerView.getTranslationY() + delta;
        modified = Math.max(- headerView.getHeight() - headerMargin, Math.min(0.0F, modified));
        headerView.setTranslationY(modified);
        // True whenever the header is moved away from its resting position.
        return modified != 0;
    }

    private void showRank(List rankings){
        // A rank of 0 shows as dashes instead of a number.
        if(viewModel.getRank() == 0){
            rankText.setText("Your Rank: --");
        }else {
            rankText.setText("Your Rank: " + viewModel.getRank());
        }
        adapter.replaceItems(rankings);
    }

    /**
     * Only a true error value opens the dialog; false does nothing, so a dialog already shown
     * stays until dismissed. Retry repeats the last group and detail.
     */
    private void showConfirmDialog(boolean show){
        if(show){
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    this
            );
            dialog.setTitle(R.string.leaderboard);
            dialog.setMessage(viewModel.getErrorMessage());
            dialog.setCancelable(false);
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    viewModel.load(selectedGroup, selectedDetail);
                }
            });
            dialog.show();
        }
    }

    private void onRankingsChanged(List rankings){
        showRank(rankings);
    }

    private void onLoadingChanged(Boolean isLoading){
        setLoadingVisible(isLoading);
    }

    private void onErrorChanged(Boolean hasError){
        showConfirmDialog(hasError);
    }

    private void setLoadingVisible(boolean visible){
        if(visible){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The height is read each time it is asked for, so it reflects the measured layout and the
        // margin set later in onCreate.
        HeightProvider provider = new HeightProvider() {
            @Override
            public float getHeight() {
                return headerView.getHeight() + headerMargin;
            }
        };
        // Starts empty; showRank replaces the items each time the rankings LiveData changes.
        adapter = new TestCardAdapter(
                new ArrayList(),
                this,
                provider,
                false
        );
        recyclerView.setAdapter(adapter);
    }


    @Override
    public String getScreenKey() {
        return "leaderboard";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard_view_presenter);
        setupToolbar(
                getString(R.string.leaderboard)
        );
        headerView = (LinearLayout)findViewById(R.id.headerView);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        progressBar = (ProgressBar)findViewById(R.id.loadingProgressBar);
        groupSpinner = (Spinner)findViewById(R.id.groupSpinner);
        detailSpinner = (Spinner) findViewById(R.id.subjectSpinner);
        groupedData = AppServices.getGameMenu();
        rankText = (TextView)findViewById(R.id.rankText);
        setupRecyclerView();

        // ViewModelProviders.of scopes the view model to this activity, so it and its LiveData
        // survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(LeaderboardViewModel.class);
        viewModel.getRankings().observe(this, rankings -> {
            onRankingsChanged((List) rankings);
        });

        viewModel.getLoading().observe(this, isLoading -> {
            onLoadingChanged((Boolean) isLoading);
        });

        viewModel.getError().observe(this, hasError -> {
            onErrorChanged((Boolean) hasError);
        });

        // Group order follows the iteration order of the map's key set.
        List keys = MathUtil.toList(groupedData.keySet());

        // Each group change gives the detail spinner a new adapter, whose resulting selection
        // starts the load.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                List children = (List) groupedData
                        .get(groupSpinner.getSelectedItem().toString());
                detailSpinner.setAdapter(
                        ArrayUtil.createSpinnerAdapter(
                                view.getContext(),
                                children
                        )
                );
                selectedGroup = groupSpinner.getSelectedItem().toString();
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        detailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView,
                                       View view, int i, long l) {
                // the first entry of "Exam Practice" stands for all subjects
                if(selectedGroup.equalsIgnoreCase("Exam Practice") && i == 0) {
                    selectedDetail = "__ALL__";
                }else{
                    selectedDetail = detailSpinner.getSelectedItem().toString();
                }
                viewModel.load(selectedGroup,
                        selectedDetail);
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The adapter is set after both listeners are attached, so the first group selection also
        // fills the detail spinner.
        groupSpinner.setAdapter(
                ArrayUtil.createSpinnerAdapter(
                        this,
                        keys
                )
        );

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down the list (positive dy) moves the header up by the same number of
                // pixels, and scrolling back brings it down again.
                shiftHeader(-dy);

            }
        });

        // Until this runs, headerMargin is 0 in both shiftHeader and the height provider.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
        headerMargin = params.topMargin;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                R.menu.leaderboard_menu, menu
        );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // cancelPendingRequests is called only when the request key is not empty.
        if(viewModel.requestKey.length() > 0){
            AppController.getInstance().cancelPendingRequests(viewModel.requestKey);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reload repeats the query for the current group and detail.
        if (id == R.id.action_reload) {
            viewModel.load(selectedGroup, selectedDetail);
        }

        return super.onOptionsItemSelected(item);
    }
}
