/*
 * Arranges visible children in wrapping rows. onMeasure and onLayout each split the children into
 * rows by the same rule: a child that would push a non-empty row past the padded width starts a
 * new row. onMeasure keeps only the widest row and the summed row heights to size the view.
 * onLayout keeps every row with its width and height, then places them using gravity. GONE
 * children take no part in either pass.
 */
package org.renbenex.medtracker.viewgroup.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Each row is placed by the horizontal part of the gravity (left, centre or right); the rows
 * together by its vertical part. Children's margins are honoured.
 */
public class FlowLayout extends ViewGroup {

	/**
	 * Top-start by default; setGravity changes it.
	 */
	private int mGravity = Gravity.START | Gravity.TOP;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGravity(int gravity) {
		// Requests a new layout only when the gravity actually changes, so repeated calls with the
		// same value cost nothing.
		if (mGravity != gravity) {
			mGravity = gravity;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an unspecified width there is no limit, so every child stays on one row.
		int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

		int rowWidth = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// The used width passed is 0, so each child is measured against the full width rather
			// than the space left in its row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// The rowWidth > 0 test gives a child wider than the limit its own row instead of an
			// empty row before it. With a limit of 300 and children 120, 120 and 100, the rows are
			// [120, 120] (240 wide) and [100].
			if (rowWidth > 0 && rowWidth + childWidth > maxRowWidth) {
				usedWidth = Math.max(usedWidth, rowWidth);
				usedHeight += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += childWidth;
			rowHeight = Math.max(rowHeight, childHeight);
		}
		// The last row is only closed after the loop; with no visible children, both totals stay 0
		// and the size is just the padding.
		usedWidth = Math.max(usedWidth, rowWidth);
		usedHeight += rowHeight;

		// An exact width is kept as given; otherwise the widest row plus padding is used, and
		// resolveSize then caps it under an AT_MOST limit.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		int height = usedHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row limit here comes from the actual bounds, since the same split as onMeasure is
		// made again from the measured sizes.
		int maxRowWidth = r - l - getPaddingLeft() - getPaddingRight();

		// Split the children into rows the same way onMeasure did.
		List<List<View>> rows = new ArrayList<List<View>>();
		List<Integer> rowWidths = new ArrayList<Integer>();
		List<Integer> rowHeights = new ArrayList<Integer>();
		List<View> row = new ArrayList<View>();
		int rowWidth = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (rowWidth > 0 && rowWidth + childWidth > maxRowWidth) {
				rows.add(row);
				rowWidths.add(rowWidth);
				rowHeights.add(rowHeight);
				row = new ArrayList<View>();
				rowWidth = 0;
				rowHeight = 0;
			}
			row.add(child);
			rowWidth += childWidth;
			rowHeight = Math.max(rowHeight, childHeight);
		}
		// The last row is always appended, so with no visible children a single empty row of width
		// 0 and height 0 is placed.
		rows.add(row);
		rowWidths.add(rowWidth);
		rowHeights.add(rowHeight);

		int totalHeight = 0;
		for (int h : rowHeights) {
			totalHeight += h;
		}
		// Space left below the rows; it is negative when the rows are taller than the view, and
		// then centre and bottom gravity shift them up. With height 500, no padding and rows of
		// 100 and 80, this is 320, and centre gravity starts at y = 160.
		int freeHeight = b - t - getPaddingTop() - getPaddingBottom() - totalHeight;
		int y = getPaddingTop();
		switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				y += freeHeight / 2;
				break;
			case Gravity.BOTTOM:
				y += freeHeight;
				break;
			default:
				break;
		}

		// getAbsoluteGravity turns START and END into LEFT or RIGHT for the current layout
		// direction, so START under right-to-left lays rows out from the right.
		int horizontalGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < rows.size(); i++) {
			// With a limit of 300 and a 240-wide row, 60 is free: centre gravity starts that row
			// at padding + 30, and right gravity at padding + 60.
			int freeWidth = maxRowWidth - rowWidths.get(i);
			int x = getPaddingLeft();
			// Only centre and right move a row; left and any other value keep it at the left
			// padding.
			if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
				x += freeWidth / 2;
			} else if (horizontalGravity == Gravity.RIGHT) {
				x += freeWidth;
			}
			for (View child : rows.get(i)) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childLeft = x + lp.leftMargin;
				int childTop = y + lp.topMargin;
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
				// The cursor advances by the child width plus both margins, the same amount that
				// was summed into the row width.
				x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			}
			// Each row advances y by the height of its tallest child; shorter children stay at the
			// top of their row.
			y += rowHeights.get(i);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Rejecting other params makes ViewGroup convert them through
		// generateLayoutParams(ViewGroup.LayoutParams), so the casts in onMeasure and onLayout
		// always find margins.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params wrap their content and have no margins.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Used when inflating from XML, so margin attributes on the children are read.
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Keeps the width and height of the params it is given.
		return new LayoutParams(p);
	}

	/**
	 * Layout parameters of a FlowLayout child: a size and margins.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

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
}
