package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * A draggable main button that fans its sub-buttons out in an arc and dims the screen behind them.
 * Subclasses supply the items and the icon. The button settles on whichever side it is thrown
 * toward.
 */
public abstract class MTFanButton extends MTRelativeLayout implements View.OnClickListener {
	/**
	 * Upper bound for the dim panel's opacity.
	 */
	static final float MAX_DIM_ALPHA = 0.75f;
	protected Spring mXSpring;
	protected Spring mYSpring;
	protected Spring mPressedSpring;
	protected Spring mEngagedSpring;
	// Sub-buttons of the fan
	protected List<MTFanSubButton> mSubBtns;
	protected List<Double> mTextWidths;
	protected ArrayAdapter<MTFanItem> adapter;

	protected boolean engaged;
	protected boolean hidden;

	protected ImageView mAddImg;
	protected float mOriginalX;
	protected float mOriginalY;
	protected List<MTFanItem> items;
	// The ‘active pointer’ is the one currently moving our object.
	private int mActivePointerId;
	private static final int INVALID_POINTER_ID = -1;

	// These Vars are for panning.
	private float aLastTouchX;
	private float aLastTouchY;
	// Here are my current x and y coordinates.
	private float aPosX;
	private float aPosY;
	private boolean mFirstLayout;

	// This is for the dimmed background
	protected ViewGroup dimView;

	public MTFanButton(Context context) {
		super(context);
		mOriginalX = -1;
		mOriginalY = -1;
		engaged = false;
		hidden = false;
		items = new ArrayList<MTFanItem>();
		mFirstLayout = true;
		mActivePointerId = INVALID_POINTER_ID;
		dimView = null;
		init(context);
	}

	public MTFanButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOriginalX = -1;
		mOriginalY = -1;
		engaged = false;
		hidden = false;
		items = new ArrayList<MTFanItem>();
		mFirstLayout = true;
		mActivePointerId = INVALID_POINTER_ID;
		dimView = null;
		init(context);
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void init(Context context) {
		// I will need this for my children's animations
		setClipChildren(false);
		setClipToPadding(false);

		// Grab these for quick reference
		mAddImg = (ImageView) findViewById(R.id.iv_add);
		// R.id.iv_add must already be among this view's children when init runs.
		mAddImg.setImageResource(getMainBtnResourceID());
		mSubBtns = new ArrayList<MTFanSubButton>();

		// Create some default springs.
		// This one be for moving the main button to the edges from the
		// drag gesture.
		SpringSystem system = SpringSystem.create();

		// This one be for mimicking the pressed and released states of a
		// button
		SpringSystem system2 = SpringSystem.create();

		// These final constants be the values that set up the feel of the
		// spring.
		SpringConfig config = SpringConfig.defaultConfig;

		// A spring to control the position of the button.
		mXSpring = system.createSpring();
		mYSpring = system.createSpring();

		mPressedSpring = system2.createSpring();
		mPressedSpring.setCurrentValue(0);
		mEngagedSpring = system2.createSpring();
		mEngagedSpring.setCurrentValue(0);

		// Lower tension and half the friction make the position springs softer and bouncier than
		// the default config.
		mXSpring.setSpringConfig(new SpringConfig(config.tension / 1.5,
				config.friction / 2));
		mYSpring.setSpringConfig(new SpringConfig(config.tension / 1.5,
				config.friction / 2));

		for (View mSubBtn : mSubBtns) {
			mSubBtn.setAlpha(0f);
		}

		// Here is where all of the magic happens when the add button is
		// pressed.
		mAddImg.setOnTouchListener(new OnTouchListener() {

			private long lastEventTime;
			private long startClickTime;
			private static final int MAX_CLICK_DURATION = 150;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// This is for calculating the time since the click
					startClickTime = Calendar.getInstance()
							.getTimeInMillis();

					// Ring the pressed spring!
					mPressedSpring.setEndValue(1);

					mActivePointerId = event.getPointerId(0);
					if (event.getPointerCount() > mActivePointerId) {
						final float x = event.getX(mActivePointerId);
						final float y = event.getY(mActivePointerId);

						// Remember where we started
						aLastTouchX = x;
						aLastTouchY = y;

					}

				} else if (event.getAction() == MotionEvent.ACTION_MOVE
						&& !engaged) {
					// Move the main button along with the drag.
					final int pointerIndex = event
							.findPointerIndex(mActivePointerId);
					final float x = event.getX(pointerIndex);
					final float y = event.getY(pointerIndex);

					aPosX = mAddImg.getX();
					aPosY = mAddImg.getY();

					// Event coordinates are relative to mAddImg, so x minus the down point is the
					// drag offset. Down at 20 and now at 35 moves the target 15 px past the
					// current X.
					aPosX += (x - aLastTouchX);
					aPosY += (y - aLastTouchY);

					mXSpring.setEndValue(aPosX);
					mYSpring.setEndValue(aPosY);

				} else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
					// Additional pointers are ignored.

				} else if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
					// Extract the index of the pointer that left the touch
					// sensor
					final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(pointerIndex);
					if (pointerId == mActivePointerId) {
						// This was our active pointer going up. Choose a
						// new
						// active pointer and adjust accordingly.
						final int newPointerIndex = pointerIndex == 0 ? 1
								: 0;
						mActivePointerId = event
								.getPointerId(newPointerIndex);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Here we manage the events that occur when you
					// release the button.

					long clickDuration = Calendar.getInstance()
							.getTimeInMillis() - lastEventTime;
					clickDuration = Math.max(1, clickDuration);
					final int pointerIndex = event
							.findPointerIndex(mActivePointerId);
					final float x = event.getX(pointerIndex);
					final float y = event.getY(pointerIndex);
					final float dx = x - aLastTouchX;
					final float dy = y - aLastTouchY;

					// Where are we and how fast we moving
					float velX = dx / clickDuration;
					float velY = dy / clickDuration;

					velX += (float) mXSpring.getVelocity();
					velY += (float) mYSpring.getVelocity();

					mXSpring.setVelocity(velX);
					mYSpring.setVelocity(velY);

					// Ring the pressed spring!
					mPressedSpring.setEndValue(0);

					long currentTime = Calendar.getInstance()
							.getTimeInMillis();
					// Down-to-up time under MAX_CLICK_DURATION (150 ms) toggles the fan. A longer
					// release while collapsed instead picks a side from position and velocity.
					long clickTime = (currentTime - startClickTime);
					if (clickTime < MAX_CLICK_DURATION) {
						// A short press counts as a click.
						onClick(v);

					} else if (!engaged) {
						// Fan settings
						updateIsLeft(aPosX, velX);

						updateUI();
					}
				}

				// Updated on every event, so the release velocity reflects only the final step of
				// the drag.
				lastEventTime = Calendar.getInstance()
						.getTimeInMillis();
				return true;
			}
		});

		mXSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				mAddImg.setX(value);
			}

			@Override
			public void onSpringAtRest(Spring spring) {
				// Once we are done moving, the sub-buttons follow the main
				// button.
				if (!engaged && mEngagedSpring.isAtRest()) {
					for (MTFanSubButton subBtn : mSubBtns) {
						subBtn.setX(mAddImg.getX());
					}
				}
			}
		});

		mYSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				mAddImg.setY(value);
			}

			@Override
			public void onSpringAtRest(Spring spring) {
				// Once we are done moving, the sub-buttons follow the main
				// button.
				if (!engaged && mEngagedSpring.isAtRest()) {
					for (MTFanSubButton subBtn : mSubBtns) {
						subBtn.setY(mAddImg.getY());
					}
				}
			}
		});

		mPressedSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {

				// Shrink the button slightly while pressed.

				float value = (float) spring.getCurrentValue() / 10f;
				float inverse = 1 - value;
				mAddImg.setScaleX(inverse);
				mAddImg.setScaleY(inverse);
			}
		});

		// This listener only gets called when we are engaging or
		// dismissing the fan

		// define the image margin in some pxs
		final double image_margin = MTViewUtil.getDensityDependentPixels(10);

		mEngagedSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				// Determine what direction things should move in
				boolean isLeft = getIsLeft();

				// Rotate that main button.
				float value = (float) spring.getCurrentValue();
				// Fully engaged, the main icon turns -45 degrees on one side and +45 on the other.
				float rotation = -45 * (value);
				if (!isLeft) {
					rotation = -rotation;
				}
				mAddImg.setRotation(rotation);

				DisplayMetrics displaymetrics = MTApp.getContext()
						.getResources().getDisplayMetrics();

				// Spread between the sub-buttons depends on their count and
				// the screen density.
				double fan_angle_multiplier;

				// These density thresholds must match getDimeter(), which picks the arc radius
				// from the same button count and density.
				if (mSubBtns.size() > 5) {
					if (displaymetrics.densityDpi >= 480) {
						fan_angle_multiplier = 0.14;
					} else if (displaymetrics.densityDpi > 320) {
						fan_angle_multiplier = 0.17;
					} else {
						fan_angle_multiplier = 0.15;
					}
				} else {
					fan_angle_multiplier = 0.2;
				}

				// Sub-buttons reach full opacity at one fifth of the engage travel (value 0.2).
				float alpha = Math.min(value * 5, 1.0f);

				for (int i = 0; i < mSubBtns.size(); i++) {
					// for each button
					MTFanSubButton btn = mSubBtns.get(i);
					// Button i opens to value * multiplier * (i + 1) radians. With five or fewer
					// buttons, fully engaged, index 2 sits at 0.6 rad.
					double fan_angle = value * fan_angle_multiplier
							* (i + 1);
					// How fun, trig
					double total_x = Math.cos(fan_angle) * getDimeter();
					double dy = Math.sin(fan_angle) * getDimeter();
					double dx = getDimeter() - total_x;

					// When isLeft is true the origin is at the right edge and the label sits left
					// of the icon, so the button also shifts left by its label width. The two
					// image_margin adjustments cancel on this side. On the other side dx is
					// negated, so buttons fan to the right of the origin.
					if (isLeft) {
						dx = widthOfTextView(i) + dx + image_margin;
					}

					if (!isLeft) {
						dx = -dx;
					} else {
						dx = dx - image_margin;
					}

					// Laying the pieces for their position
					double x = mOriginalX - dx;
					double y = mOriginalY - dy;

					// The spin of the images.
					double spin_angle = 0 + (-810.0 * (1 - value)
							* (isLeft ? -1 : 1));

					btn.setX((float) x);
					btn.setY((float) y);	

					btn.mImg.setRotation((float) spin_angle);

					// Fade in
					btn.setAlpha(alpha);
				}

				// The dim panel never goes above 0.75 opacity, even at full engagement.
				float dim_alpha = Math.min(value, MAX_DIM_ALPHA);

				// Only if the transparent panel has been initialized
				if (dimView != null) {

					dimView.setAlpha(dim_alpha);

					// Grandparent clipping stays off while anything is dimmed, so the fanned
					// buttons can draw outside its bounds. It comes back on only when the panel is
					// fully transparent.
					if (dim_alpha == 0) {
						setContainerClipping(true);

					} else {
						setContainerClipping(false);
					}
				}
			}
		});
	}

	private double getDimeter() {
		DisplayMetrics displaymetrics = MTApp.getContext().getResources()
				.getDisplayMetrics();
		if (mSubBtns.size() > 5) {
			if (displaymetrics.densityDpi >= 480) {
				return MTViewUtil.getDensityDependentPixels(480);
			} else if (displaymetrics.densityDpi > 320) {
				return MTViewUtil.getDensityDependentPixels(540);
			} else {
				return MTViewUtil.getDensityDependentPixels(400);
			}

		}

		return MTViewUtil.getDensityDependentPixels(400);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setClipToPadding(false);
		setClipChildren(false);

	}

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!isInEditMode()) {
			MTViewUtil.getDensityDependentPixels(10);
		}

		// Make sure we fill the parent
		ViewParent parent = getParent();

		if (parent != null && parent instanceof ViewGroup) {
			ViewParent grandparent = ((ViewGroup) parent).getParent();

			if (grandparent != null) {
				if (parent instanceof RelativeLayout) {
					RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
					params.width = LayoutParams.MATCH_PARENT;
					params.height = LayoutParams.MATCH_PARENT;
					setLayoutParams(params);
				} else if (parent instanceof LinearLayout) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.MATCH_PARENT;
					setLayoutParams(lp);
				}

			}
		}

		// defineOrigin() puts the springs' current value just below the bottom edge, at
		// total_height + height + margin. updateOrigin() then targets the bottom corner, so the
		// button springs up into view. This happens only on the first layout or on a size change.
		if (mFirstLayout || changed) {
			defineOrigin();
			mFirstLayout = false;
		}

		// The target is recomputed on every layout because the size or the saved side may have
		// changed.
		updateOrigin();
		updateUI();

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_fan_button;
	}

	@Override
	public void onClick(View v) {
		// Handle clicks on the add button
		engaged = !engaged;

		updateUI();
	}

	/**
	 * Set the expansion state to shown
	 */
	public void show() {
		// Show the Add items!

		hidden = false;

		updateUI();
	}

	/**
	 * Set the expansion state to hidden
	 */
	public void hide() {
		hidden = true;
		// Hiding also collapses the fan.
		engaged = false;

		updateUI();
	}

	/**
	 * Set the expansion state to engaged
	 */
	public void engage() {
		// While hidden, engage() and dismiss() leave the state alone but still refresh the
		// springs.
		if (!hidden)
			engaged = true;

		updateUI();
	}

	/**
	 * Set the expansion state to dismissed
	 */
	public void dismiss() {
		if (!hidden)
			engaged = false;

		updateUI();

	}

	/**
	 * Clipping on parent view is necessary when the FAB button moves past the
	 * bounds of the parent view.
	 */
	protected void setContainerClipping(boolean clip) {
		// Only a LinearLayout grandparent has its clipping toggled. Other containers are left
		// alone.
		LinearLayout parent = null;
		if (getParent() != null
				&& getParent().getParent() instanceof LinearLayout)
			parent = (LinearLayout) getParent().getParent();

		if (parent != null) {
			parent.setClipChildren(clip);
			parent.setClipToPadding(clip);
		}
	}

	protected void resetDimViewIfNeeded() {

	}

	public int getDimmingColor() {
		return Color.BLACK;
	}

	/**
	 * Sub-classes must implement this method to provide a list of fan items
	 * to be displayed as a menu
	 */
	abstract public List<MTFanItem> getFanItems();

	/**
	 * Sub-classes must return the identifier of the drawable resource to be
	 * used as the icon for the main button.
	 */
	abstract public int getMainBtnResourceID();

	@SuppressLint("ClickableViewAccessibility")
	protected void updateUI() {

		if (engaged) {
			MTNavigation.registerFanButton(this, this.getContext());
		} else {
			MTNavigation.unregisterFanButton(this, this.getContext());
		}

		float endingX = mOriginalX;
		float endingY = mOriginalY;
		if (hidden) {
			// Hidden pushes the target 100 density-dependent pixels below the origin.
			endingY += MTViewUtil.getDensityDependentPixels(100);
		}

		mXSpring.setEndValue(endingX);
		mYSpring.setEndValue(endingY);

		// Called every update to the engaged flag because the drawable resource
		// may have changed and we need to handle that gracefully.
		resetDimViewIfNeeded();

		// The dim view is only created the first time this method runs
		if (dimView == null) {
			dimView = new TransparentPanel(getContext(), getDimmingColor());
			DisplayMetrics displaymetrics = new DisplayMetrics();
			WindowManager wm = ((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE));
			wm.getDefaultDisplay().getMetrics(displaymetrics);
			RelativeLayout.LayoutParams rLayoutParams = new LayoutParams(
					displaymetrics.widthPixels, displaymetrics.heightPixels);
			dimView.setLayoutParams(rLayoutParams);

			ViewParent parent = getParent();
			if (parent instanceof RelativeLayout) {
				RelativeLayout rl_parent = (RelativeLayout) parent;
				rl_parent.setClipChildren(false);
				rl_parent.setClipToPadding(false);
				// so we can disable it by clicking anywhere

				rl_parent.addView(dimView, currentIndexInParent());
				View statusBarView = getRootView().findViewById(
						R.id.status_bar_container);
				View actionBarView = getRootView()
						.findViewById(R.id.action_bar);
				View tabMenuView = getRootView().findViewById(R.id.tabMenu);
				float heightDiff = 0;
				// The panel is sized to the whole display and shifted up by the bars' heights so
				// it also covers them. The shift happens only when all three views are found.
				if (statusBarView != null && actionBarView != null
						&& tabMenuView != null) {
					heightDiff = (statusBarView.getMeasuredHeight()
							+ actionBarView.getMeasuredHeight() + tabMenuView
							.getMeasuredHeight());
				}
				rLayoutParams.setMargins(0, (int) -heightDiff, 0, 0);
				dimView.setLayoutParams(rLayoutParams);
				dimView.invalidate();
			}
			// Sub-buttons are inserted at this view's current index, which has already moved up
			// past the dim view. So the stacking is dim view, then the sub-buttons in list order,
			// then the main button on top.
			refreshSubButtons();

			// Start fully transparent.
			dimView.setAlpha(0f);
			setContainerClipping(true);
			// A touch on the dim panel dismisses an engaged fan and consumes the event. Otherwise
			// it returns false so touches reach the views below.
			dimView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// If the fan is engaged
					if (engaged) {
						// Then dismiss it
						engaged = false;
						updateUI();

						return true;
					}

					return false;
				}
			});
		}
		// The engaged spring's target drives the whole fan animation: rotation, arc positions,
		// fade and dim.
		mEngagedSpring.setEndValue(engaged ? 1d : 0d);
	}

	protected void refreshSubButtons() {

		// The old sub-buttons are removed from the parent before the list is rebuilt, so repeated
		// refreshes don't stack duplicates.
		for (MTFanSubButton fanSubButton : mSubBtns) {
			ViewParent parent = getParent();
			if (parent instanceof RelativeLayout) {
				// Remove the old buttons before rebuilding them
				RelativeLayout rl_parent = (RelativeLayout) parent;
				rl_parent.removeView(fanSubButton);
			}
		}
		mSubBtns.clear();
		// This local list shadows the field. Each tap handler indexes into it, and its order
		// matches mSubBtns.
		final List<MTFanItem> items = this.getFanItems();

		for (MTFanItem item : items) {
			MTFanSubButton subBtn = new MTFanSubButton(getContext());
			subBtn.mImg.setImageResource(item.getImgResourceID());
			subBtn.mText.setText(item.getTitle());
			mSubBtns.add(subBtn);
		}

		ViewParent parent = getParent();
		if (parent instanceof RelativeLayout) {
			RelativeLayout rl_parent = (RelativeLayout) parent;
			for (int i = 0; i < mSubBtns.size(); i++) {

				final int index = i;

				final MTFanSubButton btn = mSubBtns.get(i);
				rl_parent.addView(btn, currentIndexInParent());

				btn.setOnTouchListener(new OnTouchListener() {
					protected GestureDetector mGestureDetector = new GestureDetector(
							getContext(),
							new GestureDetector.SimpleOnGestureListener() {
								@Override
								public boolean onDown(MotionEvent e) {
									return true;
								}

								// These are the small buttons
								@Override
								public boolean onSingleTapUp(MotionEvent e) {
									items.get(index)
											.getClickListener()
											.onClick(btn);

									engaged = false;
									updateUI();

									return true;
								}
							});

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Return false while not engaged so events pass
						// through
						return engaged ? mGestureDetector
								.onTouchEvent(event) : false;
					}
				});
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					btn.setAlpha(0f);
				}
			}

		}
	}

	/**
	 * Once we add or remove any action items, we should call this to force
	 * redraw.
	 */
	public void notifyDataSetChanged() {
		// The items field is refreshed so the adapter sees the same list before the sub-buttons
		// are rebuilt.
		items.clear();
		items.addAll(this.getFanItems());
		if (adapter != null)
			adapter.notifyDataSetChanged();

		refreshSubButtons();
	}

	/**
	 * Falls back to 0 when the parent is not a RelativeLayout or this view is not among its
	 * children.
	 */
	private int currentIndexInParent() {
		ViewParent parent = getParent();
		if (parent instanceof RelativeLayout) {
			RelativeLayout rl_parent = (RelativeLayout) parent;
			for (int i = 0; i < rl_parent.getChildCount(); i++) {
				View child = rl_parent.getChildAt(i);
				if (child == this) {
					return i;
				}
			}
		}
		return 0;
	}

	/*
	 * Returns the width of the text view as measured on the screen.
	 */
	public double widthOfTextView(int index) {

		// Label widths are cached. They are recomputed when the cache is missing, too short, or
		// holds a zero left over from a measurement taken before layout.
		if (mTextWidths == null) {

			calcWidthOfTextViews();
		} else if (index >= mTextWidths.size() || mTextWidths.get(index) == 0) {

			calcWidthOfTextViews();
		}

		return mTextWidths.get(index);
	}

	protected void calcWidthOfTextViews() {

		mTextWidths = new ArrayList<Double>();
		for (int i = 0; i < mSubBtns.size(); i++) {

			mTextWidths.add((double) mSubBtns.get(i).mText.getMeasuredWidth());
		}
	}

	// Button position code
	protected void updateIsLeft(float x, float vx) {

		float width = mAddImg.getWidth();

		float total_width = getContainerWidth();

		// The location we are releasing the button.
		float location = x + (width / 2);

		float velocity_multiplier = 2f;

		// Use velocity to determine where we need to be.
		float decision_location = location + (vx * velocity_multiplier);

		boolean isLeft;
		if (decision_location > (total_width / 2f)) {
			isLeft = true;
		} else {
			isLeft = false;
		}

		setIsLeft(isLeft);

		for (MTFanSubButton subBtn : mSubBtns) {
			subBtn.setIsLeft(isLeft);
		}

		// Only the target origin changes here. Callers run updateUI() to spring the button toward
		// it.
		updateOrigin();
	}

	// Sub Button
	protected class MTFanSubButton extends MTRelativeLayout {
		private TextView mText;
		private ImageView mImg;

		public MTFanSubButton(Context context) {
			super(context);
			init(context);
		}

		public MTFanSubButton(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		private void init(Context context) {
			mText = (TextView) findViewById(R.id.tv_sub_button_text);
			mImg = (ImageView) findViewById(R.id.iv_sub_button_img);
		}

		public TextView getText() {
			return this.mText;
		}

		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
			setClipChildren(false);
			setClipToPadding(false);
			// Follow the side of the parent fan button.
			setIsLeft(getIsLeft());
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_fan_sub_button;
		}

		private void setIsLeft(boolean isLeft) {

			// Text label positioning logic
			RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) mText
					.getLayoutParams();
			RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) mImg
					.getLayoutParams();

			// Clear the previous rules
			imgParams.addRule(RelativeLayout.RIGHT_OF, 0);
			textParams.addRule(RelativeLayout.RIGHT_OF, 0);

			if (isLeft) {
				imgParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.tv_sub_button_text);
			} else {
				textParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.iv_sub_button_img);
			}

			mText.setLayoutParams(textParams);
			mImg.setLayoutParams(imgParams);
		}

	};

	protected float getContainerWidth() {
		return this.getWidth();
	}

	private void defineOrigin() {
		float margin = MTViewUtil.getDensityDependentPixels(10);

		float width = mAddImg.getWidth();
		float height = mAddImg.getHeight();

		float total_width = getWidth();
		float total_height = getHeight();

		// Define the origin differently if we are initially on the
		// right side of the screen.
		float originX = getIsLeft() ? (total_width - width - margin)
				: (0 + margin);
		float origin_y = total_height + height + margin;

		// Instant updates, some people just can't wait.
		mXSpring.setCurrentValue(originX);
		mYSpring.setCurrentValue(origin_y);
	}

	protected void updateOrigin() {

		float margin = MTViewUtil.getDensityDependentPixels(10);

		float width = mAddImg.getWidth();
		float height = mAddImg.getHeight();

		float total_width = getWidth();
		float total_height = getHeight();

		// Update origin.
		mOriginalX = getIsLeft() ? (total_width - width - margin)
				: (0 + margin);
		// The resting target is the bottom corner, inset by a 10-unit density-dependent margin.
		mOriginalY = total_height - height - margin;

	}

	// \ Persistent state handling

	protected void setIsLeft(boolean isLeft) {
		// The side is stored per concrete class name, so all instances of one subclass share it
		// and it survives restarts.
		MTPreferenceUtil.setBooleanForKey(isLeft, getPersistentKeyIsLeft());
	}

	protected boolean getIsLeft() {
		// If this value doesn't exist, default to true
		return MTPreferenceUtil.getBooleanForKey(getPersistentKeyIsLeft(), true);
	}

	private String getPersistentKeyIsLeft() {
		return this.getClass().getName() + "_IS_LEFT";
	}

	// / Persistent state handling

	private class TransparentPanel extends RelativeLayout {
		public TransparentPanel(Context context, int color) {
			super(context);
			init(color);
		}

		private void init(int color) {
			setBackgroundColor(color);
		}
	}

	public interface MTFanItem {
		public String getTitle();

		public int getImgResourceID();

		public OnClickListener getClickListener();
	}

	/**
	 * Placeholder item with an empty title, image resource 0, and a listener that only logs.
	 */
	public class MTSimpleFanItem implements MTFanItem {
		public MTSimpleFanItem() {
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public int getImgResourceID() {
			return 0;
		}

		@Override
		public OnClickListener getClickListener() {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					MTDebug.log("To be overridden");
				}
			};
		}
	}

	public class MTBaseFanItem implements MTFanItem {
		private String mTitle;
		private int mImgResID;
		private OnClickListener mClickListener;

		public MTBaseFanItem(String title, int imgResID,
				OnClickListener clickListener) {
			mTitle = title;
			mImgResID = imgResID;
			mClickListener = clickListener;
		}

		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public int getImgResourceID() {
			return mImgResID;
		}

		@Override
		public OnClickListener getClickListener() {
			return mClickListener;
		}
	}

	/**
	 * Shows each item as a dialog row with its icon on the left, 12 dp from the text.
	 */
	public class ArrayAdapterWithIcon extends ArrayAdapter<MTFanItem> {
		public ArrayAdapterWithIcon(Context context,
				List<MTFanItem> fanItems) {
			super(context, android.R.layout.select_dialog_item,
					fanItems);
		}

		public ArrayAdapterWithIcon(Context context,
				MTFanItem[] fanItems) {
			super(context, android.R.layout.select_dialog_item,
					fanItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Use super class to create the View
			View v = super.getView(position, convertView, parent);

			MTFanItem item = getItem(position);

			// select_dialog_item must contain a TextView with id text1.
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			tv.setText(item.getTitle());
			tv.setCompoundDrawablesWithIntrinsicBounds(
					item.getImgResourceID(), 0, 0, 0);

			// Add margin between image and the text
			tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources()
							.getDisplayMetrics()));

			return v;
		}
	}

}
