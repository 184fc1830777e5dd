/*
 * Turns lists of working-step strings into HTML. render runs text through the TextDictionary
 * passes. buildWorkings cleans each step, drops redundant ones, and lets convertExpression rewrite
 * inline divisions into fraction markup. buildSection places a rendered final-answer block above
 * the workings in a one-cell table, and wrapContent puts the result inside positioned divs.
 * viewToHtml embeds a captured view as a base64 PNG in the same wrapper.
 */
package algebra;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import app.helpers.MathUtil;
import app.helpers.RegexReplacer;

public abstract class CourseTest {
	private static String appFolder = "app";
	/**
	 * Appended after the final answer; restoreAndUnwrap matches the same text when it strips
	 * parentheses.
	 */
	public static String highlightMarker = "*hl*";
	public static String lineBreak = "<br/>";
	private static String blackboardImage = ArrayUtil.joinPath("app", "images/blackboard.jpg");
	private static String readyToSolveImage = ArrayUtil.joinPath(appFolder, "images/readytosolve.gif");
	private static String doneImage = ArrayUtil.joinPath(appFolder, "images/done.png");
	private static String readyHandImage = ArrayUtil.joinPath(appFolder, "images/readyhand.png");
	private static String centerImageTag = MathUtil.format("<center><br/><img src=\"{0}\" width=\"60px\" /></center>", readyHandImage);
	private static String smallImageTag = MathUtil.format("<img src=\"{0}\" width=\"60px\"/>", doneImage);
	public static String bodyHeader = MathUtil.format("<body background=\"{0}\"><div style=\"font-family:cambria;font-size:17px;\">", blackboardImage);
	public static String bodyFooter = "</div></body>";
	public static String tableOpen = "<table align=\"left\" cellpadding=\"4\" cellspacing=\"0\" style=\"position: relative;border-collapse:collapse;\">";
	public static String tableClose = "</table>";
	public static String rowOpen = "<tr><td style=\"text-align:{0};\">";
	public static String rowClose = "</td></tr>";

	/**
	 * ensureLoaded must run before the replacement passes, which run in a fixed order; the times
	 * symbol is turned into its entity last.
	 */
	public static String render(String text) {
		TextDictionary.ensureLoaded();
		text = TextDictionary.applyReplacements(text);
		text = TextDictionary.applyWrapTags(text);
		text = TextDictionary.applyBlockTags(text);
		text = TextDictionary.applyTemplates(text);
		text = text.replace(ExprUtils.times, ExprUtils.timesEntity);
		return text;
	}

	/**
	 * The answer goes through buildWorkings with align on and no breaks. It is preceded by a
	 * "Final Answer:" label and followed by highlightMarker, a "Workings:" label and two breaks,
	 * and the whole block is rendered again.
	 */
	private static String buildFinalAnswer(String finalAnswer) {
		List<String> workings = new ArrayList<String>();
		workings.add(finalAnswer);
		String allWorkings = buildWorkings(workings, false, false, true);
		String allContent = HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("Final Answer: ", HtmlFormat.doubleStarMarkup), HtmlFormat.blueText) + allWorkings
				+ highlightMarker + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("Workings:", HtmlFormat.underlineMarkup), HtmlFormat.doubleStarMarkup), HtmlFormat.blueText)
				+ lineBreak + lineBreak;
		return render(allContent);
	}

	/**
	 * Image tags are swapped out first so the spacing rewrites below cannot alter their
	 * attributes, then restored at the end.
	 */
	public static String normalizeTrig(final String input) {
		String result = simplifyNumbers(input);
		Pattern xmlTagsPattern = Expression.compilePattern("<img\\s+[^>]+>");
		Matcher tagMatcher = xmlTagsPattern.matcher(result);
		Map<String, String> xmlTagsMap = new LinkedHashMap<String, String>();
		int i = 0;
		String placeHolder = "";
		while (tagMatcher.find()) {
			i++;
			placeHolder = "<img " + i + " >";
			result = result.replace(tagMatcher.group(0), placeHolder);
			xmlTagsMap.put(placeHolder, tagMatcher.group(0));
		}
		String minus = HtmlFormat.fillPlaceholder("-1", HtmlFormat.caretWrap);
		result = result.replace("+", " + ");
		// Hyphens directly after font, text, border or background are left alone so style names
		// such as font-size survive.
		result = result.replaceAll("(?<!(font)|(text)|(border)|(background))-", " - ");
		// Drops explicit multiplication before a letter or bracket: "2*x" becomes "2x" and "3*(x"
		// becomes "3(x".
		result = result.replaceAll("(?<=[a-zA-Z0-9\\)])\\*(?=[a-zA-Z\\(])", "");
		result = result.replace("tana", "tan" + minus).replace("sina", "sin" + minus).replace("cosa", "cos" + minus);
		Set<String> tags = xmlTagsMap.keySet();
		for (String tag : tags)
			result = result.replace(tag, xmlTagsMap.get(tag));
		return result;
	}

	/**
	 * Acts only when a slash appears outside "</" and "/>". Powers, function calls and bracketed
	 * groups are hidden behind numbered tokens so their inner slashes are not split. The text is
	 * then cut at sign and relation characters, and each piece's slash terms are moved into
	 * fraction form inside "{:[" and "]:}". If no slash remains, or one survives, the input is
	 * returned unchanged.
	 */
	public static String convertExpression(String input) {
		String result = input;
		if (input.contains("/") && !input.contains("</") && !input.contains("/>")) {
			Pattern pattern = Pattern.compile("(" + Expression.caretRegex + ")|(" + Expression.underscoreRegex + ")");
			Matcher matcher = pattern.matcher(input);
			Map<String, String> caretMap = new LinkedHashMap<String, String>();
			int i = 0;
			while (matcher.find()) {
				String caretPower = matcher.group(0);
				String sign = "##" + i + "##";
				result = result.replace(caretPower, sign);
				caretMap.put(sign, caretPower);
				i++;
			}
			String functionRegex = "";
			for (String s : Expression.functionRegexes)
				functionRegex += functionRegex.isEmpty() ? "(" + s + ")" : "|(" + s + ")";
			pattern = Pattern.compile(functionRegex);
			matcher = pattern.matcher(result);
			Map<String, String> funcMap = new LinkedHashMap<String, String>();
			i = 0;
			while (matcher.find()) {
				String function = matcher.group(0);
				String sign = "??" + i + "??";
				result = result.replace(function, sign);
				funcMap.put(sign, function);
				i++;
			}
			String s = "";
			Map<String, String> map = new LinkedHashMap<String, String>();
			pattern = Pattern.compile(ExprUtils.balancedParenPattern);
			matcher = pattern.matcher(result);
			i = 0;
			while (matcher.find()) {
				s = matcher.group(0);
				String sign = "``" + i + "``";
				result = result.replace(s, sign);
				map.put(sign, s);
				i++;
			}
			if (!result.replace("</", "").replace("/>", "").contains("/"))
				return input;
			// Replaced by single characters so the per-character scan below can match them as
			// separators; they come back as HTML entities.
			result = result.replace(ExprUtils.greaterEqual, "‘").replace(ExprUtils.lessEqual, "Ω");
			String[] separators = { "+", "-", HtmlFormat.plusMinus, ExprUtils.equals, "‘", "Ω", ExprUtils.greater, ExprUtils.less };
			int count = result.length();
			String separated = "{:[", thisString = "";
			for (int j = 0; j < count; j++) {
				String subString = "" + result.charAt(j);
				if (ArrayUtil.contains(separators, subString)) {
					if (!thisString.equals(""))
						separated += "|" + moveSlashTerms(thisString);
					separated += "|" + subString;
					thisString = "";
				} else {
					thisString += subString;
					// A run containing a space-delimited word of two or more letters is flushed as
					// its own piece, without moving slash terms.
					pattern = Expression.compilePattern("\\s[a-zA-Z]{2,}\\s");
					matcher = pattern.matcher(thisString);
					if (matcher.find()) {
						separated += "|" + thisString;
						thisString = "";
					}
				}
			}
			if (!thisString.equals(""))
				separated += "|" + moveSlashTerms(thisString);
			separated += "]:}";
			separated = separated.replace("‘", HtmlFormat.geEntity).replace("Ω", HtmlFormat.leEntity);
			// Restored outermost first: bracket tokens were captured after the function and power
			// tokens were hidden, so their text still contains those tokens.
			separated = restorePlaceholders(separated, map);
			separated = restorePlaceholders(separated, funcMap);
			separated = restorePlaceholders(separated, caretMap);
			// The lookbehind can match zero characters, so each "=" becomes the &#61; entity.
			separated = separated.replaceAll("(?<=[a-zA-Z0-9\\-\\+\\s]{0,3})\\=", "&#61;");
			if (separated.contains("/"))
				return input;
			result = render(separated);
		}
		return result;
	}

	/**
	 * Removes each "/term" that follows a piece and puts the first as the denominator, joining the
	 * rest with "*". "3x/2/y" becomes "3x" + fractionSeparator + "2*y"; a piece with no slash term
	 * is returned as is.
	 */
	private static String moveSlashTerms(String subString) {
		String moveTo = "";
		Pattern pattern = Expression.compilePattern("(/(([`]{2}[0-9\\.]+[`]{2}([$]{2}[0-9\\.]+[$]{2})*)|([@]{2}[0-9\\.]+[@]{2}([$]{2}[0-9\\.]+[$]{2})*)|([a-zA-Z]{1}([$]{2}[0-9\\.]+[$]{2})*)|([0-9\\.]+))){1}([$]{2}[0-9\\.]+[$]{2})*");
		Matcher matcher = pattern.matcher(subString);
		int i = 0;
		while (matcher.find()) {
			String moveIt = matcher.group(0);
			subString = subString.replace(moveIt, "");
			if (i == 0)
				moveTo = moveIt.replace("/", "");
			else
				moveTo += moveIt.replace("/", "*");
			i++;
		}
		if (i == 0)
			return subString;
		return subString + HtmlFormat.fractionSeparator + moveTo;
	}

	private static String restorePlaceholders(String input, Map<String, String> map) {
		return restoreAndUnwrap(input, map, false);
	}

	/**
	 * With unwrap set, the outer brackets of each "|(...)*hl*" segment are removed, so
	 * "|(a+b)*hl*" becomes "|a+b*hl*".
	 */
	private static String restoreAndUnwrap(String input, Map<String, String> map, boolean unwrap) {
		Set<String> keys = map.keySet();
		for (String key : keys)
			input = input.replace(key, map.get(key));
		if (unwrap) {
			Pattern pattern = Expression.compilePattern("\\|" + ExprUtils.balancedParenPattern + "\\*hl\\*");
			Matcher matcher = pattern.matcher(input);
			while (matcher.find()) {
				String fraction = matcher.group(0);
				StringBuilder stringBuilder = new StringBuilder(fraction);
				int index = fraction.indexOf("(");
				stringBuilder.delete(index, index + 1);
				index = fraction.lastIndexOf(")");
				stringBuilder.delete(index, index + 1);
				input = input.replace(fraction, stringBuilder.toString());
			}
		}
		return input;
	}

	/**
	 * The first pass rounds numbers with four or more decimals to three places, so 3.14159 becomes
	 * 3.142. A value that rounds to zero at three and at four places is kept as Double.toString
	 * prints it.
	 */
	public static String simplifyNumbers(String input) {
		String result = new RegexReplacer("\\d+\\.\\d{4,}") {
			@Override
			public String replacement() {
				double mainNumber, dimensionIndex;
				mainNumber = Double.valueOf(group(0));
				dimensionIndex = MathUtil.round(mainNumber, 3);
				if (dimensionIndex > 0)
					return dimensionIndex + "";
				for (int x = 3; x < 5; x++) {
					dimensionIndex = MathUtil.round(mainNumber, x);
					if (dimensionIndex > 0)
						return dimensionIndex + "";
				}
				return mainNumber + "";
			}
		}.replaceAll(input);
		// Drops all-zero decimals before a non-digit or the end: "5.00x" becomes "5x" and "2.0"
		// becomes "2".
		result = new RegexReplacer("(\\d+)\\.0+(\\D+|$)") {
			@Override
			public String replacement() {
				return group(1) + group(2);
			}
		}.replaceAll(result);
		// Drops a coefficient of 1 before letters: "1*x" becomes "x" and "+1y" becomes "+y". It is
		// kept after a word character, dot, "(" or ":", so "21x" and "(1x" are unchanged.
		return new RegexReplacer("(^|[^\\w\\.\\(:]+)1\\*?([a-zA-Z]+)") {
			@Override
			public String replacement() {
				return group(1) + group(2);
			}
		}.replaceAll(result);
	}

	public static String wrapContent(String content) {
		String wrapper = "<div id=\"primaryWrapper\" style=\"position:absolute;width:100%;\">" + " <div id=\"contentId\""
				+ " style=\"position:relative;width:98%;top:0;left:1%;\">" + " {1}" + " </div>" + " </div>";
		return wrapper.replace("{1}", content);
	}

	public static String viewToHtml(View view) {
		String base64 = BitmapLoader.encodeBitmap(BitmapLoader.captureView(view), false);
		String imgTag = "<img src=\"data:image/png;charset=utf-8;base64,{0}\" style=\"width:98%;\" />";
		return wrapContent(MathUtil.format(imgTag, base64));
	}

	public static String buildSection(List<String> workingList, String finalAnswer, String alignLeftRight,
			boolean endWithBreak, boolean startWithBreak, boolean align) {
		String result = buildFinalAnswer(finalAnswer);
		String tags = MathUtil.format(rowOpen, alignLeftRight);
		String allWorkings = CourseTest.buildWorkings(workingList, endWithBreak, startWithBreak, align);
		result += tableOpen + tags + allWorkings + rowClose + tableClose;
		return wrapContent(result);
	}

	/**
	 * Each break flag adds one lineBreak after a plain step, so both flags give two breaks and
	 * neither gives none.
	 */
	public static String buildWorkings(List<String> workings, boolean endWithBreak, boolean startWithBreak, boolean align) {
		String newLineBreak = endWithBreak ? lineBreak : "";
		if (startWithBreak)
			newLineBreak += lineBreak;
		List<String> items = new ArrayList<String>();
		int count = workings.size(), i = -1;
		for (String working : workings) {
			i++;
			// Steps such as "1y=5", with a leading coefficient of 1 before an assignment, are
			// skipped.
			Pattern pattern = Expression.compilePattern("^\\W*1\\**[a-zA-Z]+\\=");
			if (pattern.matcher(working).find())
				continue;
			// i counts every step, skipped ones included, so the comparison uses the next step of
			// the original list; the last step is never compared and so is always kept.
			if (align) {
				if (i >= 0 && i < count - 1) {
					String line1 = simplifyNumbers(working);
					String line2 = simplifyNumbers(workings.get(i + 1));
					// a line similar to the one after it is left out
					if (StepRecorder.isSimilar(line1, line2))
						continue;
				}
			}
			if (align)
				working = normalizeTrig(working);
			String item = convertExpression(working);
			// An unchanged result means no fraction conversion happened, so the step is rendered
			// here; a converted step was already rendered inside convertExpression.
			if (item.equals(working))
				items.add(render(working) + (!working.equals(HtmlFormat.fractionSeparator) ? newLineBreak : ""));
			else
				items.add(simplifyNumbers(item));
		}
		return MathUtil.join(items, "");
	}
}
