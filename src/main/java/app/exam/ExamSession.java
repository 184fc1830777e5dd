package app.exam;

import com.qualera.cqu.LectureTestAttribute;
import com.qualera.db.AppSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A lecture test being taken, or (read back from the map toMap wrote) one already taken: its
 * sections in order, the question shown, the time allowed and spent, and whether it is submitted.
 * Study mode is untimed and shows answers on request (review mode).
 */
public class ExamSession {

    public int passMark = 0;
    public boolean showAnswers = false;

    private final Map<String, ExamSection> sections = new LinkedHashMap<>();
    private final List<String> sectionNames = new ArrayList<>();
    private String currentSectionName = "";
    private int totalTime;
    private int timeSpent = 0;
    private String mode;
    private String examName;
    private int date;
    private String userName;
    private boolean submitted = false;
    private boolean readOnly = false;
    private Config profile = null;

    /**
     * @param duration the time allowed in seconds
     * @param mode one of LectureTestAttribute's modes
     */
    public ExamSession(List<ExamSection> sectionList, int duration, String mode, String examName) {
        for (ExamSection section : sectionList) {
            sections.put(section.subjectName, section);
            sectionNames.add(section.subjectName);
        }
        if (!sectionNames.isEmpty()) {
            currentSectionName = sectionNames.get(0);
        }
        this.totalTime = duration;
        this.mode = mode;
        this.examName = examName;
        this.date = (int) (System.currentTimeMillis() / 1000);
        AppSettings settings = AppSettings.getInstance();
        this.userName = settings == null ? "" : settings.name;
    }

    /**
     * A taken test read back for its correction: submitted and read-only.
     */
    public ExamSession(Map data) {
        this.examName = String.valueOf(data.get("name"));
        this.mode = String.valueOf(data.get("mode"));
        this.userName = String.valueOf(data.get("user"));
        this.totalTime = toInt(data.get("total"));
        this.timeSpent = toInt(data.get("spent"));
        this.date = toInt(data.get("date"));
        this.passMark = toInt(data.get("passmark"));
        for (Object item : (List) data.get("sections")) {
            ExamSection section = new ExamSection((Map) item);
            sections.put(section.subjectName, section);
            sectionNames.add(section.subjectName);
        }
        if (!sectionNames.isEmpty()) {
            currentSectionName = sectionNames.get(0);
        }
        this.submitted = true;
        this.readOnly = true;
        this.showAnswers = true;
    }

    private static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        return (int) Double.parseDouble(value.toString());
    }

    public Map toMap(boolean review) {
        Map map = new LinkedHashMap();
        map.put("name", examName);
        map.put("mode", mode);
        map.put("user", userName);
        map.put("total", totalTime);
        map.put("spent", timeSpent);
        map.put("date", date);
        map.put("passmark", passMark);
        List list = new ArrayList();
        for (String name : sectionNames) {
            list.add(sections.get(name).toMap(review));
        }
        map.put("sections", list);
        return map;
    }

    public void setProfile(Config profile) {
        this.profile = profile;
    }

    public List<String> getSectionNames() {
        return sectionNames;
    }

    public List<String> getSubjects() {
        return sectionNames;
    }

    public Map<String, ExamSection> getSections() {
        return sections;
    }

    public String getCurrentSectionName() {
        return currentSectionName;
    }

    public ExamSection getCurrentSection() {
        return sections.get(currentSectionName);
    }

    /**
     * Names are matched ignoring case; an unknown name leaves the section unchanged.
     */
    public void setCurrentSection(String name) {
        for (String sectionName : sectionNames) {
            if (sectionName.equalsIgnoreCase(name)) {
                currentSectionName = sectionName;
            }
        }
    }

    private int sectionIndex() {
        return sectionNames.indexOf(currentSectionName);
    }

    /**
     * The next question, moving on to the first question of the next section after the last.
     */
    public void next() {
        ExamSection section = getCurrentSection();
        if (!section.isLast()) {
            section.setCurrentIndex(section.getCurrentIndex() + 1);
        } else if (sectionIndex() < sectionNames.size() - 1) {
            currentSectionName = sectionNames.get(sectionIndex() + 1);
            getCurrentSection().setCurrentIndex(0);
        }
    }

    /**
     * The previous question, moving back to the last question of the previous section.
     */
    public void previous() {
        ExamSection section = getCurrentSection();
        if (!section.isFirst()) {
            section.setCurrentIndex(section.getCurrentIndex() - 1);
        } else if (sectionIndex() > 0) {
            currentSectionName = sectionNames.get(sectionIndex() - 1);
            ExamSection previous = getCurrentSection();
            previous.setCurrentIndex(previous.size() - 1);
        }
    }

    public void goTo(String sectionName, int index) {
        setCurrentSection(sectionName);
        getCurrentSection().setCurrentIndex(index);
    }

    public boolean isFirst() {
        return sectionIndex() <= 0 && getCurrentSection().isFirst();
    }

    public boolean isLast() {
        return sectionIndex() >= sectionNames.size() - 1 && getCurrentSection().isLast();
    }

    /**
     * "3 of 10": the shown question's number in its section and the section's size.
     */
    public String getQuestionTitle() {
        ExamSection section = getCurrentSection();
        return (section.getCurrentIndex() + 1) + " of " + section.size();
    }

    public String getSpeechText() {
        return getCurrentSection().getCurrentQuestion().toText(". ");
    }

    /**
     * The most options any question has, so the answer panel has a row for each.
     */
    public int getOptionCount() {
        int count = 0;
        for (ExamSection section : sections.values()) {
            for (Question question : section.getQuestions()) {
                count = Math.max(count, question.optionCount);
            }
        }
        return count;
    }

    public boolean isReviewMode() {
        return LectureTestAttribute.STUDY_MODE.equals(mode);
    }

    public boolean isTimed() {
        return !isReviewMode();
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public boolean isFinished() {
        return submitted;
    }

    /**
     * Locked once submitted: no answer can change.
     */
    public boolean isLocked() {
        return submitted;
    }

    /**
     * Not running: submitted, or no time spent on it yet.
     */
    public boolean isPaused() {
        return submitted || timeSpent == 0;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean hasResult() {
        return submitted;
    }

    /**
     * Leaving needs no confirmation once nothing more can be lost.
     */
    public boolean allowsQuickLogOut() {
        return submitted || isReviewMode();
    }

    /**
     * Ends the test: answers are locked and marked, and shown with the marks.
     */
    public void finish() {
        submitted = true;
        showAnswers = true;
        for (ExamSection section : sections.values()) {
            section.recalculate();
        }
    }

    public ExamResult createResult() {
        return new ExamResult(this);
    }

    /**
     * One second more on the test and on the question shown.
     */
    public void tick() {
        timeSpent++;
        getCurrentSection().getCurrentQuestion().addTime(1);
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public int getTimeLeft() {
        return totalTime - timeSpent;
    }

    public int getAnswerTime() {
        return totalTime;
    }

    public String getExamName() {
        return examName;
    }

    public int getDate() {
        return date;
    }

    public String getUserName() {
        return userName;
    }
}
