package app.exam;

import com.gallatec.qualera.AppController;

import app.helpers.AppConfig;
import quiz.ContentInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Builds a Config from a catalogue, dataDir/configFile.json, in the app's assets or (not
 * fromAssets) its files folder.
 */
public class AppConfigs {

    private static AppConfigs instance = null;
    private Config examConfig = null;
    private String contentName = null;
    private String sectionType = null;

    private final String dataDir;
    private final String configFile;
    private final boolean fromAssets;

    public AppConfigs(String dataDir, String configFile, boolean fromAssets) {
        this.dataDir = dataDir;
        this.configFile = configFile;
        this.fromAssets = fromAssets;
    }

    /**
     * The exam content: the listings of AppConfig.contentPaths (see quiz.ContentInfo).
     */
    public static AppConfigs getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    public static AppConfigs create() {
        return new AppConfigs(AppConfig.ROOT_DIR, "", true);
    }

    public int getExamCount() {
        return AppConfig.contentPaths.length;
    }

    /**
     * The first exam of the listings, the one the start card opens when there is only one.
     */
    public ContentInfo getSelectedExam() {
        return new ContentInfo(AppController.getInstance(), AppConfig.contentPaths[0]);
    }

    /**
     * The selected exam's papers (built once), or those of the exam named by withLevel2.
     */
    public Config getConfig() {
        if (examConfig == null) {
            ContentInfo exam = getSelectedExam();
            for (String listing : AppConfig.contentPaths) {
                ContentInfo content = new ContentInfo(AppController.getInstance(), listing);
                if (contentName != null && contentName.equals(content.contentName)) {
                    exam = content;
                }
            }
            examConfig = exam.buildConfig();
        }
        return examConfig;
    }

    public List<String> getSubjects() {
        return getConfig().getOptions();
    }

    /**
     * A bookmark's exam (its content name), section ("Objective" or "Theory") and subject name:
     * the subject's Category in that paper, or null when it is not there.
     */
    public AppConfigs withLevel2(String contentName) {
        this.contentName = contentName;
        this.examConfig = null;
        return this;
    }

    public AppConfigs withLevel3(String sectionType) {
        this.sectionType = sectionType;
        return this;
    }

    public Category withLevel4(String subject) {
        Config config = getConfig();
        ExamPaper paper = Config.SectionType.Theory.toString().equals(sectionType)
                ? config.theoryPaper : config.objectivePaper;
        return paper == null ? null : paper.getSubject(subject);
    }

    private Map readCatalogue() {
        String name = dataDir + "/" + configFile + ".json";
        AppController app = AppController.getInstance();
        try (InputStream in = fromAssets ? app.getAssets().open(name)
                : new FileInputStream(new File(app.getFilesDir(), name))) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable catalogue " + name, e);
        }
    }

    /**
     * The catalogue's id, its subjects (each with its files) and the objective and theory
     * papers its tests are drawn from (objectivePaper, theoryPaper: XML files under dataDir).
     */
    public Config build() {
        Map catalogue = readCatalogue();
        Config config = new Config();
        config.id = catalogue.get("id") == null ? configFile : catalogue.get("id").toString();
        if (catalogue.get("subjects") instanceof List) {
            for (Object subject : (List) catalogue.get("subjects")) {
                config.data.sources.add(new FileSource((Map) subject, config));
            }
        }
        Object objective = catalogue.get("objectivePaper");
        if (objective != null && objective.toString().length() > 0) {
            config.objectivePaper = new ExamPaper(dataDir + "/" + objective, "Objective", config, true, "objective");
        }
        Object theory = catalogue.get("theoryPaper");
        if (theory != null && theory.toString().length() > 0) {
            config.theoryPaper = new ExamPaper(dataDir + "/" + theory, "Theory", config, false, "theory");
        }
        return config;
    }
}
