package algebra;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Arithmetic and conversions in different number bases,
 * together with the workings needed to arrive at each answer.
 */
public abstract class BaseArithmetic {
	/**
	 * keeps track of the previous questions.
	 * Format - {mode : method_arguments}
	 */
	public static Map history = new LinkedHashMap();
	
	//enumerate the possible modes of operation: 
	public static enum Operation {
		NONE, ADD_SUB, MULT, DIV, CONVERSION, UNKNOWN_BASE
	}
	/**
	 * This is shared by all callers, and each solve call replaces it.
	 */
	public static Operation mode = Operation.NONE; //the current mode.
	
	/**
	 * 87 + 44 base 9
	 * It adds 2 numbers in any base.
	 * @param number1 - String representation of the first number in the given base.
	 * @param number2 - String representation of the second number in the given base.
	 * @param base - the given base
	 * @returns a map with the answer and the pile of carries over.
	 */
	private static Map addInBase(final String number1, final String number2, final int base) {
		return addWithCarry(number1, number2, base, 0, null);
	}
	
	/**
	 * 87 + 44 base 9
	 * It adds 2 numbers in any base including a carry over value
	 * @param number1 - String representation of the first number in the given base.
	 * @param number2 - String representation of the second number in the given base.
	 * @param base - the given base
	 * @param carryOver - the carry over value. The carry over needs to be added to the next pair of digits in order to get the result.
	 * @param carryOverPile - collects together all the carries over and their values 
	 * @returns a map with the answer and the pile of carries over.
	 */
	private static Map addWithCarry(String number1, String number2, final int base, final int carryOver, List carryOverPile) {
		if(carryOverPile==null){ carryOverPile=new ArrayList(); }
		// Every call adds one entry to the pile, including the first call and the final empty one:
		// "+n" for a carry and "" otherwise. The pile therefore has one more entry than the answer
		// has digits; for 87 + 44 in base 9 it is "", "+1", "+1", "".
		if(carryOver>0){
		  carryOverPile.add("+"+carryOver);
		}else{
		  carryOverPile.add("");
		}
		int digitsTaken1 = 0, digitsTaken2 = 0, sum = 0, answer = 0;
		int length1 = number1.length(), length2 = number2.length();
		
		Map solution = new LinkedHashMap();
		solution.put("carryOverPile",carryOverPile);
		
		//nothing left to add
		if(length1 == 0 && length2 == 0 && carryOver == 0){
			solution.put("answer","");
			return solution;
		}
		
		if(length1 > 0) {
			digitsTaken1 = length1-1;
			// Digits are read one character at a time, so each digit must be a single decimal
			// character.
			int digit1 = MathUtil.parseInt(""+number1.charAt(digitsTaken1));
			if(length1 == 1) {
				number1 = "";
			}else {
				number1 = number1.substring(0, digitsTaken1);
			}
			sum += digit1;
		}
		
		if(length2 > 0) {
			digitsTaken2 = length2-1;
			int digit2 = MathUtil.parseInt(""+number2.charAt(digitsTaken2));
			if(length2 == 1) {
				number2 = "";
			}else {
				number2 = number2.substring(0, digitsTaken2);
			}
			sum += digit2;
		}
		
		sum += carryOver; //add any carry over number to the sum
		int newCarryOver = (int)sum/base;
		sum = sum % base;
		answer = sum;
		
		// The recursion works from the lowest digit up, so the deeper call returns the higher
		// digits and this digit goes on the right. For 87 + 44 in base 9: 7+4=11 gives 2 carry 1,
		// 8+4+1=13 gives 4 carry 1, and the lone carry gives 1, so the answer is 142.
		solution = addWithCarry(number1, number2, base, newCarryOver, carryOverPile);
		solution.put("answer",(String)solution.get("answer")+""+answer);
		return solution; //append the new sum to the answer
	}
	
	/**
	 * @param number - return number-1 in the current base
	 * @param base - the current base
	 * @return number - 1 in the current base
	 */
	private static String decrement(final String number, final int base) {
		return decrementBy(number, base, 1);
	}
	
	//decrements the number, writing base - dec for each digit borrowed from
		/**
		 * @param number - the number to decrement in the current base
		 * @param base - the current base
		 * @param dec - subtracted from the base for each digit borrowed from
		 * @return number - 1 in the current base
		 */
		private static String decrementBy(final String number, final int base, final int dec) {
			int digitsTaken = 0;
			int length = number.length();
			
			digitsTaken = length-1;
			int digit2take = MathUtil.parseInt(number.substring(digitsTaken, length));
			String newNumber = (length > 1)? number.substring(0, digitsTaken)
											:"";
			if(digit2take>0) {
				return newNumber+""+(digit2take - 1);
			}
			else {
				// A zero digit cannot give up one, so the borrow moves to the digits on its left
				// and this place becomes base − dec. With dec 1, decrementing 100 in base 9 gives
				// 088, and the leading zero is kept. The number must be above zero, since an
				// all-zero string recurses down to an empty one that substring cannot cut.
				return decrementBy(newNumber, base, dec)+ ""+ (base - dec);
			}
		}

	
	/**
	 * set the particular type of arithmetic problem to solve
	 * @param arg1 - the name of the mode
	 */
	public static void setMode(final String arg1) {
		// The name is upper-cased before valueOf, so "conversion" works. A name not in Operation
		// throws IllegalArgumentException.
		mode = Operation.valueOf(arg1.toUpperCase());
	}
	
	/**
	 * Convert a number from the given base to the other base
	 * @param number
	 * @param arg1
	 * @return the result
	 */
	public static Solution convert(final String number,
			final String arg1) {
		final Map parsedArgs = ExprUtils.parseSubscriptsWith(number, ExprUtils.decimalBeforeSubscript);
		final String num1 = (String)((List)parsedArgs.get("numbers")).get(0),
				base1Str = (String)((List)parsedArgs.get("signs")).get(0),
				base2Str = ExprUtils.findAll(arg1, "\\d+").get(0).toString();
		
		final int base1 = MathUtil.parseInt(((List)parsedArgs.get("bases")).get(0)),
		base2 = MathUtil.parseInt(base2Str); 
		
		Map solution = new LinkedHashMap();
		String answerStr="";
		// A base-10 target converts straight from any base, and a base-10 source converts straight
		// out. Otherwise the number passes through base 10 and both sets of workings are joined.
		if(base2 == 10) {
			solution = convertToDecimal(num1, base1);
		}else {
			if(base1 == 10) {
				solution = convertFromDecimal(num1, base2);
			}else {
				List workings = new ArrayList();
				//first convert num1 to base 10
				final String num1Str = ExprUtils.subscript(num1, base1);
				workings.add(HtmlFormat.fillPlaceholder("First convert "+num1Str+" to base 10 "+" and then to base "+base2, HtmlFormat.blueTextAlt)+HtmlFormat.lineEnd);
				workings.add(HtmlFormat.fillPlaceholder("Converting "+num1Str+" to base 10 ...", HtmlFormat.blueTextAlt)+HtmlFormat.lineEnd);
				Map tenBase = convertToDecimal(num1, base1);
				final String tenBaseAns = (String)tenBase.get("answer");
				workings.addAll((List)tenBase.get("workings"));
				
				workings.add(HtmlFormat.lineEnd+HtmlFormat.fillPlaceholder("Now "+ExprUtils.subscriptBase10(tenBaseAns)+" to base "+base2+" ...", HtmlFormat.blueTextAlt)+HtmlFormat.lineEnd);
				final Map baseN = convertFromDecimal(tenBaseAns, base2);
				workings.addAll((List)baseN.get("workings"));
				
				workings.add(ExprUtils.equation(
		  				ExprUtils.subscript(num1, Integer.valueOf(base1)),
		  				ExprUtils.subscript(baseN.get("answer"), Integer.valueOf(base2))
		  			));
				
				solution.put("answer",baseN.get("answer"));
				solution.put("workings",workings);
			}
			
		}
		answerStr = ExprUtils.subscript(solution.get("answer"), base2);
		final Solution ans = new Solution((List)solution.get("workings"), answerStr);
		ans.showAnswer = false;
		ans.alignment = "left";
		return ans;
	}
	
	/**
	 * Convert a decimal/base 10 number to a different base.
	 * @param decNum
	 * @param toBase
	 * @return map {"answer": answer, "workings": [string, string, ...]}
	 */
	public static Map convertFromDecimal(String decNum, final int toBase) {
		List workings = new ArrayList();
		int numFractionDigits = 8; //how many digits of the fractional part to find at most
		// The number is split at the point. The "79.0" text that convertToDecimal returns has
		// fraction "0", which parses to zero and skips the fractional steps, leaving only the
		// whole digits.
		if(decNum.indexOf('E') >= 0 || decNum.indexOf('e') >= 0) {
			decNum = new BigDecimal(decNum).toPlainString();
		}
		final String[] decParts = decNum.split("\\.+");
		final String wholeStr = decParts[0], fracStr = (decParts.length == 2)? decParts[1] : ""; 
		final int wholeNum = MathUtil.parseInt(wholeStr);
		final String prompt = ExprUtils.subscriptBase10(decNum);
		double fracNum=0.0;
		if(decParts.length == 2) {
			fracNum = MathUtil.parseDouble("0."+fracStr);
			if(fracNum > 0) {
				workings.add(HtmlFormat.fillPlaceholder("First split up "+prompt+" as follows:", HtmlFormat.blueTextAlt));
				workings.add(ExprUtils.equation(prompt, ExprUtils.sum(ExprUtils.subscriptBase10(wholeStr), ExprUtils.subscriptBase10(Double.valueOf(fracNum)))));
				workings.add(HtmlFormat.fillPlaceholder("Converting "+ExprUtils.subscriptBase10(wholeStr)+"  to base "+toBase, HtmlFormat.blueTextAlt));
			}
		}
        
		int quotient = 0,
			wholeLength = wholeStr.length(), fracLength = fracStr.length(),
			numFractionDigitsFound = 0;
		String digits = "", fractionDigits = ".", wholeDigits = "";
		
		workings.add(toBase+" | "+wholeNum);
		// Zero would skip the division loop, so its digit is set here.
		if(wholeNum == 0) {
			digits = "0";
		}
		
		//convert the whole number part to the new base
		int data = wholeNum;
		// Repeated division gives the remainders lowest digit first, and each is prepended.
		// Converting 79 to base 9: 79/9 = 8 r 7, then 8/9 = 0 r 8, giving 87.
		while(data > 0) {
			quotient = (int)data/toBase;
			int remainder = data % toBase;

			digits = remainder+""+digits;
			workings.add(toBase+" | "+quotient+ExprUtils.arrowRight+""+remainder);
			data = quotient;
		}
		wholeDigits = digits;
		
		//convert the fractional number part to the new base
		if(fracNum > 0) {
			workings.add(ExprUtils.equation(ExprUtils.subscriptBase10(wholeStr), ExprUtils.subscript(digits, Integer.valueOf(toBase))));
			workings.add(HtmlFormat.fillPlaceholder("Now convert the decimal part "+ExprUtils.subscriptBase10(Double.valueOf(fracNum))+" to base "+toBase, HtmlFormat.blueTextAlt));
			workings.add(ExprUtils.wrapEmphasis("0.")+fracStr);
			workings.add(ExprUtils.timesEntity+"  "+toBase);
			workings.add(CourseTest.highlightMarker);
			fractionDigits = ".";
			double fracData = fracNum;
	        
	        // Each step multiplies the fraction by the base: the whole part is the next digit and
	        // the rest is carried on. The loop stops when the rest is zero or after
	        // numFractionDigits digits. Converting 0.75 to base 9 gives 6.75 at every step, so it
	        // stops at .66666666.
	        while(fracData > 0 && numFractionDigitsFound < numFractionDigits) {
	        	numFractionDigitsFound++;
	        	// The digit and the remaining fraction are read from the plain text form of the double,
	        	// split at the point.
	        	final String[] numParts = BigDecimal.valueOf(toBase * fracData).toPlainString().split("\\.+");
	        	
	        	fractionDigits = fractionDigits+""+numParts[0];
	        	String otherDigits = (numParts.length == 2)? numParts[1] : "0";
	            fracData = (numParts.length == 2)? MathUtil.parseDouble("0."+otherDigits) : 0;
	            workings.add(ExprUtils.wrapEmphasis(numParts[0])+"."+otherDigits);
	            if(fracData > 0) {
	            	workings.add(ExprUtils.timesEntity+"  "+toBase);
	            }
	            workings.add(CourseTest.highlightMarker);
			}
	        String tenthSpot = "0"+fractionDigits;
	        digits = wholeDigits+""+fractionDigits;
	        workings.add(ExprUtils.equation(ExprUtils.subscriptBase10(Double.valueOf(fracNum)), "0"+ExprUtils.subscript(fractionDigits, Integer.valueOf(toBase))));
	        workings.add(HtmlFormat.fillPlaceholder("Adding them up ...", HtmlFormat.blueTextAlt));
	        workings.add(ExprUtils.equation(ExprUtils.sum(ExprUtils.subscript(wholeDigits, Integer.valueOf(toBase)), ExprUtils.subscript(tenthSpot, Integer.valueOf(toBase))), ExprUtils.subscript(digits, Integer.valueOf(toBase))));
		}
		workings.add(ExprUtils.equation(prompt, ExprUtils.subscript(digits, Integer.valueOf(toBase))));
		final Map solution = new LinkedHashMap();
		solution.put("answer",digits+"");
		solution.put("workings",workings);
		return solution;
	}
	
	/**
	 * Convert a number from the given base to decimal/base 10.
	 * @param num
	 * @param base
	 * @return map {"answer": answer, "workings": [string, string, ...]}
	 */
	public static Map convertToDecimal(String num, final int base) {
		List workings = new ArrayList();
		int i = 0; //array counter
		// Rows 0 to 3 are built side by side: digit × base^power, digit × place value, the
		// products, and the total. Row 0 opens with the number itself; the others open with "=".
		workings.add(ExprUtils.subscript(num, Integer.valueOf(base))+" = ");
		workings.add(" = ");
		workings.add(" = ");
		workings.add(" = ");
		final String[] numParts = num.split("\\.+");
		final String wholeNumStr = numParts[0],
				     fractionNumStr = (numParts.length == 2)? numParts[1] : ""; 
        double decimalValue = 0.0;
        String separator = "";
        final String addSign = " "+ ExprUtils.plus +" ";
        
        int valueLength = wholeNumStr.length(), fractionValueLength = fractionNumStr.length();
        for(i = 0; i < valueLength; i++) {
        	// The leftmost digit has the highest power: 87 in base 9 becomes 8×9^1 + 7×9^0 = 72 +
        	// 7 = 79.
        	final int digitPower = valueLength - i - 1;
        	final int digit = MathUtil.parseInt(""+wholeNumStr.charAt(i));
        	final int powerValue = MathUtil.parseInt(Math.pow(base, digitPower));
        	final int digitSum = digit * powerValue;
        	decimalValue += digitSum;
        	String digitAddend = separator+""+ExprUtils.joinWithOperator(digit, ExprUtils.power(base, digitPower), ExprUtils.timesEntity);
        	String digitSubtotal = separator+""+ExprUtils.joinWithOperator(digit, powerValue, ExprUtils.timesEntity);
        	
        	workings.set(0, workings.get(0)+""+digitAddend);
        	workings.set(1, workings.get(1)+""+digitSubtotal);
        	workings.set(2, workings.get(2)+""+separator+digitSum);
        	// No plus goes before the first term; every later term, whole or fractional, is
        	// prefixed with one.
        	separator = addSign;
        }
        
        for(i = 0; i < fractionValueLength; i++) {
        	// Fraction digits take powers −1, −2 and so on, so .4 in base 8 adds 4 × 8^−1 = 0.5.
        	final int digitPower = (i+1)*-1;
        	final int digit = MathUtil.parseInt(""+fractionNumStr.charAt(i));
        	final double digitSum = digit * Math.pow(base, digitPower);
        	final double powerValue = Math.pow(base, digitPower);
        	decimalValue += digitSum;
        	
        	workings.set(0, workings.get(0)+""+separator+""+ExprUtils.joinWithOperator(digit, ExprUtils.power(base, digitPower), ExprUtils.timesEntity));
        	workings.set(1, workings.get(1)+""+separator+""+ExprUtils.joinWithOperator(digit, powerValue, ExprUtils.timesEntity));
        	workings.set(2, workings.get(2)+""+separator+""+digitSum);
        }
        workings.set(3, workings.get(3)+""+ExprUtils.subscriptBase10(decimalValue));
        
		final Map solution = new LinkedHashMap();
		// The answer is the text of a double, so whole results carry a fraction, e.g. "79.0".
		solution.put("answer",decimalValue+"");
		solution.put("workings",workings);
		return solution;
	}
	
	
	
	/**
	 * 2 times 87 base 9, 
	 * It multiplies a number with a single digit.
	 * @param number1 - String representation of the number in the given base.
	 * @param number2 - the digit to multiply by
	 * @param base - the given base
	 * @returns a map with the answer.
	 */
	private static Map multiplyByDigit(final String number1, final int number2, final int base) {
		return multiplyByDigitWithCarry(number1, number2, base, 0);
	}
	
	/**
	 * 2 times 87 base 9, 
	 * It multiplies a number with a single digit including a carry over value
	 * @param number1 - String representation of the number in the given base.
	 * @param number2 - the digit to multiply by
	 * @param base - the given base
	 * @param carryOver - the carry over value. The carry over needs to be added to the next product in order to get the result.
	 * @returns a map with the answer.
	 */
	private static Map multiplyByDigitWithCarry(String number1, 
			                                    final int number2, final int base, final int carryOver) {
		int digitsTaken = 0, product = 0, answer = 0;
		int length1 = number1.length();
		
		final Map solution = new LinkedHashMap();
		
		//nothing left to multiply
		if(length1 == 0 && carryOver == 0){
			solution.put("answer","");
			return solution;
		}
		
		int digit1 = 0;
		if(length1 > 0) {
			digitsTaken = length1-1;
			digit1 = MathUtil.parseInt(""+number1.charAt(digitsTaken));
			if(length1 == 1) {
				number1 = "";
			}else {
				number1 = number1.substring(0, digitsTaken);
			}
		}
		product = (digit1 * number2) + carryOver; //multiply the number with the digit and augment the product with the carryOver value.
		
		int newCarryOver = (int)product/base;
		product = product % base;
		answer = product;
		
		// This uses the same right-to-left recursion as addition. For 2 × 87 in base 9: 7×2=14
		// gives 5 carry 1, 8×2+1=17 gives 8 carry 1, and the carry gives 1, so the answer is 185.
		// Multiplying by 0 keeps one zero per digit, so 87 gives 00.
		Map multByDigit = multiplyByDigitWithCarry(number1, number2, base, newCarryOver);
		String parentAnswer = (String)multByDigit.get("answer");
		multByDigit.put("answer", parentAnswer+""+answer);
		return multByDigit; //append the new product digit to the answer
	}
	
	/**
	 * 87 + 44 base 9
	 * @param problem
	 * @return Solution(workings, answer)
	 */
	public static Solution addSubtract(String problem) {
		final Map parsedArgs = ExprUtils.parseSubscripts(problem);
  		List numbers = (List)parsedArgs.get("numbers");
  		List bases = (List)parsedArgs.get("bases");
  		List signs = (List)parsedArgs.get("signs");
  		final String base1Str = (String)bases.get(0);
  		int numNumbers = numbers.size(),
  			i = 1;
  		List workings = new ArrayList();
  		String number1 = (String)numbers.get(0),
  			   number2 = "";
  		int base = MathUtil.parseInt(bases.get(0)); //the number's base
  		String sign;
        while (i < numNumbers) {
        	number2 = (String)numbers.get(i);
        	// Each step reads both the running result and the next number in that number's base,
        	// and the final answer is labelled with the last base used.
        	base = MathUtil.parseInt(bases.get(i));
        	sign = (String)signs.get(i);
        	workings.add(ExprUtils.subscript(number1, Integer.valueOf(base)));
  			workings.add(sign+"  "+ExprUtils.subscript(number2, Integer.valueOf(base)));
  			workings.add(CourseTest.highlightMarker);
        	// Any sign other than plus is treated as subtraction.
        	if(sign.equals(ExprUtils.plus)) {
        		number1 = (String)addInBase(number1, number2, base).get("answer");
        	}else {
        		number1 = subtractInBase(number1, number2, base);
        	}
        	i++;
        }
        final String answer = ExprUtils.subscript(number1, base);
        workings.add(answer);
        workings.add(CourseTest.highlightMarker);
		final Solution ans = new Solution(workings, answer);
		ans.showAnswer = false;
        return ans;
	}
	
	/**
	 * 2 times 87 base 9
	 * @param problem
	 * @return Solution(workings, answer)
	 */
	public static Solution multiply(String problem) {
		final Map parsedArgs = ExprUtils.parseSubscripts(problem);
  		List numbers = (List)parsedArgs.get("numbers");
  		List bases = (List)parsedArgs.get("bases");
  		List signs = (List)parsedArgs.get("signs");
  		final String base1Str = (String)bases.get(0);
  		int numNumbers = numbers.size(),
  			i = 1;
        String number1 = (String)numbers.get(0);
  		List workings = new ArrayList();
        while (i < numNumbers) {
        	//only the first round shows the first number
        	final Map multLong = multiplyLong(number1, (String)numbers.get(i), MathUtil.parseInt(base1Str), (i == 1));
        	number1 = (String)multLong.get("answer");
        	workings.addAll((List)multLong.get("workings"));
        	i++;
        }
        final String answer = ExprUtils.subscript(number1, base1Str);
        workings.add(CourseTest.highlightMarker);
		final Solution ans = new Solution(workings, answer);
		ans.showAnswer = false;
        return ans;
	}
	
	/**
	 * Divides numbers given in any base, working in base 10
	 * and converting the answer back to the base of the first number.
	 * @param problem
	 * @return Solution(workings, answer), or null on division by zero
	 */
	public static Solution divide(String problem) {
		final Map parsedArgs = ExprUtils.parseSubscriptsWith(problem, ExprUtils.decimalBeforeSubscript);
  		List numbers = (List)parsedArgs.get("numbers");
  		List bases = (List)parsedArgs.get("bases");
  		List signs = (List)parsedArgs.get("signs");
  		final String base1Str = (String)bases.get(0);
  		int numNumbers = numbers.size(),
  			i = 0;
        String number1 = (String)numbers.get(0), 
        	number;
        int base = 0;
		List workings = new ArrayList();
		double dividend = 1, divend;
        for(; i < numNumbers; i++) {
        	number = (String)numbers.get(i);
        	base = MathUtil.parseInt(bases.get(i));
        	// Divisors are checked before conversion; a numeral made of zeros is zero in any base,
        	// and the division then returns null.
        	if((i > 0) && (MathUtil.parseDouble(number) == 0))
        		return null;
        	if(base != 10) {
        		workings.add(HtmlFormat.fillPlaceholder(
          	  			  HtmlFormat.lineEnd+"Converting "+ExprUtils.subscript(number, Integer.valueOf(base))+" to base 10", 
      	   	  			  HtmlFormat.blueTextAlt
		   	  			));
        		Map decimalBase = convertToDecimal(number, base);
        		number = (String)decimalBase.get("answer");
        		workings.addAll((List)decimalBase.get("workings"));
        	}
        	// Every operand reaches here in base 10. The first becomes the running dividend, and
        	// later ones divide it in turn, left to right.
        	divend = MathUtil.parseDouble(number);
        	String eqLeft = "";
        	if(i > 0) {
        		workings.add(HtmlFormat.fillPlaceholder(
        				HtmlFormat.lineEnd+"Dividing "+ExprUtils.subscriptBase10(Double.valueOf(dividend))+" by "+ExprUtils.subscriptBase10(Double.valueOf(divend))+" ...", 
        	   	  			HtmlFormat.blueTextAlt
		   	  			));
        		
        		eqLeft = ExprUtils.joinWithOperator(ExprUtils.subscriptBase10(dividend), ExprUtils.subscriptBase10(divend), ExprUtils.slash);
        		dividend /= divend;
        		workings.add(ExprUtils.equation(eqLeft, ExprUtils.subscriptBase10(Double.valueOf(dividend))));
        	}else {
        		dividend = divend;
        	}
        }
    	String decimalAnswer = dividend+"";
    	String answer = decimalAnswer;
        // The base is compared as text, so only a first base written exactly "10" skips the
        // conversion back.
        if(!bases.get(0).equals("10")) {
        	workings.add(HtmlFormat.fillPlaceholder(
      	  			HtmlFormat.lineEnd+"Converting back to base "+bases.get(0), 
  	   	  			HtmlFormat.blueTextAlt
		  			));
        	// dividend+"" always has a point. For example, 87 / 4 in base 9 is 19.75, which comes
        	// back as 21.66666666 under the eight-digit fraction limit.
        	final Map baseN = convertFromDecimal(dividend+"", MathUtil.parseInt(bases.get(0)));
        	answer = (String)baseN.get("answer");
        	workings.addAll((List)baseN.get("workings"));
        }
        answer = ExprUtils.subscript(answer, bases.get(0));
		final Solution ans = new Solution(workings, answer);
		ans.alignment = "left";
		ans.showAnswer = false;
        return ans;
	}
	
	/**
	 * 2638 * 44 base 9
	 * perform multiplication using the long multiplication approach
	 */
	private static Map multiplyLong(final String number1, final String number2, final int base, final boolean showFirstNumber) {
		final Map response = new LinkedHashMap();
		final int number1Base = base;
		List workings = new ArrayList();
		if(showFirstNumber) {
			workings.add(ExprUtils.subscript(number1, Integer.valueOf(base)));
		}
		workings.add(ExprUtils.subscript(ExprUtils.timesEntity+"  "+number2, Integer.valueOf(base)));
		workings.add(CourseTest.highlightMarker);
		
		String product; //product of number1 and the current digit of number2
		int rowNumber2 = 0;
		String result = "0"; //stores the currently calculated product
		//indentation shifts each shown row left, indentLayer holds the matching zeros
		String indentation="", indentLayer="";
		
		int numDigits = number2.length();
		for(int i = 1; i <= numDigits; i++) {
			// Digits of number2 are taken right to left, so the i-th row is the product with the
			// digit worth base^(i−1).
			rowNumber2 = MathUtil.parseInt(""+number2.charAt(numDigits-i));
			product = (String)multiplyByDigit(number1, rowNumber2, base).get("answer"); //multiply by the digit
			String row = product + indentation;
			// The plus sign and the total row appear only when there are at least two partial
			// rows; with a one-digit multiplier the single row is already the answer.
			if(i == numDigits && numDigits > 1) { //if it's the last number to multiply, add the plus sign before the product
				workings.add(ExprUtils.plus+"  "+row);
			}else {
				workings.add(row);
			}
			// Appending indentLayer zeros multiplies the partial product by the base once per
			// place, which matches the shifted row shown above. Because result starts at 0, the
			// first row is added unchanged.
			result = (String)addInBase(result, product+""+indentLayer, number1Base).get("answer");
			indentLayer += "0";
			indentation += ExprUtils.nonBreakingSpace+""+ExprUtils.nonBreakingSpace;
		}
		if(numDigits > 1) {
			workings.add(CourseTest.highlightMarker);
			workings.add(ExprUtils.subscript(result, Integer.valueOf(base)));
		}

		response.put("answer", result);
		response.put("workings", workings);
		return response;
	}
	
	/**
	 * solve the given problem
	 * @param arg1 - the mode of operation
	 * @param args - the problem's arguments
	 */
	public static Solution solve(String arg1, String[] args) {
		setMode(arg1); //set the mode before all else
		// history is keyed by mode, so the mode must be set first. Only the latest arguments per
		// mode are kept, in the order each mode was first used, and they are stored before
		// cleaning.
		history.put(mode, args); //store the question's arguments
		Solution data = null;
		final String[] inputs = ExprUtils.cleanAll(args);
		int numArgs = inputs.length;
		// Only CONVERSION reads a second input; NONE leaves the result null.
		if(mode.equals(Operation.ADD_SUB)) {
			data = addSubtract(inputs[0]);
		}else if(mode.equals(Operation.MULT)) {
			data = multiply(inputs[0]);
		}else if(mode.equals(Operation.DIV)) {
			data = divide(inputs[0]);
		}else if(mode.equals(Operation.CONVERSION)) {
			data = convert(inputs[0], inputs[1]);
		}else if(mode.equals(Operation.UNKNOWN_BASE)) {
			data = solveUnknownBase(inputs[0]);
		}
		return data;
	}
	
	/**
	 * @param minuend - the number getting subtracted from
	 * @param subtrahend - the number to be subtracted
	 * @param base - base for both numbers
	 * @return the difference of the two
	 */
	private static String subtractInBase(final String minuend, String subtrahend, final int base) {
		int digitsTaken1 = 0, digitsTaken2 = 0, answer = 0;
		int length1 = minuend.length(), length2 = subtrahend.length();
		// Once the subtrahend is used up, the remaining higher digits of the minuend, already
		// lowered by any borrow, are the rest of the answer.
		if(length2 == 0) {
			return minuend;
		}
		
		int digit2 = 0, digit1 = 0;
		if(length2 > 0) {
			digitsTaken2 = length2-1;
			digit2 = MathUtil.parseInt(""+subtrahend.charAt(digitsTaken2));
			if(length2 == 1) {
				subtrahend = "";
			}else {
				subtrahend = subtrahend.substring(0, digitsTaken2);
			}
		}
		
		String sign = minuend;
		if(length1 > 0) {
			digitsTaken1 = length1-1;
			digit1 = MathUtil.parseInt(""+minuend.charAt(digitsTaken1));
			if(length1 == 1) {
				sign = "";
			}else {
				sign = minuend.substring(0, digitsTaken1);
				if(digit1 < digit2) { //if we need to borrow
					// Borrowing happens only when digits remain to the left. The remaining prefix,
					// held in sign, is decremented and the current digit gains one base. The
					// minuend must therefore be at least as large as the subtrahend, or a digit
					// comes out negative.
					sign = decrement(sign, base);
					digit1 += base;
				}
			}
		}
		
		answer = digit1 - digit2;

		String difference = subtractInBase(sign, subtrahend, base);
		// Lower digits are appended after the higher ones the recursion returns. Zeros left at the
		// front by borrowing stay, so 100 − 1 in base 9 gives 088.
		difference += answer;
		return difference;
	}
	
	/**
	 * Find the unknown base of a number, given its value
	 * @param input
	 */
    public static Solution solveUnknownBase(String input) {
    	String[] sides = input.split(java.util.regex.Pattern.quote("="));
		Matcher baseAlpha = java.util.regex.Pattern.compile("[a-z]", Pattern.CASE_INSENSITIVE).matcher(sides[0]),
		        baseNum = java.util.regex.Pattern.compile("[0-9]+").matcher(sides[0]);
		String base = "";
		int terms = 0, powerValue = 0;
		// The first letter on the left side names the base, and the first run of digits is the
		// numeral written in that base.
		baseAlpha.find();
		base = baseAlpha.group(0);
		baseNum.find();
		powerValue = MathUtil.parseInt(baseNum.group(0));
		String solution ="";
		// Going through int drops leading zeros, so 012 is folded as two terms.
		String powerValueStr = ""+powerValue;
		terms = powerValueStr.length();
		String inner = "";
		for(int i = 0; i < terms; i++) { //fold out the digits, e.g. 101 becomes 1*a^(2)+0*a^(1)+1*a^(0) in order to find the value of a
			if(i==0) {
				inner = powerValueStr.charAt(i)+"*"+base+"^("+(terms-i-1)+")";
			}else {
				inner += "+"+(powerValueStr.charAt(i)+"*"+base+"^("+(terms-i-1)+")");
			}
		}
		new Expression(inner, true);
		Map results = new LinkedHashMap();
		List workings = new ArrayList();
		workings.add(input);
		String weNeed = sides[1];
		// The right side's value is its first run of digits. If a base written as _(n) follows it
		// and is not 10, the value is converted to base 10 first.
		Matcher baseNum2 = java.util.regex.Pattern.compile("(?<=_\\()[0-9]+(?=\\))").matcher(weNeed),
		        anyNum2 = java.util.regex.Pattern.compile("[0-9]+(?=\\()|[0-9]+").matcher(weNeed);
		anyNum2.find();
		String anyNum = anyNum2.group(0);
		if(baseNum2.find()) {
			String base2 = baseNum2.group(0);
			if((!base2.equals("")) && (MathUtil.parseInt(base2) != 10)) { //if the base is not 10
		    	Map decimalBase = convertToDecimal(anyNum, MathUtil.parseInt(base2));
		    	workings.add(HtmlFormat.fillPlaceholder(
		    			"Converting "+weNeed+" to base 10 ...", 
		    	   	  			HtmlFormat.blueTextAlt
				  			));
		    	workings.addAll((List)decimalBase.get("workings"));
		    	anyNum = decimalBase.get("answer").toString();
			}
		}
		workings.add(sides[0]+" = "+inner+" = "+anyNum);
		// Two digits give a linear equation in the base and three give a quadratic. For example,
		// 121 in base b = 16 gives b² + 2b + 1 = 16, whose roots are 3 and −5, so b = 3.
		if(terms==2){
			Map eq = EquationSolver.crossMultiplyFractions(inner, anyNum, "=");
			workings.addAll((List)eq.get("workings"));
			solution = (String)eq.get("answer");
		}else if(terms==3){
			Map multiSolution = EquationSolver.solveByFactorising(inner+"="+anyNum);
			workings.addAll((List)multiSolution.get("workings"));
			workings.add(HtmlFormat.fillPlaceholder(
					"Since a base must be a positive integer, ", 
		   	  			HtmlFormat.blueTextAlt
			  			));
			String val1 = MathUtil.normalizeNumber(multiSolution.get("value1").toString()),
			       val2 = MathUtil.normalizeNumber(multiSolution.get("value2").toString());
			// Only a positive whole root can be a base, and the first such root is taken.
			if(ArrayUtil.isInteger(val1) && (MathUtil.parseInt(val1) > 0)){
				solution = base+" = "+val1;
				workings.add(base+" = "+val1);
			}else if(ArrayUtil.isInteger(val2) && (MathUtil.parseInt(val2) > 0)){
				solution = base+" = "+val2;
				workings.add(base+" = "+val2);
			}else{
				workings.add(base+HtmlFormat.fillPlaceholder(
						" has no correct answer", 
			   	  			HtmlFormat.blueTextAlt
				  			));
				solution = "No correct answer";
			}
		}
		return new Solution(workings,solution,true);
	}
}
