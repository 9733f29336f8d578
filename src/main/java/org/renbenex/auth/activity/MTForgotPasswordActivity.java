/*
 * Lets the user request a password reset email. The button handler reads the typed email and
 * rejects an empty one with a toast; otherwise it asks the account manager to send a reset. The
 * callback shows one of two dialogs. On success, the dialog's button closes the activity with a
 * success result. On failure, the dialog leaves the form open for another try.
 */
package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;

public class MTForgotPasswordActivity extends MTBaseActivity {

    public EditText mEmailEditText;
    public Button mForgotBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        setTitle(MTValues.getString(R.string.Login_Lets_reset_your_password));

        mEmailEditText = (EditText) findViewById(R.id.forgot_pw_email);
        mForgotBtn = (Button) findViewById(R.id.forgot_pw_btn);
        mForgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken as typed. Only a zero-length entry is rejected below, so a
                // string of spaces is sent to the server as is.
                final String email = mEmailEditText.getText().toString();
                MTDebug.log("Forgot password for: " + email);

                if (TextUtils.isEmpty(email)) {
                    MTViewUtil.showToast(MTForgotPasswordActivity.this, MTValues.getString(R.string.Login_Please_enter_your_email));
                } else {
                    MTAccountManager.getInstance().resetPW(email, new MTResponseCallback() {
                        @Override
                        public void onResponse(boolean isSuccess, String errMsg) {
                            // On success, the email is inserted into the dialog message as a
                            // format argument. The dialog's single button finishes the activity
                            // with a success result.
                            if (isSuccess) {

                                MTConfirmationDialog.Confirm(MTForgotPasswordActivity.this,
                                        MTValues.getString(R.string.Login_Check_your_email),
                                        MTValues.getString(R.string.Login_A_password_reset_email_has_been_sent_to_,email),
                                        MTValues.getString(R.string.Login_Back_to_login),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //Finish the activity.
                                            	finishWithSuccessResult();
                                            }
                                        });


                            } else {
                                //Failed.
                                MTConfirmationDialog.Confirm(MTForgotPasswordActivity.this,
                                        "",
                                        MTValues.getString(R.string.Login_Failed_to_send_reset_email_to__Please_try_again, email),
                                        MTValues.getString(R.string.General_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

    }
}
