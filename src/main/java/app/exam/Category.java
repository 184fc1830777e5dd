package app.exam;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.gallatec.qualera.AppController;

import app.helpers.ArrayUtil;
import app.helpers.FileUtils;
import app.helpers.HashUtils;

/**
 * One subject element of a paper: attributes id, name, objective ("false" for theory) and shuffle,
 * holding season elements (attribute id) whose queset children are the questions.
 */
public class Category {

    public String id;
    public String name;
    public boolean objective;
    public List<String> seasons = new ArrayList<>();
    /**
     * Keep the question trees (qnodes, whose ntxt attributes give each question its path) in
     * getElement, as an examiner's report needs, instead of the bare questions.
     */
    public boolean detailed = false;

    private final Element element;
    private final ExamPaper paper;
    private String selectedSeason = null;
    private List topics = new ArrayList();
    private int questionLimit = Integer.MAX_VALUE;
    private boolean shuffled;
    private String folder;

    public Category(Element element, ExamPaper paper) {
        this.element = element;
        this.paper = paper;
        this.id = element.getAttribute("id").trim();
        this.name = element.getAttribute("name").trim();
        if (this.name.length() == 0) {
            this.name = this.id;
        }
        this.objective = !"false".equalsIgnoreCase(element.getAttribute("objective").trim());
        this.shuffled = "true".equalsIgnoreCase(element.getAttribute("shuffle").trim());
        for (Element season : seasonElements()) {
            seasons.add(season.getAttribute("id").trim());
        }
        // A subject of the exam content (as quiz.QuestionSet2 reads it) names children instead:
        // id, name, folder and subset, the seasons, each a question file of the folder.
        this.folder = ArrayUtil.getChildText(element, "folder").trim();
        if (folder.length() > 0) {
            this.id = ArrayUtil.getChildText(element, "id").trim();
            this.name = ArrayUtil.getChildText(element, "name").trim();
            this.objective = paper.isObjective();
            for (String season : ArrayUtil.getChildText(element, "subset").split(",")) {
                seasons.add(season.trim());
            }
        }
    }

    /**
     * The root element of the season's question file (folder/season.tdx under the paper's folder
     * of the content, decrypted with the content's key), or of every season's file joined when
     * none is selected.
     */
    private Element loadFiles() {
        Config config = paper.profile;
        Element root = null;
        for (String season : seasons) {
            if (selectedSeason != null && !season.equalsIgnoreCase(selectedSeason)) continue;
            String path = ArrayUtil.joinPath(config.contentPath, paper.folderName, folder, season + ".tdx");
            String xml;
            try {
                xml = HashUtils.decrypt(FileUtils.readFile(AppController.getInstance(), path, true), config.decryptKey);
            } catch (Exception e) {
                continue;
            }
            Element fileRoot = ArrayUtil.parseXml(xml).getDocumentElement();
            if (root == null) {
                root = fileRoot;
                continue;
            }
            NodeList children = fileRoot.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE
                        && ("queset".equals(child.getNodeName()) || "qnodes".equals(child.getNodeName()))) {
                    root.appendChild(root.getOwnerDocument().importNode(child, true));
                }
            }
        }
        if (root == null) {
            throw new IllegalStateException("No question file of " + name + " could be loaded");
        }
        return root;
    }

    private List<Element> seasonElements() {
        List<Element> list = new ArrayList<>();
        NodeList nodes = element.getElementsByTagName("season");
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private List<Element> questionElements(String season) {
        List<Element> list = new ArrayList<>();
        for (Element seasonElement : seasonElements()) {
            if (season != null && !season.equalsIgnoreCase(seasonElement.getAttribute("id").trim())) {
                continue;
            }
            NodeList nodes = seasonElement.getElementsByTagName("queset");
            for (int i = 0; i < nodes.getLength(); i++) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public boolean isObjective() {
        return objective;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    /**
     * Topic ids to keep; empty keeps every question.
     */
    public List getTopics() {
        return topics;
    }

    public int getQuestionLimit() {
        return questionLimit;
    }

    public void setQuestionCount(int count) {
        this.questionLimit = count;
    }

    /**
     * Keeps the questions of one topic id, or of every topic for "ALL".
     */
    public void setTopic(String topicId) {
        topics.clear();
        if (!"ALL".equalsIgnoreCase(topicId)) {
            topics.add(topicId);
        }
    }

    private List<Element> qnodesElements(String season) {
        List<Element> list = new ArrayList<>();
        for (Element seasonElement : seasonElements()) {
            if (season != null && !season.equalsIgnoreCase(seasonElement.getAttribute("id").trim())) {
                continue;
            }
            NodeList nodes = seasonElement.getElementsByTagName("qnodes");
            for (int i = 0; i < nodes.getLength(); i++) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    public void selectSeason(String season) {
        this.selectedSeason = season;
    }

    public int getQuestionCount(String season) {
        return questionElements(season).size();
    }

    /**
     * The season element whose id matches the given id, or else the whole subject element.
     */
    public Element getTopic(String topicId) {
        for (Element season : seasonElements()) {
            if (season.getAttribute("id").trim().equalsIgnoreCase(topicId)) {
                return season;
            }
        }
        return element;
    }

    /**
     * A new xml element for ExamSection: subject, season, totalgrp and totalsubque values followed
     * by copies of the selected season's questions (every season's when none is selected).
     */
    public Element getElement() {
        if (folder.length() > 0) {
            return loadFiles();
        }
        Document doc = element.getOwnerDocument();
        Element xml = doc.createElement("xml");
        List<Element> questions = questionElements(selectedSeason);
        Set<String> groups = new LinkedHashSet<>();
        for (Element q : questions) {
            groups.add(q.getAttribute("grp"));
        }
        appendValue(xml, "subject", name);
        appendValue(xml, "season", selectedSeason == null ? "" : selectedSeason);
        appendValue(xml, "totalgrp", String.valueOf(Math.max(1, groups.size())));
        appendValue(xml, "totalsubque", String.valueOf(Math.min(questionLimit, questions.size())));
        for (Element q : detailed ? qnodesElements(selectedSeason) : questions) {
            xml.appendChild(q.cloneNode(true));
        }
        return xml;
    }

    private static void appendValue(Element parent, String tag, String value) {
        Element child = parent.getOwnerDocument().createElement(tag);
        child.setTextContent(value);
        parent.appendChild(child);
    }
}
