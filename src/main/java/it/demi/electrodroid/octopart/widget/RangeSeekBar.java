/*
 * A custom View draws a grey track, an accent-coloured span between two round thumbs, and lets the
 * user drag one thumb at a time to choose a sub-range. Both thumbs are stored as fractions normMin
 * and normMax of the absolute range. toNorm and fromNorm convert values in and out of these
 * fractions, and normToX and xToNorm convert them to pixels between the insets. onTouchEvent picks
 * a thumb on ACTION_DOWN and moves it through moveThumb, then reports values to the listener only
 * when the gesture ends. The setters and moveThumb keep normMin no greater than normMax.
 */
package it.demi.electrodroid.octopart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. A touch
 * moves the nearer thumb; the listener receives the selected values when the thumb is released.
 * Values come back rounded to Integer, the only type the app builds it with.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Called once per finished gesture, on release or cancel, never while the thumb is being
     * dragged.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Values for dragging, naming the thumb the current gesture holds.
     */
    private static final int NONE = 0, MIN = 1, MAX = 2;

    /**
     * Bounds are read once as doubles, so any Number type goes through the same arithmetic; equal
     * bounds send every value to 0.
     */
    private final double absMin, absMax;
    // Selected values as fractions 0..1 of the absolute range.
    private double normMin = 0, normMax = 1;
    /**
     * Set on ACTION_DOWN and reset to NONE on release or cancel; onDraw draws the held thumb 1.3
     * times larger.
     */
    private int dragging = NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int accent;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        absMin = absoluteMinValue.doubleValue();
        absMax = absoluteMaxValue.doubleValue();
        // Density turns the dp sizes used below (thumb 10, inset 14, stroke 3) into pixels.
        density = context.getResources().getDisplayMetrics().density;
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme has no colorAccent, and then the fixed
        // colour is used.
        accent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
                ? tv.data : 0xFF33B5E5;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Clamped between the absolute minimum and the selected maximum.
     */
    public void setSelectedMinValue(T value) {
        // Example with absolute range 0..100 and normMax 0.5: a value of 80 gives toNorm 0.8,
        // which is clamped to 0.5. No listener call follows; only touches report.
        normMin = Math.min(toNorm(value), normMax);
        invalidate();
    }

    /**
     * Clamped between the selected minimum and the absolute maximum.
     */
    public void setSelectedMaxValue(T value) {
        // Mirror of setSelectedMinValue: with normMin 0.3, a value below it leaves normMax at 0.3.
        normMax = Math.max(toNorm(value), normMin);
        invalidate();
    }

    private double toNorm(T value) {
        // Guards the division below when both bounds are equal; every value then sits at the left
        // end.
        if (absMax == absMin)
            return 0;
        // Values outside the absolute range clamp to 0 or 1; e.g. range 0..200 with 50 gives 0.25.
        return Math.max(0, Math.min(1, (value.doubleValue() - absMin) / (absMax - absMin)));
    }

    @SuppressWarnings("unchecked")
    private T fromNorm(double norm) {
        // Inverse of toNorm, then rounded half up: range 0..10 at 0.37 gives 3.7, returned as 4.
        double v = absMin + norm * (absMax - absMin);
        return (T) Integer.valueOf((int) Math.round(v));
    }

    private float thumbRadius() {
        return 10 * density;
    }

    /** Horizontal space kept at each end so that a thumb at the end is fully drawn. */
    private float inset() {
        return 14 * density;
    }

    private float normToX(double norm) {
        // Maps 0 to the left inset and 1 to the width minus the right inset; e.g. width 300 px at
        // density 1 puts 0.5 at 14 + 0.5 * 272 = 150.
        return (float) (inset() + norm * (getWidth() - 2 * inset()));
    }

    private double xToNorm(float x) {
        double width = getWidth() - 2 * inset();
        // A width no larger than both insets, as before layout, gives 0; touches past either end
        // of the track clamp to 0 or 1.
        return width <= 0 ? 0 : Math.max(0, Math.min(1, (x - inset()) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar asks for 200 dp; otherwise it takes the whole offered
        // size, even under AT_MOST.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * density) : MeasureSpec.getSize(widthMeasureSpec);
        // Height prefers 40 dp, but resolveSize gives way to an exact or smaller limit.
        int height = resolveSize((int) (40 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float minX = normToX(normMin), maxX = normToX(normMax);

        paint.setStrokeWidth(3 * density);
        paint.setColor(0xFFBDBDBD);
        // The grey track is drawn first so that the accent segment between the thumbs paints over
        // it.
        canvas.drawLine(inset(), cy, getWidth() - inset(), cy, paint);
        paint.setColor(accent);
        canvas.drawLine(minX, cy, maxX, cy, paint);

        float r = thumbRadius();
        // Both thumbs use the accent colour that is still set on the paint from the segment.
        canvas.drawCircle(minX, cy, dragging == MIN ? r * 1.3f : r, paint);
        canvas.drawCircle(maxX, cy, dragging == MAX ? r * 1.3f : r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled lets the touch go on to other views.
        if (!isEnabled())
            return false;

        double norm = xToNorm(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When the thumbs overlap, dMin equals dMax. Both at 1 picks MIN, since MAX can't
                // move right. Both at 0.4 with a touch at 0.3 picks MIN through norm < normMin,
                // and a touch at 0.5 picks MAX.
                double dMin = Math.abs(norm - normMin), dMax = Math.abs(norm - normMax);
                // When the thumbs overlap, the one that can move toward the touch is taken.
                if (dMin < dMax || (dMin == dMax && (norm < normMin || normMax >= 1)))
                    dragging = MIN;
                else
                    dragging = MAX;
                setPressed(true);
                // Keeps a scrolling parent from taking over the gesture once a thumb is held.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // The thumb jumps to the touch point at once, so a tap alone moves it.
                moveThumb(norm);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive without a preceding ACTION_DOWN on this view are consumed but
                // change nothing.
                if (dragging != NONE)
                    moveThumb(norm);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == NONE)
                    return true;
                // On cancel the position from the last move is kept rather than the cancel event's
                // coordinate.
                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                    moveThumb(norm);
                dragging = NONE;
                setPressed(false);
                invalidate();
                // Values pass through fromNorm, so the listener receives whole numbers even when a
                // thumb sits between them.
                if (listener != null)
                    listener.onRangeSeekBarValuesChanged(this, fromNorm(normMin), fromNorm(normMax));
                return true;
        }
        // Other actions, such as extra pointers, fall through to View's default handling.
        return super.onTouchEvent(event);
    }

    private void moveThumb(double norm) {
        // The moving thumb stops at the other one instead of crossing it, which keeps normMin <=
        // normMax.
        if (dragging == MIN)
            normMin = Math.min(norm, normMax);
        else
            normMax = Math.max(norm, normMin);
        invalidate();
    }
}
