/*
 * Holds one question set read from an XML element: its name, subset file names, allowed question
 * counts, defaults and optional topics. The user's choices of subset, count and topics are kept
 * beside the defaults, and each getter falls back to the default when no choice was made.
 * loadElement reads the chosen subset's encrypted .tdx file from basePath/folder, decrypts it with
 * the caller's key and parses it; the "RANDOM" subset instead merges every subset file under one
 * root. selected, which starts equal to compulsory, decides whether content and image paths are
 * returned.
 */
package quiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.helpers.ArrayUtil;
import app.helpers.FileUtils;
import app.helpers.HashUtils;
import app.helpers.MathUtil;

public class QuestionSet2 
{
	/**
	 * Child tag names read from the set's XML element.
	 */
	static String KEY_REVISION = "revision";
	static String KEY_DEFAULT = "default";
	static String KEY_DEFAULT_SUBSET = "ds";
	static String KEY_DEFAULT_COUNT = "dq";	
	static String KEY_TOPICS =  "topics";

    /**
     * Appended to a subset name to form its file name.
     */
    static String FILE_EXTENSION = ".tdx";
    static String KEY_IMAGES = "imgs";
    
    public static String KEY_SUBJECT = "subject";
    static String KEY_NAME = "name";
    static String KEY_SUBSET = "subset";
    static String KEY_FOLDER = "folder";
    static String KEY_QUESTION_COUNT = "noque";
    static String KEY_ID = "id";
    static String KEY_COMPULSORY = "compulsary";
    
    public boolean active = false;

	public String name;
    /**
     * Placeholder counts, replaced by the constructor from the element's count list.
     */
    public int[] questionCounts = new int[] {10, 20, 30, 40, 50};
    public String[] subsets;
    public String folder;
    public boolean compulsory = false;
    public String defaultSubset = "";
    public String defaultCount = "";    
    public int defaultSubsetIndex = 0;
	public int defaultCountIndex = 0;
	public String id;
	public String revision = "1";
	
	public boolean selected = false;
	public String[] topicNames;
	public QuizDocument source;
	/**
	 * Holds the chosen topics; starts as the full topic list when topics are given.
	 */
	private List topicList= new ArrayList<String>();

		
	public QuestionSet2(Element element, QuizDocument source)
	{
		this.name = ArrayUtil.getChildText(element, QuestionSet2.KEY_NAME);
		// Split on commas without trimming, so "A,B" gives "A" and "B" but "A, B" keeps the
		// leading space in " B".
		this.subsets = ArrayUtil.getChildText(element, QuestionSet2.KEY_SUBSET).split(",");

		String questionCountStr = ArrayUtil.getChildText(element, QuestionSet2.KEY_QUESTION_COUNT);
		String[] items = questionCountStr.trim().split(",");
		// Each trimmed comma-separated item becomes a count; the displayed options come from this
		// array.
		this.questionCounts = MathUtil.toIntArray(items);
		this.compulsory = Boolean.valueOf(ArrayUtil.getChildText(element, QuestionSet2.KEY_COMPULSORY));		
		this.folder = ArrayUtil.getChildText(element, KEY_FOLDER).trim();
		
		// Indices read from the default element; they must be within subsets and questionCounts,
		// e.g. subsets "A,B,C" with ds 1 gives defaultSubset "B".
		this.defaultSubsetIndex = Integer.valueOf(ArrayUtil.getChildValue(element, KEY_DEFAULT, KEY_DEFAULT_SUBSET));
		this.defaultCountIndex = Integer.valueOf(ArrayUtil.getChildValue(element, KEY_DEFAULT, KEY_DEFAULT_COUNT));
		this.defaultSubset = this.subsets[this.defaultSubsetIndex];
		this.defaultCount = String.valueOf(questionCounts[this.defaultCountIndex]);
		
		this.id = ArrayUtil.getChildText(element, KEY_ID);
		this.revision  = ArrayUtil.getChildText(element, KEY_REVISION);
		// selected mirrors compulsory, and loadContent reads a file only when it is true.
		this.selected = this.compulsory;

		
		String topics = ArrayUtil.getChildText(element, KEY_TOPICS);
		// A "|" anywhere makes it the separator, so "Sets|Logic, Proof" yields "Sets" and "Logic,
		// Proof"; otherwise commas split.
		if (topics != null && topics.length() > 0)
		{
			if (topics.contains("|"))
				topicNames = topics.split(Pattern.quote("|"));
			else
				topicNames = topics.split(",");
			
			topicList = MathUtil.toList(topicNames);
		}
				
		this.source = source;
	}	

	private String buildFilePath(String basePath, String filename)
	{
		// For example basePath "root", folder "maths" and name "paper1" give
		// root/maths/paper1.tdx.
		return ArrayUtil.joinPath(basePath, folder, filename + FILE_EXTENSION);
	}
	public String readFileContent(Context context, String filepath, String key)
	{
		String encryptedString = FileUtils.readFile(context, filepath, true);
		String xmlString = "";
		try 
		{
			// A failed decryption is ignored and the empty string is returned.
			xmlString = HashUtils.decrypt(encryptedString, key);
		} 
		catch (Exception err) {};
		return xmlString;
	}
	

	/**
	 * Null means no topic filter: there are no topics, or all of them are chosen, or none are.
	 */
	public String[] getSelectedTopics()
	{
		// not selected yet
		if (this.topicNames == null || this.topicNames.length == 0 || 
			this.topicNames.length == this.topicList.size() || 
			this.topicList.size() == 0)
			return null;
		
		// Only a strict, non-empty subset of topics is returned, e.g. 2 chosen out of 5.
		return MathUtil.toArray(topicList);
	}
	
	public boolean hasMultipleSubsets()
	{
		return this.subsets != null && this.subsets.length > 1;
	}
    
    public String getImagesPath(String basePath)
    {
    	// An unselected set has no images path.
    	if (!selected)
    		return "";
    		
        return ArrayUtil.joinPath(basePath, this.folder, KEY_IMAGES);        
    }
    
 // check if question should be randomized
    public Boolean isRandom()
    {
    	return "RANDOM".equals(this.getSelectedSubset());
    }
    
    // get the selectable question counts of the set as strings
    private String[] countOptionsCache;
    public String[] getCountOptions()
    {
    	// Built on the first call, so later changes to questionCounts do not reach the options.
    	if (countOptionsCache == null)
    		countOptionsCache = MathUtil.toStringArray(this.questionCounts);
		return countOptionsCache;
    }
    
    // Load the selected question set into a Element  
    public Element loadElement(Context context, String basePath, String key)  
    { 
		Document document;
		
    	// RANDOM merges every subset file, and unlike loadContent it does not check selected.
    	if ("RANDOM".equals(this.getSelectedSubset()))
    	{
      	  	String xmlString = "";
			for (String subset : this.subsets)
			{
				String content = readFileContent(context, buildFilePath(basePath, subset), key).trim();
				// Drops the first 5 and last 11 characters of each trimmed file, so only the inner
				// parts are joined; a file shorter than 16 characters makes substring throw.
				xmlString += content.substring(5, content.length() - 11);
			}
			
			// The joined parts are wrapped in one <xml> root before parsing.
			xmlString = "<xml>" + xmlString + "</xml>";
			document = ArrayUtil.parseXml(xmlString);
    	}
    	else
    	{
			String xmlString = loadContent(context, basePath, key);
			document = ArrayUtil.parseXml(xmlString);
    	}

		return document.getDocumentElement();
    }
    

    // Load the current subset from disk and return the string representation
    public String loadContent(Context context, String basePath, String key)    
    { 
		// An unselected set returns the empty string, which loadElement then parses.
		if (!selected) return "";

		String subsetFile = this.getSelectedSubset() + FILE_EXTENSION;
    	String subsetPath = ArrayUtil.joinPath(basePath, this.folder, subsetFile);
    	return readFileContent(context, subsetPath, key);
    }
    
    // get the index of the currently selected question count for the set
    public int getCountIndex()
    {
    	// Position of the current count among the options, e.g. counts 10,20,30 with "20" chosen
    	// give 1.
    	return ArrayUtil.indexOf(getCountOptions(), getSelectedCount());
    }
    
    // get the currently selected count as a string
    private String selectedCount;
    public String getSelectedCount()
    {
    	// An unset or empty choice falls back to defaultCount.
    	return this.selectedCount != null && this.selectedCount.length() != 0 
    			? this.selectedCount : this.defaultCount;
    }

    // select a question count for the question set
    public void selectCount(int index)
	{
		// Indices at or past the end are ignored, keeping the previous choice.
		if (index >= this.questionCounts.length)
			return;
		
		this.selectedCount = getCountOptions()[index];
	}
    
    // get the currently selected subset
    private String selectedSubset;
    public String getSelectedSubset()
    {
    	return selectedSubset != null && selectedSubset.length() != 0 
    			? selectedSubset : defaultSubset;
    }
    
    // select a subset for the question set
    public void selectSubset(int index)
	{
		// Any index at or past the end selects RANDOM, so a UI can list RANDOM after the real
		// subsets.
		if (index >= this.subsets.length)
		{
			this.selectedSubset = "RANDOM";
			return;
		}		
		this.selectedSubset = this.subsets[index];
	}
    
    // get the index of the currently selected subset for the question set
    public int getSubsetIndex()
    {
    	String subset = getSelectedSubset();
    	// RANDOM maps back to subsets.length, e.g. 3 subsets give index 3, matching selectSubset.
    	if (subset.equals("RANDOM"))
    		return this.subsets.length;
    	
    	return ArrayUtil.indexOf(this.subsets, subset);
    }


	public List getTopicList() {
		return topicList;
	}


	/**
	 * Replaces the chosen topics that getSelectedTopics compares with topicNames.
	 */
	public void setTopicList(List topicList) {
		this.topicList = topicList;
	}


	public String[] getTopicNames() {
		return topicNames;
	};
    
    
	
}
