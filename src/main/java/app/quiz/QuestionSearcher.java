package app.quiz;

import android.os.AsyncTask;
import android.util.Pair;

import app.exam.AppConfigs;
import app.exam.Category;
import app.exam.Config;
import app.exam.ExamPaper;
import app.exam.ExamSection;
import app.exam.Question;

import app.classifier.TextProcessor;

import app.helpers.Codec;
import app.helpers.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class QuestionSearcher
{
	/**
	 * search() clears and refills this list. SearchTask calls search() off the UI thread, so read
	 * the list after onSearchFinished.
	 */
	public List results = new ArrayList();
	Config settings;
	
	public QuestionSearcher()
	{
		settings = AppConfigs.getInstance().getConfig();
	}
		
	private List searchEntries(ExamPaper paper,String subject,
			                   String scope,
			                   String query_text,int limit,
			                   int bias)
	{		
		// Get questions in subject
		Category stored_subject = paper.getSubject(subject);
		if (stored_subject == null) return new ArrayList();		
		
		stored_subject.selectSeason(null);
		
		
		ExamSection section = new ExamSection(stored_subject,false,false,true);		
		List collector = new ArrayList();		
		List query_tokens = TextProcessor.filterTokens(query_text, "");
	
		// Return if query has 0 query tokens
		if (query_tokens.size() == 0) return collector;

		// Create search pattern, matching the text literally if it is no valid pattern
		Pattern pattern;
		// The query is tried as a regex first, so "a.c" also matches "abc". An invalid pattern
		// such as "(" falls back to a literal match.
		try
		{
			pattern = Pattern.compile(query_text,Pattern.CASE_INSENSITIVE);
		} catch (PatternSyntaxException e)
		{
			pattern = Pattern.compile(Pattern.quote(query_text),Pattern.CASE_INSENSITIVE);
		}

		for (Question question:(List<Question>) section.getQuestions())
		{
			// Decode appropriate texts
			String target_text;

			// "Everywhere" and any unrecognised scope take the last branch, which searches the
			// question text, explanation and topic together.
			if (scope.equals("Question"))
				target_text = Codec.decode(question.text);
			else if (scope.equals("Explanation"))
				target_text = Codec.decode(question.explanation);
			else if (scope.equals("Topic"))
				target_text = question.topic;
			else
				target_text = Codec.decode(question.text + " " + question.explanation) + " " + question.topic;

			List question_tokens = TextProcessor.filterTokens(target_text, "");
			
			// Skip if question has 0 tokens
			if (question_tokens.size() == 0) continue;
			
			// Check how many pattern matches in question
			Matcher matcher = pattern.matcher(target_text);
			// Starts at 1 so a question with no regex hit keeps its token score instead of
			// dropping to zero.
			double pattern_matches = 1;
			
			while (matcher.find())
				pattern_matches += 1;
			
			// Calculate common tokens
			List common = MathUtil.commonItems(query_tokens, question_tokens);
		
			// Score token matches
			double score = (common.size()*MathUtil.distinct(common).size());

			// A question sharing no tokens is dropped even if the regex matches it.
			if (score == 0) continue;

			// Add the bias of the pool
			score += bias;

			// Reward questions with higher pattern match count
			score *= pattern_matches;
									
			collector.add(new Pair(question,score));	
		}
		
		// Sort in descending order by score
		Collections.sort(collector, new Comparator<Pair>() {
	        @Override
	        public int compare(Pair a, Pair b)
	        {
	            // Negating compareTo gives descending order. Collections.sort is stable, so equal
	            // scores keep their insertion order.
	            return ((Double) a.second).compareTo((Double) b.second)*-1;
	        }
	    });
		
		// Limit collector to quantity desired
		if (collector.size() > limit)
			collector = collector.subList(0,limit);
		
		return collector;
	}
	
	public List getScopes()
	{
		List scopes = new ArrayList();
		scopes.add("Everywhere");
		scopes.add("Question");
		scopes.add("Explanation");
		scopes.add("Topic");
		return scopes;
	}
	public List getOptions()
	{
		return settings.getOptions();
	}
	public boolean search(String subject,String scope,String query_text)
	{
		// Clear off earlier results
		results.clear();

		// Return if query text is empty string
		if (query_text.trim().length() == 0)
			return false;

		// Clear off earlier results
		results.clear();
		
		List collector = new ArrayList();

		if (settings.hasObjectivePaper())
			collector.addAll(searchEntries(settings.objectivePaper,subject,scope,query_text,50,0));
		if (settings.hasTheoryPaper())
			collector.addAll(searchEntries(settings.theoryPaper,subject,scope,query_text,50,1));				
		
		// Return if collector has no question
		if (collector.size() == 0) return false;

		// Sort collector in descending order by score
		Collections.sort(collector, new Comparator<Pair>() {
	        @Override
	        public int compare(Pair a, Pair b)
	        {
	            return ((Double) a.second).compareTo((Double)b.second)*-1;
	        }
	    });
		
		// Add questions in sorted with descending number of matches
		// to question list, after the placeholder that QuestionListAdapter draws as the spacer row
		results.add(null);
		for (Pair question_and_score:(List<Pair>) collector)
			results.add((Question)question_and_score.first);
						
		return true;
	}
	
	public interface SearchCallback
	{
		public void onSearchFinished(boolean found);
	}

	public static class SearchTask extends AsyncTask<String,Integer,Boolean>
	{
		QuestionSearcher searcher;
		SearchCallback callback;

		public SearchTask(QuestionSearcher searcher,SearchCallback callback)
		{
			this.searcher = searcher;
			this.callback = callback;
		}

		protected Boolean runSearch(String... params)
		{
			// Expects subject, scope and query in that order. Fewer than three params throw
			// ArrayIndexOutOfBoundsException.
			return searcher.search(params[0],params[1],params[2]);
		}

		protected void notifyResult(Boolean found)
		{
			super.onPostExecute(found);
			// Called from onPostExecute, which AsyncTask runs on the UI thread.
			callback.onSearchFinished(found);
		}

	    @Override
	    protected Boolean doInBackground(String... params)
	    {
	        return runSearch(params);
	    }

	    @Override
	    protected void onPostExecute(Boolean found) {
	    	notifyResult(found);
	    }
	}
}
