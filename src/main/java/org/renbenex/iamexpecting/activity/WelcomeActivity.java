/*
 * Offers a choice between signing in and skipping. Sign-in opens LoginActivity and leaves this
 * screen underneath. Skip records the current time in milliseconds as the last login prompt time,
 * opens HomeActivity and finishes this activity so Back does not return to it.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    Button btnSignin, btnSkip;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.welcome);

	btnSignin = (Button) findViewById(R.id.btn_signin);
	btnSkip = (Button) findViewById(R.id.btn_skip);

	btnSignin.setOnClickListener(this);
	btnSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
	switch (v.getId()) {
	case R.id.btn_signin:
	    startActivity(new Intent(this, LoginActivity.class));
	    break;
	case R.id.btn_skip:
	    PreferenceUtil.setLastLoginPromptTime(this, Calendar.getInstance().getTimeInMillis());
	    startActivity(new Intent(this, HomeActivity.class));
	    finish();
	    break;
	}
    }
}
