/*
 * Holds chart data as five parallel lists; addSeries appends one entry to each, so index i in
 * every list describes the same series, and its arrays are stored by reference.
 */
package algebra;

import quiz.ChartBuilder.ChartType;
import quiz.ChartStyle;

import java.util.ArrayList;
import java.util.List;

public class GraphSeries {
	public List<Double[]> xValues = new ArrayList<Double[]>();
	public List<Double[]> yValues = new ArrayList<Double[]>();
	public List<String> labels = new ArrayList<String>();
	public List<ChartStyle> styles = new ArrayList<ChartStyle>();
	public List<ChartType> seriesTypes = new ArrayList<ChartType>();

	public void addSeries(Double[] x, Double[] y, ChartType chartType, String title, ChartStyle style) {
		xValues.add(x);
		yValues.add(y);
		seriesTypes.add(chartType);
		labels.add(title);
		styles.add(style);
	}
}
