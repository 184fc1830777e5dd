/*
 * Loads a JSON asset that maps each dictionary name to a map of word to meaning, and builds the
 * union of words across all dictionaries. suggestWord finds the nearest known word by edit
 * distance. lookupInto and lookupDictionaryInto resolve a word, optionally through that
 * suggestion, append it to the caller's builder, and format its meaning from each dictionary that
 * has it. When the app is not activated, only words starting with A get meanings; other words get
 * the activation message.
 */
package quiz;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.FileUtils;
import app.helpers.MathUtil;
import app.classifier.TextProcessor;

public class WordDictionary {
    /**
     * Dictionary names in the JSON's key order, because the top-level map is a LinkedHashMap.
     */
    ArrayList dictionaryNames;
    LinkedHashMap meaningsByDictionary;
    /**
     * Each distinct word once; it comes from a HashSet, so its order is unspecified.
     */
    ArrayList words;

    public WordDictionary() {
        Set set = new HashSet();
        Context ctx = AppController.getInstance().getApplicationContext();
        String gcont = FileUtils.readAssetText(ctx, "app/gcont.txt");
        this.meaningsByDictionary = new LinkedHashMap();
        // The empty map's class tells Gson to build a LinkedHashMap at the top level. Nested
        // objects still come back as LinkedTreeMap, hence the casts below.
        this.meaningsByDictionary = (LinkedHashMap) AppConfig.gson.fromJson(gcont, this.meaningsByDictionary.getClass());
        this.dictionaryNames = MathUtil.toArrayList(this.meaningsByDictionary.keySet());
        for (String dname : (ArrayList<String>) this.dictionaryNames) {
            LinkedTreeMap dict = (LinkedTreeMap) this.meaningsByDictionary.get(dname);

            for (String word : (Set<String>) dict.keySet()) {
                set.add(word);
            }
        }

        this.words = MathUtil.toArrayList(set);
        set.clear();
    }

    private static String activationMessage(String word) {
        return ArrayUtil.replace("Sorry for interrupting your learning. You need to activate this app to view the meaning of '[WORD]'. You can only get the meaning of words starting with letter A.", "[WORD]", word);
    }

    public static String notFoundMessage(String word) {
        return ArrayUtil.replace("Oops! '[WORD]' is not in my dictionary. Please try another word or check the spelling.'", "[WORD]", word);
    }

    public static String didYouMeanMessage(String word, String word2) {
        // Ends with two CRLFs so the meanings that follow start after a blank line.
        return String.format("Note: '%s' does not exist in my dictionary. It seems you intend to type '%s'.\r\n\r\n", new Object[]{word, word2});
    }

    // Returns the closest known word by edit distance, or the normalized input
    // when it is already known, shorter than 3 letters, or has no close match
    public String suggestWord(String original) {
        // Known words are compared in this form, so only uppercase entries can match.
        String word = original.trim().toUpperCase();
        int wordLength = word.length();
        if (this.words.contains(word) || wordLength < 3) {
            return word;
        }
        // Largest length difference a candidate may have; for "HOUS" (4) that is 2, so words of 2
        // to 6 letters are tried.
        int z = Math.max(0, wordLength - 2);
        // Largest distance accepted as a suggestion, capped at 2; a 3-letter word allows only 1.
        int y = Math.min(2, wordLength / 2);
        // 100 stands for "no match yet", since any real distance below it replaces it.
        int x = 100;
        String suggestion = "";
        boolean tieWon = false;

        for (String testWord : (ArrayList<String>) this.words) {
            if (Math.abs(wordLength - testWord.length()) > z) {
                continue;
            }

            int score = TextProcessor.editDistance(word, testWord);
            boolean isTie = (score == x);

            // A closer word always wins. An equal one wins only within the accepted distance and
            // only if the current winner did not itself win by a tie.
            if (score < x || (score == x && score <= y && !tieWon)) {
                boolean startsWith = testWord.startsWith(word) || word.startsWith(testWord);
                boolean endsWith = testWord.endsWith(word) || word.endsWith(testWord);

                // A tie only wins when one word contains the other at its start or end
                if (isTie) {
                    if (!startsWith && !endsWith) {
                        continue;
                    }
                    // Once a tie has won, later words at the same distance no longer tie, so this
                    // candidate is kept.
                }

                tieWon = isTie;
                suggestion = testWord;
                x = score;
            }
        }

        // No candidate came close enough; for example, an empty word list leaves x at 100. "HOUS"
        // against "HOUSE" gives distance 1, which is within 2, so HOUSE is returned.
        if (x > y) {
            return word;
        }
        return suggestion;
    }

    public String lookup(String word) {
        return lookupInto(word, Boolean.TRUE, new StringBuilder());
    }


    public String lookupInto(String word, Boolean isSuggestEnabled, StringBuilder matchChars) {
        String query = isSuggestEnabled ? suggestWord(word) : word;
        // Unknown words return empty text and leave matchChars unchanged.
        if (!this.words.contains(query)) {
            return "";
        }
        matchChars.append(query);
        // Any change adds the note. Input "house" normalizes to "HOUSE", so even a case-only
        // change gets it.
        String result = word.equals(query) ? "" : didYouMeanMessage(word, query);
        // When locked, the note and the activation message are returned without any meanings.
        if (!AppConfig.isActivated() && query.toUpperCase().charAt(0) != 'A') {
            return result + activationMessage(query);
        }

        for (String dname : (ArrayList<String>) this.dictionaryNames) {
            LinkedTreeMap dict = (LinkedTreeMap) this.meaningsByDictionary.get(dname);
            if (dict.containsKey(query)) {
                // Each dictionary holding the word adds "WORD (name)", its meaning, then a blank
                // line.
                result = result + String.format("%s (%s)\r\n%s\r\n\r\n", query, dname, (String) dict.get(query));
            }
        }
        return result;
    }

    public String lookupDictionaryInto(String word, boolean suggested, StringBuilder unknownCharFound) {
        String str = suggested ? suggestWord(word) : word;
        if (!this.words.contains(str)) {
            return "";
        }
        unknownCharFound.append(str);
        String msg = word.equals(str) ? "" : didYouMeanMessage(word, str);
        // Same gating as lookupInto with the test inverted. Each entry here is a "NAME DICTIONARY"
        // heading line and its meaning.
        if (AppConfig.isActivated() || str.toUpperCase().charAt(0) == 'A') {

            for (String dname : (ArrayList<String>) this.dictionaryNames) {
                LinkedTreeMap dict = (LinkedTreeMap) this.meaningsByDictionary.get(dname);
                if (dict.containsKey(str)) {
                    msg = msg + String.format("\r\n%s DICTIONARY\r\n%s\r\n", dname, (String) dict.get(str));
                }
            }
            return msg;
        }
        return msg + activationMessage(str);
    }

    public List getWords() {
        // Returns the field itself, so changes to the list affect later suggestions and lookups.
        return this.words;
    }
}
