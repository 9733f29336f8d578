/*
 * Acts as the splash and entry screen and routes the user onward. When no user is on the stored
 * account, onCreate wires the login and get-started buttons and keeps them invisible. It also
 * records a one-time sensor analytics event and can fade the splash while a looping video plays.
 * initFinished then picks the path: start the app, create an anonymous account, run onboarding, or
 * reveal the buttons. showButtons is reached from initFinished and from the end of the splash
 * fade, and it animates only after both have happened. startApplication notifies the network
 * manager, opens the home screen and finishes this activity.
 */
package org.renbenex.auth.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.newrelic.agent.android.tracing.Trace;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.network.MTAuthNetworkManager;
import org.renbenex.medtracker.upgrade.MTForcedUpgradeManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTRenbenexLoginActivity extends MTBaseActivity {

	// Init
	protected boolean	mInitFinished	= false;
	/**
	 * Both buttons may be null when the layout lacks them, so every use is guarded by a null
	 * check.
	 */
	protected Button	mLoginBtn;
	protected Button	mGetStartedBtn;

	// Basic Splash
	protected VideoView			mOnboardingVV;
	protected RelativeLayout	mVideoContainer;
	/**
	 * Set only when the splash fade animation ends; while the video is in use, showButtons waits
	 * for it.
	 */
	protected boolean			mFadeFinished	= false;

	@Trace
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check whether the user is logged in, only do login if we are not logged in already
		if (!isLoggedIn()) {

			// Init Buttons
			initButtons();
			// Alpha is set to 0 so that animateButtonIn can fade the buttons from 0 to 1 later.
			hideButtons();

			recordPhoneAnalytics();

			// Init Video / Splash
			if (deviceShowOnboardingVideo()) {
				transitionTo_StartVideo();
			} else {
				MTDebug.breadCrumb("Setting non-video Splash Content");
			}

			MTDebug.breadCrumb("Finished MTSplashActivity regularInitialize");

			// Start Video (on screen movies)
			if (mOnboardingVV != null) {
				// mOnboardingVV stays null when the video is skipped or the layout has no
				// video_container.
				mOnboardingVV.start();
			}
		}

		// Runs for logged-in users as well; they get the empty layout and are routed straight on
		// from here.
		initFinished();

	} // onCreate


	/*
	 ***********************************
	 Button Handling
	 ***********************************
	 */

	protected void initButtons() {
		mLoginBtn = (Button) findViewById(R.id.splash_login_btn);
		if (mLoginBtn != null) {
			mLoginBtn.setOnClickListener(new View.OnClickListener() {
				/**
				 * User Click Login
				 */
				@Override
				public void onClick(View arg0) {
					startLogin();

					// Analytics are sent after startLogin has been called, so the event goes out
					// whatever the login result turns out to be.
					List<Object> data = new ArrayList<Object>();
					data.add(new GoogleAnalyticsEvent("WelcomeUserVideo", "have_an_account"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_WELCOME_VIDEO_HAVE_ACCOUNT, data);
				}
			});
		}

		// User Click Get Started
		mGetStartedBtn = (Button) findViewById(R.id.splash_get_started_btn);
		if (mGetStartedBtn != null) {
			mGetStartedBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startOnBoard();

					List<Object> data = new ArrayList<Object>();
					data.add(new GoogleAnalyticsEvent("WelcomeUserVideo", "get_started"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_WELCOME_VIDEO_GET_STARTED, data);
				}
			});
		}
	}

	private void recordPhoneAnalytics() {
		// The preference flag limits the sensor-support event to the first launch; later launches
		// skip straight to setting the flag again.
		boolean recorded = MTPreferenceUtil.getBooleanForKey("MotionSensorSupportedDeviceRecorded", false);
		if (!recorded) {

			List<Object> data = new ArrayList<Object>();
			GoogleAnalyticsEvent event;
			if (MTSensorUtil.isStepCounterSupported(this)) {
				event = new GoogleAnalyticsEvent("MotionSensorSupportedDevice", "event", "Yes");
				data.add(event);
			} else {
				event = new GoogleAnalyticsEvent("MotionSensorSupportedDevice", "event", "No");
				data.add(event);
			}

			MTInternalEventManager.getInstance().sendInternalEvent(
					MTInternalEventManager.EVENT_NAME.GA_MOTION_SENSOR_SUPPORT_DEVICE, data);
		}
		// The flag is written after either branch, so a device reports Yes or No exactly once
		// until the preference is cleared.
		MTPreferenceUtil.setBooleanForKey(true, "MotionSensorSupportedDeviceRecorded");
	}

	protected void checkForcedUpgrade(MHCallback callback) {
		MTForcedUpgradeManager.getInstance().checkUpgrade(this, callback);
	}

	@Override
	protected int getBaseLayout() {
		// A logged-in user sees no splash content, because initFinished moves them on at once.
		return isLoggedIn() ? R.layout.activity_empty : R.layout.renbenex_splash;
	}

	public boolean isLoggedIn() {
		// Any user object counts, including the anonymous user that finishedOnBoarding stores.
		return MTAccountManager.getInstance().getAccount().getUser() != null;
	}


	/*
	 ***********************************
	 Init Finished
	 ***********************************
	 */
	// Come in here either after animation or without it
	protected void initFinished() {
		// Set before routing so that showButtons, reached through handleLoginReady, passes its
		// mInitFinished check.
		mInitFinished = true;

		// Routing: if onboarding is finished, start the app with the stored user or first create
		// an anonymous one. Otherwise, a logged-in user goes to onboarding, and everyone else gets
		// the buttons.
		if (checkOnBoardingFinished()) {
			if (MTAccountManager.getInstance().getAccount().getUser() != null) {
				MTDebug.log("Account is *not* null");
				startApplication();
			} else {
				MTDebug.log("INIT FINISHED - NO USER");
				finishedOnBoarding();
			}
		} else {
			if (isLoggedIn()) {
				MTDebug.log("Account is *not* null");
				startOnBoard();
			} else {
				handleLoginReady();
			}
		}

		// Notification tracking runs after routing on every path, even when routing has already
		// finished the activity.
		trackNotification();
		MTDebug.breadCrumb("Finished MTSplashActivity initFinished");
	}


	protected final boolean checkOnBoardingFinished() {
		boolean finished = isOnBoardingFinished();
		MTDebug.log("OnBoarding Finished: " + finished);
		return finished;
	}

	public boolean isOnBoardingFinished() {
		// Both the "onboard" intent filter and the setup-complete preference are required; an app
		// with no onboard screen never counts as finished.
		return (doesThisAppHaveOnboard() && MTPreferenceUtil.isSetupComplete());
	}

	protected boolean doesThisAppHaveOnboard() {
		return MTAuthRouter.isIntentFilterAvailable("onboard");
	}


	/*
	 ***********************************
	 Track Notification
	 ***********************************
	 */

	protected void trackNotification() {
		Intent intent = getIntent();
		String event_name = "";
		String event_second_properpty = "";
		if (intent != null) {
			if (intent.hasExtra("extra_tracker_event_name")) {
				event_name = intent.getStringExtra("extra_tracker_event_name");
			}
			if (intent.hasExtra("extra_tracker_event_second_property")) {
				event_second_properpty = intent.getStringExtra("extra_tracker_event_second_property");
			}
		}

		// The event is sent only when both extras are present and non-empty.
		if (event_name.length() > 0 && event_second_properpty.length() > 0) {
			List<Object> data = new ArrayList<Object>();
			data.add(new GoogleAnalyticsEvent("ui_action", event_name, event_second_properpty));
			MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_RENBENEX_LOGIN_TRACK_NOTIFICATION, data);
		}
	}


	/*
	 ***********************************
	 On Launch Events
	 ***********************************
	 */

	protected void startOnBoard() {
		MTDebug.log("GET STARTED!!!!");
		boolean needOnboard = MTValues.getBoolean(R.bool.need_onboard);

		// Onboarding runs only if the app has an onboard screen and the need_onboard resource is
		// true.
		if (doesThisAppHaveOnboard() && needOnboard) {
			if (onBoardDone()) {
				startApplication();
			} else {
				MTAuthRouter.fireOnboardingIntent(MTRenbenexLoginActivity.this, new ActivityResultCallback() {
					@Override
					public void onResult(int resultCode, Intent data) {
						// RESULT_OK with no user creates an anonymous account; with a user, setup
						// is marked complete before the app starts.
						if (resultCode == RESULT_OK) {
							if (MTAccountManager.getInstance().getAccount().getUser() == null) {
								MTDebug.log("RESULT FROM ONBOARDING");
								// Set Anonymous Account
								finishedOnBoarding();
							} else {
								MTPreferenceUtil.setSetupComplete();
								startApplication();
							}
						}
						// Click back
						else if (resultCode == RESULT_CANCELED) {
							// A user already exists, so just close this screen
							if (MTAccountManager.getInstance().getAccount().getUser() != null) {
								finish();
							}
						}
					}
				});
			}

		} else {
			// Without onboarding, an anonymous account is created when needed; otherwise the app
			// starts and setup is marked complete afterwards.
			if (MTAccountManager.getInstance().getAccount().getUser() == null) {
				finishedOnBoarding();
			} else {
				startApplication();
				MTPreferenceUtil.setSetupComplete();
			}
		}
	}

	protected boolean onBoardDone() {
		return isOnBoardingFinished();
	}

	protected void startLogin() {
		MTAuthRouter.fireAuthenticationIntent(this, MTAuthBaseActivity.MTAuthenticationTrigger.viaOnboarding,
				new ActivityResultCallback() {
					@Override
					public void onResult(int resultCode, Intent data) {
						// Only RESULT_OK continues into startOnBoard; any other result leaves the
						// splash as it is.
						if (resultCode == RESULT_OK) {
							MTRenbenexLoginActivity.this.startOnBoard();
						}
					}
				});
	}

	protected void finishedOnBoarding() {
		// Check to see if the user is null
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		// A user with an empty id is treated the same as no user and is replaced by an anonymous
		// user in the default domain.
		if (user == null || TextUtils.isEmpty(user.getId())) {
			MTDebug.log("Create Anon User");

			// Use default domain
			String default_domain_id = MTDomain.RENBENEX_DOMAIN_ID;

			MTUser anon_user = MTUser.anonymousUser(default_domain_id);
			MTDomain default_domain = MTAppDomainManager.getSharedManager().getDomain(default_domain_id);

			// The domain comes from the domain manager's lookup of the same default id used to
			// build the anonymous user.
			MTAccountManager.getInstance().setAccount(new MTAccount(anon_user, default_domain));
		}
		startApplication();
	}


	protected void startApplication() {
		MTDebug.log("StartApp");
		// Notify the network manager that the app has started
		MTAuthNetworkManager.getInstance().applicationDidStarted();
		// launchHome fires the home intent and then finishes this activity.
		launchHome();
	}

	protected void launchHome() {
		MTAuthRouter.fireHomeIntent(this);
		// Finishing removes the splash from the back stack.
		finish();
	}

	// Template
	protected void handleLoginReady() {
		showButtons();
	}


	/*
	 ***********************************
	 Buttons
	 ***********************************
	 */
	protected void hideButtons() {
		MTDebug.log("Hide dem buttons");
		if (mLoginBtn != null && mGetStartedBtn != null) {
			mLoginBtn.setAlpha(0);
			mGetStartedBtn.setAlpha(0);
		}
	}

	protected void showButtons() {
		MTDebug.log("Show dem buttons");
		if (mLoginBtn != null && mGetStartedBtn != null) {

			// Check whether all animations are finished
			if (deviceShowOnboardingVideo() && !mFadeFinished) {
				return;
			}
			if (!mInitFinished) {
				return;
			}

			// Proceed to step 2: Buttons
			mGetStartedBtn.setVisibility(View.VISIBLE);
			mLoginBtn.setVisibility(View.VISIBLE);

			// Button Timing
			int durationMS = 600;
			int delayMS = 0;
			animateButtonIn(mGetStartedBtn, delayMS);

			// Login and More Button
			delayMS = durationMS / 15;
			animateButtonIn(mLoginBtn, delayMS);
		}
	}

	protected static void animateButtonIn(Button button, long delayMS) {
		// Each button slides up from twice 60 density-dependent pixels to 0 while its alpha goes
		// from 0 to 1.
		int moveDist = MTViewUtil.getDensityDependentPixels(60);
		AnimatorSet animSet = new AnimatorSet();

		ObjectAnimator transAnim = ObjectAnimator.ofFloat(button, "translationY", moveDist * 2, 0);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(button, "alpha", 0.0f, 1.0f);
		animSet.playTogether(transAnim, alphaAnim);
		animSet.setDuration(600);
		animSet.setInterpolator(new DecelerateInterpolator(2.0f));
		// Every button waits an extra 600 ms, so get-started begins 600 ms and login 640 ms after
		// showButtons.
		animSet.setStartDelay(delayMS + 600);
		animSet.start();
	}


	/*
	 ***********************************
	 Start Video
	 ***********************************
	 */
	protected void transitionTo_StartVideo() {
		fadeSplashImage();
		createStartVideo();
	}

	protected void createStartVideo() {
		mVideoContainer = (RelativeLayout) findViewById(R.id.video_container);
		if (mVideoContainer != null) {
			// Setup Video View
			mOnboardingVV = new VideoView(this);

			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mOnboardingVV.setLayoutParams(videoParams);

			mVideoContainer.addView(mOnboardingVV);
			// The URI points at a raw resource by its numeric id inside this package.
			Uri video = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.onboarding6);
			mOnboardingVV.setVideoURI(video);

			// make sure it loops
			mOnboardingVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Looping is set on the prepared player, so the completion listener, whose
					// body is empty, has nothing to do.
					mp.setLooping(true);
				}
			});

			mOnboardingVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		}

	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void fadeSplashImage() {
		MTDebug.log("Fading splash image/text");

		View splashContainer = findViewById(R.id.splash);

		if (splashContainer != null) {

			AnimatorSet animSet = new AnimatorSet();

			// Timing
			int durationMS = 800;
			// The splash fades out over 800 ms after a 1700 ms delay.
			int delayMS = 1700;

			// Bg Image Transition Animation
			ObjectAnimator alphaAnimSplash = ObjectAnimator.ofFloat(splashContainer, "alpha", 1.0f, 0.0f);
			animSet.playTogether(alphaAnimSplash);
			animSet.setDuration(durationMS);
			animSet.setInterpolator(new DecelerateInterpolator(1.0f));
			animSet.setStartDelay(delayMS);

			animSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The flag is set before handleLoginReady so that showButtons sees the fade as
					// finished.
					mFadeFinished = true;
					handleLoginReady();
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
				}

			});

			animSet.start();
		}
	}

	/*
	 ***********************************
	 Video Helpers
	 ***********************************
	 */
	protected boolean deviceShowOnboardingVideo() {
		// Requires both the override hook and MTUtil.isAndroidOSAtLeast(15) to be true.
		return showOnboardingVideo() && MTUtil.isAndroidOSAtLeast(15);
	}

	// Override to run without the video
	public boolean showOnboardingVideo() {
		return true;
	}

}
