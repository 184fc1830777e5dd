/*
 * Collects freehand strokes from touch and shows them by rasterizing an SVG document into
 * cachedBitmap, which onDraw copies to the canvas. Each stroke is kept twice: as a list of integer
 * Points in strokes, and as M/L commands in penPath's path data; the two are rebuilt together by
 * buildPath. Touches go through onTouchEvent to GestureHelper, whose down, move and up callbacks
 * run handlePenDown, addPenMove and handlePenUp; these edit both forms and then call render.
 * render draws the background rect, pen path and focus border, plus overlay children from
 * eraserIcon and menuIcon. The pen-up listener is called 200 ms after a lift, and a new pen-down
 * within that time cancels the call.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenvotro.svggraphics.GestureHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import svg.Alignment;
import svg.SvgDocument;
import svg.SvgElement;
import svg.StatsStrings;
import svg.Term;

import util.Screen;
import app.callbacks.ResultCallback;

public class DrawInputView extends View {
    /* ---------- internal state ---------- */
    /** 绘制文档（内部 <svg> 容器）*/
    protected SvgDocument drawingDoc = null;
    /** 笔画路径元素 */
    protected StatsStrings penPath = null;
    /** 背景矩形 */
    protected Term backgroundRect = null;
    /** 背景圆角 */
    protected int borderRadius = 8;
    /** 描边矩形（聚焦时显示）*/
    protected Term borderRect = null;
    
    /** 菜单图标文档 */
    public SvgDocument menuIcon = new SvgDocument(
            "<svg height=\"24\" width=\"24\" >\n    <path id=\"elem\" fill=\"white\" d=\"M12,2C6.48,2 2,6.48 2,12c0,5.52 4.48,10 10,10s10,-4.48 10,-10C22,6.48 17.52,2 12,2zM12,15.5L7.5,11l1.42,-1.41L12,12.67l3.08,-3.08L16.5,11L12,15.5z\"/> </svg>");

    /** 橡皮文档 */
    public SvgDocument eraserIcon = new SvgDocument("<svg width='200' height='200'> </svg>");

    /** 手势辅助器 */
    protected GestureHelper gestureHelper = null;
    /** 渲染缓存 */
    protected Bitmap cachedBitmap = null;
    /** 渲染状态标志 */
    private boolean rendering = false;
    /** 渲染标志 */
    private boolean renderPending = false;
    /**
     * Records whether the deferred render should invalidate the view; render resets it to false
     * once it consumes a pending request.
     */
    private boolean renderPendingNotify = true;
    /** 每次移动时翻转的状态 */
    private boolean toggleState = true;


    /** 占位笔迹数据结构：List<List<Point>> <br>
     * List中存放已绘制的笔画，每个笔画又是Point的List
     * */
    public List strokes = new ArrayList<>();
    /** 笔宽 */
    private int penWidth = 3;
    /** 基础笔宽 */
    private float basePenWidth = 2.f;
    /** 笔颜色 */
    private String penColor = "#F5F5F5";
    /** 填充色 */
    private String fillColor = "#404040";
    /** 笔释放事件监听器 */
    private ResultCallback penUpListener;
    /**
     * Built in initDrawing and kept as one instance so mainHandler.removeCallbacks can cancel
     * exactly the posted notification.
     */
    private Runnable penUpTask;
    /** 首次笔落事件监听器 */
    private ResultCallback firstPenDownListener;
    /** 菜单点击事件监听器 */
    private ResultCallback menuClickListener = null;
    /** UI 主线程 Handler */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 橡皮工具模式标志 */
    private boolean eraserMode = false;
    /** 橡皮宽度 */
    private int eraserWidth = 10;

    /**
     * Set on each pen-down to !enableFocus; while true, a press shorter than 200 ms is thrown away
     * as a tap rather than kept as a stroke.
     */
    protected boolean tapPending = false;
    /** 允许聚焦 */
    protected boolean enableFocus = false;
    /** 聚焦色 */
    protected String focusColor = "#9A9A9A";
    /**
     * Given in dp here and multiplied by Screen.density() once in initDrawing; the menu hit square
     * is menuSize + menuPadding on each side.
     */
    private float menuPadding = 6.f;
    private float menuSize = 32.f;
    /**
     * Set when a pen-down lands on the menu icon; moves are then ignored, and the next pen-up only
     * clears it.
     */
    private boolean menuTapped = false;
    /** 菜单图标命中区域 */
    private RectF menuBounds = new RectF();

    /** 聚焦时边框的宽度 */
    private float borderStrokeWidth = 2.f;

    /**
     * When false, the menu icon is neither drawn nor hit-tested, because menuBounds becomes an
     * empty rect.
     */
    private boolean enableMenu = true;


    /* ---------- 公开 API ---------- */
    // 点落下事件
    // region event
    public void setOnFirstPenDownEvent(ResultCallback cb) {
        firstPenDownListener = cb;
    }
    // 点抬起事件
    public void setOnPenUpEvent(ResultCallback cb) {
        penUpListener = cb;
    }
    // 菜单点击事件
    public void setOnMenuClickEvent(ResultCallback cb) {
        menuClickListener = cb;
    }
    // endregion

    // region brush
    /** 清除所有笔画 */
    public void clearStrokes() {
        // The early return on an empty list means no redraw and no listener call happen when there
        // is nothing to clear.
        if (this.strokes.size() == 0) return;

        strokes.clear();
        // The path data and the eraser overlay must be cleared along with strokes, because render
        // draws them, not the point lists.
        penPath.getPathData().clear();
        eraserIcon.getRoot().removeAllChildren();
        redraw();
        // Unlike a lift, this calls the pen-up listener at once instead of after the 200 ms delay.
        notifyStrokeChanged();
    }

    public void redraw() {
        render(true);
    }

    /**
     * 渲染矢量图到cachedBitmap
     * @param postImmediately 渲染后是否请求重绘
     */
    public void render(boolean postImmediately) {
        int w = getWidth(), h = getHeight();
        // Nothing is drawn before initDrawing has built the document, or while the view is under 2
        // px in either dimension.
        if (drawingDoc == null) return;

        // 尺寸无效则不绘制
        if (w < 2 || h < 2) return;

        // 渲染中/状态不定中，挂起渲染，结束后再渲染
        if (rendering || drawingDoc.isUpdating() || drawingDoc.isLoading()) {
            // Requests that arrive while a render is running, or while the document is updating or
            // loading, are merged into one; the last caller's postImmediately wins.
            renderPending = true;
            renderPendingNotify = postImmediately;
            return;
        }

        // Reentry guard; any render call made before it is cleared again is queued through
        // renderPending.
        rendering = true;

        /* 更新子节点尺寸和位置 */
        drawingDoc.getRoot().setAttribute("width", w);
        drawingDoc.getRoot().setAttribute("height", h);

        // 背景矩形比视图小2px
        backgroundRect.setAttribute("width", w - 2);
        // The background rect sits at x=y=1, so for w=300 it spans 1..299, leaving a 1 px margin
        // on each side.
        backgroundRect.setAttribute("height", h - 2);

        // 描边矩形（视图尺寸减去描边宽度）
        borderRect.setAttribute("width", w - this.borderStrokeWidth);
        // The border rect is placed at half the stroke width, so its stroke stays inside the view;
        // for a 4 px stroke, x=2 and width w-4 put the stroke across 0..w.
        borderRect.setAttribute("height", h - this.borderStrokeWidth);

        // 仅当允许聚焦时显示边框描边
        borderRect.setVisible(this.enableFocus);
        borderRect.setAttribute("stroke", this.focusColor);

        // Overlay elements are passed to renderWithOverlays rather than added to drawingDoc, so
        // they never become part of the stroke document.
        List appendingElements = new ArrayList();

        // 叠层
        if(eraserIcon.getRoot().children.size() > 0)
        {
            // The eraser overlay is used only when it has children, and it is resized to the view
            // before its children are collected.
            eraserIcon.getRoot().setAttribute("width", w);
            eraserIcon.getRoot().setAttribute("height", h);
            eraserIcon.getRoot().update();
            appendingElements.addAll(eraserIcon.getRoot().children);
       }

        // 叠层 菜单图标
        if (menuIcon != null && enableMenu) {
            // Recolors the icon to the current focusColor and positions it on every render, so
            // setFocusColor takes effect on the next redraw.
            styleMenuIcon();
            appendingElements.addAll(menuIcon.getRoot().children);
        }

        // Generate to rasterCache.
        cachedBitmap = drawingDoc.renderWithOverlays(w, h, Alignment.TopLeft, appendingElements, new Matrix());

        // postInvalidate is used instead of invalidate so that the request is valid from any
        // thread.
        if(postImmediately)
            this.postInvalidate();

        // Cleared before the pending check, so the recursive call below actually renders instead
        // of queuing itself again.
        rendering = false;

        // 检查待处理的渲染请求
        if (renderPending)
        {
            // The flags are reset before recursing, so a request queued during that call starts
            // from clean state.
            renderPending = false;      // Have acknowledged the postdelayed request
            boolean postImmediately2 = renderPendingNotify;
            renderPendingNotify = false;

            render(postImmediately2);
    }
    }

    /**
     * 输出矢量图到Bitmap，位图尺寸按笔画范围计算。
     *
     * @param strokeColor 笔画颜色
     * @param bgColor     背景颜色
     * @param strokeWidth 笔画宽度
     * @param padding     笔画四周的留白
     * @return 笔画位图
     */
    public Bitmap exportBitmap(String strokeColor, String bgColor, int strokeWidth, int padding) {
        // Passing 0 for both sizes makes the bitmap exactly fit the strokes plus padding.
        return exportBitmapWithPadding(strokeColor, bgColor, 0, 0, strokeWidth, padding);
    }

    public int getBorderRadius() {
        return borderRadius;
    }
    // endregion

    // region Property

    public int getEraserWidth() { return eraserWidth; }

    public String getFillColor() {
        return fillColor;
    }

    public String getFocusColor() {
        return this.focusColor;}

    public ResultCallback getOnPenUpEvent() {
        return penUpListener;
    }

    public String getPenColor() {
        return penColor;
    }

    /** 获取笔宽 */
    public int getPenWidth() {
        return penWidth;
    }
    // endregion

    // region other

    /**
     * 输出矢量图到Bitmap。
     *
     * @param strokeColor 笔画颜色
     * @param bgColor     背景颜色
     * @param w           位图宽度，为0表示按笔画范围计算
     * @param h           位图高度，为0表示按笔画范围计算
     * @param strokeWidth 笔画宽度
     * @param padding     笔画四周的留白
     * @return 笔画位图
     */
    public Bitmap exportBitmapWithPadding(String strokeColor, String bgColor, int w, int h, int strokeWidth, int padding) {
        // Builds a separate document so that the export's colors, width and size never touch the
        // view's own document.
        SvgDocument doc = new SvgDocument("<svg width=\"100\" height=\"100\"> </svg>");
        Term bgRect = (Term) doc.getRoot().appendChild(String.format(
                "<rect width=\"200\" height=\"100\" x=\"0\" y=\"0\" fill=\"%s\" />", bgColor));
        StatsStrings outPath = (StatsStrings) doc.getRoot().appendChild("<path d=\"M 0 0 Z\" />");

        // Fills the fresh path from strokes; when hasDrawnStroke is false the path stays empty.
        buildPath(outPath);

        outPath.setAttribute("stroke", strokeColor);
        outPath.setAttribute("stroke-width", strokeWidth);


        // 根据路径尺寸设置SVG宽高
        doc.getRoot().update();
        RectF rc = outPath.getBounds();
        // Size is the stroke bounds plus padding on both sides, truncated to int; bounds of 150.7
        // x 40.2 with padding 10 give 170 x 60.
        int docWidth = (int) rc.width() + padding * 2;
        int docHeight = (int) rc.height() + padding * 2;
        doc.getRoot().setAttribute("width", docWidth);
        doc.getRoot().setAttribute("height", docHeight);
        bgRect.setAttribute("width", docWidth);
        bgRect.setAttribute("height", docHeight);
        doc.getRoot().update();
        float offset = padding;
        // Shifts the path so its bounds' top-left lands at (padding, padding), centering it in the
        // padded document.
        outPath.moveTo(offset, offset, Alignment.TopLeft);
        int width = w == 0 ? docWidth : w;
        int height = h == 0 ? docHeight : h;
        // A nonzero w or h overrides the computed size, and the document is then rendered centered
        // in that bitmap.
        return doc.render(width, height, Alignment.MiddleCenter);
    }

    /** 获取完整笔画区域 */
    public RectF getStrokeBounds() {
        // Updating first makes the bounding box reflect path data added since the last render.
        penPath.update();

        return penPath.getBoundingBox();
    }

    /** 是否在渲染中 */
    public boolean isRendering() { return rendering; }

    public boolean isEraserMode() { return eraserMode; }

    /**
     * Returns a strip running from the strokes' right edge to the view's right edge, vertically
     * centered on the strokes and no taller than maxHeight when that is positive.
     */
    public RectF getEdgeRect(int maxHeight) {
        RectF strokeRect = getStrokeBounds();
        int w = getWidth();

        float h = maxHeight > 0
                ? Math.min(strokeRect.height(), maxHeight)
                : strokeRect.height();

        // Centers the capped height on the stroke box: a top of 20, a height of 100 and maxHeight
        // 40 give a top of 50 and a bottom of 90.
        float top = strokeRect.top + (strokeRect.height() - h) / 2;
        float right = w;
        // Clamping left to the view width gives a zero-width strip, not an inverted one, when
        // strokes reach past the right edge.
        float left = strokeRect.right > right ? right : strokeRect.right;

        return new RectF(left, top, right, top + h);
    }

    public boolean hasDrawnStroke() {
        // Looks only at the first stroke and needs at least two points, so a single tap point at
        // index 0 does not count as drawing.
        return strokes.size() > 0 && ((List) strokes.get(0)).size() > 1;
    }

    public DrawInputView(Context context) {
        super(context);
        initDrawing();
    }
    /* =================================================================== */

    protected void initDrawing() {
        // Only down, move and up are acted on; tap, scale and long-press are deliberately empty.
        GestureHelper.Callback callbackImp = new GestureHelper.Callback() {
            @Override
            public void onTap(float offsetX, float offsetY) {
            }

            /** 点落下事件 */
            @Override
            public void onDown(float offsetX, float offsetY) {
                handlePenDown();
            }

            /** 笔移动事件 */
            @Override
            public void onMove(float offsetX, float offsetY) {
                addPenMove();
            }

            /** 缩放事件 */
            @Override
            public void onScale(ScaleGestureDetector detector) {
            }

            /** 抬起事件 */
            @Override
            public void onUp(float offsetX, float offsetY) {
                handlePenUp();
            }

            @Override
            public void onLongPress(float x, float y) {

            }
        };

        // 调整尺寸参数
        this.penWidth = (int) (basePenWidth * Screen.density());
        this.borderRadius = (int) (borderRadius * Screen.density());
        this.eraserWidth = (int) (eraserWidth * Screen.density());

        gestureHelper = new GestureHelper(this, callbackImp);
        gestureHelper.setScaleEnabled(false);

        // 背景 - 宽高在渲染时更新
        drawingDoc = new SvgDocument("<svg width='200' height='100'></svg>");
        // The rect is created with a placeholder fill that is immediately replaced by fillColor;
        // its size is set on each render.
        backgroundRect = (Term) drawingDoc.getRoot().appendChild(String.format(
                "<rect width=\"200\" height=\"100\" x=\"1\" y=\"1\" rx=\"%s\" ry=\"%s\" fill=\"blue\" />",
                borderRadius, borderRadius));
        backgroundRect.setAttribute("fill", fillColor);

        // 初始化笔画
        penPath = (StatsStrings) drawingDoc.getRoot().appendChild("<path d=\"M 0 0 Z\" />");
        // Clears the placeholder "M 0 0 Z" so that nothing is drawn until a stroke exists.
        penPath.getPathData().clear();
        penPath.setAttribute("stroke", penColor);
        penPath.setAttribute("stroke-width", penWidth);

        // 描边
        borderStrokeWidth = 2 * Screen.density();
        // Locale.ROOT keeps the decimal point in the formatted stroke values regardless of device
        // locale. The rect is appended after the pen path, so it paints over the strokes.
        borderRect = (Term) drawingDoc.getRoot().appendChild(new MessageFormat(
                "<rect width=\"200\" height=\"100\" x=\"{0}\" y=\"{0}\" rx=\"{2}\" ry=\"{2}\" stroke=\"blue\" stroke-width=\"{1}\" />",
                Locale.ROOT).format(new Object[] { borderStrokeWidth / 2f, borderStrokeWidth, borderRadius }));
        borderRect.setAttribute("stroke", this.focusColor);

        eraserMode = false;

        // 菜单图标初始化
        menuIcon.getRoot().update();
        menuSize *= Screen.density();
        menuPadding *= Screen.density();

        // 缩放菜单图标
        float scale = menuSize / menuIcon.getRoot().viewBox.width;
        SvgElement elem = menuIcon.elements.findById("elem");
        elem.scale(scale, scale, new PointF(0, 0));

        // 延时执行
        penUpTask = () -> notifyPenUp();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null until the first successful render; the bitmap is drawn unscaled at the origin.
        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // A size change alters both the hit area and every element's dimensions, so it rebuilds
        // menuBounds and then redraws.
        super.onSizeChanged(w, h, oldW, oldH);

        // 菜单图标命中区域
        if(!enableMenu)
            menuBounds = new RectF();
        else
            menuBounds = new RectF(
                0, 0,
                menuSize + 0 + menuPadding,
                menuSize + 0 + menuPadding);


        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Stops parent containers from intercepting a stroke; returning true keeps the whole
        // gesture sequence for this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureHelper.handleTouch(e);

        return true;
    }

    /* ---------- private helpers ---------- */

    /** 构造画布的笔画数据 */
    protected void buildPath(StatsStrings path) {
        // Rebuilds from scratch: each stroke emits one M followed by an L for every later point,
        // so a one-point stroke yields only an M.
        List d = path.getPathData();
        d.clear();

        if(!hasDrawnStroke()) return;

        // Start from scratch each time.
        for (List stroke : (List<List>)strokes) {
            if (stroke.size() == 0) continue;

            // 笔画点数
            int count = stroke.size();

            // 笔画起点
            d.add(new Pair("M", new Float[] { ((Point)stroke.get(0)).x  * 1f, ((Point)stroke.get(0)).y  * 1f}));
            // 添加绘制点
            for (int i = 1; i < count; i++) {
                Point p = (Point)stroke.get(i);
                d.add(new Pair("L", new Float[] { p.x  * 1f ,  p.y  * 1f }));
            }
        }
    }

    /** 通知笔画数据改变 */
    public void notifyStrokeChanged()
    {
        // Reuses the pen-up listener but calls it synchronously, which is used after clear and
        // undo.
        if(penUpListener != null)
            penUpListener.onResult(this);
    }

    /** 处理笔落下：点击菜单图标，或开始新的笔画 */
    private void handlePenDown() {
        // The coordinates are view-relative, matching menuBounds, which starts at the view origin.
        float px = gestureHelper.getCurrentEvent().getX(), py = gestureHelper.getCurrentEvent().getY();

        // 检测菜单图标点击
        if (menuBounds.contains(px, py)) {
            menuTapped = true;
            if (menuClickListener != null)
                menuClickListener.onResult(this);
        } else {
            // With focus enabled, a short tap is not discarded on lift, and it becomes a dot
            // instead.
            tapPending = !enableFocus;
            // Cancels a pending pen-up notification, so quick successive strokes produce a single
            // call after the last lift.
            mainHandler.removeCallbacks(penUpTask);

            if (!eraserMode) {
                // 因为点刚落下，所以单个点位作为路径的起始点。
                List d = penPath.getPathData();
                // The path keeps float coordinates, while the stored Point truncates them to int.
                d.add(new Pair("M", new Float[] {
                        gestureHelper.getCurrentEvent().getX(), gestureHelper.getCurrentEvent().getY()
                }));

                // 添加1个点的List，表示一个单独点击。move事件将会再添加笔画中的其他点
                // 这个点是初始点。在Up事件中会被移除或扩充。
                var newStroke = new ArrayList();
                newStroke.add(new Point((int) gestureHelper.getCurrentEvent().getX(), (int) gestureHelper.getCurrentEvent().getY()));
                this.strokes.add(newStroke);
            }
        }

        // Called on every pen-down, including menu taps and eraser mode.
        if(firstPenDownListener != null)
            firstPenDownListener.onResult(this);
    }

    /**
     * 添加笔随时移动的笔画。
     * **/
    private void addPenMove() {

        // 在菜单图标上按下时忽略移动
        if(menuTapped) return;

        if(!eraserMode) {
            // 移动到笔画起点时忽略
            if (((List) strokes.get(strokes.size() - 1)).size() > 0) {
                // Skips moves at the stroke's start position; the stored int point is compared
                // with the raw float coordinates.
                Point first = (Point) ((List) strokes.get(strokes.size() - 1)).get(0);
                if (first.x == gestureHelper.getCurrentEvent().getX() && first.y == gestureHelper.getCurrentEvent().getY())
                    return;
            }
        }

        // Any drawing move removes the eraser overlay.
        if(!eraserMode)
            eraserIcon.getRoot().removeAllChildren();

        addPoint(gestureHelper.getCurrentEvent().getX(), gestureHelper.getCurrentEvent().getY());

        toggleState = !toggleState;
        redraw();
    }

    /**
     *  点在抬起时调用。
     * */
    private void handlePenUp() {
        // 抛弃菜单图标上的点击
        if (menuTapped) {
            // The menu click was already reported on pen-down, so the lift only resets the flag
            // and schedules nothing.
            menuTapped = false;
            return;
        }

        // 区分点(短时间点击返回至落点)
        if(!eraserMode) {
            // A tap shorter than 200 ms drops the last stroke and rebuilds the path, and no pen-up
            // notification follows.
            if (tapPending && gestureHelper.getPressDuration() < 200) {
                // 抛弃无效的点
                if (strokes.size() > 0 && ((List) strokes.get(strokes.size() - 1)).size() > 0) {
                    strokes.remove(strokes.size() - 1);
                    buildPath(penPath);
                }
                redraw();
                return;
            }
        }

        // 挤出，现在是点一下变成一个方格。
        if(this.strokes.size() > 0 && ((List) strokes.get(strokes.size() - 1)).size() == 1)
        {
            // 现有点使用上次的内容
            Point pt = (Point) ((List) strokes.get(strokes.size() - 1)).get(0);
            // Expands a lone point into a 1 px square so it draws as a dot: (50,80) gains (51,80),
            // (51,79) and (50,79), each clamped by addPoint.
            addPoint(pt.x + 1, pt.y);
            addPoint(pt.x + 1, pt.y - 1);
            addPoint(pt.x, pt.y - 1);

            render(true);
        }

        schedulePenUp();
    }

    private void eraseAt(int x, int y) {
        // The eraser square is centered on the touch: a width of 30 at (100,100) covers 85..115
        // and excludes the right and bottom edges.
        var r = new Rect(
                x - eraserWidth / 2, y - eraserWidth / 2,
                x + eraserWidth / 2, y + eraserWidth / 2);
        // 先收集所有不被清除点的路线

        var outputStrokes = new ArrayList();
        for (List stroke : (List<List>) strokes) {
            List curStroke = new ArrayList();
            int n = stroke.size();
            for (int i = 0; i < n; i++) {
                Point pt = ((Point)stroke.get(i));
                if(!r.contains(pt.x, pt.y))
                {
                    curStroke.add(pt);
                }
                else
                {
                    // A stroke is split wherever erased points fall, and pieces with fewer than
                    // two points are dropped; for A B C D with C erased, only [A,B] survives.
                    if(curStroke.size() > 1)
                        outputStrokes.add(curStroke);
                    curStroke = new ArrayList();
                }
            }
            if(curStroke.size() > 1) outputStrokes.add(curStroke);
        }

        // The contents are replaced in place, so the same list object stays in strokes.
        strokes.clear();

        // 这种方式进行重置
        strokes.addAll(outputStrokes);
        buildPath(penPath);
    }

    /**
     * Requires a current stroke at the end of strokes, because drawing mode appends to the last
     * list.
     */
    private void addPoint(float x, float y) {

        // 橡皮
        if(eraserMode)
        {
            eraseAt((int) x, (int) y);
            return;
        }


        // 使新点在绘制区域内而不移动范围边缘。
        // 特别是边框。

        float gap = 2f;
        // Keeps points 2 px inside the view: for a width of 300, x=-5 becomes 2 and x=310 becomes
        // 298.
        x = Math.min(Math.max(x, gap), getWidth() - gap);
        y = Math.min(Math.max(y, gap), getHeight() - gap);


        // 添加绘制点
        List d = penPath.getPathData();
        d.add(new Pair("L", new Float[] {x * 1f, y * 1f}));

        // 更新占位笔画
        ((List) strokes.get(strokes.size() - 1)).add(new Point((int)x, (int)y));
    }

    private void schedulePenUp() {
        if (penUpListener == null) return;

        mainHandler.removeCallbacks(penUpTask);
        // Removing before posting restarts the 200 ms timer on every lift.
        mainHandler.postDelayed(penUpTask, 200);
    }

    private void notifyPenUp() {
        if (penUpListener != null) {
            penUpListener.onResult(this);
        }
    }

    private void styleMenuIcon()
    {
        if(!this.enableMenu) return;

        // 菜单色，添加到渲染
        SvgElement elem = menuIcon.elements.findById("elem");
        // The icon uses focusColor and is placed at menuPadding from the top-left corner, which
        // matches menuBounds.
        elem.setAttribute("fill", this.focusColor);
        elem.placeAt(new PointF(menuPadding, menuPadding), Alignment.TopLeft, true);
        menuIcon.getRoot().update();
    }
    // endregion

    public DrawInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    /**
     * The value is used as given, with no density scaling, and takes effect on the next render.
     */
    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        backgroundRect.setAttribute("rx", borderRadius);
        backgroundRect.setAttribute("ry", borderRadius);
        borderRect.setAttribute("rx", borderRadius);
        borderRect.setAttribute("ry", borderRadius);
    }

    public void setEnableFocus(boolean enableFocus) {
        this.enableFocus = enableFocus;
    }

    public void setEnableMenu(boolean enableMenu) {
        this.enableMenu = enableMenu;
        // Builds the same hit square as onSizeChanged, so toggling takes effect without a resize.
        menuBounds = enableMenu
                ? new RectF(0, 0, menuSize + menuPadding, menuSize + menuPadding)
                : new RectF();
    }

    public void setEraserMode(boolean mode) { this.eraserMode = mode; }

    public void setEraserWidth(int eraserWidth) { this.eraserWidth = eraserWidth; }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
        backgroundRect.setAttribute("fill", this.fillColor);
    }

    /**
     * Stored only; render applies it to the border stroke and the menu icon fill.
     */
    public void setFocusColor(String focusColor) {
        this.focusColor = focusColor;
    }

    public void setPenColor(String penColor) {
        this.penColor = penColor;
        penPath.setAttribute("stroke", this.penColor);
    }


    /** 设置笔宽 */
    public void setPenWidth(int width) {
        this.penWidth = width;
        penPath.setAttribute("stroke-width", penWidth);
    }

    public void undo() {
        if(strokes.size() == 0) return;

        strokes.remove(strokes.size() - 1);
        // When what remains has no drawn first stroke the path is just cleared; otherwise it is
        // rebuilt from the remaining strokes, and then listeners are notified at once.
        if(!hasDrawnStroke())
            penPath.getPathData().clear();
        else
            buildPath(penPath);
        redraw();
        notifyStrokeChanged();
    }
}
