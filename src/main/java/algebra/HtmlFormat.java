/*
 * Holds markup templates and small builders the solvers use to format working steps: format
 * strings with a {0} slot for colours and wrappers, HTML entities and image paths, plus helpers
 * that join items, build fractions and lay out HTML tables. Most templates are public static
 * non-final Strings, so any code can reassign them and every later use sees the change. The alias
 * fields such as note and label copy their value once, when the class initialises, so reassigning
 * blueTextAlt later leaves note unchanged.
 */
package algebra;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class HtmlFormat {
	
	public static enum FormatType {
		EXPRESSION, MATRIX, DATA
	}
	
	public static String wrongImage = "wrong.png";
	public static String correctImage = "correct.png";
	/**
	 * Directory joined in front of every image name by imageUrl.
	 */
	static String imageDir = ArrayUtil.joinPath("app", "images");
	
	// markup for colour and formatting
	public static String eqnLabel = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;....... Eqn. {0}";
	/**
	 * Each colour template puts {0} between an identical opening and closing tag; in Java source
	 * "\\" is one backslash, so the tag is a backslash, a colon and a letter, and the bang
	 * variants below use "!" in place of the colon.
	 */
	public static String redText = "\\:r{0}\\:r";
	public static String blueText = "\\:b{0}\\:b";
	public static String greenText = "\\:g{0}\\:g";
	public static String purpleText = "\\:p{0}\\:p";
	public static String purpleTextB = "\\:p{0}\\:p";
	public static String purpleTextC = "\\:p{0}\\:p";
	public static String whiteText = "\\:w{0}\\:w";
	public static String blackText = "\\:k{0}\\:k";
	public static String yellowText = "\\:y{0}\\:y";
	public static String orangeText = "\\:o{0}\\:o";
	public static String blueTextAlt = "\\:b{0}\\:b";
	public static String redBangText = "\\!r{0}\\!r";
	public static String blueBangText = "\\!b{0}\\!b";
	public static String greenBangText = "\\!g{0}\\!g";
	public static String purpleBangText = "\\!p{0}\\!p";
	public static String magentaBangText = "\\!m{0}\\!m";
	public static String purpleBangTextB = "\\!p{0}\\!p";
	public static String blueBangTextAlt = "\\!b{0}\\!b";
	public static String blackBangText = "\\!k{0}\\!k";
	public static String yellowBangText = "\\!y{0}\\!y";
	public static String orangeBangText = "\\!o{0}\\!o";
	
	public static String caretWrap = "^({0})";
	public static String underscoreWrap = "_({0})";
	public static String sqrWrap = "sqr({0})";
	public static String sqrt3Wrap = "sqr3({0})";
	public static String overlineMarkup = "*^{0}*^";
	public static String underlineMarkup = "*_{0}*_";
	public static String semicolonMarkup = "*;{0}*;";
	public static String tildeMarkup = "*~{0}*~";
	public static String backtickMarkup = "*`{0}*`";
	/**
	 * These three brace pairs are the same openers and closers that wrapArray emits for its three
	 * FormatTypes.
	 */
	public static String curlyBraces = "{{ {0} }}";
	public static String mathBarBraces = "{| {0} |}";
	public static String colonBraces = "{: {0} :}";
	public static String squareBrackets = "[{0}]";
	public static String barPrefix = " {0}|";
	
	public static String slashMarkup = "*/{0}*/";
	public static String doubleStarMarkup = "**{0}**";
	public static String hashMarkup = "*#{0}*#";
	public static String nbsp = "&nbsp;";
	public static String newlineMarker = "*nl*";
	public static String highlightMarker = " *hl* ";
	public static String leftArrow = " *larrow* ";
	public static String rightArrow = " *rarrow* ";
	public static String plusMinus = " *plusmn* ";
	public static String greaterThanEntity = "&gt;";
	public static String lessThanEntity = "&lt;";
	public static String geEntity = "&ge;";
	public static String leEntity = "&le;";
	public static String sumMarker = " *sum* ";
	
	public static String sinWrap = "sin({0})";
	public static String cosWrap = "cos({0})";
	public static String tanWrap = "tan({0})";
	public static String expWrap = "exp({0})";
	public static String logWrap = "log({0})";
	public static String sinaWrap = "sina({0})";
	public static String cosaWrap = "cosa({0})";
	public static String tanaWrap = "tana({0})";
	
	/**
	 * Style attributes that buildTable puts in place of {0} inside th and td tags.
	 */
	static String cellBorderBottomRight = "style=\"border-bottom:1px solid black;border-right:1px solid black;\"";
	static String cellBorderBottomLeft = "style=\"border-bottom:1px solid black;border-left:1px solid black;\"";
	static String cellBorderBottom = "style=\"border-bottom:1px solid black;\"";
	static String cellBorderRight = "style=\"border-right:1px solid black;\"";
	static String cellBorderLeft = "style=\"border-left:1px solid black;\"";
	static String cellBorderTop = "style=\"border-top:1px solid black;\"";
	static String cellBorderTopRight = "style=\"border-top:1px solid black;border-right:1px solid black;\"";
	static String cellBorderTopLeft = "style=\"border-top:1px solid black;border-left:1px solid black;\"";
	public static String parenWrap = "({0})";
	
	// names the solvers use for the same markup: notes are blue, labels are equation numbers,
	// superscript and root formats stay parseable as expressions
	public static String note = blueTextAlt;
	public static String label = eqnLabel;
	public static String emphasis = "\\:p**{0}**\\:p";
	public static String superscript = caretWrap;
	public static String rootFormat = sqrWrap;
	public static String fractionSeparator = "*hl*";
	public static String lineBreak = "<br/>";
	public static String lineEnd = lineBreak;
	public static String tableLead = lineBreak;
	public static String stepPrefix = nbsp;
	
	/**
	 * Joins entries as "key = value" with ", " in the map's own iteration order, so {x=2, y=3}
	 * gives "x = 2, y = 3" and an empty map gives ""; keys must be Strings and a null value throws
	 * on toString.
	 */
	public static String mapToAssignments(Map answer) {
		String out = "";
		for (String key: (Set<String>) answer.keySet()) {
			String a = key + " = " + answer.get(key).toString();
			out += (out.equals("") ? a : ", " + a);
		}
		return out;
	}
	
	public static String imageUrl(String name) {
		return ArrayUtil.joinPath(imageDir, name);
	}
	
	/**
	 * Maps the two-character comparison signs to the single Unicode less-or-equal and
	 * greater-or-equal characters.
	 */
	public static Map unicodeSymbols() {
		Map unicode = new LinkedHashMap();
		unicode.put("<=", "\u2264");
		unicode.put(">=", "\u2265");
		return unicode;
	}
	
	/**
	 * Maps double-star tokens back to plain comparison signs; the LinkedHashMap keeps this
	 * insertion order for applyReplacements.
	 */
	public static Map htmlEntityReplacements() {
		Map out = new LinkedHashMap();
		out.put("**gt**", ">");
		out.put("**lt**", "<");
		out.put("**ge**", ">=");
		out.put("**le**", "<=");
		return out;
	}
	
	/**
	 * Replaces every literal occurrence of each key in the map's iteration order, so a later key
	 * also sees text produced by earlier replacements; values must be CharSequences.
	 */
	public static String applyReplacements(String text, Map replacements) {
		for (String key: (Set<String>) replacements.keySet()) {
			text = text.replace(key, (CharSequence) replacements.get(key));
		}
		return text;
	}
	
	/**
	 * Items are joined with "|", then put into "[{0}]" by MathUtil.format, so ("a", "b", "c")
	 * gives "a|b|c" inside the brackets.
	 */
	public static String bracketList(String... items) {
		String text = "";
		int i = 0;
		for (String item: items) {
			text += (i == 0 ? item : "|" + item);
			i++;
		}
		return MathUtil.format("[{0}]", text);
	}
	
	/**
	 * type must not be null because equals is called on it; DATA, the only constant matching
	 * neither branch, gets the "{{" and "}}" pair.
	 */
	public static String wrapArray(FormatType type, String... items) {
		String open = "";
		String close = "";
		if (type.equals(FormatType.EXPRESSION)) {
			open = "{:";
			close = ":}";
		}
		else if (type.equals(FormatType.MATRIX)) {
			open = "{|";
			close = "|}";
		}
		else {
			open = "{{";
			close = "}}";
		}
		return open + MathUtil.join(items, "") + close;
	}
	
	/**
	 * A count of zero or less returns the text unchanged.
	 */
	public static String appendSpaces(String text, int count) {
		for (int i = 0; i < count; i++) {
			text += nbsp;
		}
		return text;
	}
	
	public static String centeredTable(Map data) {
		return buildTable(data, "center", "center");
	}
	
	/**
	 * data maps each column header to a List of String cells, and columns follow the key order.
	 * rowCount is overwritten for every column, so the last column's size decides how many rows
	 * are built: a shorter earlier column throws IndexOutOfBoundsException and a longer one has
	 * its extra cells dropped.
	 */
	public static String buildTable(Map data, String alignment, String textAlign) {
		int colCount = 0, rowCount = 0, r = 0;
		String output = MathUtil.format("<div><table align=\"{0}\" cellpadding=\"4\" cellspacing=\"0\" style=\"border-collapse:collapse;text-align:{1};\" >", alignment, textAlign);
		output += "<tr>";
		Set<String> keys = (Set<String>) data.keySet();
		colCount = keys.size();
		
		// add header row
		for (String key: keys) {
			rowCount = ((List) data.get(key)).size();
			String header = "<th {0}>" + key + "</th>";
			// Header cells get bottom and right borders except the last column, which gets only a
			// bottom border.
			output += r < colCount - 1 ? header.replace("{0}", cellBorderBottomRight) :
				header.replace("{0}", cellBorderBottom);
			r++;
		}
		output += "</tr>";

		// add content
		int row = 0;
		while (row < rowCount) {
			output += "<tr>";
			int col = 0;
			for (String key: keys) {
				String data_row = (String) ((List) data.get(key)).get(row);
				String cell = "<td {0}>" + data_row + "</td>";
				// Only inner grid lines are drawn: in a 2x2 table the top-left cell gets bottom
				// and right, top-right bottom only, bottom-left right only, and bottom-right no
				// style.
				cell = row < rowCount - 1 ?
					(col < colCount - 1 ? cell.replace("{0}", cellBorderBottomRight) : cell.replace("{0}", cellBorderBottom)) :
					(col < colCount - 1 ? cell.replace("{0}", cellBorderRight) : cell.replace("{0}", ""));
				output += cell;
				col++;
			}
			output += "</tr>";
			row++;
		}
		
		output += "</table></div>";
		
		return output;
	}
	
	/**
	 * Replaces every "{0}" with value.toString(), so a null value throws NullPointerException.
	 */
	public static String fillPlaceholder(Object value, String format) {
		return format.replace("{0}", value.toString());
	}
	
	public static String fraction(String num, String den) {
		return fractionWithRemainder(num, den, "");
	}
	
	/**
	 * ("3", "4", "") gives "{:[d3<hr/>d4|=|]:}"; the replacements run in order {0}, {1}, {2}, so a
	 * numerator containing "{1}" or "{2}" is also substituted.
	 */
	public static String fractionWithRemainder(String num, String den, String remainder) {
		String q = "{:[d{0}<hr/>d{1}|=|{2}]:}";
		q = q.replace("{0}", num).replace("{1}", den).replace("{2}", remainder);
		return q;
	}
	
	public static String image(String name) {
		return sizedImage(name, 0, 0);
	}
	
	/**
	 * A width or height of zero or less leaves that attribute slot empty instead of writing a
	 * size.
	 */
	public static String sizedImage(String name, int width, int height) {
		String url = imageUrl(name);
		return MathUtil.format("<img {0} {1} src=\"{2}\" />",
		                  width > 0 ? "width=\"" + width + "px\"" : "",
		                  height > 0 ? "height=\"" + height + "px\"" : "",
		                  url);
	}
}
