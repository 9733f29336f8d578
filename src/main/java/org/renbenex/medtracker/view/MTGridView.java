/*
 * ListView with transparent, zero-height dividers, a transparent selector and a transparent cache
 * color hint, whose adapter accessors are typed to MTGridAdapter.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import org.renbenex.medtracker.adapter.MTGridAdapter;

public class MTGridView extends ListView {

    public MTGridView(Context context) {
        super(context);
        init();
    }

    public MTGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        setDivider(color);
        setDividerHeight(0);
        setSelector(color);
        setCacheColorHint(Color.TRANSPARENT);
    }

    public void setAdapter(MTGridAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * The cast requires an MTGridAdapter. An adapter of another type set through ListView's
     * inherited setAdapter(ListAdapter) makes this throw ClassCastException.
     */
    public MTGridAdapter getAdapter() {
        return (MTGridAdapter) super.getAdapter();
    }
}
