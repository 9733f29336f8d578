/*
 * Shows a login form whose button starts an AsyncTask. The progress bar appears in onPreExecute,
 * login posts the username and password fields as a URL-encoded form to the fixed login URL on the
 * worker thread, and the bar is hidden again in onPostExecute. The response body and every
 * response header are only written to the verbose log, and nothing is passed back to the screen. A
 * sign-up link opens the sign-up screen.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.renbenex.iamexpecting.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	Button loginButton ;

	private static final String tag = "############## LoginActivity: ";
	public static HttpClient sHttpClient;
	private static final String URL = "https://login.example/account/login.xml";
	EditText mUserField;
	EditText mPasswordField;
	ProgressBar mProgress;
	private static final String USERNAME = "demo_user";
	private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		loginButton = (Button) findViewById(R.id.btn_login);
		mUserField = (EditText) findViewById(R.id.et_username);
		mPasswordField = (EditText) findViewById(R.id.et_password);
		mProgress = (ProgressBar) findViewById(R.id.pb_1);

		loginButton.setOnClickListener(this);
		
		findViewById(R.id.tv_sign_up).setOnClickListener(this);
	}

	/**
	 * Runs on the AsyncTask worker thread, since network I/O must stay off the main thread. The
	 * posted values are read from the username and password text fields.
	 */
	private void login() {
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("login", mUserField.getText().toString()));
		pairs.add(new BasicNameValuePair("password", mPasswordField.getText().toString()));

		HttpEntity httpEntity = null;
		try {
			// Encodes the two pairs as a login=...&password=... form body; if encoding throws, the
			// post goes out without an entity.
			httpEntity = new UrlEncodedFormEntity(pairs);
			httppost.setEntity(httpEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpResponse response = null;
		// Stays empty if the request or the read fails, so the log then shows only blank lines.
		String result = "";

		// Read the response into a string
		try {
			response = httpclient.execute(httppost);
			httpEntity = response.getEntity();
			// A response without an entity is turned into an IOException so that it reaches the
			// same catch block as read failures.
			if (httpEntity == null) {
				throw new IOException("Response has no entity");
			}
			is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is), 8000);
			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = reader.readLine()) != null) {
				Log.v(tag,"LINE::::::::: " + line);
				// readLine strips line endings, so each line is joined back together with \n.
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Close the stream
			try {
				// On success the try body has already closed is; this close covers the case where
				// reading threw before it got there.
				if ( is != null ) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Log.v(tag,result + "\n\n");
		
		Log.v(tag, "****************** END HEADERS  *******************");

		//Dump the headers
		if (response != null) {
			Header[] headers = response.getAllHeaders();
			for (Header h : headers) {
				Log.v(tag,h.getName() + " : " + h.getValue());
			}
		}

		Log.v(tag, "****************** END HEADERS  *******************\n\n");
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_login:
			// A new task is created on each click, because an AsyncTask instance can be executed
			// only once.
			new LoginTask().execute((Void)null);
			break;
		case R.id.tv_sign_up:
			startActivity(new Intent(this, SignupActivity.class));
			break;
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgress.setVisibility(View.INVISIBLE);
		}

		@Override
		protected synchronized Void doInBackground(Void... arg0) {
			login();
			return null;
		}
	}
}
