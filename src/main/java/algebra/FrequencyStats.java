/*
 * Computes the same descriptive statistics for an ungrouped frequency table, where each value at
 * index i occurs frequencies[i] times, and records a readable trace of each computation. The
 * constructor calls load with an empty key string, which parses the value and frequency lists,
 * generates index keys, and fills the key-to-value and value-to-frequency maps. Each short public
 * method calls its compute* twin with reset false and saveSteps true. The compute* methods weight
 * by frequency and build tables of per-value rows before appending their local lines to the shared
 * steps list. Standard deviation calls variance, which calls mean, so their traces are appended in
 * that order. The static tableType, shared by all instances, selects most formula texts.
 */
package algebra;

import A2.StatsStrings;
import android.util.Pair;

import app.helpers.ColumnTable;
import app.helpers.MathUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FrequencyStats{
	/**
	 * Static, so changing it changes the formula text shown by every instance. computeMean uses
	 * UNGROUPED_FREQ directly instead.
	 */
	public static StatsStrings.FormulaType tableType = StatsStrings.FormulaType.UNGROUPED_FREQ;
	public List<Double> values = new ArrayList<Double>();
	public List<Double> frequencies = new ArrayList<Double>();
	public List<String> keys = new ArrayList<String>();
	/**
	 * Number of parsed values; the loops index frequencies and keys up to this count, so both
	 * lists need at least size entries.
	 */
	public int size = 0;
	public int keyCount = 0;
	public List<String> steps = new ArrayList<String>();
	public Map<String, Double> keyToValue = new LinkedHashMap<String, Double>();
	/**
	 * Built from the value and frequency lists by index; a repeated value keeps only the last
	 * frequency given for it.
	 */
	public Map<Double, Double> valueToFrequency = new LinkedHashMap<Double, Double>();
	
	public FrequencyStats(String values, String freq){
		load(values, freq, "");
	}//end FrequencyStats
	
	/**
	 * Adds to the map without clearing it; load is reached only from the constructor, so the map
	 * starts empty.
	 */
	private void buildValueMap(){
		for(int i = 0; i < size; i++)
			valueToFrequency.put(values.get(i), frequencies.get(i));
	}//end buildValueMap
	
	/**
	 * Keys are read by index up to size, so supplied keys must number at least size. Generated
	 * index labels provide exactly that many.
	 */
	private void buildKeyMap(){
		for(int i = 0; i < size; i++)
			keyToValue.put(keys.get(i), values.get(i));
	}//end buildKeyMap
	
	private void load(String values, String freq, String keys){
		String[] valArr = values.split(Pattern.quote(StatsStrings.separator));
		String[] freqArr = freq.split(Pattern.quote(StatsStrings.separator));

		this.values = MathUtil.toList(MathUtil.parseDoubles(valArr));
		this.frequencies = MathUtil.toList(MathUtil.parseDoubles(freqArr));
		this.size = this.values.size();
		
		if(!keys.equals(""))
			this.keys = MathUtil.toList(keys.split(Pattern.quote(StatsStrings.separator)));
		else
			this.keys = StatsStrings.indexLabels(this.size);
		
		this.keyCount = this.keys.size();
		this.buildKeyMap();
		this.buildValueMap();
	}//end load
	
	public Double coefficientOfVariation(){
		return computeCoefficientOfVariation(false, true);
	}//end coefficientOfVariation
	
	/**
	 * Divides standard deviation by mean without the rounding the other statistics apply. For
	 * example, sd 3.0 and mean 6.0 give 0.5.
	 */
	public Double computeCoefficientOfVariation(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		if(saveSteps)
			this.steps.add(StatsStrings.cvFormulaFor(tableType));
		
		Double sd = this.standardDeviation();
		// Mean steps are not saved again here because variance already recorded them through
		// standardDeviation.
		Double mean = this.computeMean(false, false);
		Double cv = sd / mean;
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
	 * Weights each absolute deviation by its frequency and divides by the total frequency. For
	 * example, x [1, 3] with f [1, 3] has mean 2.5, absolute deviations 1.5 and 0.5, weighted 1.5
	 * and 1.5, sum 3.0 over Σf 4.0, so MAD is 0.75.
	 */
	public Double computeMeanAbsoluteDeviation(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		if(saveSteps)
			this.steps.add(StatsStrings.madFormulaFor(tableType));
		
		// mean() records its own table and result before this method's table.
		Double mean = this.mean();
		ColumnTable table = new ColumnTable();
		
		/************** Mean Deviation table *************/
		table.addName("x");
		table.addName("f");
		table.addName("x - " + StatsStrings.meanSymbol);
		String meanDev = "x - " + StatsStrings.meanSymbol;
		String sqrMeanDev = HtmlFormat.fillPlaceholder(
				HtmlFormat.fillPlaceholder(meanDev, HtmlFormat.semicolonMarkup), HtmlFormat.tildeMarkup);
		table.addName(sqrMeanDev);
		table.addName("f" + sqrMeanDev);
		
		Double sumTotal = 0d, sumFrequencies = 0d;
		String[] row;
		for(int i = 0; i < this.size; i++){
			row = new String[5];
			Double val = this.values.get(i);
			Double freq = this.frequencies.get(i);
			
			Double meanDeviation = val - mean;
			Double absMeanDeviation = Math.abs(meanDeviation);
			Double fMeanDeviation = freq * absMeanDeviation;
			sumTotal = sumTotal + fMeanDeviation;
			sumFrequencies = sumFrequencies + freq;
			
			row[0] = val + "";
			row[1] = freq + "";
			row[2] = val + " - " + mean + " = " + meanDeviation;
			row[3] = absMeanDeviation + "";
			row[4] = freq + "*" + absMeanDeviation + " = " + fMeanDeviation;
			table.addColumn(row);
		}

		row = new String[5];
		row[0] = "";
		row[1] = HtmlFormat.sumMarker + "f = " + sumFrequencies;
		row[2] = "";
		row[3] = "";
		row[4] = StatsStrings.sumAbsDeviationText(sumTotal);
		table.addColumn(row);
		
		// Division is by the summed frequencies, not by size; if all frequencies are zero the
		// result is NaN.
		Double mad = MathUtil.round(sumTotal / sumFrequencies, StatsStrings.decimalPlaces);
		steps.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(table.toMap()));
		
		/************** End Mean Deviation table *************/
		
		String sumTotalStr = sumTotal.toString();
		steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
				HtmlFormat.bracketList("MAD", "=", sumTotalStr + HtmlFormat.highlightMarker + sumFrequencies)));
		steps.add("MAD = " + mad);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return mad;
	}//end computeMeanAbsoluteDeviation
	
	public Double mean(){
		return computeMean(false, true);
	}//end mean
	
	/**
	 * Sums f·x and f across rows and divides, rounding to StatsStrings.decimalPlaces. For example,
	 * x [1, 3] with f [1, 3] gives fx 1 and 9, Σfx 10 over Σf 4, so the mean is 2.5.
	 */
	public Double computeMean(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		
		steps.add(StatsStrings.meanFormulaFor(StatsStrings.FormulaType.UNGROUPED_FREQ));

		String meanStr = StatsStrings.meanSymbol;
		Double sumTotal = 0d, sumFrequencies = 0d;
		
		ColumnTable table = new ColumnTable();
		
		/************** Mean table *************/
		table.addName("x");
		table.addName("f");
		table.addName("fx");
		
		String[] row;
		for(int i = 0; i < this.size; i++){
			row = new String[3];
			Double val = this.values.get(i);
			Double freq = this.frequencies.get(i);
			
			Double fx = freq * val;
			sumFrequencies = sumFrequencies + freq;
			sumTotal = sumTotal + fx;
			
			row[0] = val + "";
			row[1] = freq + "";
			row[2] = freq + "*" + val + " = " + fx;
			table.addColumn(row);
		}
		
		row = new String[3];
		row[0] = "";
		row[1] = HtmlFormat.sumMarker + "f = " + sumFrequencies;
		row[2] = HtmlFormat.sumMarker + "fx = " + sumTotal;
		table.addColumn(row);
		
		steps.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(table.toMap()));
		
		/************** End mean table *************/
		
		Double mean = MathUtil.round(sumTotal / sumFrequencies, StatsStrings.decimalPlaces);

		steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
				HtmlFormat.bracketList(meanStr, "=", sumTotal + HtmlFormat.highlightMarker + sumFrequencies)));
		
		steps.add(meanStr + " = " + mean);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return mean;
	}//end computeMean
	
	public Double median(){
		return computeMedian(false, true);
	}//end median
	
	/**
	 * Finds the values at cumulative-frequency positions floor and ceil of (Σf + 1)/2 and averages
	 * them. For example, Σf 5 gives position 3, so both values are the same. Σf 4 gives 2.5, so
	 * positions 2 and 3 are used.
	 */
	public Double computeMedian(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		
		steps.add(StatsStrings.medianFormula(tableType));

		Double fTotal = MathUtil.sum(this.frequencies);
		Double indexF = (fTotal + 1d)/2d;
		steps.add(HtmlFormat.sumMarker + "f = " + MathUtil.join(this.frequencies, " + ") + " = " + fTotal);
		
		/************** Median table *************/

		List<Pair<Double, Double>> sorted = StatsStrings.sortPairs(this.valueToFrequency, StatsStrings.SortKey.KEY);

		String[] row;
		Double cfSum = 0d;
		String xStr = HtmlFormat.fillPlaceholder("x", HtmlFormat.doubleStarMarkup);
		String fStr = HtmlFormat.fillPlaceholder("freq.", HtmlFormat.doubleStarMarkup);
		String cfStr = HtmlFormat.fillPlaceholder("cum. freq.", HtmlFormat.doubleStarMarkup);
		
		int floor = MathUtil.toInt(Math.floor(indexF)), ceil = MathUtil.toInt(Math.ceil(indexF));
		
		if(floor == ceil)
			steps.add("Median = value of x at cummulative frequency value of " + floor);
		else
			steps.add("Median = average value of x at positions " + floor + " and " + ceil);

		Double median1 = 0d, median2 = 0d;
		boolean found1 = false, found2 = false;
		
		for(int i = 0; i < this.size; i++){
			Pair<Double, Double> current = sorted.get(i);
			boolean is1 = false;
			
			cfSum = cfSum + current.second;
			
			// The first row whose running total reaches a position supplies that position's value.
			// For example, x [1, 2] with f [2, 2] gives cf 2 then 4, so median1 is 1 and median2
			// is 2, giving 1.5. When one row reaches both positions, the two values are equal.
			if(!found1 && (cfSum >= floor)){
				median1 = current.first;
				found1 = true;
				is1 = true;
			}
			
			if(!found2 && (cfSum >= ceil)){
				median2 = current.first;
				found2 = true;
				is1 = true;
			}

			// Rows that supply either median value are shown in purple. Cells are joined with "|"
			// and bracketed into one data row per heading below.
			if(is1){
				xStr += "|" + HtmlFormat.fillPlaceholder(current.first, HtmlFormat.purpleText);
				fStr += "|" + HtmlFormat.fillPlaceholder(current.second, HtmlFormat.purpleText);
				cfStr += "|" + HtmlFormat.fillPlaceholder(cfSum, HtmlFormat.purpleText);
			}
			else{
				xStr += "|" + current.first;
				fStr += "|" + current.second;
				cfStr += "|" + cfSum;
			}
		}
		
		String[] data = new String[]{
				MathUtil.format("[{0}]", xStr), 
				MathUtil.format("[{0}]", fStr), 
				MathUtil.format("[{0}]", cfStr)};
		
		steps.add(HtmlFormat.tableLead + HtmlFormat.wrapArray(HtmlFormat.FormatType.DATA, data));
		
		/************** End Median table *************/
		
		Double median = (median1 + median2)/2d;
		// The averaging line is shown only when the two positions fall on different values.
		if(!median1.equals(median2))
			steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
					HtmlFormat.bracketList("Median", "=", 
							median1 + " + " + median2 + HtmlFormat.highlightMarker + 2)));
		
		steps.add("Median = " + median);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return median;
	}//end computeMedian
	
	public Double mode(){
		return computeMode(false, true);
	}//end mode
	
	public Double computeMode(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();

		// indexOf returns the first index holding the highest frequency, so a tie goes to the
		// value listed first. For example, f [2, 5, 5] picks the value at index 1.
		Double maxFrequency = MathUtil.max(this.frequencies);
		
		Double mode = this.values.get(this.frequencies.indexOf(maxFrequency));
		steps.add(StatsStrings.highlightedDataTable(this.valueToFrequency, false, 0d, true, mode));
		steps.add("Mode = x with the highest frequency");
		steps.add("Mode = " + mode);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return mode;
	}//end computeMode
	
	public Double range(){
		return computeRange(false, true);
	}//end range
	
	/**
	 * Uses the values alone, so a value with frequency zero still counts toward the maximum and
	 * minimum.
	 */
	public Double computeRange(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();

		Double max = MathUtil.max(this.values), min = MathUtil.min(this.values);
		Double range = max - min;
		
		steps.add(StatsStrings.dataTable(this.valueToFrequency));
		steps.add("Range = maximum x - minimum x");
		steps.add(MathUtil.format("Range = {0} - {1}", max, min));
		steps.add("Range = " + range);

		if(saveSteps)
			this.steps.addAll(steps);
		return range;
	}//end computeRange
	
	public Double standardDeviation(){
		return computeStandardDeviation(false, true);
	}//end standardDeviation
	
	/**
	 * Square root of the rounded variance, rounded again. For example, variance 0.75 gives about
	 * 0.866 before rounding.
	 */
	public Double computeStandardDeviation(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		
		if(saveSteps)
			this.steps.add(StatsStrings.sdFormulaFor(tableType));
		
		// variance() saves its steps, which fall after the SD formula and before the lines below.
		Double variance = this.variance();
		Double sdeviation = MathUtil.round(Math.sqrt(variance), StatsStrings.decimalPlaces);
		steps.add("Standard Deviation = sqr(Variance) = sqr(" + variance + ")");
		steps.add("Standard Deviation = " + sdeviation);
		
		if(saveSteps)
			this.steps.addAll(steps);
		return sdeviation;
	}//end computeStandardDeviation
	
	public Double variance(){
		return computeVariance(false, true);
	}//end variance
	
	/**
	 * Weighted population variance: f·(x − mean)² summed and divided by Σf. For example, x [1, 3]
	 * with f [1, 3] and mean 2.5 gives squares 2.25 and 0.25, weighted 2.25 and 0.75, sum 3.0 over
	 * 4.0, so the variance is 0.75.
	 */
	public Double computeVariance(boolean reset, boolean saveSteps){
		List<String> steps = new ArrayList<String>();
		if(reset)
			this.steps.clear();
		
		if(saveSteps)
			this.steps.add(StatsStrings.varianceFormulaFor(tableType));
		
		// mean() records the mean table and result right after the variance formula.
		Double mean = this.mean();
		ColumnTable table = new ColumnTable();
		
		/************** Variance table *************/
		table.addName("x");
		table.addName("f");
		table.addName("x - " + StatsStrings.meanSymbol);
		String meanDev = "x - " + StatsStrings.meanSymbol;
		String sqrMeanDev = "(" + meanDev + ")^(2)";
		table.addName(sqrMeanDev);
		table.addName("f" + sqrMeanDev);
		
		Double sumTotal = 0d, sumFrequencies = 0d;
		String[] row;
		for(int i = 0; i < this.size; i++){
			row = new String[5];
			Double val = this.values.get(i);
			Double freq = this.frequencies.get(i);
			
			Double meanDeviation = val - mean;
			Double sqrMeanDeviation = Math.pow(meanDeviation, 2);
			Double fSqrMeanDeviation = freq * sqrMeanDeviation;
			sumTotal = sumTotal + fSqrMeanDeviation;
			sumFrequencies = sumFrequencies + freq;
			
			row[0] = val + "";
			row[1] = freq + "";
			row[2] = val + " - " + mean + " = " + meanDeviation;
			row[3] = sqrMeanDeviation + "";
			row[4] = freq + "*" + sqrMeanDeviation + " = " + fSqrMeanDeviation;
			table.addColumn(row);
		}

		row = new String[5];
		row[0] = "";
		row[1] = HtmlFormat.sumMarker + "f = " + sumFrequencies;
		row[2] = "";
		row[3] = "";
		row[4] = HtmlFormat.sumMarker + "f" + sqrMeanDev + " = " + sumTotal;
		table.addColumn(row);
		
		Double variance = MathUtil.round(sumTotal / sumFrequencies, StatsStrings.decimalPlaces);
		steps.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(table.toMap()));
		
		/************** End Variance table *************/

		steps.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, 
				HtmlFormat.bracketList("Variance", "=", sumTotal.toString() + 
						HtmlFormat.highlightMarker + sumFrequencies.toString())));
		steps.add("Variance = " + variance);

		if(saveSteps)
			this.steps.addAll(steps);
		return variance;
	}//end computeVariance
}//end FrequencyStats
