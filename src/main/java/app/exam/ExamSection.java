/*
 * Holds one exam section's ordered questions, a current position and totals that are cached until
 * recalculate runs. A section is built from a Category or restored from the map that toMap writes.
 * For a non-objective category, init walks nested "qnodes" trees through loadNested and
 * collectQuestion. For an objective category, it filters "queset" elements by topic and orders
 * them sequentially, fully shuffled, or by shuffled groups. getTopicTotals feeds the per-topic
 * figures that SubjectResult keeps.
 */
package app.exam;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;
import quiz.ExpressionUtil;

public class ExamSection {

	public String subjectName;

	public String season;

	public String sectionId;

	List questions;

	private int answeredCount = 0;

	private int attemptedCount = 0;

	private int correctCount = 0;

	private int unattemptedCount;

	private double totalTmark = 0.0;

	private double totalAmark = 0.0;

	private int totalTime = 0;

	private boolean flagged = false;

	private int currentIndex = 0;
	
	private boolean objective=true;
	
	public boolean empty=false;

	/**
	 * The booleans map onto init as shuffleQuestions, shuffleOptions and takeAll, with inExam
	 * false.
	 */
	public ExamSection(Category subject,
			boolean shuffleQuestions, boolean shuffleOptions, boolean takeAll) {
		init(subject,shuffleQuestions, shuffleOptions,takeAll,false);
	}
	
	/**
	 * The cap comes from "totalsubque", and collection starts with an empty "ntxt" path at each
	 * element child of every "qnodes" element.
	 */
	private void loadNested(Category subject,
			boolean isAssessment, boolean inExamPtr) {
		Element sdata = subject.getElement();
		List topics=subject.getTopics();
		String section_id = subject.getName();
		int lim = MathUtil.toInt(ArrayUtil.getValue(sdata,"totalsubque"));
		NodeList nd_list = sdata.getElementsByTagName("qnodes");
		int elem_count = nd_list.getLength();
		Node temp_node;
		for (int i = 0; i < elem_count; i++) {
			temp_node = nd_list.item(i);
			if (temp_node.getNodeType() == Node.ELEMENT_NODE) {
				NodeList sub_nodes = ((Element) temp_node).getChildNodes();
				int n_elem_count = sub_nodes.getLength();
				for (int k = 0; k < n_elem_count; k++) {
					Node sub_node = sub_nodes.item(k);
					if (sub_node.getNodeType() == Node.ELEMENT_NODE) {
						this.collectQuestion((Element) sub_node,topics,"",section_id,lim,isAssessment,inExamPtr);
					}
				}
			}
		}
		// If nothing passed the topic filter, the section is flagged empty.
		if(questions.size()==0){
			this.empty=true;
		}
	}

	/**
	 * Recursively collects "queset" elements under rec and does not descend into a queset. Each
	 * question gets the "/"-joined "ntxt" attributes from the root down, so a parent "Unit 1" and
	 * child "Part A" give "Unit 1/Part A". A null or empty topics list accepts every queset.
	 * Outside assessment mode, adding stops at lim, although the walk still continues.
	 */
	private void collectQuestion(Element rec,
			List topics,String ntxt,String section_id,
			int lim,boolean isAssessment,boolean inExamPtr) {
		String mixed_ntxt=ntxt+(ntxt.length()>0?"/":"")+ArrayUtil.getAttribute(rec,"ntxt");
		String tagName=rec.getTagName();
		if(tagName.equals("queset")){
			if(topics==null || topics.size()==0 ||
					topics.contains(ArrayUtil.getValue(rec,"top"))){
				Question question=new Question(rec,this.objective,false,section_id,mixed_ntxt,inExamPtr);
				if (isAssessment) {
					questions.add(question);
				}else{
					if(questions.size()<lim){
						questions.add(question);
					}
				}
			}
		}else{
			NodeList child_nodes=rec.getChildNodes();
			int child_count=child_nodes.getLength();
			Node temp_node;
			for(int i=0;i<child_count;i++){
				temp_node=child_nodes.item(i);
				if(temp_node.getNodeType()==Node.ELEMENT_NODE){
					this.collectQuestion((Element)temp_node,topics,mixed_ntxt,section_id,
							lim,isAssessment,inExamPtr);
				}
			}
		}
	}

	/**
	 * Turns "/" and "\" into ">" and removes spaces, so "a/b\c d" becomes "a>b>cd".
	 */
	public static String normalize(String list_id) {
		return list_id.replace("/",">").replace("\\",">").replace(" ", "");
	}
	
	/**
	 * Rebuilds every count and total from the questions. Any mark above zero counts as correct,
	 * including partial credit. answeredCount counts questions viewed at least once.
	 */
	public void recalculate(){
		this.answeredCount=0;
		this.totalTime=0;
		this.correctCount=0;
		this.attemptedCount=0;
		this.unattemptedCount=0;
		double temp_tmark=0.0;
		double temp_amark=0.0;
		for(Question question:(List<Question>)questions){
			this.attemptedCount+=question.isAttempted()?1:0;
			this.unattemptedCount+=question.isAttempted()?0:1;
			double rec_mark=question.getMark();
			temp_tmark+=rec_mark;
			temp_amark+=question.maxMark;
			if(rec_mark>0.0){
				this.correctCount+=1;
			}
			this.totalTime+=question.getTimeSpent();
			this.answeredCount+=question.getViewCount()>0?1:0;
		}
		this.totalTmark=temp_tmark;
		this.totalAmark=temp_amark;
	}

	/**
	 * The list must be non-empty, or get throws.
	 */
	public Question getCurrentQuestion() {
		return (Question) this.questions.get(currentIndex);
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * Only the upper bound is checked: an index past the last question leaves the position
	 * unchanged.
	 */
	public void setCurrentIndex(int index) {
		if (index > this.size() - 1) {
			return;
		}
		this.currentIndex = index;
	}

	public Question findQuestion(String qy_id) {
		for (Question item : (List<Question>)questions) {
			// Ids match after normalize and ignoring case; the first match wins, and null means no
			// match.
			if (ExamSection.normalize(qy_id).equalsIgnoreCase(ExamSection.normalize(item.id))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Non-objective categories take the nested path, where takeAll becomes isAssessment and
	 * inExam becomes inExamPtr.
	 */
	public void init(
			Category sub_data, boolean shuffleQuestions, boolean shuffleOptions, 
			boolean takeAll,boolean inExam) {
		Element doc = sub_data.getElement();
		this.subjectName = ArrayUtil.getValue(doc, "subject");
		this.season = ArrayUtil.getValue(doc, "season");
		this.objective = sub_data.isObjective();
		this.questions = new ArrayList();
		// sectionId is subjectName joined with season, while questions carry the category name as
		// their section id.
		this.sectionId = ArrayUtil.join(
				subjectName, season);
		if(!this.objective){
			//non objective.
			this.loadNested(sub_data,takeAll,inExam);
			return;
		}
		// The group count is read from "totalgrp" before branching, so objective input must hold
		// an integer there; buildTask writes it.
		int grp_count=Integer.valueOf(ArrayUtil.getValue(doc,"totalgrp"));
		String[] tid_list = MathUtil
				.toStringArray(sub_data.getTopics());
		NodeList element_list = doc
				.getElementsByTagName("queset");
		int list_size = element_list.getLength();
		Element query_element;
		List ref_list = new ArrayList();
		int q_index = 0;
		String tid;
		boolean add_flag;
		// An empty or missing topic list keeps every queset element.
		boolean use_tid=tid_list != null && tid_list.length > 0;
		for (int i = 0; i < list_size; i++) {
			if(use_tid){
				query_element = (Element) element_list.item(i);
				tid = ArrayUtil.getValue(query_element, "top");
				add_flag = ArrayUtil.contains(tid_list,tid);
				if(add_flag){
					ref_list.add(element_list.item(i));
				}
			}else{
				ref_list.add(element_list.item(i));
			}
		}
		Node temp_node;
		int range_count;
		String section_id = sub_data.getName();
		// takeAll takes every filtered question; otherwise the category's limit caps the
		// count.
		if(takeAll){
			range_count=ref_list.size();
		}else{
			range_count=Math.min(sub_data.getQuestionLimit(),ref_list.size());
		}
		// An empty section keeps an empty question list and is flagged.
		if(range_count==0){
			this.empty=true;
			return;
		}
		// Sequential mode takes the first range_count filtered elements in document order.
		if(!shuffleQuestions && !sub_data.isShuffled()){
			//sequential mode.
			for(Object rec:ref_list){
				temp_node=(Node)rec;
				this.questions.add(new Question((Element)temp_node,this.objective,
						shuffleOptions,section_id,"",inExam));
				q_index++;
				if(q_index==range_count){
					break;
				}
			}
			return;
		}
		// The category's own shuffle takes precedence over group mode. It permutes every filtered
		// index and takes the first range_count.
		if(sub_data.isShuffled()){
			Integer[] random_indices=(Integer[]) ArrayUtil
					.toArray(MathUtil
							.shuffle(ArrayUtil.range(0,
									ref_list.size()-1,1)),0);
			//non group list.
			for(Integer range_index:random_indices){
				query_element=(Element) ref_list.get(range_index);
				this.questions.add(new Question((Element)query_element,this.objective,
						shuffleOptions,section_id,"",inExam));
				q_index++;
				if(q_index==range_count){
					break;
				}
			}
			return;
		}
		//group list
		Integer[] index_array = (Integer[]) ArrayUtil.toArray(MathUtil
				.shuffle(ArrayUtil.sequence(grp_count)), 0);
		for (Integer gp : index_array) {
			String str_index = String.valueOf(gp.intValue());
			List<Element> temp_list = ArrayUtil.filterByAttribute(ref_list,
					ExpressionUtil.ATTR_NUMBER, str_index);
			for (Element rec : temp_list) {
				this.questions.add(new Question(rec,this.objective,
						shuffleOptions, section_id,"",inExam));
				q_index++;
				// The count can be reached mid-group; the outer check repeats the test because
				// this break only leaves the inner loop.
				if (q_index == range_count) {
					break;
				}
			}
			if (q_index == range_count) {
				break;
			}
		}
	}

	public boolean isFirst() {
		return this.currentIndex == 0;
	}
	
	/**
	 * Because it uses >=, an empty section reports true, since 0 >= -1.
	 */
	public boolean isLast() {
		return this.currentIndex >= (this.questions.size() - 1);
	}

	public int size() {
		return this.questions.size();
	}

	public List<Question> getQuestions() {
		return this.questions;
	}

	/**
	 * Sums each topic's scored mark, maximum mark and count, skipping questions with no topic.
	 * Topics are then ordered by scored mark descending, with ties by maximum ascending. For
	 * example, A [8,10,2], B [8,5,1] and C [9,20,3] come out as C, B, A.
	 */
	public Map getTopicTotals() {
		String topic_id;
		Double[] topic_stat;
		Map topic_stats = new LinkedHashMap();
		for (Question question:(List<Question>)this.questions) {
			topic_id=question.topicId;
			if(topic_id.length()==0){
				//no topic.
				continue;
			}
			if (topic_stats.containsKey(topic_id)) {
				topic_stat=((Double[]) topic_stats.get(topic_id));
				//Static{totalTmark,totalAmark,count}
				topic_stat[0]+=question.getMark();
				topic_stat[1]+=question.maxMark;
				topic_stat[2]+=1;
				topic_stats.put(topic_id,topic_stat);
			} else {
				topic_stats
				.put(topic_id, new Double[]{question.getMark(),question.maxMark,1.0});
			}
		}
		List<Pair<String,Double[]>> stats_list=MathUtil.toPairList(topic_stats);
		Collections.sort(stats_list, new Comparator<Pair<String,Double[]>>() {
			public int compare(Pair<String,Double[]> tstat1, Pair<String,Double[]> tstat2) {
				if(!tstat1.second[0].equals(tstat2.second[0])){
					//higher ones bubble top.
					return tstat1.second[0].compareTo(tstat2.second[0])*-1;
				}
				return tstat1.second[1].compareTo(tstat2.second[1]);
			}
		});
		Map temp_map=new LinkedHashMap();
		for(Pair<String,Double[]> stat:stats_list){
			temp_map.put(stat.first, stat.second);
		}
		return temp_map;
	}

	/**
	 * The keys match what the Map constructor reads, and review is passed to each Question.
	 */
	public Map toMap(boolean review) {
		Map map = new LinkedHashMap();
		List que_stats = new ArrayList();
		for (Question question : (List<Question>) this.questions) {
			que_stats.add(question.toMap(review));
		}
		map.put("ques", que_stats);
		map.put("isobj", this.objective);
		map.put("name", this.subjectName);
		map.put("id", this.sectionId);
		map.put("curque", this.currentIndex);
		map.put("season", this.season);
		return map;
	}

	public int getAttemptedCount() {
		return attemptedCount;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public double getTotalAmark() {
		return totalAmark;
	}

	public double getTotalTmark() {
		return totalTmark;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public int getAnsweredCount() {
		return answeredCount;
	}

	public ExamSection(Category sub_data, boolean shuffleQuestions, boolean shuffleOptions, 
			boolean takeAll,boolean inExam) {
		init(sub_data,shuffleQuestions,shuffleOptions,takeAll,inExam);
	}

	/**
	 * Counts and totals stay at their defaults until recalculate runs, and empty is not restored.
	 * "isobj" must hold a Boolean object because it is cast.
	 */
	public ExamSection(Map data) {
		this.subjectName = data.get("name").toString();
		this.sectionId = data.get("id").toString();
		this.season = (String) data.get("season");
		this.currentIndex = MathUtil.toInt(data.get("curque"));
		this.objective=(Boolean)data.get("isobj");
		List qdata = (List) data.get("ques");
		List recs = new ArrayList();
		for (Object rec : qdata) {
			recs.add(new Question((Map) rec,this.objective));
		}
		this.questions = recs;
	}
	
}
