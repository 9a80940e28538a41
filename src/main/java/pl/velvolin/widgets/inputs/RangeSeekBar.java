/*
 * Draws a horizontal track with two round thumbs, lets a touch drag the nearer thumb, and reports
 * both selected values to a listener on every move. Positions are stored as fractions of the track
 * and are turned into typed values only when read. The conversion uses the class of the absolute
 * minimum given to the constructor.
 */
package pl.velvolin.widgets.inputs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs that select a range [selected min, selected max] between an absolute
 * minimum and maximum. Values are kept normalized to 0..1 between the two bounds, so changing a
 * bound keeps the thumbs where they are.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * The type is taken from the absolute minimum's runtime class. toValue boxes results back into
     * that Number type, falling back to Double for any other class.
     */
    private final Class<? extends Number> numberType;
    private double absoluteMin, absoluteMax;
    /**
     * Both values stay in 0..1 with normalizedMin ≤ normalizedMax; every selected-value setter and
     * the touch handling keep this.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        numberType = absoluteMinValue.getClass();
        absoluteMin = absoluteMinValue.doubleValue();
        absoluteMax = absoluteMaxValue.doubleValue();
        density = context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    private T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    /**
     * Clamped into the bounds; the min thumb never passes the max one.
     */
    public void setSelectedMinValue(T value) {
        normalizedMin = Math.min(toNormalized(value.doubleValue()), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // This mirrors setSelectedMinValue: the value is clamped into the bounds and never falls
        // below the min thumb.
        normalizedMax = Math.max(toNormalized(value.doubleValue()), normalizedMin);
        invalidate();
    }

    /**
     * Sets the value at the normalized 0 end of the bar (the absolute minimum).
     */
    public void setNormalizedMinValue(double value) {
        // Example: with bounds 0..100 and the min thumb at 0.5 (value 50), setting this to 50
        // makes that thumb read 75.
        absoluteMin = value;
        invalidate();
    }

    /**
     * Sets the value at the normalized 1 end of the bar (the absolute maximum).
     */
    public void setNormalizedMaxValue(double value) {
        absoluteMax = value;
        invalidate();
    }

    private double toNormalized(double value) {
        // Equal bounds would divide by zero, so every value maps to the 0 end instead.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        // Example: with bounds 10..50, a value of 30 gives 0.5, and 60 is clamped to 1.
        return Math.max(0d, Math.min(1d, (value - absoluteMin) / (absoluteMax - absoluteMin)));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Example: Integer bounds 0..100 and a position of 0.255 give 25.5, which rounds to 26.
        // Short and Byte are cast after the same rounding.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        Number n;
        if (numberType == Integer.class) {
            n = (int) Math.round(v);
        } else if (numberType == Long.class) {
            n = Math.round(v);
        } else if (numberType == Float.class) {
            n = (float) v;
        } else if (numberType == Short.class) {
            n = (short) Math.round(v);
        } else if (numberType == Byte.class) {
            n = (byte) Math.round(v);
        } else {
            n = v;
        }
        return (T) n;
    }

    private float thumbRadius() {
        // This is 10 dp in pixels. It also pads both track ends and sets the height in onMeasure.
        return 10 * density;
    }

    private float toX(double normalized) {
        float pad = thumbRadius();
        // Example: a width of 220 px at density 1 gives pad 10 and a 200 px track, so 0.5 maps to
        // x = 110.
        return (float) (pad + normalized * (getWidth() - 2 * pad));
    }

    private double toNormalizedX(float x) {
        float pad = thumbRadius();
        float width = getWidth() - 2 * pad;
        // Before layout the width can be zero or less, so 0 is returned instead of dividing.
        // Touches inside the end pads clamp to 0 or 1.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - pad) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar asks for 200 px. The height is three thumb radii, which is
        // 30 dp.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (3 * thumbRadius()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        // The full track is drawn in light gray first, and then the selected span and both thumbs
        // are drawn over it in a second color.
        canvas.drawLine(toX(0), y, toX(1), y, paint);
        paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, paint);
        canvas.drawCircle(toX(normalizedMin), y, thumbRadius(), paint);
        canvas.drawCircle(toX(normalizedMax), y, thumbRadius(), paint);
    }

    /**
     * A touch takes the nearer thumb and moves it; the listener hears every move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double touched = toNormalizedX(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: with thumbs at 0.2 and 0.6, a touch at 0.45 (0.25 and 0.15 away) takes
                // the max thumb. When the thumbs coincide, a touch left of them takes the min
                // thumb and any other touch takes the max thumb.
                draggingMin = Math.abs(touched - normalizedMin) < Math.abs(touched - normalizedMax)
                        || (touched < normalizedMin);
                // This stops a scrolling parent from taking the gesture while a thumb is dragged;
                // the hold is released on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    normalizedMin = Math.min(touched, normalizedMax);
                } else {
                    normalizedMax = Math.max(touched, normalizedMin);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                // Returning true keeps the following move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
