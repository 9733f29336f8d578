/*
 * Shows the sign-up screen of the auth flow: the trigger kept by the base activity picks the
 * title, the subtitle and which of the later, login and other-account buttons appear. Sign-up
 * sends the three fields to MTAccountManager and finishes with a success result when the server
 * accepts them, while the login buttons open other login activities and act on their outcome. Two
 * flags shared by finish, onStart and onStop decide which onboarding analytics event is sent when
 * the screen goes away: success and skip clear mGATrackCancel, and finish sets mGATrackFinish so
 * the onStop that follows does not also report a quit.
 */
package org.renbenex.auth.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.manager.MTConstellerationAuthManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;

public class MTAuthRenbeNexSignUpActivity extends MTAuthBaseActivity {

    /**
     * Event category shared by all four onboarding track methods at the end of the class.
     */
    protected static final String GA_OnBoardingSignUpEvent = "OnBoarding_SignUp";

    /**
     * The title and subtitle constants are string resource ids; onCreate picks the communities or
     * devices pair by trigger.
     */
    public static final int AUTH_TITLE_COMMUNITIES = R.string.Login_Join_our_communities;
    public static final int AUTH_TITLE_DEVICES = R.string.Login_Connect_your_devices;
    public static final String AUTH_TITLE_OTHER = null;
    /**
     * Read once when the activity object is built; configureButtons takes its button text from
     * this list, while showOtherDomains fetches its own list on each call.
     */
    private List<MTAppInfo> apps = MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp();

    public static final int AUTH_SUB_TITLE_COMMUNITIES = R.string.Login_Sign_up_or_log_in_to_participate;
    public static final int AUTH_SUB_TITLE_DEVICES = R.string.Login_Sign_up_or_log_in_to_add_devices;
    public static final String AUTH_SUB_TITLE_OTHER = null;

    public EditText mNicknameEditText;
    public EditText mEmailEditText;
    public EditText mPasswordEditText;

    public Button mSignUpBtn;
    public Button mOtherLoginBtn;
    public Button mLoginBtn;
    public Button mLaterBtn;

    public TextView mSubTitleText;

    /**
     * Stays true until sign-up succeeds or the user skips; while true, leaving the screen reports
     * a cancel (from finish, onboarding only) or a quit (from onStop).
     */
    protected boolean mGATrackCancel = true;
    /**
     * Set just before finishing so the onStop that follows skips trackClose; onStart resets it
     * each time the screen becomes visible again.
     */
    protected boolean mGATrackFinish = false;

    protected MTDomain mOtherDomain;

    @Override
    protected void readBundledData(Bundle bundle) {
        super.readBundledData(bundle);

        MTDebug.log("readBundledData");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_renbenex_signup);

        // Only the communities and manage-devices triggers get a specific title; every other
        // trigger gets the My Account title.
        if ((mTrigger == MTAuthenticationTrigger.viaCommunities) || (mTrigger == MTAuthenticationTrigger.viaManageDevices)) {
            setTitle(mTrigger == MTAuthenticationTrigger.viaCommunities ? AUTH_TITLE_COMMUNITIES : AUTH_TITLE_DEVICES);
        } else {
            setTitle(MTValues.getString(R.string.Login_My_Account));
        }

        mSubTitleText = (TextView) findViewById(R.id.signup_subtitle);
        if ((mTrigger == MTAuthenticationTrigger.viaCommunities) || (mTrigger == MTAuthenticationTrigger.viaManageDevices)) {
            mSubTitleText.setText(mTrigger == MTAuthenticationTrigger.viaCommunities ? AUTH_SUB_TITLE_COMMUNITIES : AUTH_SUB_TITLE_DEVICES);
        } else {
            // Other triggers have no subtitle text, so the view is removed from the layout instead
            // of being left empty.
            mSubTitleText.setVisibility(View.GONE);
        }

        mNicknameEditText = (EditText) findViewById(R.id.signup_nickname);
        mEmailEditText = (EditText) findViewById(R.id.signup_email);
        mPasswordEditText = (EditText) findViewById(R.id.signup_pw);

        mSignUpBtn = (Button) findViewById(R.id.signup_btn);
        mSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
        mLaterBtn = (Button) findViewById(R.id.signup_later_btn);
        mLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                later();
            }
        });
        mLoginBtn = (Button) findViewById(R.id.signup_login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the manager asks for the Constelleration login, that activity is opened and
                // its result is not acted on; otherwise the RenbeNex login screen opens and an OK
                // result from it finishes this one.
                if (MTConstellerationAuthManager.getInstance().shouldPresentConstellerationLogin()) {
                    Intent intent = new Intent(MTAuthRenbeNexSignUpActivity.this, MTConstellerationLoginActivity.class);
                    startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {

                        }
                    });
                } else {
                    loginRenbeNex();
                }
            }
        });
        mOtherLoginBtn = (Button) findViewById(R.id.signup_other_btn);
        mOtherLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOtherDomain();
            }
        });

        TextView tvSignUpTerms = (TextView) findViewById(R.id.signup_terms);
        // The string resources hold HTML markup, rendered with Html.fromHtml; a tap anywhere on
        // the text view opens the terms.
        tvSignUpTerms.setText(Html.fromHtml(MTValues.getString(R.string.Android_Category_By_clicking_sign_up_I_accept_Terms_and_Conditions)));
        tvSignUpTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTAuthRouter.fireTermsIntent(MTAuthRenbeNexSignUpActivity.this);
            }
        });

        TextView tvSignUpPrivacy = (TextView) findViewById(R.id.signup_privacy);
        tvSignUpPrivacy.setText(Html.fromHtml(MTValues.getString(R.string.Android_Category_and_Privacy_Policy)));
        tvSignUpPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTAuthRouter.firePrivacyIntent(MTAuthRenbeNexSignUpActivity.this);
            }
        });

        // Computed once here and reused by the domain listener below, so the later call re-applies
        // the same decision rather than a fresh one.
        final boolean showOtherDomain = showOtherDomains(mTrigger);
        configureButtons(showOtherDomain);

        // Buttons are configured at once and again when the domain list arrives; the listener does
        // not look at the domains it receives.
        MTAppDomainManager.getSharedManager().getDomains(new MTAppDomainManager.DomainsListener() {
            @Override
            public void onDomainsListener(List<MTDomain> domains) {

                configureButtons(showOtherDomain);
            }
        });
    }

    @Override
    public void finish() {
        // Only the onboarding trigger reports a cancel on finish, and only if neither a successful
        // sign-up nor a skip has cleared the flag.
        if (mGATrackCancel && mTrigger == MTAuthenticationTrigger.viaOnboarding) {
            trackCancel();
        }
        mGATrackFinish = true;
        super.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGATrackFinish = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // An onStop with no finish before it, such as when another activity covers this one,
        // reports a quit for any trigger while the cancel flag is still set.
        if (!mGATrackFinish && mGATrackCancel) {
            trackClose();
        }
    }

    /**
     * Returns false under onboarding or when the available-app list is null or empty, and true in
     * every other case.
     */
    public boolean showOtherDomains(MTAuthenticationTrigger trigger) {
        List<MTAppInfo> apps = MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp();

        if (trigger == MTAuthenticationTrigger.viaOnboarding || apps == null || apps.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public void configureButtons(boolean showOtherDomain) {
        // Onboarding offers only the later button; both login buttons are hidden.
        if (mTrigger == MTAuthenticationTrigger.viaOnboarding) {
            mLaterBtn.setVisibility(View.VISIBLE);
            mLoginBtn.setVisibility(View.GONE);
            mOtherLoginBtn.setVisibility(View.GONE);
        } else {
            mLaterBtn.setVisibility(View.GONE);
            mLoginBtn.setVisibility(View.VISIBLE);
            // With no other domains the plain login button is the only login choice.
            if (!showOtherDomain) {
                mOtherLoginBtn.setVisibility(View.GONE);
            } else {
                // With other domains the other-account button replaces the login button; its text
                // follows the count in apps: one app gives "Login with " plus that domain's name,
                // two or more give the generic text, and none keeps the "Have an account" text.
                mLoginBtn.setVisibility(View.GONE);
                mOtherLoginBtn.setVisibility(View.VISIBLE);
                String mLoginText = MTValues.getString(R.string.Login_Have_an_account_Login);
                if (apps != null && apps.size() != 0) {
                    if (apps.size() == 1) {
                        mLoginText = MTValues.getString(R.string.Android_Category_Login_with_) + " " + apps.get(0).getDomain().getName();
                    } else
                        mLoginText = MTValues.getString(R.string.Login_Login_with_other_account);

                }
                mOtherLoginBtn.setText(mLoginText);
            }
        }
    }

    public void signup() {
        String nickname = mNicknameEditText.getText().toString();
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        MTDebug.log("Nickname: " + nickname);
        MTDebug.log("Email: " + email);

        // All three fields must be non-empty; TextUtils.isEmpty only tests for null or zero
        // length, so text of spaces passes. Otherwise a toast asks for the required fields.
        if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            showLoadingDialog();
            // The callback hides the loading dialog first on either outcome; on failure it shows
            // errMsg in a dialog and the screen stays open for another try.
            MTAccountManager.getInstance().signUp(nickname, email, password, new MTResponseCallback() {
                @Override
                public void onResponse(boolean success, String errMsg) {
                    hideLoadingDialog();
                    if (success) {
                        // Cleared before finishing so finish does not report a cancel and onStop
                        // does not report a quit.
                        mGATrackCancel = false;
                        if (mTrigger == MTAuthenticationTrigger.viaOnboarding) {
                            trackSuccess();
                        }
                        finishWithSuccessResult();
                    } else
                        MTConfirmationDialog.Confirm(MTAuthRenbeNexSignUpActivity.this, MTValues.getString(R.string.General_Oops), errMsg, MTValues.getString(R.string.General_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                }
            });
            // The attempt event is sent right after the request is started, before any response
            // has arrived.
            String secondary = getGASecondaryProperty();
            List<Object> data = new ArrayList<Object>();
            data.add(new GoogleAnalyticsEvent("User_Signup_Attempt", secondary));
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_ATTEMPT, data);
        } else
            MTViewUtil.showToast(this, MTValues.getString(R.string.Exercise_Please_enter_the_required_fields));
    }

    public void later() {
        // Skipping counts as completion: the flag is cleared so no cancel or quit is reported, and
        // a success result is returned even though no account was created.
        mGATrackCancel = false;
        trackSkip();
        finishWithSuccessResult();
    }

    public void loginRenbeNex() {
        Intent renbenexLoginIntent = new Intent(this, MTAuthRenbeNexLoginActivity.class);
        // The trigger is passed as its numeric value under the "trigger" key.
        renbenexLoginIntent.putExtra("trigger", mTrigger.value);
        startActivityForResult(renbenexLoginIntent, new MTBaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                MTDebug.log("RESULT: " + resultCode + " OK: " + Activity.RESULT_OK);
                // Only an OK result finishes this screen; any other result leaves the user here.
                if (resultCode == Activity.RESULT_OK) {
                    finishWithSuccessResult();
                }
            }
        });
    }

    public void loginOtherDomain() {
        Intent intent = new Intent(MTAuthRenbeNexSignUpActivity.this, MTConstellerationLoginActivity.class);
        startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // This screen finishes whatever result code comes back, so no cancel or quit is
                // reported only if the flag was already cleared.
                MTAuthRenbeNexSignUpActivity.this.finish();
            }
        });
    }

    /**
     * Returns the first domain whose id differs from RenbeNex, but only when the list has exactly
     * two items; for example [RenbeNex, X] gives X. A null list, a one-item list or an empty list
     * (the loop does not run) gives null.
     */
    public MTDomain findOtherDomain(List<MTDomain> allDomains) {
        MTDomain other;
        if (allDomains == null || allDomains.size() == 1) {
            other = null;
        } else {
            other = null;
            for (MTDomain domain : allDomains) {
                if (!domain.getId().equals(MTDomain.RENBENEX_DOMAIN_ID)) {
                    other = domain;
                    break;
                }
            }
            // With more than two domains there is no single other domain
            if (allDomains.size() > 2) {
                other = null;
            }
        }
        return other;
    }


    /**
     * Each track method sends one GoogleAnalyticsEvent with the shared category and its own action
     * label, under a distinct EVENT_NAME.
     */
    protected void trackSkip() {
        List<Object> data = new ArrayList<Object>();
        data.add(new GoogleAnalyticsEvent(
                GA_OnBoardingSignUpEvent,
                "OnBoarding_Skip"
        ));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_SKIP, data);
    }

    protected void trackSuccess() {
        List<Object> data = new ArrayList<Object>();
        data.add(new GoogleAnalyticsEvent(
                GA_OnBoardingSignUpEvent,
                "OnBoarding_SignUp_Success"
        ));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_SUCCESS, data);
    }

    protected void trackCancel() {
        List<Object> data = new ArrayList<Object>();
        data.add(new GoogleAnalyticsEvent(
                GA_OnBoardingSignUpEvent,
                "OnBoarding_Signup_Cancel"
        ));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_CANCEL, data);
    }

    protected void trackClose() {
        List<Object> data = new ArrayList<Object>();
        data.add(new GoogleAnalyticsEvent(
                GA_OnBoardingSignUpEvent,
                "OnBoarding_Signup_Quit"
        ));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SIGN_UP_CLOSE, data);
    }
}
