/*
 * Draws the zero contour of a two-variable scalar field over the axes' current value range and can
 * shade one side of it. drawSeries sets two depth limits from the pixel area of the bounds.
 * subdivide then splits the value rectangle as a quadtree, samples cell corners with cornerValues,
 * keeps splitting only cells whose corners change sign, and hands the deepest ones to marchCell,
 * which emits screen-space segment pairs via interpolateCrossing and toPoint. Segments are stroked
 * one by one; for filling, groupConnected snaps and links them into point chains that drawFill
 * turns into a path. maximalRecursion and marchingLimit are instance state rewritten by each
 * drawSeries call and read by subdivide.
 */
package app.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.helpers.MathUtil;
import app.common.ScalarField;

public class ContourRenderer extends LineSeries {

    /**
     * Field whose sign is contoured; it is called with a two-element Float array {x, y} in value
     * coordinates and its result is cast to Float. While it is null, drawSeries draws nothing.
     */
    public ScalarField function = null;
    /**
     * Upper bound for maximalRecursion, the depth of the unconditional uniform split.
     */
    public int depth_max_absolute = 6;
    /**
     * Upper bound for marchingLimit, the depth at which crossed cells stop splitting and are
     * marched.
     */
    public int max_level = 10;

    /**
     * Depth down to which subdivide splits every cell without sampling the field; overwritten on
     * each drawSeries call.
     */
    protected int maximalRecursion = 6;
    /**
     * Depth at which a sign-changing cell goes to marchCell instead of being split again; also
     * overwritten on each drawSeries call.
     */
    protected int marchingLimit = 10;



    /**
     * Group connected points
     */
    private static List groupConnected(List list) {
        //round cell to easy detect shapes
        for (int i = 0; i < list.size(); i++) {
            PointF[] result = new PointF[((PointF[]) list.get(i)).length];
            for (int j = 0; j < ((PointF[]) list.get(i)).length; j++) {
                PointF point = ((PointF[]) list.get(i))[j];
                // Each endpoint is snapped down to even integer pixel coordinates, so ends of
                // neighbouring segments that differ only by rounding become equal map keys: (13.7,
                // 5.2) becomes (12, 4). The int cast truncates toward zero, so -3.2 becomes -2.
                result[j] = new PointF(2 * ( (int) point.x / 2), 2 * ( (int) point.y / 2));
            }
            // The caller's list is modified in place: its entries are replaced by these snapped
            // copies.
            list.set(i, result);
        }

        List result = new ArrayList();
        HashMap<PointF, List<PointF>> adjacentHashMap = new HashMap<>();

        // Sorting by the x of each segment's first end only changes the order in which neighbours
        // are appended below, not which points end up together; the caller's list is reordered
        // too.
        Collections.sort(list, (lhs, rhs) -> {
            return compareByX((PointF[]) lhs, (PointF[]) rhs);
        });

        // Builds an undirected adjacency map in which each snapped end lists the ends it shares a
        // segment with; a point shared by several segments collects all their partners.
        for (PointF[] segment : (List<PointF[]>) list) {
            if (!adjacentHashMap.containsKey(segment[0])) {
                adjacentHashMap.put(segment[0], new ArrayList<>());
            }
            if (!adjacentHashMap.containsKey(segment[1])) {
                adjacentHashMap.put(segment[1], new ArrayList<>());
            }

            adjacentHashMap.get(segment[0]).add(segment[1]);
            adjacentHashMap.get(segment[1]).add(segment[0]);
        }

        // building lists of connected elements
        HashSet<PointF> visited = new HashSet<>();
        // Each key not reached by an earlier traversal starts a new component; components come out
        // in HashMap iteration order, not in the sorted order.
        for (PointF p : adjacentHashMap.keySet()) {
            if (!visited.contains(p)) {
                ArrayList<PointF> list2 = new ArrayList<>();
                ContourRenderer.collectComponent(p, adjacentHashMap, visited, list2);
                result.add(list2);
            }
        }
        return result;
    }

    /**
     * Collect connected elements
     */
    private static void collectComponent(PointF point, Map<PointF, List<PointF>> adjacentList, HashSet<PointF> visitedElements, List<PointF> connectedElements) {
        // Depth-first traversal that marks a point before visiting its neighbours, so closed
        // contours terminate. Points are appended in visiting order: around a simple loop that is
        // path order, but on an open chain entered mid-way the list runs to one end and then
        // continues from the other side of the start.
        visitedElements.add(point);
        connectedElements.add(point);
        for (PointF p : adjacentList.get(point)) {
            if (!visitedElements.contains(p)) {
                ContourRenderer.collectComponent(p, adjacentList, visitedElements, connectedElements);
            }
        }
    }

    /**
     * Compare segments by x axis
     */
    private static int compareByX(PointF[] lhs, PointF[] rhs) {
        // Orders segments by the x of their first endpoint only; y and the second endpoint are
        // ignored.
        return Float.compare(lhs[0].x, rhs[0].x);
    }

    /**
     * Draw series
     */
    @Override
    protected void drawSeries(Canvas canvas, ChartSettings settings, HorizontalAxis horizontal, VerticalAxis vertical) {
        if (function == null) return;

        // find best depth for current bounds
        RectF bounds = settings.getBounds();

        //best depth
        int level_limit = Math.max(5,MathUtil.toInt(Math.round(Math.log( bounds.width()*bounds.height() ) / Math.log(4))));
        // The limit is the rounded base-4 log of the pixel area, at least 5 and at most max_level.
        // For 1000 by 800 bounds, log4(800000) is about 9.8, giving 10, so marchingLimit is 10 and
        // maximalRecursion is 10*2/3 = 6 (then capped by depth_max_absolute). That means a uniform
        // 64 by 64 grid, with crossed cells refined to 1/1024 of the range per axis.
        level_limit = Math.min(max_level, level_limit);
        marchingLimit = level_limit;
        // Integer division keeps this below any positive marchingLimit, so crossed cells get at
        // least one more split after sampling starts.
        maximalRecursion = marchingLimit * 2 / 3;
        maximalRecursion = Math.min(maximalRecursion,depth_max_absolute);

        // The contoured value range is the one the axes currently report through their ticks.
        AxisTicks hticks = horizontal.createTicks();
        AxisTicks vticks = vertical.createTicks();
        float min_x_value = hticks.getMin(); float max_x_value = hticks.getMax();
        float min_y_value = vticks.getMin(); float max_y_value = vticks.getMax();
        float length_x = max_x_value-min_x_value;
        float length_y = max_y_value-min_y_value;
        float start_x = min_x_value, start_y = min_y_value;

        List list = new ArrayList();
        // Segments accumulate in list as two-element PointF arrays already in screen coordinates.
        subdivide(start_x, start_y, length_x, length_y, 0, list, settings);

        // The stroke path is built before drawFill runs, because groupConnected replaces the
        // list's entries with snapped copies and reorders them. Each segment is its own move and
        // line, so the stroke does not depend on segment order.
        Path path = new Path();
        for (PointF[] p : (List<PointF[]>)list) {
            path.moveTo( p[0].x, p[0].y );
            path.lineTo( p[1].x, p[1].y );
        }

        // The fill is painted first so the contour line lies on top of it.
        if (!fillMode.equals(BoundaryMode.None))
            drawFill(canvas, list, settings);
        canvas.drawPath(path, getLinePaint() );
    }

    /**
     * Draw function fill
     */
    private void drawFill(Canvas canvas, List segments, ChartSettings settings) {

        // Each group is a list of snapped points in traversal order.
        List groupedSegments = groupConnected(segments);

        Path cleanFillPath = new Path();

        for (List<PointF> l : (List<List<PointF>>)groupedSegments) {
            if (l.size() > 1) {
                PointF first = l.get(0);
                PointF last = l.get(l.size() - 1);
                cleanFillPath.moveTo(first.x, first.y);
                for (int i = 1; i < l.size(); i++)
                    cleanFillPath.lineTo(l.get(i).x, l.get(i).y);
                // A chain whose last point lies within 6 pixels of its first is treated as a loop
                // and closed explicitly; other chains stay open subpaths.
                if (PointF.length(last.x - first.x, last.y - first.y) < 6.0f) {
                    cleanFillPath.close();
                }
            }
        }

        // Any fillMode other than LessThan or GreaterThan matches neither branch below and paints
        // nothing.
        Paint paint = getFillPaint();
        RectF bounds = settings.getBounds();

        // LessThan with the wanted region shaded, or GreaterThan without it, fills the enclosed shapes. The
        // opposite pairs fill the bounds minus those shapes through even-odd.
        if ( ((fillMode == BoundaryMode.LessThan)&&settings.isShadeWanted()) || ((fillMode == BoundaryMode.GreaterThan)&&!settings.isShadeWanted())) {
            cleanFillPath.setFillType(Path.FillType.WINDING);
            canvas.drawPath(cleanFillPath, paint);
        } else if (((fillMode == BoundaryMode.GreaterThan)&&settings.isShadeWanted()) || ((fillMode == BoundaryMode.LessThan)&&!settings.isShadeWanted())) {
            Path complexPath = new Path();
            complexPath.addRect(settings.getBounds(), Path.Direction.CCW);
            complexPath.addPath(cleanFillPath);
            complexPath.setFillType(Path.FillType.EVEN_ODD);
            canvas.drawPath(complexPath, paint);
        }
    }





    /**
     * Generate series points
     */
    @Override
    protected List createPoints(AxisTicks ticks) {
        // The ticks argument is ignored and an empty list is returned; contour geometry comes only
        // from drawSeries.
        return new ArrayList();
    }




    /**
     * Evaluates the ScalarField at the 4 corners of the cell. Returns the four corner values and the marching squares pattern index
     */
    protected float[] cornerValues(float left_x, float top_y, float size_x_cell, float size_y_cell ) {

        float nx = left_x+size_x_cell, ny = top_y+size_y_cell;
        // Corners go round the cell: v1 at (left_x, top_y), v2 across in x, v3 diagonally
        // opposite, v4 across in y. Bit k of the pattern is set when that corner is negative, and
        // zero counts as non-negative. Example: v1 = -1, v2 = 2, v3 = 3, v4 = -0.5 gives 1 | 8 =
        // 9; 0 and 15 mean no sign change.
        float v1 = (Float)this.function.evaluate(new Float[]{ left_x,top_y });
        float v2 = (Float)this.function.evaluate(new Float[]{ nx,top_y} );
        float v3 = (Float)this.function.evaluate(new Float[]{ nx,ny} );
        float v4 = (Float)this.function.evaluate(new Float[]{ left_x,ny });

        int patternIndex = 0;
        if (v1 < 0) patternIndex = patternIndex | 1;
        if (v2 < 0) patternIndex = patternIndex | 2;
        if (v3 < 0) patternIndex = patternIndex | 4;
        if (v4 < 0) patternIndex = patternIndex | 8;

        // The pattern rides in the fifth slot as a float; 0 to 15 are exact, and callers cast it
        // back to int.
        float[] res = new float[]{ v1,v2,v3,v4,patternIndex };

        return res;
    }

    /**
     * Returns the coordinate where linear interpolation between the two values reaches zero along
     * one edge. From 0 to 1 with values -1 and 3, the difference is 4 and the result is 1 - 1*3/4
     * = 0.25. A zero, NaN or infinite difference falls back to the edge midpoint. When both values
     * share a sign the result falls outside the edge.
     */
    protected float interpolateCrossing(float fromCoordinate, float toCoordinate, float fromFunctionValue, float toFunctionValue) {
        float result;
        float difference = toFunctionValue - fromFunctionValue;
        if (Float.isInfinite(difference) || Float.isNaN(difference) || difference==0)  {
            result = (fromCoordinate + toCoordinate) / 2.0f;
        } else {
            result = toCoordinate - (toCoordinate - fromCoordinate) * toFunctionValue / difference;
        }
        return result;
    }

    /**
     * xb and xt are crossings on the edges y = yc and y = y2; yl and yr are crossings on x = xc
     * and x = x2. All four are computed, but each case uses only edges whose end values differ in
     * sign. A pattern and its complement (1 and 14, 2 and 13, ...) give the same segment. 0, 15
     * and any other index fall to default and add nothing.
     */
    protected void marchCell(float xc, float yc, float cellWidth, float cellHeight, float[] points, List list, ChartSettings settings) {

        float x2 = xc + cellWidth, y2 = yc + cellHeight;
        float v1 = points[0], v2 = points[1], v3 = points[2], v4 = points[3];
        int index = (int)points[4];

        float xb = interpolateCrossing(xc, x2, v1, v2), xt = interpolateCrossing(xc, x2, v4, v3);
        float yl = interpolateCrossing(yc, y2, v1, v4), yr = interpolateCrossing(yc, y2, v2, v3);
        switch (index) {
            default: break;

            case 1:
            case 14: list.add( new PointF[]{ toPoint(settings,xc,yl), toPoint(settings, xb, yc) } ); break;

            case 2:
            case 13: list.add( new PointF[]{ toPoint(settings, xb,yc), toPoint(settings, x2, yr) } ); break;

            case 3:
            case 12: list.add( new PointF[]{ toPoint(settings, x2, yr), toPoint(settings, xc, yl) } ); break;

            case 4:
            case 11: list.add( new PointF[]{ toPoint(settings, x2, yr), toPoint(settings, xt, y2) } ); break;

            case 6:
            // Example: 9 means v1 and v4 are negative, so the crossings lie on the edges at yc and
            // y2, joined by one segment across the cell.
            case 9: list.add( new PointF[]{ toPoint(settings, xt,y2), toPoint(settings, xb, yc) } ); break;

            case 7:
            case 8: list.add( new PointF[]{ toPoint(settings, xt,y2), toPoint(settings, xc, yl) } ); break;

            // saddle cases produce two segments
            case 5: addSegments(list, settings, xt,y2, xc,yl, xb,yc, x2,yr ); break;

            // In both saddles, 5 (v1 and v3 negative) and 10 (v2 and v4 negative), the chosen
            // pairs cut off the two non-negative corners. This keeps the negative corners joined
            // through the middle; the centre value is never sampled to decide.
            case 10: addSegments(list, settings, xc,yl, xb,yc, x2,yr, xt,y2 ); break;
        }
    }

    /**
     * Adds two independent segments; nothing links them to each other.
     */
    private void addSegments(List segments, ChartSettings settings, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        segments.add( new PointF[]{ toPoint(settings, x1,y1), toPoint(settings, x2,y2) } );
        segments.add( new PointF[]{ toPoint(settings, x3,y3), toPoint(settings, x4,y4) } );
    }

    /**
     * Example: scale (50, 50) and origin (200, 300) map value point (1, 2) to pixel (250, 200); y
     * is subtracted because screen y grows downward.
     */
    private PointF toPoint(ChartSettings settings, float x_val, float y_val){
        // value coordinates to screen coordinates
        float px = x_val * settings.getScale().x + settings.getOrigin().x;
        float py = settings.getOrigin().y - y_val * settings.getScale().y;

        return new PointF(px,py);
    }



    /**
     * Down to maximalRecursion every cell is split into four without sampling, which gives a
     * uniform grid of 4^maximalRecursion cells (4096 at depth 6). Below that, each cell is
     * sampled, and one with no corner sign change is dropped, so detail smaller than such a cell
     * yields no segments. Crossed cells keep splitting until depth reaches marchingLimit, and then
     * marchCell adds their segments.
     */
    protected void subdivide(float left_x, float top_y, float size_x_cell, float size_y_cell, int recursionDepth, List segments, ChartSettings settings) {

        if (recursionDepth < this.maximalRecursion) {

            float sub_size_x_cell = size_x_cell/2.0f, sub_size_y_cell = size_y_cell/2.0f;
            float m1 = left_x + sub_size_x_cell, m2 = top_y + sub_size_y_cell;
            int _x = recursionDepth+1;
            // Children in order: same corner, shifted in x, shifted in y, shifted in both.
            subdivide(left_x, top_y, sub_size_x_cell, sub_size_y_cell, _x, segments, settings);
            subdivide(m1,   top_y, sub_size_x_cell, sub_size_y_cell, _x, segments, settings);
            subdivide(left_x,   m2, sub_size_x_cell, sub_size_y_cell, _x, segments, settings);
            subdivide(m1,   m2, sub_size_x_cell, sub_size_y_cell, _x, segments, settings);

        }
        else {

            float[] points = cornerValues(left_x,top_y,size_x_cell,size_y_cell);
            int index = (int)points[4];
            // only cells crossed by the contour are refined
            if ((index > 0) && (index < 15)) {

                if ((recursionDepth >= this.marchingLimit)) {
                    // The corner values already sampled are passed on, so marching does not
                    // evaluate the field again.
                    this.marchCell( left_x,top_y, size_x_cell,size_y_cell, points, segments, settings);
                } else {


                    // Splitting a crossed cell resamples all four children, and each may again be
                    // dropped, split or marched.
                    float sub_size_x_cell = size_x_cell/2.0f, sub_size_y_cell = size_y_cell/2.0f;
                    float m1 = left_x + sub_size_x_cell, m2 = top_y + sub_size_y_cell;
                    int _x = recursionDepth+1;
                    subdivide(left_x, top_y, sub_size_x_cell, sub_size_y_cell, _x, segments, settings);
                    subdivide(m1,   top_y, sub_size_x_cell, sub_size_y_cell, _x, segments, settings);
                    subdivide(left_x,   m2, sub_size_x_cell, sub_size_y_cell, _x, segments, settings);
                    subdivide(m1,   m2, sub_size_x_cell, sub_size_y_cell, _x, segments, settings);

                }
            }

        }
    }
}
