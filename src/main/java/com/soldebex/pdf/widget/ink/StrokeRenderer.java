/*
 * Turns touch events into filled stroke outlines and draws them into an offscreen ARGB bitmap.
 * Touch calls push events into a subject. On a computation thread, each event updates the current
 * outline builder and yields the outline so far. That outline becomes a cubic Path with integer
 * bounds, is drawn onto the canvas and is reported for each stroke. A down event must come before
 * move and up events, because it creates the builder they use, and finished strokes go to the
 * listener on the main thread once the stream completes.
 */
package com.soldebex.pdf.widget.ink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.soldebex.pdf.StrokeOutlineBuilder;
import com.soldebex.pdf.utils.PathPool;
import com.soldebex.pdf.utils.PointFactory;
import com.soldebex.pdf.utils.ThreadAsserts;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives touch events and renders the stroke outlines into a bitmap on a background thread.
 * The recorded strokes are passed to the listener when the touch event stream completes.
 */
class StrokeRenderer {

    private final Bitmap bitmap;
    private final Canvas canvas;
    private final Paint paint;
    private final StrokeListener listener;
    /**
     * Shared so the stateful outline mapping upstream runs once per event, however often the
     * render subscription is replaced.
     */
    private Observable<RenderedStroke> rendered;
    /**
     * Grows on the computation thread with each up event and is handed whole to the listener on
     * completion.
     */
    private List<StrokeRecord> strokes = new ArrayList<>();
    private PublishSubject<TouchEvent> touchEvents = PublishSubject.create();

    /**
     * Maintains subscriptions and ensures they are disposed when no longer needed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created anew by each down event, so move and up events need an earlier down.
     */
    protected StrokeOutlineBuilder outlineBuilder;
    protected ArrayList<PointF> points = new ArrayList<>();

    private double strokeWidth;

    /**
     * When false, each touch method sends a fixed pressure of 1 instead of the reported one.
     */
    private boolean pressureSensitive = true;

    private StrokeRenderer(int width, int height, int strokeColor, double strokeWidth, StrokeListener listener) {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
        this.strokeWidth = strokeWidth;
        this.paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A zero width is a hairline, so the filled outline, not the paint's stroke width, sets
        // the visible thickness.
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        this.listener = listener;

        rendered = toRenderedStrokes(outlineStream()).share();

        disposables.add(subscribeToRender());
    }

    private double[] outlineForEvent(TouchEventType type, float x, float y, float pressure) {
        switch (type) {
            case ON_TOUCH_DOWN:
                return startStroke(x, y, pressure);

            case ON_TOUCH_MOVE:
                return continueStroke(x, y, pressure);

            case ON_TOUCH_UP:
                return endStroke(pressure);

            default:
                throw new RuntimeException("Missing check for event type");
        }
    }

    /**
     * Clearing disposes the current render subscription and the bitmap is erased to transparent.
     * The new subscription sees only strokes arriving afterwards, because the shared stream does
     * not replay earlier ones.
     */
    private void resetRendering() {
        if (bitmap != null) {
            disposables.clear();
            bitmap.eraseColor(0);
            disposables.add(subscribeToRender());
        }
    }

    /**
     * The array holds a start x,y followed by groups of six values, each being two control points
     * and the end point of one cubic. For example, 14 values give a moveTo and cubics at indices 2
     * and 8.
     */
    private Observable<RenderedStroke> toRenderedStrokes(Observable<double[]> outlines) {
        return outlines
                .filter(outlinePoints -> outlinePoints.length > 8) // Requires more than a start point and one curve segment
                .map(outlinePoints -> {
                    ThreadAsserts.throwIfOnMainThread();

                    Path path = PathPool.getInstance().obtain();
                    path.setFillType(Path.FillType.WINDING);

                    // Starting rectangle
                    double left = outlinePoints[0];
                    double top = outlinePoints[1];
                    double right = outlinePoints[0];
                    double bottom = outlinePoints[1];
                    path.moveTo((float) outlinePoints[0], (float) outlinePoints[1]);

                    int outlinePointsLenth = outlinePoints.length;
                    // Control points count toward the bounds as well as end points, so the box may
                    // exceed the drawn curve but always contains it.
                    for (int i = 2; i < outlinePointsLenth; i += 6) {
                        for (int j = 0; j <= 5; j += 2) {
                            final int index = i + j;
                            final double x = outlinePoints[index];
                            final double y = outlinePoints[index + 1];

                            left = Math.min(x, left);
                            top = Math.min(y, top);
                            right = Math.max(x, right);
                            bottom = Math.max(y, bottom);
                        }
                        path.cubicTo((float) outlinePoints[i],
                                (float) outlinePoints[i + 1],
                                (float) outlinePoints[i + 2],
                                (float) outlinePoints[i + 3],
                                (float) outlinePoints[i + 4],
                                (float) outlinePoints[i + 5]);
                    }

                    // Outset the bounds by 2 px.
                    return new RenderedStroke((int) left - 2, (int) right + 2, (int) top - 2, (int) bottom + 2, path, paint);
                });
    }

    /**
     * Each item passes through the main thread and then back to a computation thread for drawing.
     * The completion callback, placed between the two observeOn calls, runs on the main thread.
     */
    private Disposable subscribeToRender() {
        return rendered
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    ThreadAsserts.throwIfNotOnMainThread();
                    listener.onStrokesComplete(strokes)
                    ;
                })
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<RenderedStroke>() {
                    @Override
                    public void accept(RenderedStroke stroke) throws Exception {
                        ThreadAsserts.throwIfOnMainThread();
                        // Strokes accumulate on the same bitmap, so the listener receives the
                        // whole image so far, not only this stroke.
                        canvas.drawPath(stroke.path, paint);
                        listener.onStrokeRendered(stroke, bitmap);
                    }

                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Throwable throwable = (Throwable) o;
                        // Any upstream error, including the unknown event type exception, is
                        // rethrown wrapped.
                        throw new RuntimeException(throwable);
                    }
                });
    }

    private Observable<double[]> outlineStream() {
        // hide stops downstream code from reaching the subject. observeOn runs the stateful
        // builder calls on one computation worker, in event order.
        return touchEvents
                .hide()
                .observeOn(Schedulers.computation())
                .map((Function<TouchEvent, double[]>) touchEvent -> {
                    ThreadAsserts.throwIfOnMainThread();
                    return outlineForEvent(touchEvent.type, touchEvent.x, touchEvent.y, touchEvent.pressure);
                });
    }

    /**
     * Disposes internal resources.
     */
    public void dispose() {
        // After this nothing more is drawn or reported, but the touch subject itself stays open.
        disposables.clear();
    }

    /**
     * Completes the touch event stream, which passes the recorded strokes to the listener.
     */
    public void finish() {
        // Later touch events are dropped, because a completed subject ignores onNext.
        touchEvents.onComplete();
    }


    protected double[] startStroke(float x, float y, float pressure) {
        outlineBuilder = new StrokeOutlineBuilder(strokeWidth);
        points = new ArrayList<PointF>();

        outlineBuilder.addPoint(x, y, pressure);
        points.add(PointFactory.getInstance().create(x, y));
        return outlineBuilder.getOutline();
    }

    protected double[] continueStroke(float x, float y, float pressure) {
        outlineBuilder.addPoint(x, y, pressure);
        points.add(PointFactory.getInstance().create(x, y));
        return outlineBuilder.getOutline();
    }

    protected double[] endStroke(float pressure) {
        // The up event's coordinates are not added, so the record and the returned outline match
        // those from the last down or move.
        StrokeRecord newStroke = new StrokeRecord(points, outlineBuilder.getOutline());
        strokes.add(newStroke);
        return outlineBuilder.getOutline();
    }

    public void onTouchDown(float x, float y, float pressure) {
        touchEvents.onNext(new TouchEvent(
                TouchEventType.ON_TOUCH_DOWN, x, y,
                pressureSensitive ? pressure : 1
        ));
    }

    public void onTouchMove(float x, float y, float pressure) {
        touchEvents.onNext(new TouchEvent(
                TouchEventType.ON_TOUCH_MOVE, x, y,
                pressureSensitive ? pressure : 1
        ));
    }

    public void onTouchUp(float x, float y, float pressure) {
        touchEvents.onNext(new TouchEvent(
                TouchEventType.ON_TOUCH_UP, x, y,
                pressureSensitive ? pressure : 1
        ));
    }

    /**
     * Recolouring erases everything drawn so far through resetRendering, and only later strokes
     * appear in the new colour.
     */
    void setColor(int color) {
        paint.setColor(color);
        resetRendering();
    }

    /**
     * onStrokeRendered is called on a computation thread after each draw, and onStrokesComplete on
     * the main thread after finish.
     */
    public interface StrokeListener {
        void onStrokesComplete(List<StrokeRecord> strokes);

        void onStrokeRendered(RenderedStroke stroke, Bitmap bitmap);
    }

    public StrokeRenderer(int width, int height, int strokeColor, double strokeWidth, double alpha, StrokeListener listener) {
        this(width, height, strokeColor, strokeWidth, listener);
        // alpha is scaled by 255 and truncated, so 0.5 gives 127, which replaces the alpha channel
        // of strokeColor.
        paint.setAlpha((int) (alpha * 255));
    }

    void setStrokeWidth(float width) {
        // Takes effect from the next down event, since only startStroke reads it when creating the
        // builder.
        this.strokeWidth = width;
    }
}
