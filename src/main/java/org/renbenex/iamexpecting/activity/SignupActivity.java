/*
 * Shows a signup form together with a captcha image and sends the filled-in form to the signup
 * endpoint. onStart starts a background download of the captcha through ImageDownloader and
 * BitmapDownloaderTask; when it finishes, the image goes into mCaptchaView and mCaptchaSwitcher
 * moves to its next child. Tapping the signup button hands the five field values to SignUpTask,
 * which shows mProgress while signUp posts them as form data. Both paths use the static
 * httpClient: downloadBitmap assigns a fresh client on every call, and signUp posts with whichever
 * client is current, so a captcha download must have started before the first signup.
 */
package org.renbenex.iamexpecting.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.renbenex.iamexpecting.R;

public class SignupActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Fetched again on every onStart through ImageDownloader.
	 */
	private static final String CAPTCHA_URL = "http://www.healthsite.example/noisy_image/create?key=account_signup";
	/**
	 * Endpoint that receives the url-encoded signup form in signUp.
	 */
	private static final String URL = "https://www.healthsite.example/account/signup.xml";
	
	Button signUpButton;
	EditText mEMailField;
	EditText mNicknameField;
	EditText mPasswordField;
	EditText mPasswordConfirmField;
	EditText mCapthaField;
	ImageView mCaptchaView;
	ProgressBar mProgress;
	/**
	 * showNext is called once for each finished captcha download, whether or not a bitmap arrived.
	 */
	ViewSwitcher mCaptchaSwitcher;
	LinearLayout mCaptchaLoadingLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		signUpButton = (Button) findViewById(R.id.btn_signup);
		mNicknameField = (EditText) findViewById(R.id.et_nickname);
		mEMailField = (EditText) findViewById(R.id.et_email);
		mPasswordField = (EditText) findViewById(R.id.et_password);
		mPasswordConfirmField = (EditText) findViewById(R.id.et_password_confirm);
		mCapthaField = (EditText) findViewById(R.id.et_captcha);
		mProgress = (ProgressBar) findViewById(R.id.pb_1);
		mCaptchaSwitcher = (ViewSwitcher) findViewById(R.id.vs_captcha);
		mCaptchaLoadingLayout = (LinearLayout) findViewById(R.id.ll_captcha);
		mCaptchaView = (ImageView) findViewById(R.id.iv_captcha);
		signUpButton.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new downloader is made on each start, so coming back to the activity requests another
		// captcha.
		ImageDownloader id = new ImageDownloader();
		id.downloadImage(CAPTCHA_URL, mCaptchaView);
	}
	
	/**
	 * Runs on SignUpTask's background thread. It builds six form pairs (the five user fields plus
	 * a fixed version of "3"), posts them with the shared httpClient and reads the reply body line
	 * by line. On a ClientProtocolException or IOException the trace is printed and response can
	 * stay null.
	 */
	private void signUp (String nickname, String email, String password, String confirmPass, String captcha) {
		
		HttpResponse response = null;
		HttpPost httppost = new HttpPost(URL);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    	pairs.add(new BasicNameValuePair("user[login]", nickname));
    	pairs.add(new BasicNameValuePair("user[email]", email));
    	pairs.add(new BasicNameValuePair("user[password]", password));
    	pairs.add(new BasicNameValuePair("user[password_confirmation]", confirmPass));
    	pairs.add(new BasicNameValuePair("verification_code", captcha));	
    	pairs.add(new BasicNameValuePair("version", "3"));
    	try {
			// If this throws UnsupportedEncodingException, the post has no entity but is still
			// executed below.
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(pairs);
			httppost.setEntity(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
		InputStream is = null;
		try {
			// Needs httpClient to be non-null, and it is only assigned inside downloadBitmap.
			response = httpClient.execute(httppost);
			HttpEntity entity = response.getEntity();
            if (entity != null)
                is = entity.getContent();
            
            if (is != null) {
                // Reads the body through an 8000-character buffer and adds a newline after each
                // line.
                BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8000);
                StringBuffer input = new StringBuffer("");
                String line = "";
                
                while ((line = rd.readLine()) != null) {
                     input.append(line + "\n");
                }
                is.close();
                input.toString();
            }
	            
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closes the stream here as well, which covers the case where readLine threw before
			// the close inside the try.
			if (is != null) {
				try {
					is.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// no response when the request failed
		if (response != null) {
			response.getStatusLine().getStatusCode();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_signup:
			// Argument order matches signUp: nickname, email, password, confirmation, captcha.
			// Empty fields are sent as empty strings.
			new SignUpTask().execute(mNicknameField.getText().toString(), mEMailField.getText().toString(), mPasswordField.getText().toString(), mPasswordConfirmField.getText().toString(), mCapthaField.getText().toString());
			break;
		}
	}
	
	private class SignUpTask extends AsyncTask<String, Void, Void> {

		@Override
		protected synchronized Void doInBackground(String... params) {
			signUp(params[0], params[1], params[2], params[3], params[4]);
			return null;
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the bar shows for the whole request.
			mProgress.setVisibility(View.VISIBLE);
			
		}
		@Override
		protected void onPostExecute(Void result) {
			// Hides the bar once signUp returns, whether the request succeeded or failed.
			mProgress.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Starts one BitmapDownloaderTask for each requested image.
	 */
	private class ImageDownloader {

		/**
		 * Downloads the specified image asynchronously and binds it to the provided ImageView.
		 * A null bitmap will be associated to the ImageView if an error occurs.
		 * 
		 * @param url The URL of the image to download.
		 * @param imageView The ImageView to bind the downloaded image to.
		 */
		public void downloadImage(String url, ImageView imageView) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
			task.execute(url);
		}
	}
	
	/**
	 * The actual AsyncTask that will asynchronously download the image.
	 */
	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * A weak reference, so a pending download does not keep the ImageView alive after the
		 * activity is gone.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * Actual download method.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params[0]);
		}

		@Override
		protected void onPreExecute() {
		}
		/**
		 * Once the image is downloaded, associates it to the imageView
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task still runs the rest of this method, but binds a null image.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
			// Switches even when the bitmap is null or the view was collected.
			mCaptchaSwitcher.showNext();
		}
	}
	
	/**
	 * Shared by downloadBitmap, which replaces it, and signUp, which reuses it.
	 */
	static HttpClient httpClient;
	/**
	 * Returns null for a non-200 status, a missing entity or any exception, and aborts the request
	 * in each of the exception branches. Otherwise it decodes the body with BitmapFactory; the
	 * finally closes the stream and consumes the entity before the value is returned. For example,
	 * a 404 response yields null, and the image view then gets null.
	 */
	static Bitmap downloadBitmap(String url) {
        // A new client is created for every download and reused by signUp.
        httpClient = new DefaultHttpClient();
        // Create a request to download the specified URL.
        final HttpGet getRequest = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(getRequest);
            final int statusCode = httpResponse.getStatusLine().getStatusCode(); 
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            } 
            final HttpEntity entity = httpResponse.getEntity(); 
            if(entity != null) {
                InputStream inputStream = null;
                try {
                    // Get an InputStream for the entity. 
                    inputStream = entity.getContent();
                    // Decode the content stream.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();  
                    } 
                    // Consume remaining content
                    entity.consumeContent();
                }
            } 
        } catch (IllegalStateException e) {
            // Cancel the process if an error occurs
            getRequest.abort();
        } catch (IOException e) {
            // Cancel the process if an error occurs
            getRequest.abort();
        } catch (Exception e) {
            // Cancel the process if an unknown error occurs
            getRequest.abort(); 
        }
        return null; 
    }
}
