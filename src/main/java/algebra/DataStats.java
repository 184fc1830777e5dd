/*
 * Computes the mean, median, mode, range, variance, standard deviation, mean absolute deviation
 * and coefficient of variation of a plain list of numbers, and records a readable trace of each
 * computation. The data is parsed from a separator-delimited string by load, which the constructor
 * calls, so every statistic reads the same values, size and optional labels. Each short public
 * method calls its compute* twin with reset false and saveSteps true. Each compute* builds its
 * lines in a local list and appends them to the shared steps list when saveSteps is set; reset
 * clears the shared list first. Some statistics call others (coefficient of variation, then
 * standard deviation, then variance, then mean), so one call can append the traces of several
 * methods in that order.
 */
package algebra;

import A2.StatsStrings;
import android.util.Pair;

import app.helpers.ColumnTable;
import app.helpers.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DataStats{
	public List<Double> values = new ArrayList<Double>();
	public List<String> keys = new ArrayList<String>();
	/**
	 * size is set to values.size() by load and bounds every loop here. labelCount is the number of
	 * labels, which may differ from size.
	 */
	public int size = 0, labelCount = 0;
	/**
	 * Shared trace that every compute* method appends to; it grows across calls unless a caller
	 * passes reset true.
	 */
	public List<String> steps = new ArrayList<String>();
	public Map<String, Double> labelMap = new LinkedHashMap<String, Double>();
	
	public DataStats(String values){
		load(values, "");
	}//end DataStats
	
	/**
	 * Pairs labels with values by index, stopping at the shorter of the two lists. A repeated
	 * label overwrites the earlier value but keeps its first position in the LinkedHashMap.
	 */
	private void buildLabelMap(){
		this.labelMap.clear();
		for(int i = 0; i < Math.min(this.size, this.keys.size()); i++)
			this.labelMap.put(this.keys.get(i), this.values.get(i));
	}//end buildLabelMap
	
	/**
	 * Counts each distinct value in order of first appearance, matching keys with Double.equals.
	 * For example, [2, 3, 2] gives {2.0=2, 3.0=1}.
	 */
	private Map<Double, Integer> countFrequencies(){
		Map<Double, Integer> freq = new LinkedHashMap<Double, Integer>();
		
		for(int i = 0; i < this.size; i++){
			Double value = this.values.get(i);
			if(freq.containsKey(value))
				freq.put(value, freq.get(value) + 1);
			else
				freq.put(value, 1);
		}
		
		return freq;
	}//end countFrequencies
	
	public Double coefficientOfVariation(){
		return computeCoefficientOfVariation(false, true);
	}//end coefficientOfVariation
	
	/**
	 * Divides standard deviation by mean and rounds. For example, sd 2.0 and mean 4.0 give 0.5; a
	 * mean of zero gives Infinity or NaN under double division.
	 */
	public Double computeCoefficientOfVariation(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		// The formula goes straight into the shared list before the nested call, so it comes
		// before the variance and deviation lines that call appends.
		if(saveSteps)
			this.steps.add(StatsStrings.cvFormula());
		
		// standardDeviation always saves its own steps, whatever saveSteps is here.
		Double sd = this.standardDeviation();
		// The mean is fetched with saving off because variance has already recorded the mean steps
		// during the call above.
		Double mean = this.computeMean(false, false);
		Double cv = MathUtil.round(sd/mean, StatsStrings.decimalPlaces);
		String replacement = sd.toString() + HtmlFormat.highlightMarker + mean.toString();
		
		steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
				HtmlFormat.bracketList("CV", "=", replacement)));
		steps.add("CV = " + cv);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return cv;
	}//end computeCoefficientOfVariation
	
	public Double meanAbsoluteDeviation(){
		return computeMeanAbsoluteDeviation(false, true);
	}//end meanAbsoluteDeviation
	
	/**
	 * Builds a table with one entry per data point (value, deviation from the mean, absolute
	 * deviation) and a totals entry, then divides the summed absolute deviations by size. For
	 * example, [2, 4, 6] has mean 4, absolute deviations 2, 0, 2, sum 4, so MAD is 4/3 rounded to
	 * StatsStrings.decimalPlaces.
	 */
	public Double computeMeanAbsoluteDeviation(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		if(saveSteps)
			this.steps.add(StatsStrings.madFormula());
		
		// mean() saves the mean steps, so they appear between the MAD formula and the table.
		Double mean = this.mean();
		ColumnTable table = new ColumnTable();
		
		/************** Mean Deviation table *************/
		table.addName("x");
		table.addName("x - " + StatsStrings.meanSymbol);
		String meanDev = "x - " + StatsStrings.meanSymbol;
		// Heading of the third column, made by filling meanDev into semicolonMarkup and then
		// filling the result into tildeMarkup.
		String sqrMeanDev = HtmlFormat.fillPlaceholder(
				HtmlFormat.fillPlaceholder(meanDev, HtmlFormat.semicolonMarkup), HtmlFormat.tildeMarkup);
		table.addName(sqrMeanDev);
		
		Double sumTotal = 0d;
		String[] row;
		for(int i = 0; i < this.size; i++){
			row = new String[3];
			Double val = this.values.get(i);
			
			Double meanDeviation = val - mean;
			Double absMeanDeviation = Math.abs(meanDeviation);
			sumTotal = sumTotal + absMeanDeviation;
			
			row[0] = val.toString();
			row[1] = val.toString() + " - " + mean.toString() + " = " + meanDeviation.toString();
			row[2] = absMeanDeviation.toString();
			table.addColumn(row);
		}
		
		row = new String[3];
		row[0] = "";
		row[1] = "";
		row[2] = HtmlFormat.sumMarker + sqrMeanDev + " = " + sumTotal;
		table.addColumn(row);
		
		// The division uses the count of points; with size zero it gives NaN.
		Double mad = MathUtil.round(sumTotal / this.size, StatsStrings.decimalPlaces);
		
		/************** End Mean Deviation table *************/
		steps.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(table.toMap()));

		steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
				HtmlFormat.bracketList("MAD", "=", sumTotal.toString() + HtmlFormat.highlightMarker + this.size)));
		steps.add("MAD = " + mad);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return mad;
	}//end computeMeanAbsoluteDeviation
	
	public Double mean(){
		return computeMean(false, true);
	}//end mean
	
	/**
	 * Sums every value and divides by size, rounding to StatsStrings.decimalPlaces. For example,
	 * [1, 2, 3, 6] gives sum 12 over 4, so the mean is 3.0. Unlike the dispersion methods, the
	 * formula goes into the local list, so it is saved only when saveSteps is set.
	 */
	public Double computeMean(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		
		steps.add(StatsStrings.meanFormula());
		
		String sum = MathUtil.join(this.values, " + ");
		Double sumTotal = MathUtil.sum(this.values);
		Double mean = MathUtil.round(sumTotal / (this.size * 1d), StatsStrings.decimalPlaces);
		String meanStr = StatsStrings.meanSymbol;
		
		steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
				HtmlFormat.bracketList(meanStr, "=", sum + HtmlFormat.highlightMarker + this.size)));
		
		steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
				HtmlFormat.bracketList(meanStr, "=", sumTotal.toString() + HtmlFormat.highlightMarker + this.size)));
		steps.add(meanStr + " = " + mean);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return mean;
	}//end computeMean
	
	public Double median(){
		return computeMedian(false, true);
	}//end median
	
	/**
	 * Sorts a copy of the data and picks the middle element, or averages the two middle elements
	 * when size is even. For example, [7, 1, 5, 3] sorts to [1, 3, 5, 7]; floorIndex is 2, so the
	 * median is (5 + 3)/2 = 4.0. The result is not rounded.
	 */
	public Double computeMedian(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		
		List<Double> sorted = this.sortedValues();
		String sortedStr = this.formatSortedData(sorted);
		
		steps.add("Data size/Sum of frequency = " + this.size);
		steps.add("Sorted data: " + sortedStr);
		
		// For odd size this index is the middle element. For even size it is the upper of the two
		// middle elements, and floorIndex - 1 is the lower.
		int floorIndex = MathUtil.toInt(Math.floor(this.size / 2d));
		Double median = sorted.get(floorIndex);

		if(this.size % 2 == 1)
			steps.add("Median = the middle number");
		else{
			Double previous = sorted.get(floorIndex - 1);
			
			steps.add("Median = mean of the middle numbers " + previous + " and " + median);
			steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
					HtmlFormat.bracketList("Median", "=", previous.toString() + " + " + median + 
							HtmlFormat.highlightMarker + "2")));
			
			median = (median + previous)/2d;
		}
		steps.add("Median = " + median);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return median;
	}//end computeMedian
	
	public Double mode(){
		return computeMode(false, true);
	}//end mode
	
	/**
	 * Counts frequencies and takes the first element of the last pair in the list returned by
	 * sortPairsByValue as the mode.
	 */
	public Double computeMode(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();

		Map<Double, Integer> frequencyMap = this.countFrequencies();
		List<Pair<Double, Integer>> frequencyArr = StatsStrings.sortPairsByValue(frequencyMap);
		
		String freqStr = StatsStrings.dataTable(frequencyMap);
		int dataSize = frequencyArr.size();

		steps.add(freqStr);
		steps.add("Mode = data point with the highest frequency");
		Double mode = frequencyArr.get(dataSize - 1).first;

		steps.add("Mode = " + mode);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return mode;
	}//end computeMode
	
	public Double range(){
		return computeRange(false, true);
	}//end range
	
	/**
	 * Subtracts the smallest value from the largest, without rounding. For example, [3, 9, 4]
	 * gives 9 - 3 = 6.0.
	 */
	public Double computeRange(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();

		Double max = MathUtil.max(this.values), min = MathUtil.min(this.values);
		Double range = max - min;
		
		steps.add("Range = maximum data point - minimum data point");
		steps.add(MathUtil.format("Range = {0} - {1}", max, min));
		steps.add("Range = " + range);

		if(saveSteps)
			this.steps.addAll(steps);
		return range;
	}//end computeRange
	
	/**
	 * labelMap is cleared and rebuilt on each load, so a second load keeps no earlier labels.
	 */
	public void load(String values, String labels){
		// Pattern.quote makes the separator match literally instead of as a regular expression.
		String[] valueArr = values.split(Pattern.quote(StatsStrings.separator));
		this.values = MathUtil.toList(MathUtil.parseDoubles(valueArr));
		this.size = this.values.size();
		
		// With no labels, index-based labels are generated for size points, so labelMap always has
		// an entry per value.
		if(!labels.equals(""))
			this.keys = MathUtil.toList(labels.split(Pattern.quote(StatsStrings.separator)));
		else
			this.keys = StatsStrings.indexLabels(this.size);
		
		this.labelCount = this.keys.size();
		this.buildLabelMap();
	}//end load
	
	/**
	 * toArray fills a new array of exactly size elements, so sorting the list built from it leaves
	 * this.values in input order.
	 */
	public List<Double> sortedValues(){
		Double[] arr = new Double[this.size];
		this.values.toArray(arr);
		List<Double> sorted = MathUtil.toList(arr);
		
		Collections.sort(sorted);
		return sorted;
	}//end sortedValues
	
	public Double standardDeviation(){
		return computeStandardDeviation(false, true);
	}//end standardDeviation
	
	/**
	 * Takes the square root of the already rounded variance and rounds again. For example,
	 * variance 4.0 gives 2.0.
	 */
	public Double computeStandardDeviation(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		
		if(saveSteps)
			this.steps.add(StatsStrings.sdFormula());
		
		// variance() saves its steps, which fall after the SD formula and before the two SD lines
		// below.
		Double variance = this.variance();
		Double sdeviation = MathUtil.round(Math.sqrt(variance), StatsStrings.decimalPlaces);
		steps.add("Standard Deviation = sqr(Variance) = sqr(" + variance + ")");
		steps.add("Standard Deviation = " + sdeviation);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return sdeviation;
	}//end computeStandardDeviation
	
	/**
	 * Splits the sorted data into the part before the middle, the middle element or elements, and
	 * the part after, and wraps the middle in backtickMarkup. For size 5, floorIndex and startAt
	 * are both 2, so only index 2 is in the middle. For size 4, startAt is 1, so indexes 1 and 2
	 * are.
	 */
	public String formatSortedData(List<Double> sorted){
		int floorIndex = MathUtil.toInt(Math.floor(this.size / 2d));
		int startAt = (this.size % 2 == 0) ? (floorIndex-1) : floorIndex;
		String str1 = "", str2 = "", str3 = "";

		for(int i = 0; i < this.size; i++){
			String dataStr = sorted.get(i).toString();
			
			// ", " is prepended to every element except index 0. The middle piece therefore starts
			// with a comma whenever startAt is above 0.
			if((i >= startAt) && (i <= floorIndex))
				str2 = str2 + ((i == 0) ? dataStr : ", " + dataStr);
			else if(i < startAt)
				str1 = str1 + ((i == 0) ? dataStr : ", " + dataStr);
			else
				str3 = str3 + ((i == 0) ? dataStr : ", " + dataStr);
		}
		
		// For size above 2 the middle piece starts with ", ", so its first character (the comma)
		// stays outside the markup. For example, [1, 2, 3, 4, 5] gives "1.0, 2.0" + "," + marked "
		// 3.0" + ", 4.0, 5.0". For size 1 or 2, startAt is 0 and the whole piece is wrapped.
		String medianStr = (this.size > 2) ? str2.substring(0, 1) + 
				HtmlFormat.fillPlaceholder(str2.substring(1), HtmlFormat.backtickMarkup) : 
					HtmlFormat.fillPlaceholder(str2, HtmlFormat.backtickMarkup);
		
		return str1 + medianStr + str3;
	}//end formatSortedData
	
	public Double variance(){
		return computeVariance(false, true);
	}//end variance
	
	/**
	 * Population variance: squared deviations from the rounded mean are summed and divided by
	 * size. For example, [2, 4, 6] has mean 4, squares 4, 0, 4, sum 8, so the variance is 8/3
	 * rounded to StatsStrings.decimalPlaces.
	 */
	public Double computeVariance(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		
		if(saveSteps)
			this.steps.add(StatsStrings.varianceFormula());
		
		// Calling mean() records the mean steps right after the variance formula and before the
		// table.
		Double mean = this.mean();
		ColumnTable table = new ColumnTable();
		
		/************** Variance table *************/
		table.addName("x");
		table.addName("x - " + StatsStrings.meanSymbol);
		String meanDev = "x - " + StatsStrings.meanSymbol;
		String sqrMeanDev = "(" + meanDev + ")^(2)";
		table.addName(sqrMeanDev);
		
		Double sumTotal = 0d;
		String[] row;
		for(int i = 0; i < this.size; i++){
			row = new String[3];
			Double val = this.values.get(i);
			
			Double meanDeviation = val - mean;
			Double sqrMeanDeviation = Math.pow(meanDeviation, 2);
			sumTotal = sumTotal + sqrMeanDeviation;
			
			row[0] = val.toString();
			row[1] = val.toString() + " - " + mean.toString() + " = " + meanDeviation.toString();
			row[2] = sqrMeanDeviation.toString();
			table.addColumn(row);
		}
		
		row = new String[3];
		row[0] = "";
		row[1] = "";
		row[2] = HtmlFormat.sumMarker + sqrMeanDev + " = " + sumTotal;
		table.addColumn(row);
		
		Double variance = MathUtil.round(sumTotal / this.size, StatsStrings.decimalPlaces);
		
		/************** End Variance table *************/
		steps.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(table.toMap()));

		steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
				HtmlFormat.bracketList("Variance", "=", sumTotal.toString() + HtmlFormat.highlightMarker + this.size)));
		steps.add("Variance = " + variance);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return variance;
	}//end computeVariance
}//end DataStats
