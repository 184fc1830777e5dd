package app.lecture;

/**
 * Totals over the lecture files of one subject or group. Progress.computeAverages fills moduleCode,
 * count, averageScore (the mean of the files' progress percent), correct and wrong;
 * LectureController.computeGroupStats fills the rest.
 */
public class ModuleStats {
    public String moduleCode = "";
    public int count = 0;
    public int averageScore = 0;
    public int correct = 0;
    public int wrong = 0;

    public String title = "";
    public int fileCount = 0;
    public int totalScore = 0;
    public int totalCorrect = 0;
    public int totalWrong = 0;
    public int pageFileCount = 0;
    public int nonPageFileCount = 0;
    public int totalPages = 0;
    public double totalDuration = 0;
    public int totalMark = 0;
    public int completedPageFiles = 0;
    public int completedOtherFiles = 0;
    public int totalViews = 0;
    public int totalWatchTime = 0;
    public int totalFirstScore = 0;
    public int totalBestScore = 0;
}
