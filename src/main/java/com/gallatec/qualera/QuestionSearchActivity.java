/*
 * Searches questions by a chosen mode and scope and lists the matches, with a search bar that
 * slides out of view as the list scrolls. runSearch reads both spinners and the text box, rejects
 * blank input, and then runs a QuestionSearcher.SearchTask. The task's callback fills the adapter
 * from searchRepo.results and restores the button and progress bar. The scroll listener feeds each
 * scroll delta to moveSearchBar, which clamps the bar's translation between fully hidden and its
 * resting place. searchBarMargin is read at the end of onCreate and is shared by that clamp and by
 * the height provider given to the results adapter.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ArrayUtil;
import app.helpers.HeightProvider;
import app.quiz.QuestionListAdapter;
import app.quiz.QuestionSearcher;

import java.util.ArrayList;
import java.util.List;

public class QuestionSearchActivity extends BaseActivity {

  RecyclerView resultsList;
  QuestionListAdapter resultsAdapter;
  ProgressBar progressBar;
  Spinner modeSpinner;
  Spinner questionSpinner;
  EditText searchInput;
  ImageButton searchButton;
  QuestionSearcher searchRepo;
  LinearLayout searchBar;

  /**
   * The bar's top margin from its layout params. It stays 0 until the end of onCreate.
   */
  int searchBarMargin = 0;

  //=======================================//
  //-------------Operations ---------------//

  private boolean moveSearchBar(float offset) {
       RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)searchBar.getLayoutParams();
       float nextPosition = layoutParams.topMargin;
       float dy = searchBar.getTranslationY() + offset;
       // The translation is clamped to the range from minus the height plus margin up to 0.
       // Example: with height 120, margin 16 and current translation -50, an offset of -100 gives
       // -150, which is clamped to -136, just out of view. From -50 an offset of +80 gives 30,
       // which is clamped to 0.
       float minY = -searchBar.getHeight() - searchBarMargin;
       float next = Math.min(0, dy);
       next = Math.max(minY, next);
       searchBar.setTranslationY(next);

      // Returns whether the bar is displaced at all. The scroll listener ignores this result.
      return next != 0;
  }

  private void runSearch() {
      String mode = modeSpinner.getSelectedItem().toString();
      String quesMode = questionSpinner.getSelectedItem().toString();

      final String searchTerm = searchInput.getText().toString();
      View view = this.getCurrentFocus();

      // Close keyboard
      if (view != null) {
         InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }

      // Perform search option
      if(searchTerm.trim().length() == 0) {
         ArrayUtil.showMessageDialog(this, "Provide a question", "Oops...");
         return;
      }

      QuestionSearcher.SearchCallback callback = new QuestionSearcher.SearchCallback() {
          @Override
          public void onSearchFinished(boolean found) {
              // The results are read from searchRepo, the same object passed to the task.
              if(found) {
                  List results = searchRepo.results;
                  resultsAdapter.setItems(results);
              }

              // The button and progress bar are restored in both outcomes, before any failure
              // dialog opens.
              progressBar.setVisibility(View.GONE);
              searchButton.setEnabled(true);

              if(!found) {
                ArrayUtil.showMessageDialog(progressBar.getContext(), "No question has the search terms provided. Change the mode or question and try again.", "Oops...");
              }
          }
      };

      // Create query task
      QuestionSearcher.SearchTask searchTask = new QuestionSearcher.SearchTask(searchRepo, callback);

      // The button is disabled while the task runs and re-enabled in the callback.
      searchButton.setEnabled(false);
      progressBar.setVisibility(View.VISIBLE);
      // The arguments are passed in the order mode, scope, term.
      searchTask.execute(new String[] {mode, quesMode, searchTerm});
  }

  //=======================================//

  @Override
  public String getScreenKey() {
    return "question_search";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_question_search);
      setupToolbar("Question Search");

      searchRepo = new QuestionSearcher();

      searchBar = findViewById(R.id.searchStrip);
      resultsList = findViewById(R.id.noticeList);
      resultsList.setLayoutManager(new LinearLayoutManager(this));
      modeSpinner = findViewById(R.id.modeSpinner);
      questionSpinner = findViewById(R.id.questionSpinner);
      searchInput = findViewById(R.id.searchInput);
      searchButton = (ImageButton)findViewById(R.id.searchBtn);
      progressBar = (ProgressBar)findViewById(R.id.progressBar);

      ArrayAdapter<String> arrayAdapter = ArrayUtil.createSpinnerAdapter(this, searchRepo.getOptions());
      modeSpinner.setAdapter(arrayAdapter);

      ArrayAdapter<String> quesAdapter = ArrayUtil.createSpinnerAdapter(this, searchRepo.getScopes());
      questionSpinner.setAdapter(quesAdapter);

      searchButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              runSearch();
          }
      });

      searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
              // The keyboard's search action runs the same search as the button. Other actions
              // return false, so default handling continues.
              if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                  runSearch();
                  return true;
              }

              return false;
          }
      });

      List items = new ArrayList();

      HeightProvider provider = new HeightProvider() {
              @Override
              public float getHeight() {
                  // Reports the bar's full footprint, height plus margin, computed at call time so
                  // later layout changes are reflected.
                  return searchBar.getHeight() + searchBarMargin;
              }
          };

      resultsAdapter = new QuestionListAdapter(items, provider);
      resultsList.setAdapter(resultsAdapter);

      resultsList.addOnScrollListener(new RecyclerView.OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          // dy is negated: scrolling down gives a positive dy and moves the bar up, and scrolling
          // up brings it back.
          moveSearchBar(-dy);
        }
      });

      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)searchBar.getLayoutParams();
      // Cached so moveSearchBar and the height provider can add the margin without rereading the
      // layout params.
      searchBarMargin = layoutParams.topMargin;
    }
}
