/*
 * Loads one subject's questions from XML and keeps a 1-based current position over them. It reads
 * subject and season, then walks the children of the first qnodes element recursively. It keeps
 * each queset whose topic passes the filter, stopping after the allowed number of top-level nodes.
 * setCurrent and addView update the view and attempt counters incrementally, and calculate
 * rebuilds every total from the questions. If nothing is found, the owning Quiz is marked failed
 * and this object is left without items.
 */
package quiz;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.helpers.ArrayUtil;

public class Subject
{
    /**
     * 1-based index into items; getCurrentQuestion subtracts one.
     */
    private int current=1;
    public String subject,season,title;
    private int questionCount;
    private int size;


    /**
     * Filled during parsing, then copied into items once its size is known.
     */
    private ArrayList questions=new ArrayList();
    private Question[] items;
    /**
     * Built on first use by getLabels and reused afterwards.
     */
    private String[] labels=null;
    private int gradableCount;



    private int viewedCount=0;
    private double score=0,maxScore=0,minScore=0;
    private int totalViews=0,attemptedCount=0;
    private boolean dirty=false;

    private String category;
    Quiz owner;

    /**
     * A null topics array disables topic filtering.
     */
    public Subject(Element xml, int qCount, String category, Quiz owner, String[] topics)
    {

        this.category=category;
        this.owner=owner;

        subject = ArrayUtil.getChildText(xml, "subject");
        season = ArrayUtil.getChildText(xml, "season");
        title = ArrayUtil.concat(subject,season);
        // Capped at totalque; Integer.valueOf throws if the element is not numeric.
        questionCount = Math.min(qCount, Integer.valueOf(ArrayUtil.getChildText(xml, "totalque")));
       size = Integer.valueOf(ArrayUtil.getChildText(xml, "totalsubque"));


        NodeList ll=xml.getElementsByTagName("qnodes");
        Node n=ll.item(0);

        NodeList nodes = n.getChildNodes();
        int m = nodes.getLength();
        int count = 0;

        for (int i = 0; i < m; i++)
        {
            n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {

                collectQuestions(n, topics, "");


                // Counts top-level element nodes, not questions. One node may yield many questions
                // or none, so with qCount 2 the walk stops after the second element node even if
                // it held ten questions.
                count++;

                if (count==questionCount)break;
            }
        }
        // questionCount ends up as the number of top-level nodes walked.
        questionCount = count;
        // With no questions, items stays null and the constructor stops. Quiz checks failed right
        // after building each Subject.
        if (questions.size()==0)
        {
            owner.failed=true;
            owner.errorMessage=String.format("No question was found in \n%s %s\nthat match settings.\n\nPlease consider changing the \nsubject setting",subject,season);
            return;
        }
       size = questions.size();
        items=new Question[size];
        int counter=0;
        for (Object q : questions)
        { items[counter]=(Question)q;counter++;
            // A question is gradable when its answer type is not NONE.
            if (((Question)q).answerType != Question.AnswerType.NONE)gradableCount++;
        }
    }
    /**
     * Builds each node's path by joining ntxt attributes with '/', e.g. Algebra then
     * Algebra/Linear. A queset is a leaf and gets its own ntxt in the path. Other elements are
     * searched recursively, and the topic filter is applied only at queset level.
     */
    private void collectQuestions(Node n,String topics[],String notePath)
    {
        Element qnode = (Element) n;
        String tag = qnode.getTagName();
        String curPath=notePath+(notePath.length()>0?"/":"")+qnode.getAttribute("ntxt");

        if (tag.equals("queset"))//  it is a question set
        {
            if (topics!=null && !ArrayUtil.contains(topics,ArrayUtil.getChildText(qnode,"top")))return;
            Question question=new Question(qnode,category,curPath);
            questions.add(question);
            return;
        }
        NodeList ll = n.getChildNodes();
        int len = ll.getLength();
        Node l;
        for (int i = 0; i < len; i++) {
            l = ll.item(i);
            if (l.getNodeType() == Node.ELEMENT_NODE)
                collectQuestions(l,topics,curPath);
        }

    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int cur) {
        // Counts an attempt only when the position changes, so reselecting the same question adds
        // nothing. There is no bounds check.
        if (cur!=current)
        {current=cur;recordAttempt(0);}

    }
    public Question getCurrentQuestion()
    {
        return items[current-1];
    }
    public void calculate()
    {
            // Resets every total before summing, so repeated calls do not double count.
            // isAttempted also refreshes each question's attempted flag.
            viewedCount=0;maxScore=minScore=score=totalViews=attemptedCount=0;
            for (Question question:items)
            {
                score+=question.getScore();
                maxScore+=question.getMaxScore();
                minScore+=question.getMinScore();
                totalViews+=question.views;
                if (question.isViewed()) viewedCount++;
                if (question.isAttempted()) attemptedCount++;
            }
    }
    public Question[] getQuestions()
    {
        return items;
    }
    public String[] getAnswerList()
    {
        return getLabels();
    }
    public QuestionSet.Info getInfo()
    {
        return new QuestionSet.Info(season, String.valueOf(current));
    }
    public String[]  getLabels()
    {
        if (labels==null)
        {
            labels=new String[items.length];
            for (int i = 0; i <items.length ; i++)
            {
                // Labels are 1-based position strings, "1" to "n".
                labels[i]=(i+1)+"";
            }
        }
        return labels;
    }
    public LinkedHashMap getTopicScores()
    {

        // Maps topic to [score sum, max score sum, question count]: two questions in one topic
        // scoring 1 and 2 of 2 each give [3.0, 4.0, 2.0]. Scores are recomputed through getScore.
        LinkedHashMap<String,Double[]>  map=new LinkedHashMap();
        Question question;
        String topic;
        Double[] s;
        for (int i = 0; i < items.length; i++)
        {
            question=items[i];
            topic=question.topic;
            if (map.containsKey(topic))
            {
                s=map.get(topic);
                s[0]+=question.getScore();
                s=map.get(topic);
                s[1]+=question.getMaxScore();
                s=map.get(topic);
                s[2]++;
            }
            else map.put(topic,new Double[]{question.getScore(),question.getMaxScore(),1.});
        }
        return map;
    }

    public int getAttemptedCount() {

        return attemptedCount;
    }

    public int getGradableCount()
    {
        return gradableCount;
    }

    public double getMaxScore() {
        return maxScore;
    }

    public double getMinScore() {
        return minScore;
    }

    public int getSize() {
        return size;
    }

    public double getScore() {
        return score;
    }

    public int getTotalViews() {
        return totalViews;
    }

    public int getViewedCount() {
        return viewedCount;
    }
    public void  addView(int cur)
    {
        // A position below 1 means the current question.
        if (cur<1)cur=current;
        Question item=items[cur-1];

        item.views++;

        totalViews++;
    }
    public void  recordAttempt(int cur)
    {

        if (cur<1)cur=current;
        Question item=items[cur-1];
        int p=item.attempts;
        // viewedCount grows only on a question's first attempt, matching Question.isViewed, which
        // checks attempts > 0.
        if (p==0)
        {
            viewedCount++;
        }
        item.attempts++;
        dirty=true;
    }
}
