/*
 * Home screen scroll button: an MTBouncingButton that only supplies the pull-arrow drawable, while
 * the bouncing behaviour comes from the base class.
 */
package org.renbenex.iamexpecting.view;

import android.content.Context;
import android.util.AttributeSet;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.view.MTBouncingButton;

public class IAEHomeScrollButton extends MTBouncingButton {

	public IAEHomeScrollButton(Context context) {
		super(context);
	}

	public IAEHomeScrollButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IAEHomeScrollButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getImageResource() {
		return R.drawable.btn_pullarrow;
	}

}
