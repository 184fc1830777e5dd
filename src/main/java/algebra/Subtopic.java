/*
 * Loads the topic catalogue from the TextData/topics.xml asset once into a static cache keyed
 * "topic: subtopic". Each Subtopic carries its topic and subtopic names and classes and its
 * example texts. findByQuery matches a free-text query against those keys, and the instance
 * methods list, number or pick the examples. Lookups need the cache filled first, which
 * findByQuery and allNames do by calling loadTopics.
 */
package algebra;

import android.content.Context;

import com.gallatec.qualera.AppController;

import app.helpers.ArrayUtil;
import app.helpers.FileUtils;
import app.helpers.MathUtil;

import app.classifier.TextProcessor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Subtopic {
    public String topicName = "";
    public String subtopicName = "";
    public String topicClass = "";
    public String subtopicClass = "";
    /**
     * Shared by every caller and kept in insertion order, so allNames follows the order of the
     * XML.
     */
    static Map<String, Subtopic> subtopicCache = new LinkedHashMap<>();
    public List<String> examples = new ArrayList<>();


    private static Random random = null;

    /**
     * Created on first use and then reused for every random pick.
     */
    private static Random sharedRandom() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    public Subtopic(String topicName, String _class, String subtopicName, String subtopicClass, List<String> examples) {
        this.topicName = topicName;
        this.topicClass = _class;
        this.subtopicName = subtopicName;
        this.subtopicClass = subtopicClass;
        this.examples = examples;
    }

    public static Map<String, Subtopic> loadTopics() {
        // A filled cache is returned as it is; if the XML yields no subtopics, the asset is read
        // again on every call.
        if (subtopicCache.size() > 0) {
            return subtopicCache;
        }
        Context ctx = AppController.getInstance().getApplicationContext();
        String fileContents = FileUtils.readAssetText(ctx, "TextData/topics.xml");
        Document dom = ArrayUtil.parseXml(fileContents);
        Element docroot = dom.getDocumentElement();
        NodeList subtopics, example_nodes, topics = docroot.getElementsByTagName("topic");
        int len = topics.getLength();
        for (int i = 0; i < len; i++) {
            Element topic = (Element) topics.item(i);
            String topicName = topic.getAttribute("name");
            String _class = topic.getAttribute("class");
            // getElementsByTagName searches all descendants, not only direct children.
            subtopics = topic.getElementsByTagName("stopic");
            int len2 = subtopics.getLength();
            for (int j = 0; j < len2; j++) {
                Element subtopic = (Element) subtopics.item(j);
                String subtopicName = subtopic.getAttribute("name");
                String subtopicClass = subtopic.getAttribute("class");
                List<Object> examples = new ArrayList<>();
                example_nodes = subtopic.getElementsByTagName("example");
                int len3 = example_nodes.getLength();
                for (int k = 0; k < len3; k++) {
                    Element example = (Element) example_nodes.item(k);
                    String example_text = example.getTextContent();
                    // Each example has the HTML entity replacements applied before it is stored.
                    example_text = HtmlFormat.applyReplacements(example_text, HtmlFormat.htmlEntityReplacements());
                    examples.add(example_text);
                }
                Subtopic _subtopic = new Subtopic(topicName, _class, subtopicName, subtopicClass, (List<String>) (List<?>) examples);
                // A repeated topic and subtopic pair replaces the earlier entry's value while
                // keeping its original position.
                subtopicCache.put(topicName + ": " + subtopicName, _subtopic);

            }

        }
        return subtopicCache;
    }

    /**
     * An exact case-insensitive key match returns at once. Otherwise the title sharing the most
     * filtered tokens with the lowercased query wins, and earlier titles keep ties because the
     * comparison is strict. Null comes back when no title shares a token.
     */
    public static Subtopic findByQuery(String query) {
        String query2 = query.toLowerCase();
        Map<String, Subtopic> topics = loadTopics();
        List<String> words = TextProcessor.filterTokens(query2, "");
        int count = 0;
        Subtopic subtopic = null;
        for (String title : topics.keySet()) {
            if (title.toLowerCase().equals(query2)) {
                return topics.get(title);
            }
            List<String> otherWords = TextProcessor.filterTokens(title, "");
            List<String> words2 = MathUtil.intersect(otherWords, words);
            if (words2.size() == 0) {
                continue;
            }
            int intersect = words2.size();
            if (intersect > count) {
                subtopic = topics.get(title);
                count = intersect;
            }
        }
        return subtopic;

    }

    public static List<String> allNames() {
        Map<String, Subtopic> topics = loadTopics();
        return MathUtil.toList(topics.keySet());
    }

    public List<String> examplesPlusTopics() {
        List<String> topics = new ArrayList<>();
        topics.addAll(this.examples);
        // Examples come first, followed by every catalogue key.
        topics.addAll(Subtopic.allNames());
        return topics;
    }

    public String numberedExamples() {
        String str = "";
        int i = 0;
        for (String example : this.examples) {
            i++;
            // Numbering starts at 1 and each entry is wrapped in CRLF pairs, giving "\r\n1.
            // text\r\n" for the first.
            str += "\r\n" + i + ".  " + example + "\r\n";
        }
        return str;
    }

    public String randomExample() {
        Random random = Subtopic.sharedRandom();
        // An empty examples list makes nextInt throw IllegalArgumentException, because its bound
        // must be positive.
        int i = random.nextInt(this.examples.size());
        return this.examples.get(i);
    }
    
}
