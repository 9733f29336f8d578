/*
 * Abstract LinearLayout base whose constructors inflate the subclass's layout resource into
 * itself. Because getLayoutResourceId runs during construction, before subclass field
 * initializers, it must not depend on subclass fields.
 */
package org.renbenex.medtracker.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class MTLinearLayout extends LinearLayout {

	private AttributeSet mAttrs;

    public abstract int getLayoutResourceId();

    public MTLinearLayout(Context context) {
        this(context, null);
    }

    public MTLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttrs = attrs;
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, getLayoutResourceId(), this);
    }
}
