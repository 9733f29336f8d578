package org.renbenex.medtracker.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.crittercism.app.Crittercism;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTDomainManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.auth.service.MTAuthIntentService;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.service.MTAppUsageAnalyticsIntentService;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Splash screen that can play an onboarding video while background initialization runs. Once both
 * finish, it routes to sign-in or to the app.
 */
public abstract class MTSplashActivity extends MTGATrackerActivity {
	public interface MTSplashActivityBackgroundTask {
		public void runOnBackground();
	}

	private int mHalfSecond = 2000;
	private int mFiveSecond = 5000;

	/**
	 * Delay in milliseconds before the skip control may appear.
	 */
	protected int mVideoPlaybackThreshold = mFiveSecond;
	private Integer mUserStateInteger;
	private boolean mShowVideo = false;

	private boolean mIsInitTaskComplete = false;
	private boolean mIsVideoComplete = false;

	private VideoView mOnboardingVV;
	private ImageView mskipVideoIV;

	protected boolean showOnboardingVideo() {
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crittercism.initialize(getApplicationContext(), MTValues.getCrittercismAppID());

		migratePreferenceUtils();

		startService(new Intent(getApplicationContext(), MTAppUsageAnalyticsIntentService.class));

		mShowVideo = showOnboardingVideo();

		// The video needs both the subclass opting in and API 15 or higher. Otherwise the video
		// counts as already complete, so preInit waits only on initialization.
		if (mShowVideo && Build.VERSION.SDK_INT >= 15) {
			setContentView(R.layout.layout_fullscreen_video);
			mOnboardingVV = (VideoView) findViewById(R.id.fullscreenVideoVV);
			Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.onboarding6);
			mOnboardingVV.setVideoURI(video);
			mOnboardingVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mIsVideoComplete = true;
					preInit();
				}
			});
			mOnboardingVV.start();

			mskipVideoIV = (ImageView) findViewById(R.id.fullscreenVideoSkipIV);
			mskipVideoIV.setVisibility(ImageView.INVISIBLE);
			mskipVideoIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnboardingVV.stopPlayback();
					mIsVideoComplete = true;
					preInit();
				}
			});

			mShowSkipTimer.start();
		} else {
			mIsVideoComplete = true;
			setContentView(R.layout.splash);
		}

		if (MTUtil.isAndroidOSAtLeast(11)) {
			final ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}

		// -1 means no installation time is recorded, so it is set only on the first launch.
		if (MTPreferenceUtil.getInstallationTime() == -1) {
			MTPreferenceUtil.setInstallationTime();
		}
	}

	/**
	 * After the threshold (or at once when not delayed), shows the skip control, but only if
	 * mUserStateInteger is set.
	 */
	protected void showVideoSkipControl(boolean isDelayed) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mskipVideoIV != null) {
					mskipVideoIV.setVisibility(mUserStateInteger != null ? ImageView.VISIBLE : ImageView.INVISIBLE);
				}
			}
		}, isDelayed ? mVideoPlaybackThreshold : 0);
	}

	// shows the skip control once the playback threshold has passed and initialization is complete
	private CountDownTimer mShowSkipTimer = new CountDownTimer(mVideoPlaybackThreshold, mVideoPlaybackThreshold / 5) {

		// Ticks every fifth of the threshold, e.g. every 1000 ms for 5000 ms. The skip icon
		// appears only after one full period has passed and initialization is complete.
		private boolean canShowSkip = false;

		@Override
		public void onTick(long millisUntilFinished) {
			if (canShowSkip && mIsInitTaskComplete) {
				mShowSkipTimer.cancel();
				mskipVideoIV.setVisibility(ImageView.VISIBLE);
			}
		}

		@Override
		public void onFinish() {
			canShowSkip = true;
			if (!mIsInitTaskComplete) {
				// Restarting keeps polling on each tick until initialization completes.
				mShowSkipTimer.start();
			} else {
				mskipVideoIV.setVisibility(ImageView.VISIBLE);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// ensure domains are loaded
		MTDomainManager.getInstance().preloadDomains(new MTDomainManager.CompletionListener() {

			@Override
			public void onCompletion() {
				new InitializationTask().execute();
			}
		});
	}

	private class InitializationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected synchronized Void doInBackground(Void... params) {
			// Subclass work runs off the main thread; a null task means there is nothing to run.
			final MTSplashActivityBackgroundTask task = getBackgroundTask();
			if (task != null) {
				task.runOnBackground();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Set before preInit, so that a video finishing later also sees initialization as
			// done.
			mIsInitTaskComplete = true;
			preInit();
		}
	}

	private void initFinished() {
		final MTUser user = MTAccountManager.getInstance().getAccount().getUser();

		// Sign-in is required when there is no user, or when an anonymous user was last prompted
		// 14 or more days ago.
		if (user == null || (user.isAnonymous() && MTPreferenceUtil.getDaysSinceLastLoginPrompt() >= 14)) {
			MTAuthRouter.fireAuthenticationIntent(this);
		} else {
			startApplication();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is handled as the sign-in result. Cancel ends the splash, and any other
		// result starts the app. Any other request code also finishes the splash.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			} else {
				startApplication();
			}
		} else {
			finish();
		}
	}

	private void startApplication() {
		MTAuthIntentService.login(this);

		final Intent intent = new Intent(this, getApplicationActivity());
		startActivity(intent);
		// Finishing removes the splash, so pressing back does not return to it.
		finish();
	}

	/**
	 * Both the video path and the initialization task call this. Routing happens only when both
	 * flags are set, so whichever finishes last triggers it.
	 */
	private synchronized void preInit() {
		if (mIsInitTaskComplete && mIsVideoComplete) {
			initFinished();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Below API 16 the fullscreen window flag is used; from API 16 the system UI
			// visibility flags are used. Both are reapplied whenever the window regains focus.
			if (!MTUtil.isAndroidOSAtLeast(16)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}

	public abstract void migratePreferenceUtils();

	public abstract MTSplashActivityBackgroundTask getBackgroundTask();

	public abstract Class<?> getApplicationActivity();
}
