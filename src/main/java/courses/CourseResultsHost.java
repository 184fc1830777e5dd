package courses;

import java.util.LinkedHashMap;

/**
 * The screen that hosts the course recommendation: it keeps the entered results and shows the
 * recommended courses.
 */
public interface CourseResultsHost {
    CourseState getCourseState();

    /** The recommended courses (name to description), null before any were computed. */
    LinkedHashMap getCourseResults();

    void showResults(LinkedHashMap resultMap);
}
