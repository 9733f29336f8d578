/*
 * Shows a temporary banner, inflated from a layout resource, in its own overlay window that slides
 * in from the top or bottom edge and, unless a subclass turns off auto-dismiss, slides back out
 * again. The static helpers build an instance on MTApp's context and call display. display first
 * attaches the overlay window, then schedules show and hide on MTScheduler. The window, its
 * FrameLayout holder and the inflated layout are shared by these steps. hide sets mHidden so that
 * a late permission result does not add the window, and the close listener runs only after the
 * slide-out ends and the window is removed.
 */
package org.renbenex.medtracker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTScheduler;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.stickylistheaders.MTBannerOnCloseListener;

public class MTBannerLayout extends View {

    /**
     * Delays and lengths are in milliseconds. With the defaults the banner slides in from 300 to
     * 800 ms, stays until 2600 ms, then takes 500 ms to slide out.
     */
    protected static final long INITIAL_DELAY = 300;
    protected static final long DURATION_ON_SCREEN = 1800;
    protected static final long ANIMATION_DURATION = 500;
    /**
     * Request code sent with the overlay-permission settings intent in attachedToWindow.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    protected int resId;

    public enum BANNER_TYPE {
        FROM_TOP,
        FROM_BOTTOM
    }

    protected Context context; // The Context in which the banner is shown

    /**
     * Inflated banner content. It is kept GONE until show, so nothing appears before the slide-in
     * starts.
     */
    protected ViewGroup mPopupLayout;
    protected MTBannerOnCloseListener mListener;

    /**
     * The layout named by resId must have a RelativeLayout root, since the inflated view is cast
     * to one. It is inflated without a parent and stays detached until attachedToWindow puts it in
     * the holder.
     */
    public MTBannerLayout(Context context, int resId, MTBannerOnCloseListener listener) {
        super(context); // Call the super constructor

        mListener = listener;
        this.context = context;
        this.resId = resId;
        // inflate mPopupLayout
        mPopupLayout = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null);
        mPopupLayout.setVisibility(GONE);
    }

    private WindowManager mWindowManager;
    private ViewGroup mParentView;
    /**
     * Set by hide. The permission callback checks it so the window is not added after the banner
     * has been dismissed.
     */
    private boolean mHidden;
    /**
     * Picks the window gravity in attachedToWindow; display overwrites it before attaching.
     */
    private BANNER_TYPE mBannerType = BANNER_TYPE.FROM_TOP;

    @TargetApi(Build.VERSION_CODES.M)
    protected void attachedToWindow() {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // A TYPE_PHONE overlay window as wide as the screen and as high as the banner, at the side
        // it slides in from, so touches and keys elsewhere still reach the app.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH   |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = mBannerType == BANNER_TYPE.FROM_BOTTOM ? Gravity.BOTTOM : Gravity.TOP;


        // Holder that becomes the overlay window's root. The banner sits inside it so it can slide
        // within the window.
        mParentView = new FrameLayout(context);

        // From API 23, adding the overlay needs the draw-over-apps permission. Without it, the
        // settings screen opens from the current activity, and the window is added only if the
        // permission is granted on return and hide has not run yet. If it never is, isShown stays false in hide, so
        // removeView is not reached and the close listener never fires.
        if(MTUtil.isAndroidOSAtLeast(23)) {
            if (!Settings.canDrawOverlays(this.context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + MTValues.getPackageName()));
                MTApp.getCurrentActivity().startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE,
                        new MTBaseActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                if (!mHidden && Settings.canDrawOverlays(MTApp.getContext())) {
                                    mWindowManager.addView(mParentView, params);
                                }
                            }
                        });
            }
            else {
                mWindowManager.addView(mParentView, params);
            }
        }
        else {
            mWindowManager.addView(mParentView, params);
        }

        // Added to the holder whether or not the window has been added yet. Visibility is set to
        // GONE again so the banner waits for show.
        mParentView.addView(mPopupLayout);
        mPopupLayout.setVisibility(GONE);

        // Logs touches on the holder and returns false so they are not consumed.
        mParentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MTDebug.log("Hi");

                return false;
            }
        });
    }

    /**
     * Slides in from the top. The caller keeps no reference, so the scheduled hide is what closes
     * the banner.
     */
    public static void display(int resId, MTBannerOnCloseListener listener) {
        // Create the Popup
        MTBannerLayout popup = new MTBannerLayout(MTApp.getContext(), resId, listener);
        popup.display(BANNER_TYPE.FROM_TOP);
    }

    public static void displayFromBottom(int resId, MTBannerOnCloseListener listener) {
        MTBannerLayout popup = new MTBannerLayout(MTApp.getContext(), resId, listener);
        popup.display(BANNER_TYPE.FROM_BOTTOM);
    }

    protected Animation getSlideInFromTopAnimation() {
        AnimationSet set = new AnimationSet(true);
        // Y moves from -1 to 0 times the banner's own height, so it starts just above its resting
        // place and ends there; X does not move.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
        set.addAnimation(animation);
        return getAnimation(set);
    }

    protected Animation getSlideInFromBottomAnimation() {
        AnimationSet set = new AnimationSet(true);
        // Y moves from +1 to 0 times the banner's own height, so it rises from just below its
        // resting place.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
        set.addAnimation(animation);
        return getAnimation(set);
    }

    protected static Animation getSlideOutToTopAnimation() {
        AnimationSet set = new AnimationSet(true);
        // Y moves from 0 to -1 times the banner's height, ending just above where it rested.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        set.addAnimation(animation);
        return getAnimation(set);
    }

    protected Animation getSlideOutToBottomAnimation() {
        AnimationSet set = new AnimationSet(true);
        // Y moves from 0 to +1 times the banner's height, ending just below where it rested.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        set.addAnimation(animation);
        return getAnimation(set);
    }

    /**
     * Shared by every slide: 500 ms with a decelerating curve of factor 4. Fill-after keeps the
     * banner at its end offset instead of jumping back, so a slid-out banner stays off screen
     * until hide sets it GONE.
     */
    protected static Animation getAnimation(AnimationSet set) {
        set.setInterpolator(new DecelerateInterpolator(4));
        set.setDuration(ANIMATION_DURATION);
        set.setFillAfter(true);
        return set;
    }

    /**
     * Time the banner rests between slide-in and slide-out. Overriding it changes when the
     * auto-hide fires.
     */
    protected long getDuration() {
        return DURATION_ON_SCREEN;
    }

    protected int getBannerHeight() {
        return MTViewUtil.getDensityDependentPixelsWithDensity(90);
    }

    /**
     * A subclass that returns false gets no scheduled hide and must call hide itself.
     */
    protected boolean shouldAutoDismiss() {
        return true;
    }

    /**
     * attachedToWindow runs first because show and hide both use the window manager and holder it
     * sets up.
     */
    public void display(final BANNER_TYPE bannerType) {

        mBannerType = bannerType;
        attachedToWindow();

        MTScheduler.scheduleRunnable(INITIAL_DELAY, new Runnable() {
            @Override
            public void run() {
                show(bannerType);
            }
        });

        if (shouldAutoDismiss()) {
            // Fires after the initial delay, the slide-in and the time on screen: 300 + 500 + 1800
            // = 2600 ms with the defaults.
            MTScheduler.scheduleRunnable(INITIAL_DELAY + ANIMATION_DURATION + getDuration(), new Runnable() {
                @Override
                public void run() {
                    hide(bannerType);
                }
            });
        }
    }

    private void show(BANNER_TYPE bannerType) {
        // Made visible before the animation starts. The isShown check in hide depends on this and
        // on the window having been added.
        mPopupLayout.setVisibility(VISIBLE);
        switch (bannerType) {
            case FROM_BOTTOM:
                mPopupLayout.startAnimation(getSlideInFromBottomAnimation());
                break;

            case FROM_TOP:
            default:
                mPopupLayout.startAnimation(getSlideInFromTopAnimation());
                break;
        }
    }

    /**
     * If the window was never added, or the banner is not visible, this only sets mHidden.
     */
    public void hide(BANNER_TYPE bannerType) {
        mHidden = true;
        Animation slideOutAnimation;
        switch (bannerType) {

            case FROM_BOTTOM:
                slideOutAnimation = getSlideOutToBottomAnimation();
                break;

            case FROM_TOP:
            default:
                slideOutAnimation = getSlideOutToTopAnimation();
                break;
        }
        if (mPopupLayout != null && mPopupLayout.isShown()) {
            // Start the slide out animation
            mPopupLayout.startAnimation(slideOutAnimation);

            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Removal is posted to the holder's queue rather than done inside the
                    // animation callback. The listener is told only after the window is gone.
                    mParentView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWindowManager.removeView(mParentView);
                            if (mListener != null) {
                                mListener.onBannerClose();
                            }
                        }
                    });

                    // Remove the popup from the screen
                    mPopupLayout.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }
}
