/*
 * Records successive text forms of an Expression as working steps and skips any form nearly the
 * same as the last one kept. Each recordStep call renders the expression rounded to
 * ExprUtils.decimalPlaces and simplifies its numbers. It then compares the text with the previous
 * kept step by edit distance, adds the prefix and suffix chosen by the current step count, and
 * appends the result to steps. A null expression or a disabled recorder records nothing.
 */
package algebra;

import app.classifier.TextProcessor;
import java.util.ArrayList;
import java.util.List;

public class StepRecorder {

    public List steps = new ArrayList();
    public List prefixes = new ArrayList();
    public List suffixes = new ArrayList();
    public boolean enabled = true;
    /**
     * Text of the last kept step before affixes were added; while it is empty, the similarity
     * check is skipped.
     */
    private String lastStep = "";
    public boolean pipeSeparated = false;
    public boolean reversed = false;
    public boolean trimmed = false;

    public Expression expression;
    public String separator = "*";

    public TermList steps2 = new TermList();

    public StepRecorder(Expression expr, boolean enabled, List prefixes, List suffixes, boolean pipeSeparated, boolean reversed, boolean trimmed, String internalSeparator) {
        this.expression = expr;
        this.enabled = enabled;
        this.pipeSeparated = pipeSeparated;
        this.reversed = reversed;
        this.trimmed = trimmed;
        this.separator = internalSeparator;


        // Null lists keep the empty defaults, so recordStep's size() calls always have a list.
        if (prefixes != null) {
            this.prefixes = prefixes;
        }
        if (suffixes != null) {
            this.suffixes = suffixes;
        }
    }

    /**
     * Strips everything except word characters, + * - / and dots, then treats the strings as
     * similar when the edit distance is under 10% of the longer unstripped length; at length 20 a
     * distance of 1 is allowed, 2 is not.
     */
    public static boolean isSimilar(String str1, String str2) {
        int maxLength = Math.max(str1.length(), str2.length());
        if (maxLength == 0) {
            return true;
        }

        String str11 = str1.replaceAll("[^\\w\\+\\*\\-/\\.]+", "");
        String str22 = str2.replaceAll("[^\\w\\+\\*\\-/\\.]+", "");

        int distance = TextProcessor.editDistance(str11, str22);
        float matchPercent = (float) distance / maxLength;

        return matchPercent < 0.1;
    }

    public List applyAffixes(List steps) {
        return applyAffixes(steps, false);
    }

    public List applyAffixes(List steps, boolean flatten) {

        if ((prefixes != null) && (prefixes.size() > 0)) {
            // crossConcat is given the prefixes first and the steps second, and for suffixes the
            // reverse.
            steps = Workings.crossConcat(prefixes, steps);
        }
        if ((suffixes != null) && suffixes.size() > 0) {
            steps = Workings.crossConcat(steps, suffixes);
        }

        return steps;

    }

    // records a step
    public void recordStep() {

        //check expression
        Expression expr = expression;
        if (expr == null || !enabled) {
            return;
        }
        // Step 1: making a String copy of expression

        int decimalPlaces = ExprUtils.decimalPlaces;
        String expressionAsString = expr.toStringRounded(decimalPlaces);
        String copyAsString = CourseTest.simplifyNumbers(expressionAsString);

        // Step 2: exiting if too similar to the previous step
        if (lastStep.length() > 0 && isSimilar(copyAsString, lastStep)) {
            return;
        }

        // Updated only for steps that are kept, so a run of near-duplicates is compared against
        // the first of them.
        lastStep = copyAsString;


        // Step 3: adding affixes, if present
        int stepsLen = steps.size();
        int prefixLen = prefixes.size();
        int suffixLen = suffixes.size();

        if (prefixLen > 0) {
            if (pipeSeparated) {
                int hdePrefixLen = prefixLen - 1;
                // The affix index is the number of steps already kept, clamped to the last affix;
                // with prefixes [a, b] the first step gets a and every later one b.
                copyAsString = ((String) prefixes.get(Math.min(stepsLen, hdePrefixLen))) + "|" + copyAsString;
            } else {
                int hdePrefixLen = prefixLen - 1;
                copyAsString = ((String) prefixes.get(Math.min(stepsLen, hdePrefixLen))) + copyAsString;
            }
        }

        if (suffixLen > 0) {
            if (pipeSeparated) {
                int hdeSuffixLen = suffixLen - 1;
                copyAsString = copyAsString + "|" + (String) suffixes.get(Math.min(stepsLen, hdeSuffixLen));
            } else {
                int hdeSuffixLen = suffixLen - 1;
                copyAsString = copyAsString + (String) suffixes.get(Math.min(stepsLen, hdeSuffixLen));
            }
        }

        // Step 4: Add string to list
        if (pipeSeparated) {
            // Only pipe-separated steps have their square-bracket and colon-brace placeholders
            // filled.
            copyAsString = HtmlFormat.fillPlaceholder(copyAsString, HtmlFormat.squareBrackets);
            copyAsString = HtmlFormat.fillPlaceholder(copyAsString, HtmlFormat.colonBraces);
        }

        steps.add(copyAsString);
    }
}
