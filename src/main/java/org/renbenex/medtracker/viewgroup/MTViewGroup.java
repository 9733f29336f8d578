/*
 * Abstract ViewGroup base that inflates a subclass-chosen layout into itself during construction
 * and keeps the constructor's attributes for later reads. Each getter resolves those attributes
 * against the current theme with the given styleable array and reads a single index. It recycles
 * the TypedArray in finally, and returns 0, false or null when the value is missing or the read
 * throws. getLayoutResourceId runs before subclass field initializers, so it must not depend on
 * them.
 */
package org.renbenex.medtracker.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class MTViewGroup extends ViewGroup {

    private AttributeSet mAttrs;

    public abstract int getLayoutResourceId();

    public MTViewGroup(Context context) {
        this(context, null);
    }

    public MTViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttrs = attrs;
        init(context);
    }

    private void init(Context context) {
        // Passing this as root attaches the inflated views as direct children.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this);
    }

    public float getFloat(int index, int[] stylable){
        float ret = 0;
        // index is a position inside the stylable array, not an attribute ID.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(mAttrs, stylable, 0, 0);

        try {
            ret = a.getFloat(index, 0);
        } catch (Exception e){
            // Fall back to the default value
        } finally {
            // Recycling in finally returns the TypedArray even when the read throws.
            a.recycle();
        }

        return ret;
    }

    public int getInt(int index, int[] stylable){
        int ret = 0;
        TypedArray a = getContext().getTheme().obtainStyledAttributes(mAttrs, stylable, 0, 0);

        try {
            ret = a.getInteger(index, 0);
        } catch (Exception e){
            // Fall back to the default value
        } finally {
            a.recycle();
        }

        return ret;
    }

    public String getString(int index, int[] stylable) {
        String ret = null;
        TypedArray a = getContext().getTheme().obtainStyledAttributes(mAttrs, stylable, 0, 0);

        try {
            ret = a.getString(index);
        } catch (Exception e) {
            // Fall back to the default value
        } finally {
            a.recycle();
        }

        return ret;
    }

    public boolean getBoolean(int index, int[] styleable) {
        boolean ret = false;
        TypedArray a = getContext().getTheme().obtainStyledAttributes(mAttrs, styleable, 0, 0);

        try {
            ret = a.getBoolean(index, false);
        } catch (Exception e) {
            // Fall back to the default value
        } finally {
            a.recycle();
        }

        return ret;
    }

    public Drawable getDrawable(int index, int[] stylable) {
        Drawable ret = null;
        TypedArray a = getContext().getTheme().obtainStyledAttributes(mAttrs, stylable, 0, 0);

        try {
            ret = a.getDrawable(index);
        } catch (Exception e) {
            // Fall back to the default value
        } finally {
            a.recycle();
        }

        return ret;
    }

    /**
     * The empty body places no children, so a subclass must override this to position what was
     * inflated.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

}
