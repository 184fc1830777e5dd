package app.exam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallatec.qualera.AppController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One classroom subject: its lecture materials in catalogue order and the one being studied.
 */
public class FileSource {

    public String id = "";
    public String name = "";
    public String icon = "";
    public List<LectureFile> fileList = new ArrayList<>();

    private final Config config;
    private LectureFile currentFile = null;

    public FileSource(Map entry, Config config) {
        this.config = config;
        this.id = entry.get("id") == null ? "" : entry.get("id").toString();
        this.name = entry.get("name") == null ? id : entry.get("name").toString();
        this.icon = entry.get("icon") == null ? "" : entry.get("icon").toString();
        if (entry.get("files") instanceof List) {
            for (Object file : (List) entry.get("files")) {
                fileList.add(new LectureFile((Map) file, this));
            }
        }
    }

    String getStoragePath() {
        return config.storage.path;
    }

    /**
     * Files whose title or keywords hold the filter, ignoring case; an empty filter keeps all.
     */
    public List<LectureFile> filesFor(String filter) {
        List<LectureFile> list = new ArrayList<>();
        String term = filter == null ? "" : filter.trim().toLowerCase();
        for (LectureFile file : fileList) {
            if (term.length() == 0 || file.title.toLowerCase().contains(term)
                    || file.attribute.Keywords.toLowerCase().contains(term)) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Goes back to the file last studied in this subject (kept by the viewer), or the first.
     */
    public void reset() {
        String key = config.viewer.getCurrentKey(id);
        currentFile = fileList.isEmpty() ? null : fileList.get(0);
        for (LectureFile file : fileList) {
            if (file.getKey().equals(key)) {
                currentFile = file;
            }
        }
        config.currentMaterial.setValue(currentFile);
    }

    public LectureFile current() {
        if (currentFile == null && !fileList.isEmpty()) {
            currentFile = fileList.get(0);
        }
        return currentFile;
    }

    public void select(LectureFile file) {
        currentFile = file;
        config.viewer.setCurrentKey(id, file.getKey());
        config.currentMaterial.setValue(file);
    }

    /**
     * The materials that have a file to download.
     */
    public List<LectureFile> getMaterials() {
        List<LectureFile> list = new ArrayList<>();
        for (LectureFile file : fileList) {
            if (!file.isVirtual()) {
                list.add(file);
            }
        }
        return list;
    }

    public boolean needsDownload() {
        for (LectureFile file : getMaterials()) {
            if (!file.isDownloaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Relative path of each material mapped to its title, as a download request takes them.
     */
    public Map<String, String> getFiles() {
        Map<String, String> files = new LinkedHashMap<>();
        for (LectureFile file : getMaterials()) {
            files.put(file.path, file.title);
        }
        return files;
    }

    /**
     * Makes this the subject the study screen opens.
     */
    public void markOpened() {
        config.navigator = this;
    }

    /**
     * The icon named in the catalogue, read from the app's assets; null when there is none.
     */
    public Bitmap getIcon() {
        if (icon.length() == 0) {
            return null;
        }
        try (InputStream in = AppController.getInstance().getAssets().open(icon)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
