package app.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces every match of a pattern with the text that replacement() builds for it; inside
 * replacement(), group(n) gives the groups of the current match.
 */
public abstract class RegexReplacer {
    private final Pattern pattern;
    private Matcher matcher;

    public RegexReplacer(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public RegexReplacer(String regex, int flags) {
        this.pattern = Pattern.compile(regex, flags);
    }

    public RegexReplacer(Pattern pattern) {
        this.pattern = pattern;
    }

    /** The text that replaces the current match. */
    public abstract String replacement();

    /** A group of the current match, "" for a group that took part in no match. */
    public String group(int index) {
        String value = matcher.group(index);
        return value == null ? "" : value;
    }

    public String replaceAll(String input) {
        if (input == null) return null;
        matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
