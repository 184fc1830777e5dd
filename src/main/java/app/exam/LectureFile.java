package app.exam;

import com.qualera.cqu.LectureFileAttribute;
import com.qualera.cqu.LectureTestAttribute;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * One lecture material of a subject, read from its entry in the classroom catalogue: code,
 * title, group (a ">"-separated path), path of the downloaded file relative to the storage
 * folder, free, extraInfo, extraRole, attribute (the file's details) and, for a test, test.
 */
public class LectureFile {

    public String code = "";
    public String title = "";
    public String group = "";
    public String path = "";
    public String extraInfo = "";
    public String extraRole = "";
    public boolean free = false;
    public LectureFileAttribute attribute = new LectureFileAttribute();
    public LectureTestAttribute testAttribute = null;

    private final FileSource owner;

    public LectureFile(Map entry, FileSource owner) {
        this.owner = owner;
        this.code = text(entry.get("code"));
        this.title = text(entry.get("title"));
        this.group = text(entry.get("group"));
        this.path = text(entry.get("path"));
        this.extraInfo = text(entry.get("extraInfo"));
        this.extraRole = text(entry.get("extraRole"));
        this.free = Boolean.TRUE.equals(entry.get("free"));
        if (entry.get("attribute") instanceof Map) {
            this.attribute = new LectureFileAttribute((Map<String, Object>) entry.get("attribute"));
        }
        if (entry.get("test") instanceof Map) {
            this.testAttribute = new LectureTestAttribute((Map<String, Object>) entry.get("test"));
        }
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The material code, unique in the catalogue; progress, test records and chat threads use it.
     */
    public String getKey() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicName() {
        return title;
    }

    public FileSource getOwner() {
        return owner;
    }

    public boolean isTest() {
        return testAttribute != null;
    }

    /**
     * A material with no file of its own (a test is drawn from the paper).
     */
    public boolean isVirtual() {
        return path.length() == 0;
    }

    /**
     * Read or played materials, as against tests that are marked.
     */
    public boolean isPaged() {
        return !isTest();
    }

    public boolean isFree() {
        return free;
    }

    public File getFile() {
        return new File(owner.getStoragePath(), path);
    }

    public boolean isDownloaded() {
        return isVirtual() || getFile().exists();
    }

    public InputStream openStream() {
        try {
            return new FileInputStream(getFile());
        } catch (IOException e) {
            return null;
        }
    }

    public String getContent() {
        try {
            return new String(Files.readAllBytes(getFile().toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
