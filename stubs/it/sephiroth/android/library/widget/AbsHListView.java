/*
 * Stand-in for hlistview's AbsHListView (it.sephiroth.android.library.widget, a library no registry
 * serves): a horizontal adapter view. It lays out only the items that show, side by side from the
 * left, recycles the views of items that scroll out, scrolls by drag, fling and smooth scroll,
 * reports scrolling to an OnScrollListener and taps to the OnItemClickListener. Its horizontal
 * scroll offset counts 100 per item, as the platform's lists do for a smooth scroll bar.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

public class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private static final int SMOOTH_SCROLL_DURATION = 250;
    private static final int[] PRESSED = { android.R.attr.state_pressed };

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemCount = mAdapter.getCount();
            mDataChanged = true;
            requestLayout();
        }

        // Here an invalidated data set just rereads the adapter's count, the same as a change. The
        // platform's AdapterView observer instead sets the item count to 0 and clears the selected
        // and checked positions on invalidation.
        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    /** Views of items scrolled out, by view type, for the adapter to fill again. */
    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
    /** Every child is bound again at the next layout. */
    private boolean mDataChanged = true;
    /** setSelection's item and its left offset, applied at the next layout. */
    private int mPendingPosition = INVALID_POSITION;
    private int mPendingLeft;
    /** smoothScrollToPosition's item asked for before there were children. */
    private int mPendingVisible = INVALID_POSITION;
    private int mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private Drawable mSelector;
    private final Rect mSelectorRect = new Rect();

    private final OverScroller mScroller;
    private int mLastScrollerX;
    /** The item a smooth scroll from the left ends on, and its offset, or INVALID_POSITION. */
    private int mSmoothPosition = INVALID_POSITION;
    private int mSmoothOffset;
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int x = mScroller.getCurrX();
                int delta = x - mLastScrollerX;
                mLastScrollerX = x;
                boolean atEdge = delta != 0 && trackMotionScroll(delta);
                if (!atEdge && !mScroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            mScroller.abortAnimation();
            if (mSmoothPosition != INVALID_POSITION) {
                int diff = getChildCount() > 0
                        ? getPaddingLeft() + mSmoothOffset - estimateLeft(mSmoothPosition) : 0;
                mSmoothPosition = INVALID_POSITION;
                if (diff != 0) {
                    trackMotionScroll(diff);
                }
            }
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    };

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private View mPressedChild;

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows adapter's items from the first one on, with nothing selected.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        stopScrolling();
        recycleAll();
        mScrap.clear();
        mAdapter = adapter;
        mFirstPosition = 0;
        mSelectedPosition = INVALID_POSITION;
        mPendingPosition = INVALID_POSITION;
        mPendingVisible = INVALID_POSITION;
        mItemCount = adapter != null ? adapter.getCount() : 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    /**
     * Puts the item at position at the left edge, at the next layout.
     */
    @Override
    public void setSelection(int position) {
        // This only moves the item to the left edge at the next layout and never marks it as
        // selected. HListView, as ListView does, also selects the item when the view is not in
        // touch mode.
        if (mAdapter == null) {
            return;
        }
        stopScrolling();
        mPendingPosition = position;
        mPendingLeft = 0;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
        invokeOnItemScrollListener();
    }

    /**
     * Tells the scroll listener which items show now.
     */
    protected void invokeOnItemScrollListener() {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), mItemCount);
        }
        onScrollChanged(0, 0, 0, 0);
    }

    /**
     * Drawn under the item being pressed.
     */
    public void setSelector(Drawable selector) {
        mSelector = selector;
        invalidate();
    }

    /**
     * Scrolls just far enough for the item at position to show whole.
     */
    public void smoothScrollToPosition(int position) {
        if (getChildCount() == 0) {
            mPendingVisible = position;
            requestLayout();
            return;
        }
        int dx = distanceToShow(clampPosition(position));
        if (dx != 0) {
            startScroll(dx, INVALID_POSITION, 0);
        }
    }

    /**
     * Scrolls until the item at position sits offset pixels from the left edge.
     */
    public void smoothScrollToPositionFromLeft(int position, int offset) {
        if (mAdapter == null) {
            return;
        }
        position = clampPosition(position);
        if (getChildCount() == 0) {
            mPendingPosition = position;
            mPendingLeft = offset;
            requestLayout();
            return;
        }
        if (mDataChanged) {
            // Bind the items again first, so the distance is reckoned with their new widths.
            onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        }
        startScroll(getPaddingLeft() + offset - estimateLeft(position), position, offset);
    }

    /**
     * Counts 100 per item up to the first one showing, plus the part of it scrolled out.
     */
    @Override
    protected int computeHorizontalScrollOffset() {
        // Only the offset is counted in units of 100 per item here. The range and extent keep
        // View's defaults in pixels, unlike the platform's lists, whose smooth scroll bar reports
        // all three in item units and also adds any scroll of the view itself.
        if (mFirstPosition >= 0 && getChildCount() > 0) {
            View first = getChildAt(0);
            int width = first.getWidth();
            if (width > 0) {
                return Math.max(mFirstPosition * 100 - (first.getLeft() * 100) / width, 0);
            }
        }
        return 0;
    }

    // ----- measuring and laying out

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidth = 0;
        int childHeight = 0;
        // Without a fixed size the first item sets it.
        if (mAdapter != null && mItemCount > 0
                && (widthMode == MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.EXACTLY)) {
            View child = obtainView(0);
            measureChild(child, heightMeasureSpec);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            addScrap(child);
        }
        int width = widthMode == MeasureSpec.UNSPECIFIED
                ? getPaddingLeft() + getPaddingRight() + childWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = getPaddingTop() + getPaddingBottom() + childHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
        mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter == null || mItemCount == 0) {
            recycleAll();
            mFirstPosition = 0;
        } else if (mDataChanged || mPendingPosition != INVALID_POSITION || getChildCount() == 0) {
            // Bind every item again, from the pending item or from the first one showing.
            int position = mFirstPosition;
            int left = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
            if (mPendingPosition != INVALID_POSITION) {
                position = mPendingPosition;
                left = getPaddingLeft() + mPendingLeft;
                mPendingPosition = INVALID_POSITION;
            }
            recycleAll();
            mFirstPosition = clampPosition(position);
            addChild(mFirstPosition, left, true);
            fillGaps();
            clampEdges();
        } else {
            // Same items: measured and placed again side by side.
            int left = getChildAt(0).getLeft();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureChild(child, mHeightMeasureSpec);
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
            fillGaps();
            clampEdges();
        }
        mDataChanged = false;
        if (mPendingVisible != INVALID_POSITION && getChildCount() > 0) {
            int dx = distanceToShow(clampPosition(mPendingVisible));
            mPendingVisible = INVALID_POSITION;
            if (dx != 0) {
                trackMotionScroll(dx);
                return;
            }
        }
        invokeOnItemScrollListener();
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, mItemCount - 1));
    }

    private void measureChild(View child, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(widthSpec, heightSpec);
    }

    /** The adapter's view for position, from the scrap of its type when there is one. */
    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        ArrayList<View> scrap = type >= 0 ? mScrap.get(type) : null;
        View convertView = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1) : null;
        View child = mAdapter.getView(position, convertView, this);
        if (convertView != null && child != convertView) {
            scrap.add(convertView);
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        LayoutParams lp = params == null ? generateDefaultLayoutParams()
                : params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
        lp.viewType = type;
        if (lp != params) {
            child.setLayoutParams(lp);
        }
        return child;
    }

    /** Binds position and places it with its left (toRight) or right edge at edge. */
    private void addChild(int position, int edge, boolean toRight) {
        View child = obtainView(position);
        addViewInLayout(child, toRight ? -1 : 0, child.getLayoutParams(), true);
        measureChild(child, mHeightMeasureSpec);
        int width = child.getMeasuredWidth();
        int left = toRight ? edge : edge - width;
        child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
        child.setSelected(position == mSelectedPosition);
    }

    private void addScrap(View child) {
        int type = ((LayoutParams) child.getLayoutParams()).viewType;
        if (type < 0) {
            return;
        }
        ArrayList<View> scrap = mScrap.get(type);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            mScrap.put(type, scrap);
        }
        scrap.add(child);
    }

    private void recycle(View child) {
        if (child == mPressedChild) {
            unpress();
        }
        removeViewInLayout(child);
        addScrap(child);
    }

    private void recycleAll() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(getChildAt(i));
        }
    }

    /** Adds items where the children leave room and drops those wholly out of view. */
    private void fillGaps() {
        int end = getWidth() - getPaddingRight();
        int count = getChildCount();
        while (count > 0 && getChildAt(count - 1).getRight() < end && mFirstPosition + count < mItemCount) {
            addChild(mFirstPosition + count, getChildAt(count - 1).getRight(), true);
            count++;
        }
        while (count > 0 && mFirstPosition > 0 && getChildAt(0).getLeft() > getPaddingLeft()) {
            addChild(mFirstPosition - 1, getChildAt(0).getLeft(), false);
            mFirstPosition--;
            count++;
        }
        while (count > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
            recycle(getChildAt(0));
            mFirstPosition++;
            count--;
        }
        while (count > 1 && getChildAt(count - 1).getLeft() >= end) {
            recycle(getChildAt(count - 1));
            count--;
        }
    }

    /** Pulls the items back when the first one starts right of the left edge or the last ends left
     * of the right edge; true when it did. */
    private boolean clampEdges() {
        int count = getChildCount();
        if (count == 0) {
            return false;
        }
        boolean clamped = false;
        int end = getWidth() - getPaddingRight();
        View last = getChildAt(count - 1);
        if (mFirstPosition + count == mItemCount && last.getRight() < end) {
            offsetChildren(end - last.getRight());
            fillGaps();
            clamped = true;
        }
        View first = getChildAt(0);
        if (mFirstPosition == 0 && first.getLeft() > getPaddingLeft()) {
            offsetChildren(getPaddingLeft() - first.getLeft());
            fillGaps();
            clamped = true;
        }
        return clamped;
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    /** The left of position's item: its own, or reckoned from the mean width of the children. */
    private int estimateLeft(int position) {
        View child = getChildAt(position - mFirstPosition);
        if (child != null) {
            return child.getLeft();
        }
        return getChildAt(0).getLeft() + (position - mFirstPosition) * meanChildWidth();
    }

    private int meanChildWidth() {
        int count = getChildCount();
        return Math.max(1, (getChildAt(count - 1).getRight() - getChildAt(0).getLeft()) / count);
    }

    /** How far to scroll for position's item to show whole (its left edge wins if it is wider). */
    private int distanceToShow(int position) {
        View child = getChildAt(position - mFirstPosition);
        int left = estimateLeft(position);
        int right = left + (child != null ? child.getWidth() : meanChildWidth());
        int end = getWidth() - getPaddingRight();
        if (left < getPaddingLeft()) {
            return getPaddingLeft() - left;
        }
        if (right > end) {
            return Math.max(end - right, getPaddingLeft() - left);
        }
        return 0;
    }

    // ----- scrolling

    /**
     * Moves the items dx pixels (right when positive), binding the items that come in; true when
     * an end of the list stopped it.
     */
    boolean trackMotionScroll(int dx) {
        int count = getChildCount();
        if (count == 0) {
            return true;
        }
        View first = getChildAt(0);
        View last = getChildAt(count - 1);
        int end = getWidth() - getPaddingRight();
        if (last.getRight() + dx <= getPaddingLeft() || first.getLeft() + dx >= end) {
            // Every child would leave: jump whole items of the mean width, then bind afresh.
            int width = meanChildWidth();
            int left = first.getLeft() + dx;
            int skip = Math.floorDiv(getPaddingLeft() - left, width);
            int position = clampPosition(mFirstPosition + skip);
            left += (position - mFirstPosition) * width;
            recycleAll();
            mFirstPosition = position;
            addChild(position, left, true);
        } else {
            offsetChildren(dx);
        }
        fillGaps();
        boolean atEdge = clampEdges();
        invalidate();
        invokeOnItemScrollListener();
        return atEdge;
    }

    private void startScroll(int dx, int smoothPosition, int smoothOffset) {
        removeCallbacks(mScrollRunnable);
        mScroller.abortAnimation();
        mSmoothPosition = smoothPosition;
        mSmoothOffset = smoothOffset;
        mLastScrollerX = 0;
        mScroller.startScroll(0, 0, dx, 0, SMOOTH_SCROLL_DURATION);
        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        postOnAnimation(mScrollRunnable);
    }

    private void fling(int velocity) {
        removeCallbacks(mScrollRunnable);
        mSmoothPosition = INVALID_POSITION;
        mLastScrollerX = 0;
        mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        postOnAnimation(mScrollRunnable);
    }

    private void stopScrolling() {
        removeCallbacks(mScrollRunnable);
        mScroller.abortAnimation();
        mSmoothPosition = INVALID_POSITION;
        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScrolling();
        super.onDetachedFromWindow();
    }

    // ----- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mAdapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mAdapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The child is pressed at once, with no tap timeout, and no long-press check is
                // ever started. So an OnItemLongClickListener is never called here, unlike the
                // platform's lists, which press after the tap timeout and perform a long click
                // after the long-press timeout.
                touchDown(ev);
                if (!mDragging) {
                    pressChildAt((int) ev.getX(), (int) ev.getY());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag(ev.getX());
                }
                if (mDragging) {
                    int dx = (int) (ev.getX() - mLastX);
                    if (dx != 0) {
                        mLastX += dx;
                        trackMotionScroll(dx);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev);
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        fling(velocity);
                    } else {
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else if (mPressedChild != null) {
                    View child = mPressedChild;
                    int position = mFirstPosition + indexOfChild(child);
                    unpress();
                    performItemClick(child, position, mAdapter.getItemId(position));
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void touchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mLastX = mDownX;
        trackVelocity(ev);
        // A touch stops a running scroll and takes it over.
        mDragging = !mScroller.isFinished();
        if (mDragging) {
            removeCallbacks(mScrollRunnable);
            mScroller.abortAnimation();
            mSmoothPosition = INVALID_POSITION;
            setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        }
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        unpress();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void endTouch() {
        mDragging = false;
        unpress();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void pressChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the x coordinate is tested, so a touch above or below a child in the padding
            // still presses it. The platform's pointToPosition requires the point to fall inside
            // the child's hit rectangle on both axes.
            if (x >= child.getLeft() && x < child.getRight()) {
                mPressedChild = child;
                child.setPressed(true);
                mSelectorRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                invalidate();
                return;
            }
        }
    }

    private void unpress() {
        if (mPressedChild != null) {
            mPressedChild.setPressed(false);
            mPressedChild = null;
            mSelectorRect.setEmpty();
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The selector is always drawn under the children and always in the pressed state, and
        // only around a pressed child. The platform's lists draw it on top when drawSelectorOnTop
        // is set, and take its state from the child.
        if (mSelector != null && !mSelectorRect.isEmpty()) {
            mSelector.setBounds(mSelectorRect);
            mSelector.setState(PRESSED);
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    // ----- layout params

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
