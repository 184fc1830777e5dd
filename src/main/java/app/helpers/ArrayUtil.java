package app.helpers;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.gallatec.qualera.AppController;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.quiz2.DialogUtils;

/**
 * General helpers: arrays and lists, text checks, XML content reading, dialogs, adapters and
 * web views.
 */
public class ArrayUtil {

    /** The states a buyer may name (comma separated). */
    public static final String states = "Abia,Adamawa,Akwa Ibom,Anambra,Bauchi,Bayelsa,Benue,Borno,"
            + "Cross River,Delta,Ebonyi,Edo,Ekiti,Enugu,FCT,Gombe,Imo,Jigawa,Kaduna,Kano,Katsina,Kebbi,"
            + "Kogi,Kwara,Lagos,Nasarawa,Niger,Ogun,Ondo,Osun,Oyo,Plateau,Rivers,Sokoto,Taraba,Yobe,Zamfara";

    // ---- arrays and lists ----

    public static boolean contains(Object[] array, Object value) {
        return indexOf(array, value) >= 0;
    }

    public static boolean contains(Collection list, Object value) {
        return list != null && list.contains(value);
    }

    public static boolean contains(int[] array, int value) {
        if (array == null) return false;
        for (int v : array) if (v == value) return true;
        return false;
    }

    public static int indexOf(Object[] array, Object value) {
        if (array == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) return i;
        }
        return -1;
    }

    public static int indexOf(int[] array, int value) {
        if (array == null) return -1;
        for (int i = 0; i < array.length; i++) if (array[i] == value) return i;
        return -1;
    }

    public static int indexOf(List list, Object value) {
        return list == null ? -1 : list.indexOf(value);
    }

    /** The first index at or after start whose item equals value, or -1. */
    public static int indexOf(List list, Object value, int start) {
        if (list == null) return -1;
        for (int i = Math.max(0, start); i < list.size(); i++) {
            Object item = list.get(i);
            if (value == null ? item == null : value.equals(item)) return i;
        }
        return -1;
    }

    /** The whole numbers 1 to count. */
    public static List<Integer> range(int count) {
        return range(1, count);
    }

    /** The whole numbers from start to end, both included. */
    public static List<Integer> range(int start, int end) {
        return range(start, end, 1);
    }

    public static List<Integer> range(int start, int end, int step) {
        List<Integer> list = new ArrayList<>();
        if (step <= 0) step = 1;
        for (int i = start; i <= end; i += step) list.add(i);
        return list;
    }

    /** The whole numbers 1 to count (group numbers start at 1). */
    public static List<Integer> sequence(int count) {
        return range(1, count);
    }

    /**
     * The items as an array whose element type is the class of sample, e.g. toArray(list, 0) gives
     * an Integer[].
     */
    public static Object[] toArray(Collection items, Object sample) {
        Object[] array = (Object[]) Array.newInstance(sample.getClass(), items.size());
        return items.toArray(array);
    }

    /** Same as toArray(items, sample). */
    public static Object[] pick(Collection items, Object sample) {
        return toArray(items, sample);
    }

    public static boolean endsWithAny(String[] endings, String text) {
        if (text == null || endings == null) return false;
        String lower = text.toLowerCase(Locale.ROOT);
        for (String ending : endings) {
            if (lower.endsWith(ending.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    // ---- text ----

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isBlank(String text) {
        return isEmptyString(text);
    }

    public static boolean isInteger(String text) {
        return text != null && text.trim().matches("[-+]?\\d+");
    }

    public static boolean isDecimal(String text) {
        return text != null && text.trim().matches("[-+]?(\\d+\\.\\d*|\\.\\d+)");
    }

    public static boolean isNumeric(String text) {
        return isInteger(text) || isDecimal(text);
    }

    public static boolean isValidEmail(String text) {
        return text != null && text.trim().matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /** Digits with an optional leading +, 7 to 15 of them (spaces and dashes allowed). */
    public static boolean isValidPhoneNumber(String text) {
        if (text == null) return false;
        String digits = text.trim().replaceAll("[\\s-]", "");
        return digits.matches("\\+?\\d{7,15}");
    }

    /** Letters, spaces, dots, apostrophes and dashes, with at least one letter. */
    public static boolean isValidName(String text) {
        return text != null && text.trim().matches("[\\p{L} .'-]*\\p{L}[\\p{L} .'-]*");
    }

    public static boolean isValidState(String text) {
        if (isEmptyString(text)) return false;
        for (String state : getStates()) {
            if (state.equalsIgnoreCase(text.trim())) return true;
        }
        return false;
    }

    public static boolean isValidCity(String text) {
        return text != null && text.trim().length() >= 2 && isValidName(text);
    }

    public static String[] getStates() {
        return states.split(",");
    }

    /**
     * A chat message that holds HTML markup (a quiz question, a math solution), which the
     * assistant's chat shows in a web view.
     */
    public static boolean isImportant(String message) {
        return message != null && Pattern.compile("<[a-zA-Z/][^>]*>").matcher(message).find();
    }

    public static String replace(String text, String token, String value) {
        return text.replace(token, value == null ? "" : value);
    }

    /** Replaces the token wherever it occurs, ignoring case. */
    public static String replaceToken(String text, String token, String value) {
        return Pattern.compile(Pattern.quote(token), Pattern.CASE_INSENSITIVE).matcher(text)
                .replaceAll(Matcher.quoteReplacement(value == null ? "" : value));
    }

    /** Escapes text for a double-quoted JavaScript string. */
    public static String escapeJs(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A date given in epoch seconds, as "MMM dd, yyyy". */
    public static String formatDate(long epochSeconds) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date(epochSeconds * 1000L));
    }

    /** Joins the non-empty parts with "/" (a path, or a name such as subject/season). */
    public static String join(String... parts) {
        return joinPath(parts);
    }

    public static String concat(String... parts) {
        return joinPath(parts);
    }

    /** Joins path parts with single "/" separators, skipping empty parts. */
    public static String joinPath(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.length() == 0) continue;
            if (sb.length() > 0) {
                boolean endSlash = sb.charAt(sb.length() - 1) == '/';
                boolean startSlash = part.startsWith("/");
                if (endSlash && startSlash) part = part.substring(1);
                else if (!endSlash && !startSlash) sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    // ---- XML content ----

    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        return factory.newDocumentBuilder();
    }

    /** Parses XML text; null when it is not well formed. */
    public static Document parseXml(String xml) {
        try {
            return newBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads and parses an XML file (the app's files first, then its assets); null when it cannot. */
    public static Document parseDocument(String path) {
        try (InputStream is = FileUtils.openStream(AppController.getInstance(), path)) {
            if (is == null) return null;
            return newBuilder().parse(is);
        } catch (Exception e) {
            return null;
        }
    }

    public static Document loadDocument(String path) {
        return parseDocument(path);
    }

    /** The text of the first element named tag under the document, "" when there is none. */
    public static String getDocumentText(Document doc, String tag) {
        return doc == null ? "" : getChildText(doc.getDocumentElement(), tag);
    }

    public static String getDocumentValue(Document doc, String tag) {
        return getDocumentText(doc, tag);
    }

    /**
     * The text of the child element named tag (a direct child first, else the first such element
     * further down), "" when there is none.
     */
    public static String getChildText(Element element, String tag) {
        Element child = findChild(element, tag);
        return child == null ? "" : child.getTextContent();
    }

    public static String getText(Element element, String tag) {
        return getChildText(element, tag);
    }

    public static String getValue(Element element, String tag) {
        return getChildText(element, tag);
    }

    /** The attribute name of the child element tag, or that child's own child element's text. */
    public static String getChildValue(Element element, String tag, String name) {
        Element child = findChild(element, tag);
        if (child == null) return "";
        if (child.hasAttribute(name)) return child.getAttribute(name);
        return getChildText(child, name);
    }

    public static String getAttribute(Element element, String name) {
        return element == null ? "" : element.getAttribute(name);
    }

    private static Element findChild(Element element, String tag) {
        if (element == null) return null;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) return (Element) n;
        }
        NodeList list = element.getElementsByTagName(tag);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    /** A new element named tag, the root of a new document, holding text. */
    public static Element createElement(String tag, String text) {
        try {
            Document doc = newBuilder().newDocument();
            Element element = doc.createElement(tag);
            doc.appendChild(element);
            if (text != null && text.length() > 0) element.setTextContent(text);
            return element;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the text of the child element tag, adding the child when it is missing. */
    public static void setValue(Element element, String tag, String value) {
        Element child = null;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
                child = (Element) n;
                break;
            }
        }
        if (child == null) {
            child = element.getOwnerDocument().createElement(tag);
            element.appendChild(child);
        }
        child.setTextContent(value);
    }

    /** Appends copies of the elements (null slots skipped) to element. */
    public static void appendChildren(Element element, Element[] children) {
        Document doc = element.getOwnerDocument();
        for (Element child : children) {
            if (child == null) continue;
            element.appendChild(doc.importNode(child, true));
        }
    }

    /** The elements whose attribute name equals value. */
    public static List<Element> filterByAttribute(List elements, String name, String value) {
        List<Element> result = new ArrayList<>();
        for (Object o : elements) {
            Element e = (Element) o;
            if (value.equals(e.getAttribute(name).trim())) result.add(e);
        }
        return result;
    }

    public static List<Element> filterByAttr(List elements, String name, String value) {
        return filterByAttribute(elements, name, value);
    }

    /** The elements of the list whose attribute name (trimmed) is one of values. */
    public static List<Element> selectByAttribute(NodeList elements, String name, List values) {
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < elements.getLength(); i++) {
            Element e = (Element) elements.item(i);
            if (values.contains(e.getAttribute(name).trim())) result.add(e);
        }
        return result;
    }

    // ---- screen, dialogs, adapters, web views ----

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    /** 0 small, 1 normal, 2 large, 3 xlarge screens; 4 wider than 1600dp. */
    public static int getScreenSizeIndex(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (config.screenWidthDp >= 1600) return 4;
        switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: return 0;
            case Configuration.SCREENLAYOUT_SIZE_LARGE: return 2;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: return 3;
            default: return 1;
        }
    }

    /** A message dialog with a Close button. */
    public static void showMessageDialog(Context context, String message, String title) {
        DialogUtils.showMessage(context, message, title);
    }

    /** Asks before doing something: action runs when the user presses the button labelled okText. */
    public static void showConfirmDialog(Context context, String message, String title, String okText, Runnable action, String cancelText) {
        DialogUtils.showMessageDialog(context, message, title, okText, action, cancelText);
    }

    public static ArrayAdapter<String> createSpinnerAdapter(Context context, String[] items) {
        return createSpinnerAdapter(context, new ArrayList<>(Arrays.asList(items)));
    }

    public static ArrayAdapter<String> createSpinnerAdapter(Context context, List items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** Shows html in the web view (images and links resolve against the app's assets). */
    public static void loadHtml(WebView webView, String html) {
        webView.loadDataWithBaseURL("file:///android_asset/", html == null ? "" : html, "text/html", "UTF-8", null);
    }

    public static void copyToClipboard(String text) {
        Context context = AppController.getInstance();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(AppConfig.appName, text));
    }

    /** Opens the store page of the package. */
    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store or browser on the device can open the page
        }
    }

    /** Shows the SHA-256 fingerprints of the certificates the app is signed with. */
    public static void showSignature(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                    for (int i = 0; i < digest.length; i++) {
                        if (i > 0) sb.append(':');
                        sb.append(String.format("%02X", digest[i]));
                    }
                    sb.append('\n');
                }
            }
        } catch (Exception e) {
            sb.setLength(0);
        }
        showMessageDialog(context, sb.length() == 0 ? "No signature found." : sb.toString().trim(), "Signature");
    }
}
