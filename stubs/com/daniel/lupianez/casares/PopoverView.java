/*
 * Stand-in for PopoverView (com.daniel.lupianez.casares, a library no registry serves): shows a
 * content view in a bubble whose arrow points at a rect, on the platform's PopupWindow. The arrow
 * directions are the library's bits: 1 up (bubble below the rect), 2 down (above), 4 left (to the
 * right), 8 right (to the left). A tap outside or Back closes it.
 */
package com.daniel.lupianez.casares;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopoverView {

    private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8;
    private static final int BUBBLE_COLOR = Color.WHITE;

    private final Context mContext;
    private final View mContentView;
    private final int mArrowSize;
    private PopupWindow mPopup;

    public PopoverView(Context context, View contentView) {
        mContext = context;
        mContentView = contentView;
        mArrowSize = Math.round(12 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The view's frame in window coordinates.
     */
    public static Rect getFrameForView(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Shows the content next to rect (window coordinates) inside the bounds of group, on the side
     * with room for it among the allowed arrow directions.
     */
    public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections, boolean animated) {
        Rect area = getFrameForView(group);
        // A wrapper keeps the content's own size and gives the bubble its background.
        FrameLayout bubble = new FrameLayout(mContext);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BUBBLE_COLOR);
        background.setCornerRadius(mArrowSize / 2f);
        background.setStroke(1, Color.GRAY);
        bubble.setBackground(background);
        int pad = mArrowSize / 2;
        bubble.setPadding(pad, pad, pad, pad);
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        bubble.addView(mContentView);
        bubble.measure(View.MeasureSpec.makeMeasureSpec(area.width() - mArrowSize, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(area.height() - mArrowSize, View.MeasureSpec.AT_MOST));
        int w = bubble.getMeasuredWidth();
        int h = bubble.getMeasuredHeight();

        // Room on each side of the rect, for each allowed direction; the first that fits wins,
        // otherwise the roomiest allowed side.
        int[] dirs = { UP, DOWN, LEFT, RIGHT };
        int[] room = { area.bottom - rect.bottom - h, rect.top - area.top - h,
                area.right - rect.right - w, rect.left - area.left - w };
        int dir = 0;
        int best = Integer.MIN_VALUE;
        for (int i = 0; i < dirs.length; i++) {
            if ((arrowDirections & dirs[i]) == 0) {
                continue;
            }
            if (room[i] >= mArrowSize) {
                dir = dirs[i];
                break;
            }
            if (room[i] > best) {
                best = room[i];
                dir = dirs[i];
            }
        }
        if (dir == 0) {
            dir = UP;
        }
        boolean vertical = dir == UP || dir == DOWN;

        int x;
        int y;
        if (vertical) {
            x = clamp(rect.centerX() - w / 2, area.left, area.right - w);
            y = dir == UP ? rect.bottom : rect.top - h - mArrowSize;
        } else {
            x = dir == LEFT ? rect.right : rect.left - w - mArrowSize;
            y = clamp(rect.centerY() - h / 2, area.top, area.bottom - h);
        }

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        ArrowView arrow = new ArrowView(mContext, dir);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(mArrowSize, mArrowSize);
        // The arrow tip sits over the rect's centre, kept within the bubble.
        if (vertical) {
            arrowParams.leftMargin = clamp(rect.centerX() - x - mArrowSize / 2, 0, Math.max(0, w - mArrowSize));
        } else {
            arrowParams.topMargin = clamp(rect.centerY() - y - mArrowSize / 2, 0, Math.max(0, h - mArrowSize));
        }
        if (dir == UP || dir == LEFT) {
            root.addView(arrow, arrowParams);
            root.addView(bubble, new LinearLayout.LayoutParams(w, h));
        } else {
            root.addView(bubble, new LinearLayout.LayoutParams(w, h));
            root.addView(arrow, arrowParams);
        }

        dissmissPopover(false);
        mPopup = new PopupWindow(root, vertical ? w : w + mArrowSize, vertical ? h + mArrowSize : h, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
        mPopup.setAnimationStyle(animated ? android.R.style.Animation_Dialog : 0);
        mPopup.showAtLocation(group, Gravity.NO_GRAVITY, x, y);
    }

    public void dissmissPopover(boolean animated) {
        if (mPopup != null) {
            if (!animated) {
                mPopup.setAnimationStyle(0);
            }
            mPopup.dismiss();
            mPopup = null;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * A filled triangle pointing in the arrow direction.
     */
    private static class ArrowView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final int mDirection;

        ArrowView(Context context, int direction) {
            super(context);
            mDirection = direction;
            mPaint.setColor(BUBBLE_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            mPath.reset();
            if (mDirection == UP) {
                mPath.moveTo(0, h);
                mPath.lineTo(w / 2, 0);
                mPath.lineTo(w, h);
            } else if (mDirection == DOWN) {
                mPath.moveTo(0, 0);
                mPath.lineTo(w / 2, h);
                mPath.lineTo(w, 0);
            } else if (mDirection == LEFT) {
                mPath.moveTo(w, 0);
                mPath.lineTo(0, h / 2);
                mPath.lineTo(w, h);
            } else {
                mPath.moveTo(0, 0);
                mPath.lineTo(w, h / 2);
                mPath.lineTo(0, h);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
