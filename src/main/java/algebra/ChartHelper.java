/*
 * Builds chart series from equations and hands them to ChartBuilder for display inside a parent
 * view. plotSeries samples each equation over its interval. An equation whose left side is the
 * y-axis name becomes a vertical guide line through addGuideLines, and each inequality becomes a
 * shaded area through addAreaSeries. The vertical extent comes from the running minimum and
 * maximum of the sampled y values, widened by marginRatio. buildSlopeWorkings plots a curve with
 * its tangent, contact point and rise and run legs at one x, and returns text workings. Both post
 * the chart build to the UI thread and call showChart there, so the view's context must be an
 * Activity.
 */
package algebra;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.helpers.ColumnTable;
import app.helpers.MathUtil;
import quiz.ChartBuilder;
import quiz.ChartBuilder.ChartType;
import quiz.ChartBuilder.LineStyle;
import quiz.ChartStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ChartHelper {

	public static List xValues = ExprUtils.evenlySpacedValues(0.0, 400, 0, 100.0);
	public static int chartWidth = 300;
	public static int decimalPlaces = 4;
	public static int sampleCount = 100;
	public static int axisPadding = 10;
	/**
	 * marginRatio widens a bound by half its magnitude in addGuideLines and addAreaSeries: a
	 * maximum of 8 becomes 12 and a minimum of -2 becomes -3, while a positive minimum of 4 moves
	 * toward zero, to 2.
	 */
	public static Double epsilon = 0.0000001, marginRatio = 0.5;

	/**
	 * Titles, relations and the x and y arrays are kept in parallel lists indexed by equation, so
	 * addAreaSeries can pair them again by index. Equations past the end of intervals reuse its
	 * last entry, so intervals must not be empty.
	 */
	public static List plotSeries(View view, Equation[] equations, List<Double[]> intervals, int nbSamples, Double upper,
			Double lower,  String yAxis, Map map) {
		List<String> workings = new ArrayList<String>();
		ChartBuilder builder = new ChartBuilder(view.getContext());
		ChartType type = ChartType.Pie;
		int count = equations.length;
		new ColumnTable();
		List<Double[]> arrays = new ArrayList<Double[]>(), xArrays = new ArrayList<Double[]>();
		List<String> titles = new ArrayList<String>(), relations = new ArrayList<String>();
		List<Equation> equationsList = new ArrayList<Equation>();
		Double min = 0.0, max = min;
		List<Double> yValues = new ArrayList<Double>();
		List<LineStyle> lineKinds = new ArrayList<LineStyle>();
		Double[] xi = MathUtil.toDoubleArray(ExprUtils.evenlySpacedValues(1.0, nbSamples, 0, 1.0));
		int s = intervals.size();
		GraphSeries gs = new GraphSeries();
		for (int i = 0; i < count; i++) {
			Double[] interval = intervals.get(Math.min(i, s - 1));
			Equation equation = equations[i];
			String relation = equation.relation, title;
			title = equation.toString();
			title = HtmlFormat.applyReplacements(title, HtmlFormat.unicodeSymbols());
			relations.add(relation);
			LineStyle kind = LineStyle.Dashed;
			if (relation.contains(ExprUtils.equals))
				kind = LineStyle.Solid;
			String xName = equation.left.toString();
			// An equation whose left side is exactly the y-axis name is treated as a constant: its
			// right side is evaluated with no bindings and drawn as a vertical line at that value
			// instead of being sampled.
			if (xName.equals(yAxis)) { //single y value
				Double value = equation.right.clone().evaluateWith(null);
				yValues.add(value);
				lineKinds.add(kind);
				equationsList.add(equation);
				// The shaded span runs from the value to upper for relations containing the less
				// token, and to lower otherwise; the empty y array tells addAreaSeries to build a
				// flat edge.
				xArrays.add(relation.contains(ExprUtils.less) ? new Double[] { value, upper } : new Double[] { value, lower });
				arrays.add(new Double[0]);
				titles.add(title);
			} else {
				Double[] xValues = interval;
				Double[] yArray = equation.evaluateAll(xValues);
				arrays.add(yArray);
				xArrays.add(xValues);
				titles.add(title);
				if (i == 0) {
					max = (Double) MathUtil.max(yArray);
					min = (Double) MathUtil.min(yArray);
				} else {
					max = Math.max(max, (Double) MathUtil.max(yArray));
					min = Math.min(min, (Double) MathUtil.min(yArray));
				}
				String xVariableName = equation.left.toString();
				// Only exact equality relations get a line here; inequalities appear only as
				// areas.
				if (relation.equals(ExprUtils.equals))
					gs.addSeries(xValues, yArray, ChartType.Line, title, lineStyle(kind));
			}
		}
		addGuideLines(gs, view, equationsList, yAxis, yValues, lineKinds, min, max);
		addAreaSeries(gs, relations, xArrays, arrays, min, max, titles);
		final ChartBuilder chartBuilder = builder;
		Activity activity = (Activity) view.getContext();
		// Android views may only be changed on the UI thread, so build and attach are posted
		// there, and this method can return before the chart exists.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View chartView = chartBuilder.build(gs);
				showChart(chartView, (ViewGroup) view);
			}
		});
		return workings;
	}

	/**
	 * Each call returns a new ChartStyle, so a caller can adjust one series, as buildSlopeWorkings
	 * does for the contact point, without touching the others.
	 */
	private static ChartStyle lineStyle(LineStyle kind) {
		ChartStyle style = new ChartStyle();
		style.lineWidth = 4.0f;
		style.lineStyle = kind;
		style.visible = false;
		return style;
	}

	private static ChartStyle areaStyle(float min, LineStyle kind) {
		ChartStyle style = new ChartStyle();
		style.lineWidth = 4.0f;
		style.lineStyle = kind;
		style.offset = min;
		style.showLabels = true;
		style.visible = false;
		return style;
	}

	/**
	 * Returns three x positions one sample step apart, centred on xCenter, with step = span of
	 * xValues / (ChartBuilder.pointCount - 1). The result depends only on xValues and xCenter: a
	 * span of 20 with a pointCount of 11 gives a step of 2, so xCenter 5 yields 3, 5 and 7.
	 */
	private static Double[] computeTicks(Equation equation, String xName, String yVariableName, Double[] xValues,
			Double[] yValues, Double xCenter) {
		Double xMin = (Double) MathUtil.min(xValues);
		Double xMax = (Double) MathUtil.max(xValues);
		Double yMin = (Double) MathUtil.min(yValues);
		Double yMax = (Double) MathUtil.max(yValues);
		double m = (xMax - xMin) / (ChartBuilder.pointCount - 1.0);
		Double x1 = xCenter - m;
		Double x2 = xCenter;
		Double x3 = xCenter + m;
		return new Double[] { x1, x2, x3 };
	}

	/**
	 * Draws each constant as a vertical line from the widened minimum to the widened maximum, but
	 * only for equality relations. equationList and lineKinds are read at the same index as
	 * yValues.
	 */
	public static void addGuideLines(GraphSeries gs, View view, List<Equation> equationList, String yAxis, List<Double> yValues,
			List<LineStyle> lineKinds, Double dataMin, Double dataMax) {
		Double max = dataMax + marginRatio * Math.abs(dataMax),lowest = dataMin - marginRatio * Math.abs(dataMin);
		int count = yValues.size();
		for (int i = 0; i < count; i++) {
			Double value = yValues.get(i);
			String title = equationList.get(i).toString();
			title = HtmlFormat.applyReplacements(title, HtmlFormat.unicodeSymbols());
			Double[] xValues = { value, value };
			Double[] yArray = { lowest, max };
			if (equationList.get(i).relation.equals(ExprUtils.equals))
				gs.addSeries(xValues, yArray, ChartType.Line, title, lineStyle(lineKinds.get(i)));
		}
	}

	/**
	 * Adds one shaded area per non-equality relation; relations and labels are read at the same
	 * index as yArrays, and missing x entries fall back to the last one.
	 */
	public static void addAreaSeries(GraphSeries gs, List<String> relations, List<Double[]> xArrays, List<Double[]> yArrays,
			Double min, Double max, List<String> labels) {
		int count = yArrays.size();
		int sizeX = xArrays.size();
		Double maxPlus = max + marginRatio * Math.abs(max);
		Double minPlus = min - marginRatio * Math.abs(min);
		for (int i = 0; i < count; i++) {
			Double[] xValues = xArrays.get(Math.min(i, sizeX - 1));
			Double[] yValues = yArrays.get(i);
			String relation = relations.get(i);
			Double floor;
			// Constant equations arrive with two x values and no y values. They get a flat
			// two-point edge at maxPlus for less relations and at minPlus otherwise.
			if (yValues.length == 0) {
				if (relation.contains(ExprUtils.less))
					yValues = new Double[] { maxPlus, maxPlus };
				else
					yValues = new Double[] { minPlus, minPlus };
			}
			if (relation.equals(ExprUtils.equals))
				;
			else {
				// The area is anchored at the widened bottom for "less" relations and at the widened
				// top otherwise.
				floor = relation.contains(ExprUtils.less) ? minPlus : maxPlus;
				LineStyle lineKind = relation.contains(ExprUtils.equals) ? LineStyle.Solid : LineStyle.Dashed;
				gs.addSeries(xValues, yValues, ChartType.Area, labels.get(i), areaStyle(Float.valueOf(floor + ""), lineKind));
			}
		}
	}

	/**
	 * Builds the tangent of the equation at contactX and returns a map holding "workings" (a list
	 * of step strings) and "answer". The first variable of the right side is taken as x and the
	 * first of the left side as y, so each side needs a variable; otherParams must supply "title"
	 * for the curve.
	 */
	public static Map buildSlopeWorkings(View view, Equation equation, Double contactX, Map otherParams, Double lowerBound,
			Double upperBound, int samplePoints, Double stepIncrement) {
		Double[] xi, yValues;
		Double leftContact, rightContact, centerX = contactX, slope;
		Map tickMap = new LinkedHashMap();
		// Bounds of 0 and 0 count as unset. When they are unset, or contactX lies outside them,
		// the window becomes contactX ± axisPadding with sampleCount points; contactX 3 gives -7
		// to 13 with 100 points.
		boolean boundsUnset = lowerBound == 0 && upperBound == 0;
		if (boundsUnset || centerX < lowerBound || centerX > upperBound) {
			leftContact = centerX - axisPadding;
			rightContact = centerX + axisPadding;
			samplePoints = sampleCount;
		} else {
			leftContact = lowerBound;
			rightContact = upperBound;
		}
		if (samplePoints == 0 && stepIncrement == 0.0)
			samplePoints = sampleCount;
		Equation slopeLine;
		List<String> workings = new ArrayList<String>();
		xi = MathUtil.toDoubleArray(ExprUtils.evenlySpacedValues(leftContact, rightContact, samplePoints, stepIncrement));
		GraphSeries graphSeries = new GraphSeries();
		ChartBuilder chartBuilder = new ChartBuilder(view.getContext());
		ChartType type = ChartType.Line;
		new ColumnTable();
		String xName = (String) equation.right.variables().get(0), yName = (String) equation.left.variables().get(0);
		yValues = equation.evaluateAll(xi);
		String rule = (String) otherParams.get("title");
		LineStyle lineKind = LineStyle.Solid;
		graphSeries.addSeries(xi, yValues, type, rule, lineStyle(lineKind));
		Map sub = new LinkedHashMap();
		sub.put(xName, Expression.fromDouble(contactX));
		/* obtain the slope of the form y = slope * x + c  */
		Map map = new LinkedHashMap();
		map.put(xName, contactX); /* e.g. x = 1, 2 or 3 ... */
		slope = MathUtil.toDouble(equation.evaluateAt(xName, sub).get("answer"));
		Expression expression = equation.right.clone();
		Double contactYAtX = expression.evaluateWith(map);
		// The intercept follows from y0 = slope * x0 + c: with y0 = 9 and slope 6 at x0 = 3, c = 9
		// - 18 = -9.
		Double constant = contactYAtX - slope * contactX; /* if equation = y = 2x + 5, then slope = 2, constant = 5 */
		slopeLine = new Equation(
				yName + "=" + MathUtil.round(slope, decimalPlaces) + "*" + xName + " + (" + MathUtil.round(constant, decimalPlaces) + ")");
		Double[] tickArray2 = computeTicks(slopeLine, xName, yName, xi, yValues, centerX);
		Double[] tickArray3 = slopeLine.evaluateAll(tickArray2);
		slopeLine.workingsAll();
		rule = "Slope Line: " + slopeLine.toString();
		graphSeries.addSeries(tickArray2, tickArray3, type, rule, lineStyle(lineKind));
		Double[] tickArray4 = { contactX };
		Double[] tickArray5 = { contactYAtX };
		ChartStyle style = lineStyle(lineKind);
		style.showValues = true;
		style.smooth = true;
		graphSeries.addSeries(tickArray4, tickArray5, type,
				"Contact Point: (" + contactX + ", " + MathUtil.round(contactYAtX, decimalPlaces) + ")", style);
		// riseX is the x of the vertical leg and runY the y of the horizontal leg. For points
		// (2.9, 8.4), (3, 9), (3.1, 9.6) the line rises, so the vertical leg sits at x 3.1 from
		// 8.4 to 9.6 and the horizontal leg at y 8.4 from 2.9 to 3.1. For a falling line the
		// vertical leg is at the left x and the horizontal leg at the right end's y.
		Double riseX = tickArray2[0], runY = tickArray3[2];
		if (tickArray3[0] < tickArray3[2]) {
			riseX = tickArray2[2];
		}
		if (tickArray3[0] < tickArray3[2]) {
			runY = tickArray3[0];
		}
		Double[] deltaYArray = { riseX, riseX };
		Double[] deltaYArray2 = { tickArray3[0], tickArray3[2] };
		Double[] deltaXArray = { tickArray2[0], tickArray2[2] };
		Double[] deltaXArray2 = { runY, runY };
		Double dx = MathUtil.round(tickArray2[2] - tickArray2[0], decimalPlaces);
		Double dy = MathUtil.round(tickArray3[2] - tickArray3[0], decimalPlaces);
		rule = "\u0394" + yName + "=" + dy;
		Double[] tickArray6 = deltaYArray;
		Double[] tickArray7 = deltaYArray2;
		graphSeries.addSeries(tickArray6, tickArray7, type, rule, lineStyle(LineStyle.Dashed));
		Double[] tickArray8 = deltaXArray;
		Double[] tickArray9 = deltaXArray2;
		graphSeries.addSeries(tickArray8, tickArray9, type, "\u0394" + xName + "=" + dx, lineStyle(LineStyle.Dashed));
		workings.add(equation.toString());
		workings.add(HtmlFormat.fillPlaceholder("At " + xName + " = " + contactX, HtmlFormat.blueTextAlt));
		String line = HtmlFormat.bracketList(new String[] { "Slope", "=", "\u0394" + yName + HtmlFormat.fractionSeparator + "\u0394" + xName, "=",
				dy.toString() + HtmlFormat.fractionSeparator + dx.toString() });
		workings.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, new String[] { line }));
		line = "Slope = " + slope;
		workings.add(line);
		Equation forC = new Equation(yName + "=" + slope + xName + "+ c");
		// values is the same map object as map, so the puts below change map too.
		Map values = map;
		workings.add(HtmlFormat.fillPlaceholder("Computing equation of slope ...", HtmlFormat.blueTextAlt));
		workings.add(HtmlFormat.fillPlaceholder("Equation of a straight line is ...", HtmlFormat.blueTextAlt));
		workings.add("y = m*x + c");
		workings.add(HtmlFormat.fillPlaceholder("Where m = slope and c is y-intercept", HtmlFormat.blueTextAlt));
		workings.add(HtmlFormat.fillPlaceholder("So the equation of the slope is ...", HtmlFormat.blueTextAlt));
		workings.add(forC.toString());
		workings.add(HtmlFormat.fillPlaceholder("At " + xName + " = " + contactX + " ...", HtmlFormat.blueTextAlt));
		Equation temp = equation.clone();
		values.put(xName, contactX);
		temp.right.substituteAll(values);
		List<String> tempList = temp.workingsFor(yName);
		workings.addAll(tempList);
		workings.add(HtmlFormat.fillPlaceholder("Solving for c ...", HtmlFormat.blueTextAlt));
		// With both x and the contact y substituted into y = slope x + c, c is left as the only
		// unknown for solveFor.
		values.put(yName, contactYAtX);
		forC.left.substituteAll(values);
		forC.right.substituteAll(values);
		final ChartBuilder chartBuilder2 = chartBuilder;
		final GraphSeries gs = graphSeries;
		Activity activity = (Activity) view.getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View chartView = chartBuilder2.build(gs);
				showChart(chartView, (ViewGroup) view);
			}
		});
		tempList = forC.solveFor("c");
		workings.addAll(tempList);
		workings.add(HtmlFormat.fillPlaceholder("So the equation of slope becomes ...", HtmlFormat.blueTextAlt));
		workings.add(slopeLine.toString());
		String answer = line + ", slope equation: " + slopeLine.toString();
		Map<String, Object> map2 = tickMap;
		map2.put("workings", workings);
		map2.put("answer", answer);
		return tickMap;
	}

	/**
	 * Sizes the parent to 300 by 250 and the chart to 290 by 240, scaled by the system display
	 * density. It then measures with unspecified specs and lays the parent out at the origin at
	 * its measured size. It must run on the UI thread, and chartView must not already have a
	 * parent, since addView rejects such a child.
	 */
	public static void showChart(View chartView, ViewGroup parent) {
		float scaleFactor = Resources.getSystem().getDisplayMetrics().density;
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (300 * scaleFactor),
				(int) (250 * scaleFactor));
		parent.setLayoutParams(layoutParams2);
		layoutParams2 = new LinearLayout.LayoutParams((int) (290 * scaleFactor), (int) (240 * scaleFactor));
		parent.addView(chartView, layoutParams2);
		chartView.setLayoutParams(layoutParams2);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		parent.measure(widthSpec, heightSpec);
		parent.layout(0, 0, parent.getMeasuredWidth(), parent.getMeasuredHeight());
	}
}
