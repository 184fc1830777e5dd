package courses;

import java.util.ArrayList;
import java.util.List;

/**
 * A school and the courses it offers.
 */
public class SchoolEntry {
    public String name = "";
    public String code = "";
    public String state = "";
    public final List<SchoolDetails> courses = new ArrayList<>();

    /** The school's offer of the course (name compared ignoring case), or null. */
    public SchoolDetails getCourse(String course) {
        for (SchoolDetails details : courses) {
            if (details.course.equalsIgnoreCase(course.trim())) return details;
        }
        return null;
    }
}
