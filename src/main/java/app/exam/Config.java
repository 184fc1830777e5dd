package app.exam;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A content set built by AppConfigs: for the classroom, its subjects, the papers its tests are
 * drawn from, the folder downloads go to and the subject and material being studied.
 */
public class Config {

    public enum SectionType { Objective, Theory }

    public enum QuestionType { Objective, Theory }

    public String id = "";
    public Catalog data = new Catalog();
    public Viewer viewer = new Viewer();
    public Storage storage = new Storage();
    public ExamPaper objectivePaper = null;
    public ExamPaper theoryPaper = null;
    /**
     * The subject being studied, set when one is opened.
     */
    public FileSource navigator = null;
    public MutableLiveData<LectureFile> currentMaterial = new MutableLiveData<>();
    /**
     * For the exam content (quiz.ContentInfo.buildConfig): the folder of its question files and
     * their key.
     */
    public String contentPath = "";
    public String decryptKey = "";

    public boolean hasObjectivePaper() {
        return objectivePaper != null;
    }

    public boolean hasTheoryPaper() {
        return theoryPaper != null;
    }

    /**
     * The subject ids of the papers, objective first, each once.
     */
    public List<String> getOptions() {
        List<String> ids = new ArrayList<>();
        for (ExamPaper paper : new ExamPaper[]{objectivePaper, theoryPaper}) {
            if (paper == null) continue;
            for (String id : paper.subjectIds) {
                if (!ids.contains(id)) ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The subjects in catalogue order.
     */
    public static class Catalog {
        public List<FileSource> sources = new ArrayList<>();

        public List<String> getSubjects() {
            List<String> names = new ArrayList<>();
            for (FileSource source : sources) {
                names.add(source.name);
            }
            return names;
        }
    }

    public static class Storage {
        public String path = "";
    }

    /**
     * Remembers, per subject id, the key of the material last opened; its state is JSON.
     */
    public class Viewer {
        private Map<String, String> currentKeys = new HashMap<>();

        public void restoreState(String state) {
            currentKeys = new HashMap<>();
            try {
                Map map = new Gson().fromJson(state, Map.class);
                if (map != null) {
                    currentKeys.putAll(map);
                }
            } catch (Exception ignored) {
            }
        }

        public String getState() {
            return new Gson().toJson(currentKeys);
        }

        public LectureFile getCurrentFile() {
            return navigator == null ? null : navigator.current();
        }

        String getCurrentKey(String subjectId) {
            return currentKeys.get(subjectId);
        }

        void setCurrentKey(String subjectId, String key) {
            currentKeys.put(subjectId, key);
        }
    }
}
