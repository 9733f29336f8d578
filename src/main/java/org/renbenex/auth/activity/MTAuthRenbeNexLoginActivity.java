/*
 * Email and password login screen. onCreate inflates the layout before initButtons, because each
 * init step looks up its views by id and attaches a click handler. The login button checks both
 * fields, shows a loading dialog and asks MTAccountManager to log in. Its callback hides the
 * dialog, then either finishes with a success result and sends an analytics login event, or shows
 * the error in a dialog. A partner button appears only when partner apps are found and opens a
 * separate login screen; a forgot-password link opens its own screen.
 */
package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;
import org.renbenex.medtracker.view.brand.MTBrandButton;

@SuppressWarnings("unused")
public class MTAuthRenbeNexLoginActivity extends MTAuthBaseActivity {

    protected MTBrandButton mPartnerLogin;
    protected EditText mEmailEditText;
    protected EditText mPasswordEditText;
    protected Button mLoginBtn;
    protected View mForgotPWBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initButtons, since findViewById returns null without it
        // and the listener setup would fail.
        setContentView(R.layout.activity_renbenex_login);
        setTitle(MTValues.getString(R.string.Login_Nice_to_see_you_again));
        initButtons();
    }


    protected void initButtons() {
        initLoginBtn();
        initForgotPWBtn();
        initPartnerBtn();
    }

    protected void initLoginBtn() {
        mEmailEditText = (EditText) findViewById(R.id.login_email);
        mPasswordEditText = (EditText) findViewById(R.id.login_pw);

        mLoginBtn = (Button) findViewById(R.id.renbenex_login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performLoginAction();
            }
        });
    }

    protected void initForgotPWBtn() {
        mForgotPWBtn = findViewById(R.id.renbenex_forgot_pw_btn);
        mForgotPWBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performForgotPasswordAction();
            }
        });
    }

    protected void initPartnerBtn() {
        mPartnerLogin = (MTBrandButton) findViewById(R.id.constelleration_login_btn);
        List<MTAppInfo> appList = MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp();
        // A null list and an empty list are treated alike: the partner button is hidden and gets
        // no click listener.
        if (appList == null || appList.size() == 0) {
            mPartnerLogin.setVisibility(View.GONE);
        } else {
            // With exactly one app the label reads "Logging in with" plus that app's domain name;
            // with two or more it shows the generic other-account text.
            if (appList.size() == 1) {
                String domainName = appList.get(0).getDomain().getName();
                String newText = MTValues.getString(R.string.Login_Logging_in_with) + " " + domainName;
                mPartnerLogin.setText(newText);
            } else {
                mPartnerLogin.setText(MTValues.getString(R.string.Login_Login_with_other_account));
            }
            mPartnerLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MTAuthRenbeNexLoginActivity.this,
                            MTConstellerationLoginActivity.class);

                    // Whatever result code comes back, the user is sent to the RenbeNex login
                    // screen; the returned data is ignored.
                    MTAuthRenbeNexLoginActivity.this.startActivityForResult(intent, new ActivityResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            MTNavigation.navigateToRenbenexLogin(MTAuthRenbeNexLoginActivity.this);
                        }
                    });
                }
            });
        }


    }

    protected void performLoginAction() {
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        MTDebug.log("Email: " + email);

        // If either field is empty, only a toast is shown: no loading dialog and no request.
        // TextUtils.isEmpty does not trim, so text made only of spaces passes this check.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            MTViewUtil.showToast(MTAuthRenbeNexLoginActivity.this,
                    MTValues.getString(R.string.Exercise_Please_enter_the_required_fields));
            return;
        }

        showLoadingDialog();

        MTAccountManager.getInstance().loginWithUsernamePassword(email, password,
                new MTResponseCallback() {
                    @Override
                    public void onResponse(boolean success, String errMsg) {
                        // The dialog is hidden before the branch, so it is dismissed on both
                        // success and failure.
                        hideLoadingDialog();
                        if (success) {
                            performLoginSuccess();
                        } else {
                            performLoginFailure(errMsg);
                        }
                    }
                });
    }

    protected void performLoginSuccess() {
        // The activity finishes before the event is sent. The secondary property comes from
        // mTrigger; for example, trigger 3 gives "viaSettings" and an unknown or missing trigger
        // gives "viaOther".
        finishWithSuccessResult();

        // Google Analytics
        List<Object> eventParam = new ArrayList<>();
        eventParam.add(new GoogleAnalyticsEvent("Login", getGASecondaryProperty(), "renbenex"));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_LOGIN, eventParam);
    }

    protected void performLoginFailure(String errMsg) {
        // errMsg from the account manager is shown as is, and the OK listener adds no action, so
        // the user stays on this screen to try again.
        MTConfirmationDialog.Confirm(MTAuthRenbeNexLoginActivity.this,
                MTValues.getString(R.string.General_Oops),
                errMsg,
                MTValues.getString(R.string.General_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    protected void performForgotPasswordAction() {
        // The email is only logged; it is not put into the intent, so the forgot-password screen
        // does not receive it.
        String email = mEmailEditText.getText().toString();

        MTDebug.log("Forgot password for: " + email);

        Intent forgotPWIntent = new Intent(this, MTForgotPasswordActivity.class);
        startActivity(forgotPWIntent);
    }

}
