/*
 * Loads an exam paper from an XML file into one Category per "subject" element and builds timed
 * ExamSession objects from a caller's choice of question ids. The constructor fills the parallel
 * arrays subjects and subjectIds, which every later lookup reads. buildTask resolves each
 * subject's ids to "queset" elements through getQuestionElement and renumbers their groups with
 * assignGroups. It wraps each subject's questions in a new element and passes these, with counts
 * and display names, to QuizSession and then ExamSession. Subject ids are matched by
 * indexOfSubject, which ignores case.
 */
package app.exam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import quiz.ExamSession;
import quiz.ExamSession.ProgressListener;
import quiz.ContentInfo.ContentMode;
import quiz.QuizSession;

public class ExamPaper {

	public String displayName="";
	
	public Config profile;
	
	public int subjectCount;
	
	public String tabName;

	public String[] subjectIds;

	String folderName;

	private boolean objectiveFlag;

	public String paperType;
	
	public Category[] subjects;
	
	public ExamPaper(String xmlFileName, String tab_name, Config profile,
			boolean obj, String ptype) {
		this.profile = profile;
		this.objectiveFlag = obj;
		this.paperType = ptype;
		Document doc = ArrayUtil.loadDocument(xmlFileName); // current xml.
		// Both arrays are sized from the declared "subjectcount" and then filled in document order
		// from the "subject" elements.
		subjectCount = Integer.valueOf(ArrayUtil
				.getDocumentValue(doc, "subjectcount"));
		this.tabName = ArrayUtil.getDocumentValue(doc, "tabname");
		this.folderName = ArrayUtil.getDocumentValue(doc, "foldername");
		// displayName uses the tab_name argument, not the "tabname" value read into tabName just
		// above.
		this.displayName = ArrayUtil.join(
				new String[] { tab_name, folderName });
		subjects=new Category[subjectCount];
		subjectIds=new String[subjectCount];
		Element doc_elm = (Element) doc.getDocumentElement();
		NodeList subElmList = doc_elm.getElementsByTagName("subject");
		//q_id structure: objective>course>topic>question id.
		for (int i = 0; i < subElmList.getLength(); i++) {
			subjects[i]=new Category((Element) subElmList.item(i),this);
			// A "obj" folder marks every category objective, whatever obj flag was passed in and
			// stored in objectiveFlag.
			if (folderName.equals("obj")) {
				subjects[i].objective = true;
			}
			// subjectIds stays index-aligned with subjects, so an index found in one is valid in
			// the other.
			subjectIds[i]=subjects[i].id;
		}
	}
	
	/**
	 * Renumbers each element's "grp" attribute into consecutive groups starting at 1 and returns
	 * the last number, which is the group count. A new group starts when either the original grp
	 * or the topic id (third ">"-separated token of "id") differs from the previous element. For
	 * example, grp 3,3,7 in one topic gives 1,1,2, and grp 3,3 over topics a,b gives 1,2. Every
	 * slot must be non-null and carry an integer grp and an id of at least three tokens. An empty
	 * array returns 1.
	 */
	private int assignGroups(Element[] sub_data) {
		String text_id;
		int pres_grp = 0,grp_index=1;
		String prev_id = "";
		String id_list[], rec_id;
		int rec_grp, index = 1;
		for (Element sub_question : sub_data) {
			rec_grp = Integer.valueOf(ArrayUtil.getAttribute(sub_question,
					"grp").trim());
			text_id = ArrayUtil.getAttribute(sub_question, "id");
			id_list = text_id.split(Pattern.quote(">"));
			rec_id = id_list[2]; // as topic id.
			// The first element always keeps group 1, so it is never compared with the empty
			// starting values.
			if (index != 1 && (rec_grp != pres_grp || !rec_id.equals(prev_id))) {
				grp_index++;
			}
			sub_question.setAttribute("grp",String.valueOf(grp_index));
			pres_grp = rec_grp;
			prev_id = rec_id;
			index += 1;
		}
		return grp_index;
	}
	
	/**
	 * buildTask passes a topic id as q_id, so this returns that topic's element from the subject's
	 * Category.
	 */
	public Element getQuestionElement(String subject_name,String q_id){
		return subjects[ArrayUtil.indexOf(subjectIds, subject_name)].getTopic(q_id);
	}

	public Category getSubject(String subjectId) {
		int index=this.indexOfSubject(subjectId);
		if(index<0){
			return null;
		}
		return subjects[index];
	}

	public boolean hasSubject(String subject) {
		return this.indexOfSubject(subject)>=0;
	}

	/**
	 * Names come back in the order of the ids given. Every id must be known: an unknown id gives
	 * index -1 and throws ArrayIndexOutOfBoundsException.
	 */
	public String[] getSubjectNames(String[] subject_ids) {
		List name_list=new ArrayList();
		int index;
		for(String sub_id:subject_ids){
			index=this.indexOfSubject(sub_id);
			name_list.add(this.subjects[index].getName());
		}
		return (String[]) name_list.toArray(new String[name_list.size()]);
	}

	public boolean isObjective() {
		return this.objectiveFlag;
	}

	/**
	 * question_ids maps subject id to a list of question id strings, and these lists are rewritten
	 * in place. sub_data, total_sub_que and empty_list are filled in key order and stay
	 * index-aligned. actual_name is read from the same keySet, so its order matches.
	 */
	public ExamSession buildTask(Map question_ids,
			String name,int timeMinutes, ProgressListener listener,
			ContentMode paperType) {
		Element[] sub_data=new Element[question_ids.size()];
		Element curr_cat_element;
		String[] obj_toks;
		Element[] all_question;
		Map topic_data;
		Integer[] total_sub_que=new Integer[question_ids.size()];
		List empty_list=new ArrayList();
		int index=0;
		List q_ids;
		String subject_name;
		String ques_id;
		for(String subject:(Set<String>)question_ids.keySet()){
			topic_data=new LinkedHashMap();
			subject_name=subject;
			q_ids=(List) question_ids.get(subject);
			// normalise separators and prefix ids with "objective>".
			for(int i=0;i<q_ids.size();i++){
				// For example, "math\alg\q1" becomes "objective>math>alg>q1", so token 2 is the
				// topic id "alg".
				ques_id=((String)q_ids.get(i)).replace("\\",">");
				if(!ques_id.startsWith("objective")){
					ques_id="objective>"+ques_id;
				}
				q_ids.set(i,ques_id);
			}
			total_sub_que[index]=q_ids.size();
			empty_list.add(null); //placeholder.
			//creating rel-data tree.
			curr_cat_element=ArrayUtil.createElement("xml","");
			ArrayUtil.setValue(curr_cat_element,"subject",subject_name);
			ArrayUtil.setValue(curr_cat_element,"season","rndc");
			ArrayUtil.setValue(curr_cat_element,"totalque",
					String.valueOf(q_ids.size()));
			// group question ids by their topic id.
			for(String q_id:(List<String>)q_ids){
				obj_toks=q_id.split(Pattern.quote(">"));
				// A LinkedHashMap keeps topics in the order each was first seen in the caller's
				// list.
				if(!topic_data.containsKey(obj_toks[2])){
					topic_data.put(obj_toks[2],new ArrayList());
				}
				((List)topic_data.get(obj_toks[2])).add(q_id);
			}
			all_question=new Element[q_ids.size()];
			for(String tpc_key:(Set<String>)topic_data.keySet()){
				List obj_list=(List) topic_data.get(tpc_key);
				// The map key is used as the subject id when looking up the topic element.
				NodeList question_elements=this.getQuestionElement(subject,tpc_key).getElementsByTagName("queset");
				List<Element> qset_data=ArrayUtil.selectByAttribute(question_elements,
						"id",obj_list);
				for(Element qset_elm:qset_data){
					// Each matched element is stored at its id's position in q_ids, so
					// all_question follows the caller's order and not document order. The trimmed
					// id must equal a list entry exactly, or indexOf returns -1 and the store
					// throws.
					all_question[q_ids.indexOf(ArrayUtil
							.getAttribute(qset_elm,"id").trim())]=qset_elm;
				}
			}
			ArrayUtil.setValue(curr_cat_element, "totalgrp",String.valueOf(
					this.assignGroups(all_question)));
			ArrayUtil.appendChildren(curr_cat_element,all_question);
			sub_data[index]=curr_cat_element;
			index++;
		}
		String[] actual_name=this.getSubjectNames((String[]) question_ids.keySet()
				.toArray(new String[question_ids.keySet().size()]));
		// Every content mode except Study passes true for both QuizSession flags.
		boolean quest_flag=paperType.equals(ContentMode.Study)?false:true;
		QuizSession quiz_session=new QuizSession(sub_data ,total_sub_que, actual_name
				,quest_flag,quest_flag,paperType,empty_list,null);
		quiz_session.proUnlocked=AppConfig.isProUnlocked();
		quiz_session.unlockedCount=5;
		// The time limit is given in minutes and converted to seconds here.
		ExamSession exam_session=new ExamSession(name,timeMinutes*60,quiz_session,null,paperType,
				this.profile.id);
		exam_session.listener=listener;
		return exam_session;
	}

	/**
	 * Only the argument is trimmed; stored ids are only lowercased, so a stored id with
	 * surrounding spaces never matches. A null argument throws NullPointerException.
	 */
	public int indexOfSubject(String subject){
		subject=subject.toLowerCase().trim();
		for(int i=0;i<this.subjectIds.length;i++){
			if(this.subjectIds[i].toLowerCase().equals(subject)){
				return i;
			}
		}
		return -1;
	}
	
}
