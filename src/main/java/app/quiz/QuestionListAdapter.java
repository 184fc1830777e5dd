/*
 * Shows questions in a RecyclerView where row 0 is an invisible spacer sized by the HeightProvider
 * and each later row shows a question's number, title and type. onCreateViewHolder records the
 * layout's row height so bindItem can restore it when a recycled spacer holder is reused. Each
 * preview button reads the position stored at bind time, then shows an activation notice or the
 * question's HTML in a WebView dialog.
 */
package app.quiz;

import com.gallatec.qualera.R;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.exam.Question;
import app.helpers.AppConfig;
import app.helpers.HeightProvider;
import app.quiz2.DialogUtils;

import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionViewHolder> {

	private HeightProvider sizeProvider;
	List<Question> items;
	/**
	 * Read from the row layout's parameters on each inflation; stays 0 until the first holder is
	 * created.
	 */
	private int itemHeight = 0;
	
	public QuestionListAdapter(List<Question> items,HeightProvider sizeProvider) {
		this.items = items;
		this.sizeProvider = sizeProvider;
	}

	@Override
	public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    // Passing parent without attaching gives the inflated root layout params from the parent,
	    // which the next step reads.
	    View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_question,parent, false);
	    
		// Store item height
	    itemHeight = inflate.getLayoutParams().height;
	    
	    return new QuestionViewHolder(inflate);
	}	
	
	public class QuestionViewHolder extends RecyclerView.ViewHolder {
		TextView numberText;
		TextView titleText;
		TextView typeText;
		/**
		 * Set only when a question row is bound; the preview listener uses it to index items.
		 */
		public int position;		
		View root;
		
		public QuestionViewHolder(View itemView) {
	        super(itemView);
	        root = itemView;
	        
	        numberText = itemView.findViewById(R.id.textNumber);
	        titleText = itemView.findViewById(R.id.textTitle);
	        typeText = itemView.findViewById(R.id.textType);
	        
	        View previewButton = itemView.findViewById(R.id.buttonPreview);
	        
	        View.OnClickListener previewClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Initialize question and dialog builder
					Question question = items.get(position);			
					AlertDialog.Builder  dialog_builder = new AlertDialog.Builder(v.getContext());
					dialog_builder.setTitle(question.getTitle());
					
					// Show activation message if the app is not activated
					if (!AppConfig.isActivated())
					{
						// When the app is not activated, the dialog gets only this message and
						// returns before any WebView content is inflated.
						dialog_builder.setMessage("Please activate this app to view question");
						dialog_builder.setPositiveButton("Okay",null);
						dialog_builder.show();
						return;
					}
					
			    	// Initialize content view
			    	View content = LayoutInflater.from(v.getContext()).inflate(R.layout.html_content_dialog, null,false);
			    	dialog_builder.setView(content);
			    	
			    	WebView renderer = (WebView) content.findViewById(R.id.htmlrenderer);
					String html = question.toHtml();
					DialogUtils.loadHtmlContent(renderer,html);					
					
					dialog_builder.setPositiveButton(R.string.button_close,null);
					dialog_builder.show();					
				}
			};
			
			previewButton.setOnClickListener(previewClickListener);			
		}	
	}

	public void setItems(List<Question> list) {
		this.items = list;
		notifyDataSetChanged();
	}	
	
	@Override
	public int getItemCount() {
		// Includes the spacer slot at index 0, so a list of one placeholder and three questions
		// gives four rows.
		return items.size();
	}

	@Override
	public void onBindViewHolder(QuestionViewHolder holder,int position) {
		bindItem(holder,position);
	}
		
	public void bindItem(QuestionViewHolder holder,int position) {

		if (position == 0)
		{ 
			// Spacer row: its height is read from sizeProvider on every bind, and the int cast
			// drops any fractional part.
			ViewGroup.LayoutParams params = holder.root.getLayoutParams();
			params.height = (int)sizeProvider.getHeight();
			holder.root.setLayoutParams(params);	
			
			// Hide view
			holder.root.setVisibility(View.INVISIBLE);
						
		}else
		{
			ViewGroup.LayoutParams params = holder.root.getLayoutParams();
			// Needed because RecyclerView may hand a holder last used as the spacer to a question
			// row.
			params.height = itemHeight;// Restore height			
			holder.root.setLayoutParams(params);
			
			// Show view
			holder.root.setVisibility(View.VISIBLE);
		
			// Get document
			Question question = items.get(position);
			holder.position = position;

			// Row numbers equal adapter positions, so with the spacer at 0 the first question
			// shows "1".
			holder.numberText.setText(""+position);
			holder.titleText.setText(question.getTitle());
			holder.typeText.setText(question.isTheory() ? "Theory" : "Objective");
				
		}		

	}

}
