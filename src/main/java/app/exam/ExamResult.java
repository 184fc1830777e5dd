/*
 * Summarises a finished exam as totals across its sections plus one SubjectResult per section,
 * keyed by section name. One constructor reads a live session and recalculates each section; the
 * other rebuilds from the map that toMap writes, using the same short keys. Adjusted marks start
 * equal to the raw totals and are rescaled by applyAdjustment or applyPerQuestionAdjustment.
 * toMap(true) writes the adjusted values.
 */
package app.exam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.helpers.Clock;
import app.helpers.MathUtil;

public class ExamResult {
	
	private String examName="";
	
	private int examDate=0;
	
	private String userName="";
	
	private int totalTime=0;
	
	private int answerTime=0;
	
	private double totalAmark=0.0;
	
	private double totalTmark=0.0;
	
	private int questionCount=0;
	
	private int totalAttempts=0;
	
	private int totalCorrectAttempts=0;
	
	private List sectionNames=new ArrayList();
	
	private Map subjects=new LinkedHashMap();
	
	private double adjustedAmark=0.0;
	
	private double adjustedTmark=0.0;
	
	private boolean loaded=false;
	
	/**
	 * Each section's getters return cached totals, so recalculate runs before they are read.
	 */
	public ExamResult(ExamSession session){
		
		ExamSection section;
		
		examName=session.getExamName();
		examDate=session.getDate();
		userName=session.getUserName();
		answerTime=session.getAnswerTime();
		subjects=new LinkedHashMap();
		sectionNames=session.getSectionNames();
		for(String section_name:(List<String>)sectionNames){
			section=(ExamSection)session.getSections().get(section_name);
			section.recalculate();
			this.totalTmark+=section.getTotalTmark();
			this.totalTime+=section.getTotalTime();
			this.totalAmark+=section.getTotalAmark();
			this.totalAttempts+=section.getAttemptedCount();
			this.totalCorrectAttempts+=section.getCorrectCount();
			this.questionCount+=section.size();
			subjects.put(section_name,
					new SubjectResult(section));
		}
		// The adjusted marks start equal to the raw totals until an adjustment is applied.
		this.resetAdjustedMarks();
		this.loaded=true;
	}
	
	public double getAdjustedAmark(){
		return this.adjustedAmark;
	}
	
	public int getAnswerTime(){
		return this.answerTime;
	}
	
	public int getExamDate(){
		return this.examDate;
	}
	
	public String getExamName(){
		return this.examName;
	}
	
	/**
	 * examDate is an int and is converted by Clock before formatting.
	 */
	public String getFormattedDate(){
		return Clock.toDateTime(this.examDate).toString("MMM dd, yyyy hh:mm a");
	}
	
	public void resetAdjustedMarks(){
		adjustedTmark=this.totalTmark;
		adjustedAmark=this.totalAmark;
	}
	
	/**
	 * The cast truncates, so 29.9 becomes 29.
	 */
	public int getAdjustedAmarkRounded(){
		return (int) this.getAdjustedAmark();
	}
	
	public int getPercentRounded(){
		return (int) this.getPercent();
	}
	
	public int getAdjustedTmarkRounded(){
		return (int) this.getAdjustedTmark();
	}
	
	/**
	 * A zero adjusted maximum gives NaN or Infinity, not an exception, because the arithmetic is
	 * in doubles.
	 */
	public double getPercent(){
		return (this.getAdjustedTmark()*100.0)/this.getAdjustedAmark();
	}
	
	/**
	 * Rescales the whole exam to be out of amark. Each subject's scored mark, minus its penalty,
	 * is scaled by amark/totalAmark. For example, with totalAmark 200 and amark 100, a subject
	 * scoring 60 with 4 wrong attempts at penalty 0.25 gets (60-1)*100/200 = 29.5, rounded to 30.
	 * The raw totalAmark is used, so repeated calls do not compound.
	 */
	public void applyAdjustment(int amark,double penalty){
		adjustedTmark=0.0;
		for(Object subject:this.subjects.values()){
			((SubjectResult)subject).applyTotalAdjustment(amark,totalAmark,penalty);
			adjustedTmark+=((SubjectResult)subject).getAdjustedTmark();
		}
		adjustedAmark=amark;
	}
	
	/**
	 * Each subject is scaled to amark on its own, so the exam maximum becomes amark times the
	 * subject count; for example, 3 subjects at 50 give 150.
	 */
	public void applyPerQuestionAdjustment(int amark,double penalty){
		adjustedTmark=0.0;
		for(Object subject:this.subjects.values()){
			((SubjectResult)subject).applyQuestionAdjustment(amark,penalty);
			adjustedTmark+=((SubjectResult)subject).getAdjustedTmark();
		}
		adjustedAmark=amark*this.subjects.size();
	}

	public Map getSubjects() {
		return subjects;
	}
	
	/**
	 * A subject whose questions all have empty topic ids has no topics and is left out.
	 */
	public List getNonEmptySubjects(){
		List list=new ArrayList();
		for(Object key:this.subjects.keySet()){
			if(((SubjectResult) subjects.get(key)).getTopics().size()>0){
				list.add(key);
			}
		}
		return list;
	}

	public List getSectionNames() {
		return sectionNames;
	}
	
	/**
	 * Integer division truncates: 455 s used of 600 s gives 45500/600 = 75. A zero answerTime
	 * throws ArithmeticException.
	 */
	public double getTimeUsedPercent(){
		return (this.getTotalTime()*100)/this.getAnswerTime();
	}

	/**
	 * With adjusted true, the adjusted marks are written under "tmark" and "amark", so a result
	 * reloaded from this map treats them as its raw totals.
	 */
	public Map toMap(boolean adjusted) {
		Map map=new LinkedHashMap();
		map.put("examname",this.examName);
		map.put("date",this.examDate);
		map.put("user", this.userName);
		map.put("ttime", this.totalTime);
		map.put("tmark", adjusted?this.adjustedTmark:this.totalTmark);
		map.put("atime", this.answerTime);
		map.put("amark", adjusted?this.adjustedAmark:this.totalAmark);
		map.put("qcount", this.questionCount);
		map.put("tattempt",this.totalAttempts);
		map.put("tcattempt", this.totalCorrectAttempts);
		Map subjects=new LinkedHashMap();
		for(String subject_name:(Set<String>)this.subjects.keySet()){
			subjects.put(subject_name,((SubjectResult)this
					.subjects.get(subject_name)).toMap(adjusted));
		}
		map.put("sdata",subjects);
		return map;
	}

	/**
	 * Every key written by toMap must be present. The key order of "sdata" becomes sectionNames.
	 */
	public ExamResult(Map map){
		this.examName=map.get("examname").toString();
		this.examDate=MathUtil.toInt(map.get("date").toString());
		this.userName=map.get("user").toString();
		this.totalTime=MathUtil.toInt(map.get("ttime").toString());
		this.totalTmark=Double.parseDouble(map.get("tmark").toString());
		this.answerTime=MathUtil.toInt(map.get("atime").toString());
		this.totalAmark=Double.parseDouble(map.get("amark").toString());
		this.questionCount=MathUtil.toInt(map.get("qcount").toString());
		this.totalAttempts=MathUtil.toInt(map.get("tattempt").toString());
		this.totalCorrectAttempts=MathUtil.toInt(map.get("tcattempt").toString());
		this.subjects=new LinkedHashMap();
		Map sdata=(Map) map.get("sdata");
		this.sectionNames=new ArrayList();
		for(Object sub_name:sdata.keySet()){
			this.sectionNames.add(sub_name);
			this.subjects.put(sub_name,new SubjectResult((Map) sdata.get(sub_name)));
		}
		this.resetAdjustedMarks();
		this.loaded=true;
	}

	public int getTotalCorrectAttempts() {
		return totalCorrectAttempts;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public double getAdjustedTmark() {
		return adjustedTmark;
	}

	public double getAttemptsPerMinute() {
		// Rounds to a whole number: 30 attempts in 900 s gives 2.0.
		return Math.round((totalAttempts*60.0)/(double)answerTime);
	}

	public int getTotalTime() {
		return totalTime;
	}

	public String getUserName() {
		return userName;
	}
	
}
