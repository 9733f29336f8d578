/*
 * Sends a login request to a fixed URL as an HTTP POST with URL-encoded "login" and "password"
 * fields, reads the whole response body, and reports success when that body contains the text
 * "true". The client used for the request is held in a static field, so every instance shares it.
 * requestData logs in first only when no client has been created yet.
 */
package org.renbenex.iamexpecting.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MHHttpHandler {
	
	private final String LOGIN_URL = "";
	/**
	 * Shared by all instances; each login call replaces it, and requestData treats null as meaning
	 * no login has happened yet.
	 */
	private static HttpClient httpClient;
	
	public MHHttpHandler () {
		
	}
	
	public void signUp () {
	}
	
	public boolean login (String userName, String passWord) {
		httpClient = new DefaultHttpClient ();
		HttpPost httppost = new HttpPost (LOGIN_URL);
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair ("login", userName));
		postParameters.add(new BasicNameValuePair ("password", passWord));
		
		// If encoding fails, the post is sent with no form body.
		try {
			//Encoding
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity (postParameters);
			//Set the entity
			httppost.setEntity(formEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String response = null;
		
		try {
			InputStream in = null;
			// A request with no response entity returns false; an I/O or protocol error leaves
			// response null, which also yields false.
			HttpResponse httpResponse = httpClient.execute(httppost);
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				in =  entity.getContent ();
			}
			if (in == null)
				return false;
			
			// Reads line by line with an 8000-character buffer and adds "\n" after each line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8000);
			
			StringBuffer sb = new StringBuffer ("");
			String line = "";
			
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			in.close();
			response = sb.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// This is a substring test, so a body such as {"ok":true} counts as success, as does any
		// other text containing "true".
		if (response != null && response.contains("true"))
			return true;
		else
			return false;
	}
	
	public void requestData (String url) {
		// With no client yet, it logs in with null credentials and, on success, calls itself
		// again; that second call sees a client and returns.
		if (httpClient == null) {
			if (login (null, null))
				requestData (url);
		}
	}
	
	public void sendData () {
		
	}


}
