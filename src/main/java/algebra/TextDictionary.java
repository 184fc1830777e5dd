/*
 * Rewrites marked-up text using four rule tables that loadAll reads from app assets into shared
 * static maps: literal replacements, paired wrap tags, prefix-plus-parenthesis block tags and
 * templated list sections. ensureLoaded or loadAll must run before any apply method, because every
 * apply method reads those maps and does nothing useful while they are empty. Each apply method is
 * a separate pass over a string and returns a new string. applyTemplates drives replaceTagSection,
 * which calls buildTemplateSection for each section and calls back into applyTemplates when
 * sections nest.
 */
package algebra;

import android.content.Context;

import com.gallatec.qualera.AppController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.helpers.FileUtils;

public abstract class TextDictionary {

    /**
     * Insertion order is kept, and it sets the order in which each apply method tries its keys, so
     * an earlier rule's output can be matched by a later rule.
     */
    public static Map replacements = new LinkedHashMap();
    public static Map extraMap = new LinkedHashMap();
    public static Map wrapTags = new LinkedHashMap();
    public static Map blockTags = new LinkedHashMap();
    public static Map templates = new LinkedHashMap();
    public static Map pendingMap = new LinkedHashMap();

    /**
     * dictSeparator and blockSeparator are matched literally through Pattern.quote, while
     * tagSeparator and templateSeparator go to String.split as regular expressions.
     */
    public static String dictSeparator = ",";
    public static String tagSeparator = ",";
    public static String blockSeparator = ",";
    public static String templateSeparator = ",";
    public static String altSeparator = "|";

    /**
     * Every asset is read with its first character dropped, and reading stops at its first empty
     * line.
     */
    public static String dictFile = "TextData/TextDict.txt";
    public static String wrapFile = "TextData/TextDict2.txt";
    public static String blockFile = "TextData/TextDict3.txt";
    public static String templateFile = "TextData/TextDict4.txt";

    public static String nameTag = "name";
    public static String yearTag = "year";
    public static String totalQueTag = "totalque";
    public static String totalGrpTag = "totalgrp";
    public static String questionSetTag = "questionset";
    public static String queTag = "que";
    public static String optTag = "opt";
    public static String ansTag = "ans";
    public static String solTag = "sol";
    public static String grpTag = "grp";
    public static String mrkTag = "mrk";

    public static String questionPrefix = "q:";
    public static String optionPrefix = "o:";
    public static String answerPrefix = "a:";
    public static String solutionPrefix = "s:";
    public static String markPrefix = "m:";
    public static String instructionPrefix = "instr:";

    public static String sectionDelimiter = "<<>>";

    public static String digitTwo = "2";
    public static String digitOne = "1";
    public static String emptyText = "";

    /**
     * Set only as the last step of loadAll, so a load that throws partway leaves it false and the
     * next call reads the files again.
     */
    static boolean loaded = false;

    /**
     * Replaces each tagKey ... endTag section with the output of buildTemplateSection, removing
     * both tags, and rescans from the start after every change until no complete section remains.
     */
    private static String replaceTagSection(String content, String tagKey) {
        String replaced = "" + content;
        String[] templateParts = (String[]) templates.get(tagKey);
        String endTag = templateParts[0];
        int startTo = tagKey.length();
        int endFrom = endTag.length();
        int currentIdx = -1;
        int currentEndIdx = -1;

        while (true) {
            int length = replaced.length();
            currentIdx = replaced.indexOf(tagKey, 0);
            if (currentIdx < 0) {
                return replaced;
            }

            currentEndIdx = replaced.indexOf(endTag, currentIdx);
            if (currentEndIdx < 0) {
                return replaced;
            }

            // Every pass of the loop searches for the same tagKey from newIdx, so bestIndex ends
            // as the next opening of this same tag after the current one.
            int newIdx = currentIdx + startTo;
            int bestIndex = -1;
            if (newIdx < length) {
                for (Object k : templates.keySet()) {
                    int foundIdx = replaced.indexOf(tagKey, newIdx);
                    if ((foundIdx >= 0 && bestIndex < 0) ||
                            foundIdx >= 0 && bestIndex >= 0 && foundIdx < bestIndex) {
                        bestIndex = foundIdx;
                    }
                }
            }

            // A nested tag opens before this section ends: expand the remainder first
            if (bestIndex > 0 && bestIndex < currentEndIdx) {
                replaced = replaced.substring(0, newIdx) + applyTemplates(replaced.substring(newIdx));
            } else {
                // The end index reduces to currentEndIdx, so sub is exactly the body between the
                // opening and the closing tag.
                String sub = replaced.substring(newIdx, currentEndIdx - newIdx + currentIdx + startTo);
                String startPart = currentIdx > 0 ? replaced.substring(0, currentIdx) : "";
                int endStart = currentEndIdx + endFrom;
                String endPart = (length - endStart) > 0 ? replaced.substring(endStart, length) : "";
                replaced = startPart + buildTemplateSection(sub, tagKey) + endPart;
            }
        }
    }

    /**
     * Each key is replaced literally, in map order, across the whole text; with rules a→b then
     * b→c, an input "a" ends as "c".
     */
    public static String applyReplacements(String content) {
        String replaced = "" + content;
        for (Object k : replacements.keySet()) {
            replaced = replaced.replace((String) k, (String) replacements.get(k));
        }
        return replaced;
    }

    // Matches a balanced parenthesised group
    public static String parenPattern = "(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";

    /**
     * Turns key-prefixed balanced groups into beginTag + inner text + endTag, processing keys in
     * map order.
     */
    public static String applyBlockTags(String content) {
        String replaced = content;
        boolean found = true;

        for (Object tagKey : blockTags.keySet()) {
            int tagLength = tagKey.toString().length();
            // The key's last character sits where the pattern requires the opening parenthesis, so
            // only the rest is matched as text; a caret is escaped so it is not read as an anchor.
            String escapedTag = tagKey.toString().substring(0, tagLength - 1).replace("^", "\\^");
            String[] stringParts = (String[]) blockTags.get(tagKey);
            String beginTag = stringParts[1];
            String endTag = stringParts[2];

            found = true;
            // Passes repeat until one finds nothing, because a replacement can expose a match that
            // the previous pass did not see, such as an inner group.
            while (found) {
                found = false;
                Matcher m = Expression.compilePattern(escapedTag + parenPattern).matcher(replaced);
                while (m.find()) {
                    found = true;
                    String foundGroup = m.group(0);
                    // With key "sqrt(", begin "<s>" and end "</s>", "sqrt(x+1)" has length 9,
                    // substring(5, 8) gives "x+1", and the result is "<s>x+1</s>"; replace changes
                    // every identical copy at once.
                    String newContent = beginTag + foundGroup.substring(tagLength, foundGroup.length() - 1) + endTag;
                    replaced = replaced.replace(foundGroup, newContent);
                }
            }
        }

        return replaced;
    }

    /**
     * Replaces each pair of a wrap tag and the text between them with the stored prefix, that text
     * and the stored suffix; an unpaired last opening tag is left in place.
     */
    public static String applyWrapTags(String content) {
        String replaced = "" + content;
        String currentTag = null;

        for (Object tagKey : wrapTags.keySet()) {
            String[] stringParts = (String[]) wrapTags.get(tagKey);
            currentTag = tagKey.toString();
            int idx = 0;
            int temp = idx;
            int temp01 = idx;
            int newIdx = replaced.indexOf(tagKey.toString(), idx);

            int from = 0;
            int to = 0;
            int adj = 0;
            int badjFrom = 0;
            int badjTo = 0;
            // Tags come in pairs: idx 0 marks an opening tag, idx 1 a closing one
            while (newIdx >= 0) {
                temp01 = idx;
                if (temp01 == 0) {
                    adj = newIdx + currentTag.length();
                    temp = newIdx + currentTag.length();
                    from = temp;
                } else {
                    // With tag "**" and values "<b>","</b>", "a**x**b" opens at 1 (adj 3) and
                    // closes at 4, so to is 3, difference is 1, begString is "a", badjTo is 6,
                    // endString is "b", giving "a<b>x</b>b".
                    to = newIdx - 1;
                    String newContent = "";
                    String begString = "";
                    String endString = "";
                    int difference = to - adj + 1;
                    // An empty pair, such as "****", produces no content, so both tags simply
                    // disappear.
                    if (difference > 0) {
                        newContent = stringParts[0].indexOf("img") < 0 ? stringParts[0] + replaced.substring(temp, temp + difference) + stringParts[1] : stringParts[0] + emptyText + replaced.substring(temp, temp + difference) + stringParts[1];
                    }

                    badjFrom = adj - currentTag.length();
                    begString = badjFrom > 0 ? replaced.substring(0, badjFrom) : begString;
                    badjTo = to + currentTag.length() + 1;
                    int diff2 = replaced.length() - badjTo;
                    endString = diff2 > 0 ? replaced.substring(badjTo, badjTo + diff2) : endString;
                    replaced = begString + newContent + endString;
                    // The next search starts after the inserted text, so the stored prefix and
                    // suffix are not scanned for the tag.
                    temp = begString.length() + newContent.length();
                    from = temp;
                }
                idx++;
                idx %= 2;
                newIdx = replaced.indexOf(tagKey.toString(), from);
                if (newIdx >= replaced.length()) {
                    newIdx = -1;
                }

            }

        }

        return replaced;
    }

    /**
     * Later template keys see text already expanded by earlier ones.
     */
    public static String applyTemplates(String content) {
        String replaced = "" + content;
        for (Object tagKey : templates.keySet()) {
            replaced = replaceTagSection(replaced, (String) tagKey);
        }
        return replaced;
    }

    /**
     * Uses the application-wide context, so callers need no Context of their own.
     */
    public static void ensureLoaded() {
        if (loaded == true)
            return;
        loadAll(AppController.getInstance().getApplicationContext());
    }

    /**
     * replacements is swapped for a new map, while the wrap, block and template maps are added to
     * in place, so a repeated key keeps its first position but takes the latest values.
     */
    public static void loadAll(Context ctx) {


        if (loaded == true)
            return;
        //Load Text Dictionary

        Map mapTemp = readDictionary(dictFile, dictSeparator, ctx);
        replacements = mapTemp;

        // Each wrap line needs at least three fields (tag, prefix, suffix); a shorter line throws
        // and stops the load.
        String[] lines = FileUtils.readAssetText(ctx, wrapFile).substring(1).split("\\r?\\n");
        String line = null;
        for (int i = 0; i < lines.length; i++) {
            line = lines[i];
            if (line == null || line.length() == 0)
                break;
            String[] parts = line.split(tagSeparator);
            wrapTags.put(parts[0].trim(), new String[]{parts[1].trim(), parts[2].trim()});
        }

        lines = FileUtils.readAssetText(ctx, blockFile).substring(1).split("\\r?\\n");
        line = null;
        for (int i = 0; i < lines.length; i++) {
            line = lines[i];
            if (line == null || line.length() == 0) {
                break;
            }
            // Each block line needs four fields; applyBlockTags reads the second and third as the
            // begin and end text.
            String[] parts = line.split(Pattern.quote(blockSeparator));
            blockTags.put(parts[0].trim(), new String[]{parts[1].trim(), parts[2].trim(), parts[3].trim()});
        }

        lines = FileUtils.readAssetText(ctx, templateFile).substring(1).split("\\r?\\n");
        String[] parts = null;
        line = null;
        for (int i = 0; i < lines.length; i++) {
            line = lines[i];
            if (line == null || line.length() == 0) {
                break;
            }
            parts = line.split(templateSeparator);
            // A template line needs eleven fields: the key and ten values, of which index 0 is the
            // section end tag and 1 to 9 feed buildTemplateSection.
            String[] values = new String[10];
            values[0] = parts[1].trim();
            values[1] = parts[2].trim();
            values[2] = parts[3].trim();
            values[3] = parts[4].trim();
            values[4] = parts[5].trim();
            values[5] = parts[6].trim();
            values[6] = parts[7].trim();
            values[7] = parts[8].trim();
            values[8] = parts[9].trim();
            values[9] = parts[10].trim();
            templates.put(parts[0].trim(), values);
        }

        loaded = true;
    }

    /**
     * Collects every values[1]...values[2] group in content, splits it on values[3] and emits
     * values[4], then per group values[5] + (values[6] + item + values[9]) per item + values[8],
     * then values[7]; with "[", "]", ";" the content "[a;b][c]" yields two groups, and text
     * outside groups is dropped.
     */
    private static String buildTemplateSection(String content, String tagKey) {
        String replaced = "" + content;
        String newContent = "";
        int sz = 0;
        String[] values = (String[]) templates.get(tagKey);
        int stTag = values[1].length();
        int endTag = values[2].length();
        int fromIndex = 0;
        int startIdx = -1;
        int endIdx = -1;
        String begTag = values[4];
        String endgTag = values[7];
        String ibegTag = values[5];
        String iendTag = values[8];
        String bullet = values[6];
        String past = values[9];

        newContent = "" + begTag;
        while (true) {
            startIdx = replaced.indexOf(values[1], fromIndex);
            if (startIdx < 0) {
                break;
            }

            endIdx = replaced.indexOf(values[2], startIdx + stTag);
            if (endIdx < 0) {
                break;
            }
            // Markers one character apart make an empty group, so the search start moves forward
            // one character and the same pair is tried again.
            if (startIdx == endIdx - 1) {
                fromIndex++;
                continue;
            }
            if (endIdx - (startIdx + stTag) < 1) {
                fromIndex = endIdx + endTag;
                continue;
            }
            String element = replaced.substring(startIdx + stTag, endIdx - (startIdx + stTag) + startIdx + stTag);
            String[] items = element.split(Pattern.quote(values[3]));
            // split drops trailing empty strings, so a group such as "[;]" yields no items and is
            // skipped.
            if (items.length == 0) {
                fromIndex = endIdx + endTag;
                continue;
            }
            newContent += ibegTag;
            for (String item : items) {
                newContent += bullet + item + past;
            }
            newContent += iendTag;
            fromIndex = endIdx + endTag;
            sz++;
        }

        // With no usable group, the whole section, tags included, is replaced by nothing.
        if (sz != 0) {
            newContent += endgTag;
            return newContent;
        }

        return "";
    }

    /**
     * Builds an ordered key-to-value map from the first two separator-split fields of each line,
     * up to the first empty line.
     */
    public static Map readDictionary(String fileName, String separator, Context ctx) {

        String[] lines = FileUtils.readAssetText(ctx, fileName).substring(1).split("\\r?\\n");
        Map map = new LinkedHashMap();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line == null || line.length() == 0)
                break;
            String[] parts = line.split(Pattern.quote(separator));
            // Only the key is trimmed, fields after the second are ignored, and a repeated key
            // keeps its first position but takes the last value.
            map.put(parts[0].trim(), parts[1]);
        }
        return map;
    }

}
