/*
 * Parses a quiz XML document into subject objects. For the subjects marked selected, it hands out
 * image paths, shuffle flags, question counts, topic lists and loaded elements. The header values
 * subjectcount, tabname and foldername are read first. subjectcount sizes both arrays, and the
 * folder name is joined to the caller's source path wherever a subject path is built.
 */
package quiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.helpers.ArrayUtil;

/**
 * Loads the subject list of a quiz document. Every getSelected method keeps only subjects with
 * selected set, in the same order, so their arrays line up index by index.
 */
public class QuizDocument {
    protected static String subjectCountKey = "subjectcount";
    protected static String tabNameKey = "tabname";
    protected static String folderNameKey = "foldername";

    public String[] subjectNames;
    public QuestionSet2[] subjects;
    public int subjectCount;
    public String tabName;
    String folderName;

    public QuizDocument(Context context, String url) {
        loadDocument(url);
    }

    private void loadDocument(String url) {
        Document doc = ArrayUtil.parseDocument(url);
        // Integer.valueOf throws NumberFormatException if the subjectcount text is not a number.
        this.subjectCount = Integer.valueOf(ArrayUtil.getDocumentText(doc, subjectCountKey));
        this.tabName = ArrayUtil.getDocumentText(doc, tabNameKey);
        this.folderName = ArrayUtil.getDocumentText(doc, folderNameKey);
        subjects = new QuestionSet2[this.subjectCount];
        subjectNames = new String[this.subjectCount];
        Element element = doc.getDocumentElement();
        NodeList slist = element.getElementsByTagName(QuestionSet2.KEY_SUBJECT);
        for (int i = 0; i < slist.getLength(); i++) {
            element = (Element) slist.item(i);
            subjects[i] = new QuestionSet2(element, this);
            // In the "obj" folder every subject is marked active as it is created.
            if (folderName.equals("obj")) {
                subjects[i].active = true;
            }
            subjectNames[i] = subjects[i].name;
        }
    }

    /**
     * Stops at the first selected subject; false when none is selected, including when there are
     * no subjects.
     */
    public boolean hasSelected() {
        boolean result = false;
        for (QuestionSet2 subject : subjects) {
            if (subject.selected) {
                result = true;
                break;
            }
        }
        return result;
    }

    public String[] getSelectedTexts(String source) {
        String fullPath = ArrayUtil.join(source, this.folderName);
        List folders = new ArrayList();
        for (QuestionSet2 subject : subjects) {
            if (subject.selected) {
                folders.add(subject.getImagesPath(fullPath));
            }
        }
        return (String[]) folders.toArray(new String[folders.size()]);
    }

    public Boolean[] getSelectedFlags() {
        List flags = new ArrayList();
        for (QuestionSet2 subject : subjects) {
            if (subject.selected) {
                flags.add(subject.isRandom());
            }
        }
        return (Boolean[]) flags.toArray(new Boolean[flags.size()]);
    }

    public Integer[] getSelectedCounts() {
        List counts = new ArrayList();
        for (QuestionSet2 subject : subjects) {
            if (subject.selected) {
                counts.add(Integer.valueOf(subject.getSelectedCount()));
            }
        }
        return (Integer[]) counts.toArray(new Integer[counts.size()]);
    }

    /**
     * Each entry is what getSelectedTopics returns for one selected subject, in subject order.
     */
    public List getSelectedLists() {
        List topics = new ArrayList();
        for (QuestionSet2 subject : subjects) {
            if (subject.selected) {
                topics.add(subject.getSelectedTopics());
            }
        }
        return topics;
    }

    /**
     * Loads one element per selected subject from the same source-plus-folder path that
     * getSelectedTexts uses, passing type through to the subject.
     */
    public Element[] getSelectedElements(Context context, String source, String type) {
        String fullPath = ArrayUtil.join(source, this.folderName);
        List docs = new ArrayList();
        for (QuestionSet2 subject : subjects) {
            if (subject.selected) {
                docs.add(subject.loadElement(context, fullPath, type));
            }
        }
        return (Element[]) docs.toArray(new Element[docs.size()]);
    }
}
