/*
 * A vertical two-thumb range slider drawn on an ImageView. setData fixes an absolute range and its
 * number type. The two selections are kept as fractions in [0, 1], where 0 maps to the top padding
 * edge and 1 to the bottom. Touches are turned from Y into a fraction and applied to the nearer
 * thumb, and the setters clamp each thumb so the min fraction stays at or below the max. onDraw
 * paints a three-colour bar, tick labels and both thumbs with value labels, turning fractions back
 * into typed values through NumberType; setData must run before any selected value is read or set,
 * and subclasses supply the label text.
 */
package org.renbenex.medtracker.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.animation.MTAnimatorEndListener;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range. The range value types can be one of
 * Long, Double, Integer, Float, Short, Byte or BigDecimal.
 *
 * @param <T> The Number type of the range spinner (e.g. Integer, Float)
 */
public abstract class MTVerticalRangeSeekBarView<T extends Number> extends ImageView {

    /**
     * The range ends as given to setData; the min end maps to fraction 0 at the top and the max
     * end to 1 at the bottom, so with min 200 and max 100 the top of the bar reads 200.
     */
    private T absoluteMinValue, absoluteMaxValue;
    /**
     * Double copies of the range ends, used in all arithmetic; they stay 0 until setData runs.
     */
    private double absoluteMinValuePrim, absoluteMaxValuePrim;
    /**
     * Both bitmaps are decoded once, when the view is constructed, and the pressed image is drawn
     * while its thumb is held; every size below is taken from the normal image only.
     */
    private final Bitmap thumbImage = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.btn_scroll);
    private final Bitmap thumbPressedImage = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.btn_scroll_hold);
    private final float thumbWidth = thumbImage.getWidth();
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * thumbImage.getHeight();
    private final float lineWidth = 0.8f * thumbHalfWidth;
    /**
     * The vertical padding is half a thumb height, so a thumb centred at fraction 0 or 1 still
     * lies wholly inside the view.
     */
    private final float padding = thumbHalfHeight;
    private NumberType numberType;
    /**
     * Selected positions as fractions of the track; the setters keep the min at or below the max.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * The thumb held by the current gesture, or null when the touch missed both thumbs.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final long AnimationDuration = 750L;
    /**
     * Colours for the bar above the min thumb, between the thumbs and below the max thumb; they
     * come from resources and can be replaced by the six-argument setData.
     */
    private int topColor;
    private int middleColor;
    private int bottomColor;
    private int selectedTextSize = MTViewUtil.getDensityDependentPixelsWithDensity(16);
    private int tickMarkTextSize = MTViewUtil.getDensityDependentPixelsWithDensity(12);
    /**
     * X positions of the value labels: 0 while the thumb is pressed and 15 while it rests, so a
     * label shifts left when its thumb is grabbed.
     */
    private int xMovingCoordinate = 0;
    private int xStallCoordinate = 15;
    float mTouchProgressOffset;
    /**
     * Tick labels are drawn only for values divisible by this; setData sets it.
     */
    private int tickMarkRange = 20;
    public static final int INVALID_POINTER_ID = 255;
    /**
     * Mask and shift that pull the pointer index out of the action of a pointer-down or pointer-up
     * event, matching MotionEvent's layout.
     */
    public static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;
    public static final int ACTION_POINTER_UP = 6;
    /**
     * Id of the pointer whose Y drives the drag; it is replaced on each new pointer down and when
     * the active pointer lifts.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mDownMotionY;
    private boolean mIsDragging;
    /**
     * How far, in pixels, a touch must move before a press that is not yet dragging starts a drag;
     * init reads it.
     */
    private int mScaledTouchSlop;
    public static final int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xb5, 0xe5);

    public MTVerticalRangeSeekBarView(final Context context) {
        super(context);
        initColor(context);
    }

    public MTVerticalRangeSeekBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initColor(context);
    }

    private void initColor(Context contet) {
        // These resource colours act as defaults until the six-argument setData replaces them.
        topColor = getContext().getResources().getColor(R.color.range_seek_bar_top_color);
        middleColor = getContext().getResources().getColor(R.color.range_seek_bar_middle_color);
        bottomColor = getContext().getResources().getColor(R.color.range_seek_bar_bottom_color);
    }

    /**
     * Stores the range, picks the NumberType from the min value's class (an unsupported class
     * throws IllegalArgumentException), sets the tick divisor and reads the touch slop; the
     * selected fractions are not reset, so earlier positions carry over to the new range.
     */
    public void setData(final T absoluteMinValue, final T absoluteMaxValue, int range) {
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        numberType = NumberType.fromNumber(absoluteMinValue);
        tickMarkRange = range;
        setFocusable(true);
        setFocusableInTouchMode(true);
        init();
    }

    /**
     * Does the same setup as the shorter overload, plus the three segment colours, which take
     * effect on the next draw.
     */
    public void setData(final T absoluteMinValue, final T absoluteMaxValue, int range, int topColor, int middleColor, int bottomColor) {
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        numberType = NumberType.fromNumber(absoluteMinValue);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.topColor = topColor;
        this.middleColor = middleColor;
        this.bottomColor = bottomColor;
        tickMarkRange = range;
        init();
    }

    private final void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mScaledTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * 当拖动的时候是否通知监听器
     *
     * @return 当拖动的时候如果通知监听器返回true，否则返回false
     */
    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }

    /**
     * @param flag 如果是true的话，当拖动的时候监听器会持续接收到通知，否则只有当拖动拖动结束的时候才会被通知
     */
    public void setNotifyWhileDragging(final boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * 返回范围指示器绝对最小值
     *
     * @return 返回范围指示器的绝对最小值
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * 返回范围指示器绝对最大值
     *
     * @return 返回范围指示器的绝对最大值
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * 返回当前选择的最小值
     *
     * @return 返回当前选择的最小值
     */
    public T getSelectedMinValue() {
        // numberType is null until setData runs, so this must not be called before then.
        return normalizedToValue(normalizedMinValue);
    }

    /**
     * 设置当前选择的最小值（带动画）.
     * 如果新的选定的最小值超出[absoluteMinValue, absoluteMaxValue] 范围，最小值它会被设为绝对的最小或最大值。
     * 如果绝对范围为空，最小值会被设为0.
     *
     * @param value 设置当前选择的最小值
     */
    public void setSelectedMinValue(final T value) {
        // A zero-width range has no meaningful fraction, so the min thumb goes to the top; any
        // other value is mapped linearly, e.g. 150 in a 200-to-100 range gives 0.5, and an
        // out-of-range value gives a fraction beyond [0, 1] that the setters clamp.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setAnimatedNormalizedMinValue(0);
        } else {
            setAnimatedNormalizedMinValue(valueToNormalized(value));
        }
    }

    /**
     * 返回当前选择的最大值
     *
     * @return 返回当前选择的最大值
     */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * 设置当前选择的最大值（带动画）.
     * 如果新的最大值超出范围 [absoluteMinValue, absoluteMaxValue]，就会被绝对的最小或最大值限制
     * 如果绝对范围为空，最大值会被设为绝对最大值.
     *
     * @param value 设置当前选择的最大值
     */
    public void setSelectedMaxValue(final T value) {
        // Mirrors setSelectedMinValue, sending the max thumb to the bottom when the range has zero
        // width.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setAnimatedNormalizedMaxValue(1d);
        } else {
            setAnimatedNormalizedMaxValue(valueToNormalized(value));
        }
    }

    /**
     * 注册监听器，监听当前选择值发生变化。
     * 同时只能注册一个监听器，注册第二个监听器将会删除第一个。
     *
     * @param listener 监听器
     */
    public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled view declines every touch by returning false.
        if (!isEnabled())
            return false;
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // The pointer at the last index becomes the active one; on a down event it is the
                // only pointer.
                mActivePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                mDownMotionY = ev.getY(pointerIndex);
                // evalPressedThumb returns null when the touch is more than half a thumb height
                // from both thumb centres; ImageView's default handling then takes the event, and
                // later moves in the gesture leave the thumbs alone.
                pressedThumb = evalPressedThumb(mDownMotionY);
                if (pressedThumb == null) {
                    return super.onTouchEvent(ev);
                }
                setPressed(true);
                invalidate();
                // Dragging starts at once on a thumb press, so the thumb jumps to the finger
                // without waiting for the touch slop, and the parent is asked not to intercept the
                // rest of the gesture.
                onStartTrackingTouch();
                trackTouchEvent(ev);
                attemptClaimDrag();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The pointer at the last index takes over: its Y replaces the down position and
                // its id becomes active, so later moves follow it.
                final int index = ev.getPointerCount() - 1;
                mDownMotionY = ev.getY(index);
                mActivePointerId = ev.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (mIsDragging) {
                        trackTouchEvent(ev);
                    } else {
                        // 移动超过touch slop后才开始拖动
                        float y;
                        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        y = ev.getY(pointerIndex);
                        // ACTION_DOWN on a thumb already starts dragging, so this path applies
                        // only when dragging has been stopped while a thumb is still held; the
                        // drag resumes once the finger is more than mScaledTouchSlop pixels from
                        // mDownMotionY.
                        if (Math.abs(y - mDownMotionY) > mScaledTouchSlop) {
                            setPressed(true);
                            invalidate();
                            onStartTrackingTouch();
                            trackTouchEvent(ev);
                            attemptClaimDrag();
                        }
                    }
                    // With notifyWhileDragging set, the listener gets the current values on every
                    // move while a thumb is held, including moves still inside the slop.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(MTVerticalRangeSeekBarView.this, getSelectedMinValue(),
                                getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release always ends with a final track at the lift position; when no drag was
                // active, one is opened and closed so a tap still moves the held thumb, and with
                // no thumb held nothing changes.
                if (mIsDragging) {
                    trackTouchEvent(ev);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    onStartTrackingTouch();
                    trackTouchEvent(ev);
                    onStopTrackingTouch();
                }
                pressedThumb = null;
                invalidate();
                // The listener is told on every release, even one that moved nothing.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends any drag without a final track, so the thumbs stay where the last
                // move left them.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        // Every other event is consumed, so the view keeps getting the rest of the gesture.
        return true;
    }

    private final void onSecondaryPointerUp(MotionEvent ev) {
        // Example: an action of 0x0106, pointer up at index 1, gives index 1.
        final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // 跳到下一个下来的pointer.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mDownMotionY = ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * 通过touch事件计算新的最小或最大值
     *
     * @param event touch事件
     */
    private final void trackTouchEvent(MotionEvent event) {
        float y;
        // Example: with height 500 and padding 30, a touch at y = 260 gives (260 − 30) / 440 ≈
        // 0.523, which the setter then clamps against the other thumb; with no thumb held, nothing
        // is set.
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        y = event.getY(pointerIndex);
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue((float) screenToNormalized(y));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue((float) screenToNormalized(y));
        }
    }

    /**
     * ListView的父View窃取touch事件，避免这种情况的发生
     */
    private void attemptClaimDrag() {
        // The request lasts only for the current gesture, since a ViewGroup clears it at the next
        // down event.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void onStartTrackingTouch() {
        // This flag decides whether moves track the finger directly or wait for the touch slop.
        mIsDragging = true;
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified height falls back to 200 pixels; any other mode, AT_MOST included, takes
        // the offered size as it is.
        int height = 200;
        if (View.MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        // Width is the thumb plus 250 pixels of room for the labels, capped by the offered size
        // when there is one; e.g. a 60 px thumb under an AT_MOST 200 spec measures 200.
        int width = thumbImage.getWidth() + 250;
        if (View.MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, View.MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // A track column lineWidth wide, centred horizontally, running from the top padding to the
        // bottom padding.
        final RectF barm = new RectF((getWidth() - lineWidth) * 0.5f, padding, (getWidth() + lineWidth) * 0.5f,
                getHeight() - padding);
        // Paint order matters: the whole bar is filled with topColor first, then the middle and
        // bottom segments are painted over it, so only the part above the min thumb keeps
        // topColor.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(topColor);
        paint.setAntiAlias(true);
        //Draw the all bar
        canvas.drawRoundRect(barm, 15f, 15f, paint);
        //Get full bar height
        float fullBarHeight = getMeasuredHeight();
        //Draw the selected bar.
        barm.top = normalizedToScreen(normalizedMinValue);
        barm.bottom = normalizedToScreen(normalizedMaxValue);
        paint.setColor(middleColor);
        canvas.drawRoundRect(barm, 10f, 10f, paint);
        //draw the bottom line
        paint.setColor(bottomColor);
        // The bottom segment runs from the max thumb centre to the very bottom of the view, past
        // the bottom padding where the full bar stops.
        barm.top = normalizedToScreen(normalizedMaxValue);
        barm.bottom = getHeight();
        canvas.drawRoundRect(barm, 15f, 15f, paint);
        //Draw tick marks
        drawTickMark(canvas, fullBarHeight);
        // Thumbs are drawn last so they sit above the bar and tick labels; the max thumb is drawn
        // after the min one and covers it where they overlap.
        drawThumb(normalizedToScreen(normalizedMinValue), Thumb.MIN.equals(pressedThumb), canvas, false);
        drawThumb(normalizedToScreen(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), canvas, true);

    }


    private void drawTickMark(Canvas canvas, float mTotalHeight) {
        List<Integer> mTickMarkList = new ArrayList<Integer>();
        if (absoluteMinValue == null || absoluteMaxValue == null) {
            return;
        }
        // Candidates start at the min end and step down by 10 while they stay at or above the max
        // end, so nothing is drawn unless the min end is the larger number; e.g. min 200, max 100,
        // range 20 keeps 200, 180, 160, 140, 120 and 100, while a min of 205 tests 205, 195, … and
        // keeps none.
        int mMax = absoluteMaxValue.intValue();
        int mMin = absoluteMinValue.intValue();
        for (int key = mMin; key >= mMax; key = key - 10) {
            if ((key % tickMarkRange) == 0) {
                mTickMarkList.add(key);
            }
        }
        // With no tick there is nothing to draw; otherwise its last entry is the smallest.
        if (mTickMarkList.isEmpty()) {
            return;
        }
        int minTic = mTickMarkList.get(mTickMarkList.size() - 1);
        // This is the gap between the smallest kept tick and the max end: min 200, max 100 gives
        // 0, so each label gets the full mTotalHeight, while min 200, max 95 gives 5 and passes
        // 100/105 of it.
        float adjustHeightRatio = minTic - absoluteMaxValue.intValue();
        boolean test = true;
        // Every tick is passed the same scaled height; each label's own position is worked out in
        // drawSingleTickMark.
        for (Integer tickMark : mTickMarkList) {
            if (test) {
                drawSingleTickMark(tickMark, canvas, ((1 - (adjustHeightRatio / (float) (absoluteMinValue.intValue() - absoluteMaxValue.intValue()))) * mTotalHeight));
            }
        }
    }

    private void drawSingleTickMark(int currentNumber, Canvas canvas, float mTotalHeight) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(tickMarkTextSize);
        textPaint.setColor(Color.GRAY);
        // The ratio runs from 0 at the max end (bottom) to 1 at the min end (top): with min 200,
        // max 100 and height 1000, tick 160 gives 0.6 and a baseline at 400 plus padding.
        float mCurrentNumberHeightRatio = (currentNumber - absoluteMaxValue.floatValue()) / (absoluteMinValue.floatValue() - absoluteMaxValue.floatValue());
        float mCurrentHeight = (mTotalHeight - (mTotalHeight * mCurrentNumberHeightRatio)) + padding;
        // The track's right edge is at half of width plus lineWidth, so text at 0.55 of that
        // starts just to the right of the track.
        canvas.drawText(getConvertedString(currentNumber), 0.55f * (getWidth() + lineWidth), mCurrentHeight, textPaint);
    }

    /**
     * Subclasses turn an integer value into label text, which is used for tick labels and both
     * thumb labels.
     */
    public abstract String getConvertedString(final int currentThreashold);

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // Only the two fractions are saved, not the absolute range, so restored positions apply to
        // whatever range setData later sets.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable parcel) {
        // The cast expects the Bundle built by onSaveInstanceState, and the restored fractions are
        // written directly, without the setters' clamping.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
    }

    /**
     * 画Y坐标下的滑动按钮
     *
     * @param screenCoordY 滑块中心屏幕坐标Y值
     * @param pressed     按钮是否被按下
     * @param canvas      画布对象
     * @param isUpEvent   是否为最大值的滑块
     */
    private void drawThumb(final float screenCoordY, final boolean pressed, final Canvas canvas, boolean isUpEvent) {
        // The bitmap is centred horizontally in the view and vertically on screenCoordY.
        canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, 0.5f * getWidth() - thumbHalfWidth, screenCoordY
                - thumbHalfHeight, paint);
        //Draw Selected Numbers
        Paint textPaint = new Paint();
        textPaint.setTextSize(selectedTextSize);
        textPaint.setColor(Color.BLACK);
        // Labels appear only when both range ends are positive; before setData both are 0, so
        // numberType is not used here until it has been set.
        if (absoluteMinValuePrim > 0 && absoluteMaxValuePrim > 0) {
            float xCoordinate;
            if (pressed) {
                xCoordinate = xMovingCoordinate;
            } else {
                xCoordinate = xStallCoordinate;
            }
            if (isUpEvent && getSelectedMaxValue() != null) {
                // The baseline sits half the text size, by integer division, below the thumb
                // centre, which roughly centres the label on the thumb.
                canvas.drawText(getConvertedString(getSelectedMaxValue().intValue()), xCoordinate, (selectedTextSize / 2) + screenCoordY, textPaint);
            } else if (!isUpEvent && getSelectedMinValue() != null) {
                canvas.drawText(getConvertedString(getSelectedMinValue().intValue()), xCoordinate, (selectedTextSize / 2) + screenCoordY, textPaint);
            }
        }

    }


    private Thumb evalPressedThumb(final float touchY) {
        Thumb result = null;
        final boolean minThumbPressed = isInThumbRange(touchY, normalizedMinValue);
        final boolean maxThumbPressed = isInThumbRange(touchY, normalizedMaxValue);
        if (minThumbPressed && maxThumbPressed) {
            // When both thumbs are hit, a touch in the lower half takes MIN and one in the upper
            // half takes MAX; since MIN can only move up from MAX and MAX only down from MIN,
            // thumbs stacked at the bottom are pulled apart by MIN and those at the top by MAX.
            result = (touchY / getHeight() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            result = Thumb.MIN;
        } else if (maxThumbPressed) {
            result = Thumb.MAX;
        }
        return result;
    }

    private boolean isInThumbRange(final float touchY, final double normalizedThumbValue) {
        // A thumb counts as hit when the touch is within half a thumb height of its centre,
        // whatever its X.
        return Math.abs(touchY - normalizedToScreen(normalizedThumbValue)) <= thumbHalfHeight;
    }

	/**
	 * 以动画方式将 normalized min value 设置为 value, 最终 0 <= normalized min value <= 1.
	 * 
	 * @param value
	 *            The new normalized min value to set.
	 */
	private void setAnimatedNormalizedMinValue(final double value) {

		// The property name makes the animator call setNormalizedMinValue(float) on each frame, so
		// every step in between is clamped to [0, 1] and to the max thumb.
		ObjectAnimator mMinAnimator = ObjectAnimator.ofFloat(this, "normalizedMinValue",
                (float) normalizedMinValue, (float) value);
		mMinAnimator.setInterpolator(getInterporlator());
		mMinAnimator.setDuration(AnimationDuration);
		mMinAnimator.addListener(new MTAnimatorEndListener() {

			@Override
			public void onAnimationEnd(final Animator animation) {
				// At the end the exact double target is applied again, without the float
				// conversion used for the animated steps.
				setNormalizedMinValueForDouble(value);
			}
		});
		mMinAnimator.start();
	}

	public void setNormalizedMinValue(float value) {
		// Clamps into [0, normalizedMaxValue]; e.g. with max 0.4, asking for 0.7 gives 0.4 and
		// asking for −0.2 gives 0.
		this.normalizedMinValue = Math.max(0, Math.min(1, Math.min(value, this.normalizedMaxValue)));
		invalidate();
	}

    public void setNormalizedMinValueForDouble(double value) {
        this.normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, this.normalizedMaxValue)));
        invalidate();
    }

	/**
     * 以动画方式将 normalized max value 设置为 value, 最终 0 <= normalized max value <= 1.
     *
     * @param value The new normalized max value to set.
     */
    private void setAnimatedNormalizedMaxValue(final double value) {

        // Animates through setNormalizedMaxValue(float) in the same way as the min animator, with
        // the exact double applied at the end.
        ObjectAnimator mMaxAnimator = ObjectAnimator.ofFloat(this, "normalizedMaxValue",
                (float) normalizedMaxValue, (float) value);

        mMaxAnimator.setInterpolator(getInterporlator());
        mMaxAnimator.setDuration(AnimationDuration);
        mMaxAnimator.addListener(new MTAnimatorEndListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                setNormalizedMaxValueInDouble(value);
            }
        });
        mMaxAnimator.start();
    }

    public void setNormalizedMaxValue(float value) {
        // Clamps into [normalizedMinValue, 1]; e.g. with min 0.3, asking for 0.1 gives 0.3 and
        // asking for 1.5 gives 1.
        this.normalizedMaxValue = Math.max(0, Math.min(1, Math.max(value, this.normalizedMinValue)));
        invalidate();
    }

    public void setNormalizedMaxValueInDouble(double value) {
        this.normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, this.normalizedMinValue)));
        invalidate();
    }

    /**
     * 将normalized value转换为实际数值
     */
    @SuppressWarnings("unchecked")
	private T normalizedToValue(final double normalized) {
        // A linear map from fraction to value, after which integral types are truncated toward
        // zero; e.g. min 200 and max 100 give 175 at fraction 0.25 and 166 at 0.333.
        return (T) numberType.toNumber(absoluteMinValuePrim + (normalized * (absoluteMaxValuePrim - absoluteMinValuePrim)));
    }

    private double valueToNormalized(final T value) {
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            return 0d; // prevent division by zero, simply return 0.
        }
        // Example: for a range of 10 to 50, a value of 20 gives 0.25, and values outside the range
        // give fractions below 0 or above 1.
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    /**
     * 转换normalized value to screen Y-coordinate.
     *
     * @param normalizedCoord normalized value to convert.
     * @return The converted screen Y-coordinate.
     */
    private float normalizedToScreen(final double normalizedCoord) {

        // Fraction 0 maps to padding and 1 to the height minus padding; e.g. height 500, padding
        // 30 and fraction 0.5 give 250.
        return (float) (padding + (this.getHeight() - (2 * padding))
                * normalizedCoord);
    }

    /**
     * 将屏幕Y坐标转换为normalized value
     *
     * @param screenCoordY The Y-coordinate in screen space to convert.
     * @return 转换的normalized value.
     */
    private double screenToNormalized(final float screenCoordY) {
        // The guard also covers a view shorter than two paddings, where the span would be
        // negative.
        if (this.getHeight() <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            // after ajustting for the padding, 0 is the top, the bounding real
            // estate we can touch is this.getHeight()-2*padding.
            double result = ((screenCoordY - padding) / (this.getHeight() - 2 * padding));
            // in case the touch extends above or below the bounding box, force the result to lie in the closed interval
            // [0 1]
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * 监听器，用于监听滑动条选择值改变
     *
     * @param <T> The Number type the RangeSeekBar has been declared with.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Called on every release and, when notifyWhileDragging is set, on each move while a thumb
         * is held; the animated setters never call it.
         */
        void onRangeSeekBarValuesChanged(MTVerticalRangeSeekBarView<?> bar, T minValue, T maxValue);
    }

    /**
     * Each animation gets a fresh interpolator that eases in and out.
     */
    private static TimeInterpolator getInterporlator() {
        return new AccelerateDecelerateInterpolator();
    }

    /**
     * 范围滑动条的滑块.
     */
   private enum Thumb {
        /**
         * MIN is the thumb at normalizedMinValue, nearer the top, and MAX the one at
         * normalizedMaxValue.
         */
        MIN, MAX
    }

    /**
     * 支持的数值类型.
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Matches the exact boxed class in a fixed order; a null value fails with a
         * NullPointerException while building the message, and any other Number class, such as
         * BigInteger, throws IllegalArgumentException.
         */
        public static <E extends Number> NumberType fromNumber(final E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        public Number toNumber(final double value) {
            switch (this) {
                case LONG:
                    // The casts truncate toward zero, and SHORT and BYTE wrap when out of range;
                    // DOUBLE boxes the value unchanged, and BIG_DECIMAL keeps the double's exact
                    // binary value.
                    return new Long((long) value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            // Every current constant returns above; the throw meets Java's rule that the method
            // must end in a return or a throw.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }

    }
}
