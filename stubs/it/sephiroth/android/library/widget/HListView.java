/*
 * Stand-in for hlistview's HListView (it.sephiroth.android.library.widget, a library no registry
 * serves): the horizontal list itself; AbsHListView does the measuring, laying out, recycling and
 * scrolling.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds only constructors, unlike hlistview's HListView, which fills and lays out its own children.
 */
public class HListView extends AbsHListView {

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
