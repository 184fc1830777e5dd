/*
 * Builds one quiz item from a DOM element and grades the user's typed answer according to its
 * answer type. The constructor rewrites image src paths in the question and solution HTML so they
 * start with a root path. getScore computes a mark and stores it in the score field. getFeedback
 * calls getScore and related checks to build a score string and a remark, then hands them to
 * AppConfig.formatFeedback. The topic and subject helpers split the id on separators.
 */
package quiz;

import java.util.Arrays;

import org.w3c.dom.Element;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.Codec;
import app.helpers.MathUtil;
import app.helpers.RegexReplacer;

public class Question
{

    /**
     * Last mark worked out by getScore; it only changes when getScore runs.
     */
    private double score;
    private boolean attempted=false;
    /**
     * attempts is raised by Subject.recordAttempt whenever navigation lands on this question, and
     * drives isViewed; views is raised by Subject.addView and is what getFeedback formats as time
     * spent.
     */
    public int attempts=0,views=0;
    public String
            text="",
            topic="",
            solution="",
            answer="";
    public AnswerType answerType=AnswerType.NONE;
    public String userAnswer="";
    public String id;
    private double maxMark;
    public String note;
    public String path;
    /**
     * Child elements que, top, sol, ans, gpn and mrk are read. gpn must spell an AnswerType
     * constant exactly or valueOf throws IllegalArgumentException, and mrk must parse as a double
     * or a NumberFormatException escapes.
     */
    public Question( Element sub,String rootPath,String notePath)
    {
        id=sub.getAttribute("id").trim();
        text=fixImagePaths(ArrayUtil.getChildText(sub,"que"),rootPath);
        topic=ArrayUtil.getChildText(sub,"top");
        solution=fixImagePaths(ArrayUtil.getChildText(sub,"sol"),rootPath);
        answer=ArrayUtil.getChildText(sub,"ans");
        answerType= AnswerType.valueOf(ArrayUtil.getChildText(sub,"gpn"));
        maxMark=Double.valueOf(ArrayUtil.getChildText(sub,"mrk"));
        note = sub.getAttribute("ntxt");
        path=notePath;

    }
    // Prefixes every image src path with the root directory
    private static String fixImagePaths(String html,final String rootDir)
    {

        // The lookbehind requires src=" and the lookahead the closing quote, so only the path
        // inside the quotes is replaced. Backslashes become forward slashes before the root is
        // joined, e.g. img\a.png becomes img/a.png.
        RegexReplacer rp=new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)?(?=\")") {
            @Override
            public String replacement() {
                String path=group(1).replace("\\","/");
                return ArrayUtil.concat( rootDir,path);
            }
        };
        return rp.replaceAll(html);
    }





    public boolean isAttempted()
    {
        // Recomputed from userAnswer on every call, so an empty string counts as unattempted even
        // after earlier input.
        attempted=userAnswer.length()>0;
        return attempted;
    }
    public String getFeedback()
    {
        String score="Score: ?/"+String.valueOf(getMaxScore());
        String timeSpent=MathUtil.formatTimeSpent(views);

        String   remark="";
        // Missing both solution and answer is checked before the answer type, so such a question
        // reports no solution whatever its type.
        if (Codec.toPlainText(solution).length()==0&&answer.length()==0)
        {
            score=String.format("Score: ?/%s",getMaxScore());
            remark="No solution is provided";
        }
        else if ((answerType.equals(AnswerType.CLOSENESS)||answerType.equals(AnswerType.FINAL))&&!isAttempted()) {
            score=String.format("Score: %s/%s",getScore(),getMaxScore());
            remark="Unattempted";
        }

        else if (answerType.equals(AnswerType.CLOSENESS))
        {
            score=String.format("Score: %s/%s",getScore(),getMaxScore());
            // Shows the mark as a percentage of the maximum, one decimal: 1.5 of 2 gives 75.0 %.
            remark=String.format("%s %s close to our answer",MathUtil.round(getScore()*100/getMaxScore(),1),"%");
        }
        else if (answerType.equals(AnswerType.FINAL))
        {
            score=String.format("Score: %s/%s",MathUtil.formatNumber(getScore()),MathUtil.formatNumber(getMaxScore()));
            // this.score was just refreshed by the getScore call on the line above.
            remark=(this.score==0)?"Wrong final answer":"Correct final answer";
        }
        else if (answerType.equals(AnswerType.NONE))
        {
            score=String.format("Score: ?/%s",getMaxScore());
            remark="Ungradable";
        }
        String.format("Score: %s | Time Spent: %s | Remark: %s",score,timeSpent,remark);
        return AppConfig.formatFeedback(score,timeSpent,remark);
    }



    public enum AnswerType
    {
        FINAL,CLOSENESS, NONE;

    }
    /**
     * Splits the id on backslash, slash or '>' and passes the parts from index 2 onward to
     * MathUtil.join with a backslash; ids with fewer than three parts give an empty string.
     */
    public String getTopicPath()
    {
        String txt=id;
        if (txt.startsWith("theory>"))txt=txt.substring(7);
        String[] a=this.id.split("\\\\|/|>");
        if (a.length<3)return "";
        return MathUtil.join(Arrays.copyOfRange(a,2,a.length),"\\");
    }

    public String getQuestionLabel(String l)
    {
        l="Question"+l;
        l+=text;
        return l;
    }
    /**
     * Returns the second segment of the id, e.g. theory>Math>Algebra gives Math; fewer than three
     * segments give an empty string.
     */
    public String getSubjectName()
    {
        String txt=id;
        if (txt.startsWith("theory>"))txt=txt.substring(7);
        String[] a=this.id.split("\\\\|/|>");
        if (a.length<3)return "";

        return a[1];
    }

    /**
     * Recomputes the score each call; only a strictly positive mark counts.
     */
    public boolean isScored() {
        return getScore()>0;
    }

    public boolean isGradable()
    {
        return answerType!=AnswerType.NONE;
    }
    public double getMaxScore()
    {
        if (answerType ==AnswerType.NONE)return maxMark;
        return maxMark;
    }
    public double getMinScore()
    {
        if (answerType ==AnswerType.NONE)return 0;
        return  maxMark;
    }
    /**
     * FINAL gives full marks when equalsIgnoreSpace matches answer, else 0. CLOSENESS scales
     * maxMark by the similarity to the plain-text solution, rounded to two places: maxMark 4 with
     * similarity 0.8375 gives 3.35. An empty user answer scores 0.
     */
    public double getScore()
    {
        String ans=answer;
        String sol= Codec.toPlainText(solution);
        if (answerType.equals(AnswerType.NONE))score=0;

        else if (answerType.equals(AnswerType.FINAL))
            score=TextSimilarity.equalsIgnoreSpace(ans,userAnswer) ? maxMark : 0;
        else if(answerType.equals(AnswerType.CLOSENESS))
            score=userAnswer.length()==0?0:MathUtil.round(maxMark*
                            TextSimilarity.similarity(sol, userAnswer)
                    ,2).doubleValue();

        return score;
    }
    public String getGradeHint()
    {
        if (answerType ==AnswerType.NONE)return "Not Gradable";
        else if (answerType ==AnswerType.CLOSENESS)return "Provide Your Answer";
        return "Provide Final Answer";
    }

    /**
     * Based on attempts, so a question counts as viewed once navigation has landed on it.
     */
    public boolean isViewed()
    {
        return attempts>0;
    }


}
