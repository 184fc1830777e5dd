/*
 * Describes one lecture file (name, size, type category, extension, duration, page count and
 * keywords) and classifies it by comparing FileType to fixed category strings. AllExtensionMap
 * links each category to its dot-prefixed extensions and is filled once by the static block.
 * Instances are built either empty or from a map of values keyed by the field names.
 */
package com.qualera.cqu;

import java.util.HashMap;
import java.util.Map;

import app.helpers.MathUtil;

public class LectureFileAttribute {

    public String Filename;
    public long FileSize;
    public String FileType;
    public String FileExtension;
    public double Duration;
    public int PageCount;
    public String Keywords;

    public static final String IMAGE_TYPE = "IMAGE";
    public static final String VIDEO_TYPE = "VIDEO";
    public static final String AUDIO_TYPE = "AUDIO";
    public static final String PDF_TYPE = "PDF";
    public static final String TEXT_TYPE = "TEXT";
    public static final String SPREADSHEET_TYPE = "SHEET";
    public static final String ZIP_TYPE = "ZIP";

    /**
     * Description and pattern pairs separated by "|", in the style of a file dialog filter. The
     * patterns list the same extensions as the arrays below.
     */
    public static final String FILE_FILTER = "Lecture Files (*.png;*.jpg;*.pneg;*.jpeg;*.mp3;*.wav;*.mp4;*.txt;*.html;*.rtf;*.csv;*.xlsx;*.pdf;*.zip) | *.png;*.jpg;*.pneg;*.jpeg;*.mp3;*.wav;*.mp4;*.txt;*.html;*.rtf;*.csv;*.xlsx;*.pdf;*.zip;|Image Files (*.png;*.jpg;*.pneg;*.jpeg;)|*.png;*.jpg;*.pneg;*.jpeg;|Video Files (*.mp4;) | *.mp4; | Audio Files (*.mp3;*.wav;) | *.mp3;*.wav; | Text Files (*.txt;*.html;*.rtf;) | *.txt;*.html;*.rtf; | PDF (*.pdf;) | *.pdf; | Spreadsheet (*.csv;*.xlsx;) | *.csv;*.xlsx; | Zip File (*.zip;) | *.zip;";

    public static final int MAX_KEYWORDS = 12;

    /**
     * Each entry includes the leading dot, so comparisons must use extensions like ".png", not
     * "png". The map below stores these same array objects, so changing an element shows up
     * through both.
     */
    public static String[] IMAGE_EXTENSION = new String[]{"." + "png", "." + "jpg", "." + "pneg", "." + "jpeg"};
    public static String[] VIDEO_EXTENSION = new String[]{"." + "mp4"};
    public static String[] AUDIO_EXTENSION = new String[]{"." + "mp3", "." + "wav"};
    public static String[] PDF_EXTENSION = new String[]{"." + "pdf"};
    public static String[] TEXT_EXTENSION = new String[]{"." + "txt", "." + "html", "." + "rtf"};
    public static String[] SHEET_EXTENSION = new String[]{"." + "csv", "." + "xlsx"};
    public static String[] ZIP_EXTENSION = new String[]{"." + "zip"};

    public static Map<String, String[]> AllExtensionMap = new HashMap<String, String[]>();

    static
    {
        AllExtensionMap.put(LectureFileAttribute.IMAGE_TYPE, IMAGE_EXTENSION);
        AllExtensionMap.put(LectureFileAttribute.VIDEO_TYPE, VIDEO_EXTENSION);
        AllExtensionMap.put(LectureFileAttribute.AUDIO_TYPE, AUDIO_EXTENSION);
        AllExtensionMap.put(LectureFileAttribute.PDF_TYPE, PDF_EXTENSION);
        AllExtensionMap.put(LectureFileAttribute.TEXT_TYPE, TEXT_EXTENSION);
        AllExtensionMap.put(LectureFileAttribute.SPREADSHEET_TYPE, SHEET_EXTENSION);
        AllExtensionMap.put(LectureFileAttribute.ZIP_TYPE, ZIP_EXTENSION);
    }

    public boolean IsText()
    {
        // The comparison is case-sensitive, and with the default constructor's empty FileType
        // every type check returns false.
        return FileType.equals(TEXT_TYPE);
    }

    public boolean IsImage()
    {
        return FileType.equals(IMAGE_TYPE);
    }

    public boolean IsPDF()
    {
        return FileType.equals(PDF_TYPE);
    }

    public boolean IsZip()
    {
        return FileType.equals(ZIP_TYPE);
    }

    public boolean IsVideo()
    {
        return FileType.equals(VIDEO_TYPE);
    }

    public boolean IsAudio()
    {
        return FileType.equals(AUDIO_TYPE);
    }

    public boolean IsMedia()
    {
        return IsAudio() || IsVideo();
    }

    public boolean IsSpreadsheet()
    {
        return FileType.equals(SPREADSHEET_TYPE);
    }

    /**
     * Checks the extension rather than FileType, so it does not depend on the category, and it
     * ignores case (".HTML" matches).
     */
    public boolean IsHTML()
    {
        return FileExtension.equalsIgnoreCase(".html");
    }

    public boolean IsRichText()
    {
        return FileExtension.equalsIgnoreCase(".rtf");
    }

    public LectureFileAttribute() {
        Filename = "";
        FileSize = 0;
        FileType = "";
        FileExtension = "";
        Duration = 0;
        PageCount = 0;
        Keywords = "";
    }

    /**
     * Every key must be present, because a missing key gives null and toString then throws
     * NullPointerException.
     */
    public LectureFileAttribute(Map<String, Object> dataMap)
    {
        Filename = dataMap.get("Filename").toString();
        // Parsed through Double so both "2048" and "2048.0" work, then truncated: "2048.7" gives
        // 2048.
        FileSize = Double.valueOf(dataMap.get("FileSize").toString()).longValue();
        FileType = dataMap.get("FileType").toString();
        FileExtension = dataMap.get("FileExtension").toString();
        Duration = Double.valueOf(dataMap.get("Duration").toString());
        PageCount = MathUtil.toInt(dataMap.get("PageCount"));
        Keywords = dataMap.get("Keywords").toString();
    }
}
