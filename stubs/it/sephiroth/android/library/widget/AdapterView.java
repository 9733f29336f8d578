/*
 * Stand-in for hlistview's AdapterView (it.sephiroth.android.library.widget, a library no registry
 * serves): a ViewGroup whose children come from an Adapter, with item clicks and a selected
 * position.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Holds a click listener and a selected position; subclasses supply the adapter and selection
 * handling.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /** Adapter position of the first child. */
    int mFirstPosition;
    int mItemCount;
    int mSelectedPosition = INVALID_POSITION;
    private OnItemClickListener mOnItemClickListener;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract void setSelection(int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Tells the click listener that the item at position was clicked; false when there is none.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /**
     * Makes position the selected one; its child shows as selected from the next layout on.
     */
    protected void setSelectedPositionInt(int position) {
        // Stores only the position, unlike Android's AdapterView, which also records the selected
        // item's row id.
        mSelectedPosition = position;
    }
}
