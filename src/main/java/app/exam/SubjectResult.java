/*
 * A per-subject snapshot of an ExamSection's counts, marks, time and topic statistics, with
 * adjusted marks for rescaled scoring. It is built from a section whose totals are already
 * recalculated, or from the map that toMap writes. ExamResult creates one per section and drives
 * the adjustment methods.
 */
package app.exam;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.helpers.MathUtil;

public class SubjectResult {

	public String subjectName;
	
	public String season="";
	
	private int questionCount=0;
	
	private int totalView=0;
	
	private int totalAttempts=0;
	
	private int totalCorrectAttempts=0;
	
	private double totalMark=0;
	
	private double answerMark=0;
	
	private int totalTime=0;
	
	private Map topics=new LinkedHashMap();
	
	private double adjustedAmark=0.0;
	
	private double adjustedTmark=0.0;
	
	private boolean objective=true;
	
	/**
	 * Reads the section's cached totals, so the section must be recalculated first. objective is
	 * not copied from the section and keeps its default true.
	 */
	public SubjectResult(ExamSection section){
		this.subjectName=section.subjectName;
		this.season=section.season;
		this.questionCount=section.size();
		this.totalView=section.getAnsweredCount();
		this.totalAttempts=section.getAttemptedCount();
		this.totalCorrectAttempts=section.getCorrectCount();
		this.totalMark=section.getTotalTmark();
		this.answerMark=section.getTotalAmark();
		this.totalTime=section.getTotalTime();
		this.topics=new LinkedHashMap();
		Map sec_topics=section.getTopicTotals();
		for(Object topic:sec_topics.keySet()){
			String topicName=topic.toString();
			this.topics.put(topicName,new TopicStat(topicName,(Double[]) sec_topics.get(topic)));
		}
		this.resetAdjustedMarks();
	}
	
	/**
	 * Wrong attempts times penalty: 10 attempts with 7 correct at 0.25 gives 0.75.
	 */
	public double computePenalty(double penalty){
		return ((double)(this.totalAttempts-this.totalCorrectAttempts))*penalty;
	}
	
	/**
	 * Attempts per minute to one decimal: 7 attempts in 180 s gives 2.333, which rounds to 2.3.
	 */
	public double getSpeed(){
		if (totalTime==0){
			return 0.0;
		}
		return Math.round((this.totalAttempts*60.0)/(double)this.totalTime * 10.0) / 10.0;
	}
	
	public void resetAdjustedMarks(){
		this.adjustedTmark=this.totalMark;
		this.adjustedAmark=this.answerMark;
	}
	
	/**
	 * "season" may be absent; every other key must be present. Each topic list is converted back
	 * to the three-element array that TopicStat expects.
	 */
	public SubjectResult(Map map){
		this.questionCount=MathUtil.toInt(map.get("qcount").toString());
		this.subjectName=map.get("name").toString();
		if (map.get("season")!=null){
			this.season=map.get("season").toString();
		}
		this.totalTime=MathUtil.toInt(map.get("ttime").toString());
		this.totalAttempts=MathUtil.toInt(map.get("tattempt").toString());
		this.totalCorrectAttempts=MathUtil.toInt(map.get("tcattempt").toString());
		this.objective=Boolean.parseBoolean(map.get("isobj").toString());
		this.totalMark=Double.parseDouble(map.get("tmark").toString());
		this.answerMark=Double.parseDouble(map.get("amark").toString());
		this.totalView=MathUtil.toInt(map.get("tview").toString());
		Map topics=(Map) map.get("topics");
		this.topics=new LinkedHashMap();
		Double[] topic_stat;
		for(Object topic:topics.keySet()){
			topic_stat=MathUtil.toDoubleArray((List) topics.get(topic));
			this.topics.put(topic.toString(), new TopicStat(topic.toString(),topic_stat));
		}
		this.resetAdjustedMarks();
	}
	
	/**
	 * The scored mark, minus penalty and floored at 0, is scaled to be out of value and rounded.
	 * For example, 12 minus 2, with answerMark 20 and value 50, gives 25.
	 */
	public void applyQuestionAdjustment(int value,
			double penalty){
		double temp_remains=Math.max(0.0, this.totalMark
				-this.computePenalty(penalty));
		this.adjustedTmark=(int) Math.round((temp_remains*value)/this.answerMark);
		this.adjustedAmark=value;
	}

	/**
	 * totalMark here is the exam-wide maximum and hides the field. The maximum is scaled the same
	 * way, so the subjects' adjusted maxima add up to roughly value; for example, answerMark 80 of
	 * 200 with value 100 gives 40.
	 */
	public void applyTotalAdjustment(
			int value,double totalMark,double penalty) {
		double new_value=Math.max(0.0, this.totalMark
				-this.computePenalty(penalty));
		this.adjustedTmark=(int) Math.round((new_value*value)/totalMark);
		this.adjustedAmark=(int) Math.round((this.answerMark*value)/totalMark);
		
	}

	/**
	 * The keys mirror the Map constructor, and topics are written as TopicStat arrays.
	 */
	public Map toMap(boolean adjusted) {
		Map map=new LinkedHashMap();
		map.put("qcount", this.questionCount);
		map.put("name",this.subjectName);
		map.put("season",this.season);
		map.put("ttime", this.totalTime);
		map.put("tattempt", this.totalAttempts);
		map.put("tcattempt", this.totalCorrectAttempts);
		map.put("isobj", this.objective);
		map.put("tmark", adjusted?this.adjustedTmark:this.totalMark);
		map.put("amark", adjusted?this.adjustedAmark:this.answerMark);
		map.put("tview", this.totalView);
		Map topics=new LinkedHashMap();
		for(Object topic:this.topics.keySet()){
			topics.put(topic.toString(),((TopicStat)this.topics
					.get(topic)).toArray());
		}
		map.put("topics", topics);
		return map;
	}

	public Map getTopics() {
		return topics;
	}

	public int getTotalCorrectAttempts() {
		return totalCorrectAttempts;
	}

	public double getAdjustedTmark() {
		return adjustedTmark;
	}

	public int getTotalTime() {
		return totalTime;
	}
	
}
