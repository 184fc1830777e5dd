/*
 * Runs one exam over either an objective QuizSession or a theory Quiz and forwards navigation,
 * question and answer calls to whichever is present. isObjective only tests objectiveSession, so
 * when both are set the objective side answers every forwarded call. The caller owns the clock: it
 * lowers remainingSeconds and calls onTick, which shows time warnings and updates per-question
 * counters. When the exam ends, finish marks it done, and createHistoryRecord, createSessionRecord
 * and getAllResults turn the session state into a Breadcrumb, a NotificationItem and sorted
 * per-topic results.
 */
package quiz;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualera.db.AppSettings;
import com.qualera.db.Breadcrumb;
import com.qualera.db.NotificationItem;

import app.exam.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;

public class ExamSession 
{	
	final public ContentInfo.ContentMode mode;
    /**
     * Thresholds in seconds (30 s, 1, 5, 10 and 30 minutes); a toast appears only when
     * remainingSeconds equals one of them exactly.
     */
    final public Integer[] warningTimes = new Integer[] {30, 60, 300, 600, 1800};

    public interface ProgressListener
    {
    	public void onUpdate(TestResult result, long elapsedTime);
    }
    
    public QuizSession objectiveSession;
    public Quiz theorySession;
    public int totalSeconds;
    public int remainingSeconds;
    public boolean finished;
    public String sessionId = "";
	/**
	 * Joins the per-subject values into each comma-separated column of the session record.
	 */
	static String SEPARATOR = ",";
	private String name;
	public ProgressListener listener = null;
    
	public ExamSession(String examName, int examTime, QuizSession objective, Quiz theory, ContentInfo.ContentMode mode, String contentName)
	{
		// The exam name is stored upper-cased, so getName returns "ALICE" for "alice".
		this.name = examName.toUpperCase();
		this.totalSeconds = examTime;
		this.objectiveSession = objective;
		this.theorySession = theory;
		// The clock starts full, so getElapsedSeconds is 0 until the caller lowers
		// remainingSeconds.
		this.remainingSeconds = totalSeconds;
		this.mode = mode;
		// The content name serves as the session id, stored as level2 of the history record and as
		// contentName of the session record.
		this.sessionId =  contentName;
	}
		
	private void showTimeWarning(Context context)
	{
		if (ArrayUtil.contains(warningTimes, this.remainingSeconds))
        {
		    String timeText = String.format("%s remaining", MathUtil.formatDuration(this.remainingSeconds));
		    Toast.makeText(context, timeText, Toast.LENGTH_SHORT).show();            	
        }        
	}

	/**
	 * Each value must be a Double[] of at least two elements; entries are ordered by element 0
	 * descending, ties by element 1 ascending, e.g. a=[2,5], b=[3,1], c=[2,4] become b, c, a.
	 */
	private static LinkedHashMap sortEntries(LinkedHashMap map)
	{    
	    LinkedHashMap sortedMap = new LinkedHashMap();
	    
	    List<Pair> mapKeys = new ArrayList<Pair>();	    
	    Set<String> keys = map.keySet();
	    
	    for (String key: keys)
	    	mapKeys.add(new Pair(key, (Double[])map.get(key)));
	 
	    //sorting the List
	    Collections.sort(mapKeys, new Comparator <Pair>() 
	    {
	        public int compare(Pair arg0, Pair arg1) 
	        {
	        	// Equal first elements fall back to the second element, compared in ascending
	        	// order.
	        	if (((Double[])arg0.second)[0].equals(((Double[])arg1.second)[0]))
	        		return Double.compare(((Double[])arg0.second)[1], ((Double[])arg1.second)[1]);
	          
	        	// Negating the comparison puts larger first elements first.
	        	return -Double.compare(((Double[])arg0.second)[0], ((Double[])arg1.second)[0]);
	        }   
	    });
	 
	    //copying the sorted list into a LinkedHashMap
	    //to preserve the insertion order
	    for (Pair entry : mapKeys)
	    	sortedMap.put((String)entry.first, (Double[])entry.second);
	 
	    // LinkedHashMap keeps the sorted insertion order for callers and for JSON output.
	    return sortedMap;
	}
	
	public String getCurrentItem()
	{
		// An objective session reports its selected subject, a theory session its current key.
		if (isObjective())
			return objectiveSession.getSelectedSubject();
		else
			return theorySession.getCurrentKey();			
	}
	
	public void setCurrentItem(int position)
	{
		if (isObjective())
			objectiveSession.selectSubjectAt(position);
		else
			theorySession.selectIndex(position);
	}
	
	public void finish()
	{
		// Only the flag is set here; each section session present is then told the exam has
		// finished.
		this.finished = true;
		
		if (this.objectiveSession != null)
			objectiveSession.refreshAll();
		if (this.theorySession != null)
			theorySession.markStarted();
	}

	public String getExplanation()
	{
		return isObjective() ? objectiveSession.getExplanation() : theorySession.getCurrentAnswerText();
	}
	
	public Breadcrumb createHistoryRecord()
	{
		Breadcrumb record = new Breadcrumb();
		// Stored in whole seconds, not milliseconds.
		record.timestamp = System.currentTimeMillis() / 1000;		
		record.level2 = this.sessionId;
				
		if (isObjective())
		{			
			record.level3 = Config.SectionType.Objective.toString();
			record.level5 = objectiveSession.getCurrentSet().getInfo().getObjectiveSeason();
			record.rawPath = objectiveSession.getCurrentTitle();
			record.level6 = objectiveSession.getCurrentSet().getInfo().getObjectiveNumber();
			record.level4 = objectiveSession.getSelectedSubject();
		}
		else
		{
			record.level3 = Config.SectionType.Theory.toString();
			record.level5 = theorySession.getCurrentSet().getInfo().getTheorySeason();
			record.rawPath = theorySession.getCurrentSubjectId();
			record.level6 = theorySession.getCurrentSet().getInfo().getTheoryNumber();
			record.level4 = theorySession.getCurrentKey();
		}
		
		// Set last, so hashKey runs on a record whose other levels are already filled.
		record.level1 = record.hashKey();
		return record;
	}
	
	public String getSelectionSummary()
	{
		return isObjective() ? objectiveSession.getCurrentTitle() : theorySession.getCurrentSubjectId();
	}
	
	public String getQuestionNumber()
	{
		return isObjective() ? objectiveSession.getCurrentSet().getInfo().getObjectiveNumber() :
			theorySession.getCurrentSet().getInfo().getTheoryNumber();
	}
	
	public String getSeason()
	{
		return isObjective() ? objectiveSession.getCurrentSet().getInfo().getObjectiveSeason() :
			theorySession.getCurrentSet().getInfo().getTheorySeason();
	}
	
	public String getSectionType()
	{
		return isObjective() ? Config.SectionType.Objective.toString() :
			Config.SectionType.Theory.toString();
	}
	
	/**
	 * The theory branch stores its statistics in the objective-named columns; for example, marks
	 * holds getScores and timeSpents holds getTotalViewCounts (one view per second, as the
	 * objective skip counts). Readers must interpret the columns by examType.
	 */
	public NotificationItem createSessionRecord()
	{
		// Built from the section that is active; the summed totals and the joined per-subject
		// columns come from the same session getters.
		NotificationItem session = new NotificationItem();
		session.userId = AppSettings.getInstance().userId;
		session.contentName = this.sessionId;
		session.examType = (isObjective() ? Config.SectionType.Objective : Config.SectionType.Theory).toString();
		session.examMode = this.mode.toString();
		// Elapsed time is totalSeconds minus remainingSeconds, while timeProvided keeps the full
		// allowance.
		session.totalTimeSpent = getElapsedSeconds();
		session.timeProvided = this.totalSeconds;
		
		Gson gson = new Gson();
		if (isObjective())
		{			
			session.totalScore = MathUtil.sum(objectiveSession.getTotalScores());
			session.totalMark = MathUtil.sum(objectiveSession.getWeights());
			// For the objective side, getScores feeds both totalAttempted and the attempteds
			// column.
			session.totalAttempted = (int)MathUtil.sum(objectiveSession.getScores());
			session.subjects = MathUtil.joinStrings(objectiveSession.subjectNames, SEPARATOR);
			
			session.scores = MathUtil.joinValues(objectiveSession.getTotalScores(), SEPARATOR);
			session.marks = MathUtil.joinValues(objectiveSession.getWeights(), SEPARATOR);
			// Objective columns map as follows: timeSpents holds skip counts, views holds
			// attempted counts and correctlyAttempteds holds answered counts.
			session.timeSpents = MathUtil.joinValues(objectiveSession.getSkipCounts(), SEPARATOR);
			session.numberQuestions = MathUtil.joinValues(objectiveSession.getQuestionCounts(), SEPARATOR);
			session.views = MathUtil.joinValues(objectiveSession.getAttemptedCounts(), SEPARATOR);
			session.attempteds = MathUtil.joinValues(objectiveSession.getScores(), SEPARATOR);
			session.correctlyAttempteds = MathUtil.joinValues(objectiveSession.getAnsweredCounts(), SEPARATOR);
		    // scoreByTopics is the JSON form of getAllResults, with each topic's entries already
		    // sorted.
		    session.scoreByTopics = gson.toJson(this.getAllResults());
		}
		else
		{
			session.totalScore = MathUtil.sum(theorySession.getSubjectScores());
			session.totalMark = MathUtil.sum(theorySession.getScores());
			session.totalAttempted = (int)MathUtil.sum(theorySession.getAttemptedCounts());
			// Theory records list the quiz keys as subjects.
			session.subjects = MathUtil.joinStrings(theorySession.keys, SEPARATOR);

			session.scores = MathUtil.joinValues(theorySession.getSubjectScores(), SEPARATOR);
			session.marks = MathUtil.joinValues(theorySession.getScores(), SEPARATOR);
			session.timeSpents = MathUtil.joinValues(theorySession.getTotalViewCounts(), SEPARATOR);
			session.numberQuestions = MathUtil.joinValues(theorySession.getSizes(), SEPARATOR);
			session.views = MathUtil.joinValues(theorySession.getViewedCounts(), SEPARATOR);
			session.attempteds = MathUtil.joinValues(theorySession.getAttemptedCounts(), SEPARATOR);
			// gradableQuestions is filled only for theory, and correctlyAttempteds only for
			// objective.
			session.gradableQuestions = MathUtil.joinValues(theorySession.getGradableCounts(), SEPARATOR);
		    session.scoreByTopics = gson.toJson(this.getAllResults());
		}

		// Entry date in whole seconds, matching the history record timestamp.
		session.entryDate = System.currentTimeMillis() / 1000;
		return session;
	}
	
	public boolean isObjective()
	{
		// Every forwarding method relies on this test, so the objective session wins whenever it
		// is non-null.
		return this.objectiveSession != null;
	}
	
	public boolean isTheory()
	{
		return this.theorySession != null;
	}

	public String getQuestionText() {
		return isObjective() ? objectiveSession.getQuestionText() : theorySession.getQuestionText();
	}

	public String[] getAnswers(String key) 
	{
		// Objective answers come from the named set, theory answers from the named subject.
		return isObjective() ? objectiveSession.getSet(key).getAnswers() : theorySession.getSubject(key).getAnswerList();
	}

	public LinkedHashMap getAllResults()
	{
		// Theory results replace objective results when both sessions exist.
		LinkedHashMap map = new LinkedHashMap();
		
		if (objectiveSession != null)
			map = objectiveSession.getSummaries();
		
		if (theorySession != null)
			map = theorySession.getTopicMap();
		
		// Keys are copied to an array first so values can be replaced while looping; each value
		// must be a LinkedHashMap of Double[] for sortEntries.
		for (Object key : map.keySet().toArray())
			map.put(key.toString(), sortEntries((LinkedHashMap)map.get(key.toString())));
		
		return map;
	}

	public void openQuestion(String key, int answer) 
	{
		if (isObjective())
			this.objectiveSession.selectQuestion(key, answer);		
		else
			this.theorySession.openQuestion(key, answer);
	}
	
	public void navigateTo(int index, Context context)
	{
		if (isObjective())
			this.objectiveSession.navigateBy(index, context);
		else
			this.theorySession.move(index, context);
	}

	public String[] getQuestionIds()
	{
		return isObjective() ? objectiveSession.subjectNames : theorySession.keys;
	}
	
	public int getElapsedSeconds()
	{
		// For example a 1800-second exam with 1500 remaining gives 300.
		return totalSeconds - remainingSeconds;
	}

	public void notifyListener(TestResult result, long elapsedTime)
	{
		// Does nothing when no listener is set.
		if (listener != null)
			listener.onUpdate(result, elapsedTime);
	}

	public void onTick(Context context) 
	{
		// remainingSeconds is not changed here; the caller must lower it before this call for the
		// warnings to fire.
		this.showTimeWarning(context);
		// Per-tick counters: the objective side counts a skip and the theory side a view, which
		// createSessionRecord later reports.
		if (objectiveSession != null)
			objectiveSession.skipQuestion();
		if (theorySession != null)
			theorySession.recordView();
	}

	public String getName() 
	{
		return this.name;
	}
}
