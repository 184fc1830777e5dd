/*
 * Builds one exam content entry from a JSON directory record: it resolves the icon and content
 * folder, decrypts the folder's info file, and copies its metadata and exam settings into fields.
 * The defaults read there seed the editable examTime, examMode and shuffle fields, which the
 * caller may change before starting. loadQuestionSets must run before createSession, because
 * createSession reads objectiveSet or theorySet. sectionType picks the section (1 objective, 2
 * theory); createSession turns the selected questions of that section into a QuizSession or Quiz,
 * applies the premium license, writes exam counters and wraps everything in an ExamSession.
 */
package quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import app.exam.Config;
import app.exam.ExamPaper;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.ButtonStateHolder;
import app.helpers.FileUtils;
import app.helpers.HashUtils;
import app.helpers.MathUtil;
import app.helpers.Preferences;
import app.helpers.TermList;

public class ContentInfo 
{
	/**
	 * Keys looked up in the decrypted info JSON; KEY_MERGE_INFO is read from the directory JSON
	 * instead.
	 */
	public static String KEY_CONTENT_NAME = "contentname";
	public static String KEY_CONTENT_VERSION = "contentversion";
	public static String KEY_CONTENT_ID = "contentid";
	public static String KEY_COMPANY_NAME = "companyname";
	public static String KEY_AUTHOR_ID = "authorid";
	public static String KEY_REVISION = "revision";
	
	public static String KEY_DEFAULT_EXAM_MODE = "defaultexammode";
	public static String KEY_DEFAULT_EXAM_TIME = "defaultexamtime";
	public static String KEY_ENABLE_EXAM_MODE  = "enableexammode";
	public static String KEY_ENABLE_EXAM_TIME = "enableexamtime";
	public static String KEY_ENABLE_SHUFFLE_QUESTION = "enableshufflequestion";
	public static String KEY_ENABLE_SHUFFLE_OPTION = "enableshuffleoption";
		
	public static String KEY_DEFAULT_SHUFFLE_QUESTION = "defaultshufflequestion";
	public static String KEY_DEFAULT_SHUFFLE_OPTION = "defaultshuffleoption";
	public static String KEY_DEFAULT_EXAM_USERNAME = "defaultexampleusername";
	public static String KEY_SEASON_NAME = "seasonname";
	public static String KEY_MERGE_INFO = "mergeinfo";
	
	/**
	 * Same names and order as ContentMode, so getModeIndex maps "Practice" to 0, "Study" to 1 and
	 * "Mock" to 2; createSession feeds examMode to ContentMode.valueOf, which throws
	 * IllegalArgumentException for any other string.
	 */
	public static String[] MODES = new String[] {"Practice", "Study", "Mock"};
	public enum ContentMode {Practice, Study, Mock};
	
	/**
	 * Null until loadQuestionSets creates the set for a section whose file name is non-empty.
	 */
	public QuizDocument objectiveSet;
	public QuizDocument theorySet;
	public QuizDocument currentSet;
	public String season = "Year";
	
	public String contentPath;
	public String contentName;
	public String contentVersion;
	public String contentId;
	public String companyName;
	public String authorId;
	public String revision;
	public String username = "";
	public String iconPath = "";
	public Bitmap icon = null;
		
	public int questionCount = 0;
	public int objectiveCount = 0;
	public int theoryCount = 0;
	/**
	 * 1 selects the objective section and 2 the theory section in createSession and
	 * loadQuestionSets; it is also part of the exam counter key.
	 */
	public int sectionType = 0;

	private String defaultExamMode;
	private String defaultExamTime;
	private boolean enableExamMode;
	private boolean enableExamTime;
	private boolean enableShuffleQuestion;
	private boolean enableShuffleOption;
		
	private boolean defaultShuffleQuestion;
	private boolean defaultShuffleOption;
	private String defaultUsername;
	
	/**
	 * Session settings, copied from the defaults at the end of the constructor and passed on by
	 * createSession.
	 */
	public String examTime;
	public String examMode;
	public boolean shuffleQuestion;
	public boolean shuffleOption;
	
	
	
	/**
	 * Derived once in the constructor; the same key decrypts the info file and is handed to the
	 * question sets and to buildConfig.
	 */
	private String decryptKey;
	private String objectiveFile;
	private String theoryFile;
	
	public ContentInfo(Context context, String contentJSON)
	{
		// Every value in both JSON maps must be a JSON string, because entries are read back as
		// String; for example "questioncount": "40" becomes 40.
		Gson gson = new Gson();
		// parse json info string
		Map<String, String> dirInfo = gson.fromJson(contentJSON, new HashMap<String, String>().getClass());
		
		// get the icon
		if (dirInfo.containsKey("icon") && !"".equals(dirInfo.get("icon")))
		{
			// Only reached when "icon" is present and non-empty; otherwise iconPath stays "" and
			// icon stays null.
			iconPath = ArrayUtil.joinPath(AppConfig.ROOT_DIR,  AppConfig.ICON_DIR, dirInfo.get("icon"));;
			icon = FileUtils.loadBitmap(context, iconPath);
		}

		// get question count
		questionCount = Integer.valueOf(dirInfo.get("questioncount"));
		// Integer.valueOf throws NumberFormatException when a count key is missing or not numeric.
		objectiveCount = Integer.valueOf(dirInfo.get("objective_questioncount"));
		theoryCount = Integer.valueOf(dirInfo.get("theory_questioncount"));

		// path for question sets
		String speedPrepFolder = dirInfo.get("path");
		// Backslashes become forward slashes so a Windows-style folder such as "a\b" joins as
		// "a/b".
		speedPrepFolder = speedPrepFolder.replace("\\", "/");
		contentPath = ArrayUtil.joinPath(AppConfig.ROOT_DIR, speedPrepFolder);
		String infoFile = ArrayUtil.joinPath(contentPath, AppConfig.INFO_FILE);
				

		// The first 8 characters of the hash of the merge-info value form the key for this
		// content's encrypted files.
		decryptKey = HashUtils.hash(dirInfo.get(KEY_MERGE_INFO)).substring(0, 8);
		String encryptedInfo = FileUtils.readFile(context, infoFile, true);

		// If decryption throws, the exception is dropped and infoJSON stays the empty string.
		String infoJSON = "";
		try
		{
			infoJSON = HashUtils.decrypt(encryptedInfo, decryptKey);
		}
		catch (Exception err) { }

		// parse json info string
		dirInfo = gson.fromJson(infoJSON, dirInfo.getClass());

		// From here dirInfo holds the decrypted info map, not the directory record.
		contentName = dirInfo.get(KEY_CONTENT_NAME);
		contentVersion = dirInfo.get(KEY_CONTENT_VERSION);
		contentId = dirInfo.get(KEY_CONTENT_ID);
		companyName = dirInfo.get(KEY_COMPANY_NAME);
		authorId = dirInfo.get(KEY_AUTHOR_ID);
		revision = dirInfo.get(KEY_REVISION);
		// Boolean.valueOf is true only for "true" in any letter case; a missing key gives false.
		enableExamMode = Boolean.valueOf(dirInfo.get(KEY_ENABLE_EXAM_MODE));
		enableExamTime = Boolean.valueOf(dirInfo.get(KEY_ENABLE_EXAM_TIME));
		enableShuffleQuestion = Boolean.valueOf(dirInfo.get(KEY_ENABLE_SHUFFLE_QUESTION));
		enableShuffleOption = Boolean.valueOf(dirInfo.get(KEY_ENABLE_SHUFFLE_OPTION));

		defaultExamMode = dirInfo.get(KEY_DEFAULT_EXAM_MODE);
		defaultExamTime = dirInfo.get(KEY_DEFAULT_EXAM_TIME);
		defaultShuffleQuestion = Boolean.valueOf(dirInfo.get(KEY_DEFAULT_SHUFFLE_QUESTION));
		defaultShuffleOption = Boolean.valueOf(dirInfo.get(KEY_DEFAULT_SHUFFLE_OPTION));		
		defaultUsername = dirInfo.get(KEY_DEFAULT_EXAM_USERNAME);

		// season keeps "Year" unless the info file names another.
		if (dirInfo.containsKey(KEY_SEASON_NAME))
			season = dirInfo.get(KEY_SEASON_NAME);
		
		// A new entry starts with the content's default settings.
		examTime = defaultExamTime;
		examMode = defaultExamMode;
		shuffleQuestion = defaultShuffleQuestion;
		shuffleOption = defaultShuffleOption;

		// Both keys must be present; an empty string marks a section this content lacks, as
		// hasObjective, hasTheory and loadQuestionSets test by length.
		objectiveFile = dirInfo.get("objective");			
		theoryFile = dirInfo.get("theory");			
	}

	/**
	 * Three counters are written: one per content and section, one per username, and one overall;
	 * the first key is the one getExamCount reads.
	 */
	private void incrementExamCounts(Context context)
	{
		Preferences prefs = Preferences.getInstance();
		prefs.putInt("__exam__" + this.contentName + this.sectionType, 1, true);
		prefs.putInt("__user__" + this.username, 1, true);
		prefs.putInt("total_exam_taken", 1, true);
	}
	
	public int getExamCount(Context context)
	{
		Preferences prefs = Preferences.getInstance();
		return prefs.getInt("__exam__" + this.contentName + this.sectionType);
	}
		
	/**
	 * Builds at most one section session, chosen by sectionType; returns null after a toast when
	 * that section fails to build.
	 */
	public ExamSession createSession(Context context)
	{
		// Throws if examMode is not exactly one of the ContentMode names.
		ContentMode mode = ContentMode.valueOf(examMode);
		
		Preferences prefs = Preferences.getInstance();
		String term = prefs.getLicenseTerm();
		QuizSession objective = null;
		Quiz theory = null;
		// Without the premium term, shuffling is forced off and the objective flags are passed as
		// null.
		boolean isPremium = (term.equals(TermList.PREMIUM));

		// section 1 is the objective part, section 2 the theory part
		if (this.sectionType == 1 && objectiveSet.hasSelected())
		{
			// Needs loadQuestionSets to have created objectiveSet; the selected elements are
			// decrypted with decryptKey.
			objective = new QuizSession(
				objectiveSet.getSelectedElements(context, contentPath, decryptKey),
				objectiveSet.getSelectedCounts(),
				objectiveSet.getSelectedTexts(contentPath),
				shuffleQuestion && isPremium,
				shuffleOption && isPremium,
				mode,
				objectiveSet.getSelectedLists(),
				isPremium ? objectiveSet.getSelectedFlags() : null
			);

			// Returning here skips incrementExamCounts, so a failed build is not counted as an
			// exam taken.
			if (objective.failed)
			{
				Toast.makeText(context, objective.errorMessage, Toast.LENGTH_LONG).show();
				return null;
			}
		}
		else if (this.sectionType == 2 && theorySet.hasSelected())
		{
			// Theory questions come from the same selection calls as the objective branch, but are
			// built into a Quiz without shuffle flags.
			Element[] elements = theorySet.getSelectedElements(context, contentPath, decryptKey);
			Integer[] counts = theorySet.getSelectedCounts();
			String[] texts = theorySet.getSelectedTexts(contentPath);
			List lists = theorySet.getSelectedLists();
			if (isPremium)
				theorySet.getSelectedFlags();

			theory = new Quiz(elements, counts, texts, mode, lists);

			if (theory.failed)
			{
				Toast.makeText(context, theory.errorMessage, Toast.LENGTH_LONG).show();
				return null;
			}
		}
		
		// Premium state and unlock counts are applied after a successful build; the objective side
		// takes the max count and the theory side the min count.
		if (objective != null)
		{
			objective.proUnlocked = isPremium;
			objective.unlockedCount = ButtonStateHolder.getMaxCount();
		}
		if (theory != null)
		{
			theory.isPremium = isPremium;
			theory.freeUsed = ButtonStateHolder.getMinCount();
		}
			
		incrementExamCounts(context);
		
		// The parsed value becomes ExamSession's totalSeconds and its starting remainingSeconds.
		int examTimeValue = MathUtil.parseTime(examTime);

		// username becomes the exam name, and contentName becomes the session id stored in history
		// and result records.
		ExamSession session = new ExamSession(this.username, examTimeValue, objective, theory, mode, contentName);
		
		return session;
	}
	
	public boolean hasBothSections()
	{
		return hasObjective() && hasTheory();
	}
	
	public boolean hasObjective()
	{
		// An empty file name means the section is absent.
		return objectiveFile.length() > 0;
	}

	public boolean hasTheory()
	{
		return theoryFile.length() > 0;
	}
	
	/**
	 * An exam with both sections is listed on the exam screen, one row per section, rather than
	 * opened directly from the start card.
	 */
	public boolean hasBoard()
	{
		return hasBothSections();
	}

	/**
	 * The content's papers for the search and the bookmarks (app.exam): its objective and theory
	 * subject lists, read from the same question files.
	 */
	public Config buildConfig()
	{
		// The config fields are set before the papers are built, so each ExamPaper receives a
		// config that already has path and key.
		Config config = new Config();
		config.id = contentName;
		config.contentPath = contentPath;
		config.decryptKey = decryptKey;
		if (hasObjective())
			config.objectivePaper = new ExamPaper(objectiveFile, "Objective", config, true, "objective");
		if (hasTheory())
			config.theoryPaper = new ExamPaper(theoryFile, "Theory", config, false, "theory");
		return config;
	}

	public int getModeIndex()
	{
		// Position of examMode in MODES; for example "Mock" gives 2.
		return ArrayUtil.indexOf(MODES, this.examMode);
	}

	public void loadQuestionSets(Context context)
	{
		// A section with an empty file name gets no QuizDocument, so its set field stays null.
		if (objectiveFile.length() > 0)
			this.objectiveSet = new QuizDocument(context, objectiveFile);

		if (theoryFile.length() > 0)
			this.theorySet = new QuizDocument(context, theoryFile);
		
		// Any sectionType other than 1, including the initial 0, points currentSet at theorySet.
		this.currentSet = (sectionType == 1) ? objectiveSet : theorySet;
	}
}
