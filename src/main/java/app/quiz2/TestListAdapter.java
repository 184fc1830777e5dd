/*
 * RecyclerView adapter that lists saved Breadcrumb entries, each row showing its path and
 * formatted time. Tapping a row's header expands it and renders the matching question in the row's
 * WebView: the entry's path levels pick a Category and season, an ExamSection finds the question
 * by rawPath, and its HTML is injected into the template loaded when the holder was created. The
 * adapter field selectedHolder keeps at most one row expanded, since opening a row first collapses
 * the previous one through that row's own header click. The more button offers deleting one entry
 * or all of them, then shows a snackbar.
 */
package app.quiz2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import com.gallatec.qualera.R;
import com.qualera.db.Breadcrumb;

import app.exam.AppConfigs;
import app.exam.Category;
import app.exam.ExamSection;
import app.helpers.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class TestListAdapter extends RecyclerView.Adapter {

  private List<Breadcrumb> items = new ArrayList<>();
  private Context context;
  /**
   * Holder expanded last; the header click uses it to collapse that row before expanding another.
   */
  private TestViewHolder selectedHolder = null;

  public TestListAdapter(List<Breadcrumb> items, Context context) {
    this.items = items;
    this.context = context;
  }

  /**
   * Binds the entry at pos into a holder; a recycled holder that is still expanded gets its header
   * clicked, which collapses it so the reused row does not keep the previous entry's question
   * open.
   */
  public void bindItem(TestViewHolder testViewHolder, int pos) {
    Breadcrumb t = items.get(pos);
    testViewHolder.titleView.setText(t.toPathString());
    testViewHolder.subtitleView.setText(t.formatTime());
    testViewHolder.test = t;
    testViewHolder.position = pos;
    if (testViewHolder.expanded) {
      testViewHolder.header.performClick();
    }
  }

  @Override
  public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the row view itself.
    return new TestViewHolder(
        LayoutInflater.from(parent.getContext())
            .inflate(com.gallatec.qualera.R.layout.test_list_item, parent, false));
  }

  public class TestViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView moreButton;
    public Breadcrumb test;
    public int position;
    public boolean expanded;
    public ImageView expandIcon;
    public View detailContainer;
    public android.webkit.WebView webView;
    public View header = null;

    public TestViewHolder(View itemView) {
      super(itemView);
      position = 0;
      header = itemView.findViewById(R.id.item_header);
      expandIcon = itemView.findViewById(R.id.expand_arrow);
      titleView = itemView.findViewById(R.id.test_title);
      subtitleView = itemView.findViewById(R.id.test_description);
      webView = itemView.findViewById(R.id.web_view);
      // Loading the empty template now gives the page a body before injectHtml rewrites it on
      // expansion.
      DialogUtils.loadHtmlContent(webView, "");
      detailContainer = itemView.findViewById(R.id.expand_container);
      this.moreButton = itemView.findViewById(R.id.more_button);
      moreButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              AlertDialog.Builder builder = new AlertDialog.Builder(context);
              builder.setItems(
                  R.array.test_more_options,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Entry 0 deletes this bookmark and entry 1 all of them; the snackbar
                      // shows whichever path ran.
                      if (which == 0 && items.size() > 1) {
                        List<Long> ids = new ArrayList<>();
                        ids.add(test.id);
                        Breadcrumb.deleteByIds(ids, null);
                      } else {
                        Breadcrumb.deleteAll(null);
                      }
                      Snackbar.make(
                              v,
                              context.getString(com.gallatec.qualera.R.string.NOTE_DELETED),
                              Snackbar.LENGTH_LONG)
                          .show();
                    }
                  });
              builder.show();
            }
          });

      // Inside the anonymous listener, this would mean the listener, so the holder is kept in a
      // local.
      TestViewHolder checktmr = this;

      header.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View item) {
              if (detailContainer.getVisibility() == View.GONE) {
                // Clicking the other expanded header runs its collapse branch, hiding it and
                // reloading its empty template before this row opens.
                if (selectedHolder != null && selectedHolder.expanded) {
                  selectedHolder.header.performClick();
                }

                checktmr.expanded = true;
                detailContainer.setVisibility(View.VISIBLE);
                checktmr.expandIcon.setImageDrawable(
                    checktmr
                        .getOuter()
                        .context
                        .getResources()
                        .getDrawable(
                            com.gallatec.qualera.R.drawable.collapse_up_icon, context.getTheme()));
                selectedHolder = checktmr;

                // parsePath runs before the level fields are read, and those levels choose the
                // category and season whose ExamSection is searched for rawPath.
                test.parsePath();
                Category category =
                    AppConfigs.create()
                        .withLevel2(test.level2)
                        .withLevel3(test.level3)
                        .withLevel4(test.level4);
                category.selectSeason(test.level5);
                ExamSection e = new ExamSection(category, false, false, true, false);
                String html = e.findQuestion(test.rawPath).toHtml();
                DialogUtils.injectHtml(webView, html);

              } else {
                checktmr.expanded = false;
                detailContainer.setVisibility(View.GONE);
                checktmr.expandIcon.setImageDrawable(
                    checktmr
                        .getOuter()
                        .context
                        .getResources()
                        .getDrawable(
                            com.gallatec.qualera.R.drawable.expand_down_icon, context.getTheme()));
                // Collapsing reloads the empty template, so each expansion injects its HTML afresh.
                DialogUtils.loadHtmlContent(webView, "");
              }
            }
          });
    }

    /**
     * Gives the listeners the enclosing adapter, whose context supplies the arrow drawables.
     */
    final TestListAdapter getOuter() {
      return TestListAdapter.this;
    }
  }

  public void setItems(List<Breadcrumb> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((TestViewHolder) holder, position);
  }
}
