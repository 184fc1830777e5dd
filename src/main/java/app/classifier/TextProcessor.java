/*
 * Stateless helpers that turn raw text into classifier features. Text is cut into sentences at
 * line breaks, periods and question marks, then into phrases at stop words and punctuation.
 * Feature names are scored either by where they sit relative to a target phrase or by counts of
 * stemmed words and bigrams. The only shared state is the constant stop-word list.
 */
package app.classifier;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;
import app.helpers.RegexReplacer;

public abstract class TextProcessor {
  private static String stopWords;

static {
    // Comma-separated and lower case; splitPhrases, filterTokens and candidatePhrases split it on ",".
    stopWords = "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,only,under,ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,where,few,because,doing,some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,who,were,here,hers,by,on,about,of,against,s,or,own,into,yourself,down,your,from,her,their,there,been,whom,too,themselves,was,until,more,himself,that,but,don,with,than,those,he,me,myself,these,up,will,below,can,theirs,my,and,then,is,am,it,an,as,itself,at,have,in,any,if,again,no,when,same,how,other,which,you,after,most,such,why,a,off,i,yours,so,the,having,once";
}

    public static List splitPhrases(String str) {
        List<String> sentences = sentences(str);
        StringBuilder sb = new StringBuilder();
        sb.append("\\s*\\b");
        // Each stop word becomes a whole-word alternative with optional surrounding spaces, e.g.
        // \s*\bto\b\s*|\s*\bonly\b\s*.
        sb.append(stopWords.replace(",", "\\b\\s*|\\s*\\b"));
        // The pattern also splits on runs of characters other than word characters, hyphen,
        // apostrophe, whitespace and comma, and on a hyphen with spaces on both sides.
        sb.append("\\b\\s*|\\s*[^\\w\\-'\\s\\,]+\\s*|\\s+\\-\\s+");
        String sb2 = sb.toString();
        ArrayList arrayList = new ArrayList();
        for (String str2 : sentences) {
            // Flag 2 is Pattern.CASE_INSENSITIVE; e.g. "the red car is fast" splits into "", "red
            // car" and "fast", and the empty piece is skipped below.
            for (String str3 : Pattern.compile(sb2, 2).split(str2)) {
                String trim = str3.trim();
                Matcher matcher = Pattern.compile("\\W+").matcher(trim);
                if (trim.length() != 0 && (!matcher.matches() || !matcher.group().equals(trim))) {
                    if (trim.endsWith(",")) {
                        trim = trim.substring(0, trim.length() - 1);
                    }
                    arrayList.add(trim.replaceAll(sb2, ""));
                }
            }
        }
        return arrayList;
    }

    public static String normalize(String str) {
        // Keeps only word characters, whitespace, hyphens and colons, then collapses space runs:
        // "Hello,  world!" becomes "Hello world".
        return str.replaceAll("[^\\w\\s\\-:]", "").replaceAll("\\s+", " ").trim();
    }

    public static String stemWords(String str) {
        final Stemmer stemmer = new Stemmer();
        // Lower-cases first, then stems each run of two or more ASCII letters; single letters,
        // digits and punctuation pass through unchanged.
        return new RegexReplacer("[a-z]{2,}") {
            @Override
            public String replacement() {
                return stemmer.stem(group(0));
            }
        }.replaceAll(str.toLowerCase());
    }

    public static LinkedHashMap countTokens(List list) {
        // Counts keep first-occurrence order: ["a","b","a"] gives {a=2, b=1}.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (linkedHashMap.containsKey(str)) {
                linkedHashMap.put(str, Integer.valueOf(((Integer) linkedHashMap.get(str)).intValue() + 1));
            } else {
                linkedHashMap.put(str, 1);
            }
        }
        return linkedHashMap;
    }

    public static List sentences(String str) {
        // Splits on runs of CR, LF, '.' and '?', so "Hi. How?\nOk" gives "Hi", " How" and "Ok";
        // pieces are not trimmed.
        return MathUtil.toList(str.split("(?s)[\r\n\\.\\?]+"));
    }

    public static List windowMatches(String str, final String str2, List list, int i) {
        List tokenizeAround = tokenizeAround(str, str2);
        // Only the first occurrence of the target counts; when it is absent indexOf gives -1, both
        // windows come back empty, and every feature scores 0.0.
        int indexOf = tokenizeAround.indexOf(str2);
        int size = tokenizeAround.size();
        ArrayList arrayList = new ArrayList();
        List leftWindow = leftWindow(tokenizeAround, indexOf, i);
        List rightWindow = rightWindow(tokenizeAround, indexOf, i);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String str3 = (String) it.next();
            // A feature found before the target scores 1.0, one found only after it 0.5, otherwise
            // 0.0; the left window is checked first.
            arrayList.add(Double.valueOf(leftWindow.contains(str3) ? 1.0d : rightWindow.contains(str3) ? 0.5d : 0.0d));
        }
        return arrayList;
    }

    private static List leftWindow(List list, int i, int i2) {
        int size = list.size();
        // Uses up to i2 tokens just before the target: with the target at 5 and radius 3, tokens 2
        // to 4.
        int max = Math.max(0, i - i2);
        if (size == 0 || i <= 0) {
            return new ArrayList();
        }
        return ngramsOf(list.subList(max, i), MathUtil.toIntegerList(ArrayUtil.range(i2)));
    }


    private static List rightWindow(List list, int i, int i2) {
        int size = list.size();
        // The end bound is exclusive, so at most i2 - 1 tokens follow the target: at 5 with radius
        // 3 and 10 tokens, tokens 6 and 7.
        int min = Math.min(size, i + i2);
        if (size == 0 || i < 0 || i == size - 1) {
            return new ArrayList();
        }
        return ngramsOf(list.subList(i + 1, min), MathUtil.toIntegerList(ArrayUtil.range(i2)));
    }

    /**
     * Combines stemmed single words from filterTokens with stemmed bigrams of the whole text,
     * filtered by the loop below.
     */
    public static List candidatePhrases(String str) {
        String[] split = stopWords.split(Pattern.quote(","));
        List filterTokens = filterTokens(str, stopWords);
        List bigrams = ngrams(tokenizeAround(stemWords(str), ""), 2);
        ArrayList arrayList = new ArrayList();
        String[] strArr = {"a", "an", "the", "i", "and", "or"};
        for (String str2 : (List<String>) bigrams) {
            if (Pattern.compile("\\d+").matcher(str2).matches()) {
                continue;
            }
            // Scanning left to right, a bigram is dropped at the first of the six listed words and
            // kept at the first word outside the stop list, otherwise dropped: "the car" goes,
            // while "over car" and "car the" stay.
            for (String str3 : str2.split("\\s+")) {
                if (ArrayUtil.contains(strArr, str3)) {
                    break;
                }
                if (!ArrayUtil.contains(split, str3)) {
                    arrayList.add(str2);
                    break;
                }
            }
        }
        filterTokens.addAll(arrayList);
        return filterTokens;
    }

    public static int editDistance(String str, String str2) {
        int length = str.length();
        int length2 = str2.length();
        // iArr[i][j] holds the edit distance between the first i characters of str and the first j
        // of str2, with unit costs for insertion, deletion and substitution; e.g. "kitten" and
        // "sitting" give 3.
        int[][] iArr = (int[][]) Array.newInstance(int.class, new int[]{length + 1, length2 + 1});
        if (length == 0) {
            return length2;
        }
        if (length2 == 0) {
            return length;
        }
        for (int i = 0; i <= length; i++) {
            iArr[i][0] = i;
        }
        for (int i2 = 0; i2 <= length2; i2++) {
            iArr[0][i2] = i2;
        }
        for (int i3 = 1; i3 <= length; i3++) {
            for (int i4 = 1; i4 <= length2; i4++) {
                int i5 = 1;
                if (str2.charAt(i4 - 1) == str.charAt(i3 - 1)) {
                    i5 = 0;
                }
                int i6 = i3 - 1;
                int i7 = i4 - 1;
                iArr[i3][i4] = Math.min(Math.min(iArr[i6][i4] + 1, iArr[i3][i7] + 1), iArr[i6][i7] + i5);
            }
        }
        return iArr[length][length2];
    }

    public static List ngrams(List list, int i) {
        return ngramsWithDelimiter(list, i, " ");
    }

    public static List ngramsOf(List list, List list2) {
        return ngramsOfWithDelimiter(list, list2, " ");
    }

    public static List ngramsOfWithDelimiter(List list, List list2, String str) {
        ArrayList arrayList = new ArrayList();
        Iterator it = list2.iterator();
        while (it.hasNext()) {
            arrayList.addAll(ngramsWithDelimiter(list, ((Integer) it.next()).intValue(), str));
        }
        return arrayList;
    }

    /**
     * Recursively emits every contiguous run of i tokens in order, joined by the delimiter: [a, b,
     * c] with 2 gives "a b" and "b c"; it returns nothing when i exceeds the size.
     */
    public static List ngramsWithDelimiter(List list, int i, String str) {
        ArrayList arrayList = new ArrayList();
        int size = list.size();
        if (i <= size) {
            if (i == size) {
                arrayList.add(MathUtil.join(list, str));
            } else {
                arrayList.add(MathUtil.join(list.subList(0, i), str));
                arrayList.addAll(ngramsWithDelimiter(list.subList(1, size), i, str));
            }
        }
        return arrayList;
    }

    public static List filterTokens(String str, String str2) {
        if (str2.length() == 0) {
            str2 = stopWords;
        }
        String lowerCase = str.toLowerCase();
        ArrayList arrayList = new ArrayList();
        // Splitting on non-letters makes digits and accented letters act as separators: "Cars run
        // to 2 towns" keeps cars, run and towns, each passed through Stemmer.
        String[] split = lowerCase.split("[^a-z]+");
        String[] split2 = str2.split(Pattern.quote(","));
        Stemmer stemmer = new Stemmer();
        if (split != null) {
            if (split.length > 0) {
                for (String str3 : split) {
                    if (str3.length() != 0 && !ArrayUtil.contains(split2, str3)) {
                        arrayList.add(stemmer.stem(str3));
                    }
                }
            }
        }
        return arrayList;
    }

    public static List countFeatures(String str, List list) {
        LinkedHashMap counts = countTokens(candidatePhrases(str));
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            // Each output position matches one feature name and holds its count among the
            // candidate phrases, or 0 when absent.
            arrayList.add(Double.valueOf((double) (counts.containsKey(str2) ? ((Integer) counts.get(str2)).intValue() : 0)));
        }
        return arrayList;
    }

    /**
     * E.g. text "The red car, fast" with target "red car" becomes "the,red car,,fast", then the
     * tokens "the", "red car" and "fast".
     */
    public static List tokenizeAround(String str, String str2) {
        String[] strArr;
        String trim = str.toLowerCase().trim();
        final String str3 = str2;
        if (str2.length() > 0) {
            // Keep the target phrase as one comma-delimited token; other separators become commas.
            strArr = new RegexReplacer("(\\s*\\b" + Pattern.quote(str2) + "\\b\\s*|[^\\w]+)") {
                @Override
                public String replacement() {
                    return group(1).trim().equals(str3) ? "," + str3 + "," : ",";
                }
            }.replaceAll(trim).split(",");
        } else {
            strArr = Pattern.compile("([^\\w]+)", 2).split(trim);
        }
        ArrayList arrayList = new ArrayList();
        for (String str4 : strArr) {
            String trim2 = str4.trim();
            // The target token is kept verbatim; other tokens go through normalize, and empty
            // results are dropped.
            if (!trim2.equals(str3)) {
                trim2 = normalize(trim2);
            }
            if (trim2.length() > 0) {
                arrayList.add(trim2);
            }
        }
        return arrayList;
    }
}
