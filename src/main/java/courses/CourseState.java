package courses;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import quiz.AppServices;

/**
 * The results a candidate enters: the four UTME subjects (English first) and the UTME score (0 to
 * 400). recommend() lists the courses of every level whose cut-off mark the score reaches and whose
 * required subjects the candidate took.
 */
public class CourseState {
    public static final int MAX_SCORE = 400;
    public static final String[] SUBJECTS = {"English", "Mathematics", "Physics", "Chemistry", "Biology",
            "Economics", "Government", "Literature in English", "Geography", "Accounting", "Commerce",
            "Agricultural Science", "Christian Religious Studies", "Islamic Studies", "History", "Further Mathematics"};

    public final List<String> subjects = new ArrayList<>();
    public int score = -1;

    /** Why the results cannot be used yet, or null when they can. */
    public String validate() {
        if (subjects.size() != 4 || new LinkedHashSet<>(subjects).size() != 4) return "Choose four different UTME subjects.";
        if (!subjects.contains("English")) return "English is one of the four UTME subjects.";
        if (score < 0 || score > MAX_SCORE) return "Enter your UTME score (0 to " + MAX_SCORE + ").";
        return null;
    }

    public boolean qualifiesFor(SchoolDetails course) {
        return score >= course.cutoff && subjects.containsAll(course.required);
    }

    /** Course name (with its level) to a description of its cut-off mark and the schools offering it. */
    public LinkedHashMap recommend() {
        LinkedHashMap result = new LinkedHashMap();
        for (SchoolCatalog.Level level : SchoolCatalog.Level.values()) {
            SchoolCatalog catalog = AppServices.getCachedModel(level);
            for (SchoolDetails course : catalog.getCourses()) {
                if (!qualifiesFor(course)) continue;
                List<String> names = new ArrayList<>();
                for (SchoolEntry school : catalog.schoolsOffering(course.course)) names.add(school.name);
                result.put(course.course + " (" + level.label + ")",
                        "Cut-off mark: " + course.cutoff + "\nUTME subjects: " + course.department
                                + "\nOffered by: " + (names.isEmpty() ? "no school listed" : String.join(", ", names)));
            }
        }
        return result;
    }
}
