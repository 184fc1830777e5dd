package app.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text form of content and chat messages: HTML with entities. decode/encode turn entities into
 * characters and back; toPlainText and clean take the markup away for search, grading and speech.
 */
public class Codec {
    private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|[a-zA-Z]+);");
    private static final Pattern IMAGE_DATA = Pattern.compile("data:image/[^;,\"]+(;[^;,\"]+)*;base64,");

    /** Replaces HTML entities (&amp;lt; &amp;#65; &amp;nbsp; ...) by the characters they stand for. */
    public static String decode(String text) {
        if (text == null) return "";
        Matcher m = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value;
            if (name.startsWith("#x")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else {
                switch (name) {
                    case "lt": value = "<"; break;
                    case "gt": value = ">"; break;
                    case "amp": value = "&"; break;
                    case "quot": value = "\""; break;
                    case "apos": value = "'"; break;
                    case "nbsp": value = " "; break;
                    default: value = m.group(0);
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Escapes the characters that HTML gives a meaning to. */
    public static String encode(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** The text without markup: line breaks and block ends become new lines, entities decoded. */
    public static String clean(String html) {
        if (html == null) return "";
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|li|tr|h\\d)>", "\n")
                .replaceAll("(?s)<[^>]*>", "");
        text = decode(text);
        return text.replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" *\n *", "\n").trim();
    }

    /** The text without markup on one line, spaces collapsed. */
    public static String toPlainText(String html) {
        return clean(html).replaceAll("\\s+", " ").trim();
    }

    /** A message that holds an embedded image, which can be shared as a picture. */
    public static boolean isShareable(String html) {
        return html != null && IMAGE_DATA.matcher(html).find();
    }
}
