/*
 * Shows a waiting screen while an account handed over in the launching intent is signed in
 * automatically. onCreate reads the account from the intent extras and fills the logo and message
 * from the app info matched to that account. It then starts the login with the account's host,
 * user id, secret, app id and guid. When the server answers, a background task pads the wait so
 * the screen stays up at least minDurationTime after creation, then the activity finishes on the
 * main thread. A missing account ends the activity as cancelled at once.
 */
package org.renbenex.auth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTFadeUrlImageView;

public class MTConstellerationLoginWaitingActivity extends MTBaseActivity{

	private MTFadeUrlImageView mLogo;
	private TextView mLoginingMessage;
	private MTAppInfo appInfo;
	private long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is taken before any other work, so the minimum display time counts from creation
		// rather than from the start of the login call.
		startTime = System.currentTimeMillis();

		setContentView(R.layout.activity_constelleration_logginging);

		setTitle(MTValues.getString(R.string.Login_Sign_In));

		Bundle bundle = this.getIntent().getExtras();
		MTConstellerationUser mIncomingAccount = MTConstellerationUtil.extractConstellerationUserFromBundle(bundle, this);
		if(mIncomingAccount == null){
			MTDebug.log("Constelleration: login waiting activity got called with a null account");
			MTDebug.notifyHandledException("Constelleration: Calling for constelleration login, but no user passed in ", new Throwable());
			finishWithCancelledResult();
		} else {
			mLogo = (MTFadeUrlImageView) findViewById(R.id.constelleration_logining_logo);
			mLoginingMessage = (TextView) findViewById(R.id.constelleration_logining_message);

			// If no app info matches the account, the logo and message keep whatever the layout
			// defines.
			MTAppInfo appInfo = MTAppDomainManager.getSharedManager().getAppInfoByAccount(mIncomingAccount.getAccount());

			if(appInfo != null){
				// The bundled icon for the package is set first, then replaced by the remote image
				// only when the URL is non-empty.
				mLogo.setImageResource(MTValues.getAppIconByPackageName(appInfo.getPackageName()));
				String imageUrl = appInfo.getImageUrl();
				if(imageUrl != null && !TextUtils.isEmpty(imageUrl)){
					mLogo.setURL(appInfo.getImageUrl());
				}
				mLoginingMessage.setText(MTValues.getString(R.string.Login_Logging_in_with) + "\n" + appInfo.getName());
			}

			//start the login process
			MTAccountManager.getInstance().loginWithSecretAppIDGudID(mIncomingAccount.getAccount().getDomain().getHostname()
					, mIncomingAccount.getAccount().getUser().getId()
					, mIncomingAccount.getAccount().getUser().getSecret()
					, mIncomingAccount.getAppId(), mIncomingAccount.getGuid()
					, new MTResponseCallback() {

						@Override
						public void onResponse(final boolean success, final String errorMsg) {
							// The padding sleep runs in the background step so it does not block
							// the main thread, and finishing happens in the post-execute step.
							MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<Void>() {

								@Override
								public Void runOnBackground() {
									long now = System.currentTimeMillis();

									//keep the screen up until minDurationTime has passed since creation
									if(now - startTime < minDurationTime){
										try {
											// An interrupted sleep is ignored, so the screen can
											// close before the full minimum time.
											Thread.sleep(minDurationTime - (now - startTime));
										} catch(Exception e){
											//just ignore
										}
									}
									return null;
								}

								@Override
								public void runOnPostExecute(Void result) {
									if(success){
										MTDebug.log("Constelleration: auto login succeeed at logining activity");
									} else {
										MTDebug.log("Constelleration: auto login not succeed at logining activity " + errorMsg);
									}
									// Both outcomes finish with a success result; a failed login
									// shows only in the log line above.
									finishWithSuccessResult();
								}
							}).execute();
						}
					});
		}
	}

	//minimum time in ms the waiting screen stays up
	private long minDurationTime = 1500;

}
