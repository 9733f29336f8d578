/*
 * Instrumentation tests for MHOAuthManager: building request parameters and headers, storing a
 * login response into MHAuthenticationHelper with saveLoginInfo, and clearing that state with
 * logout. setUp logs out first so each test starts without stored tokens, then builds a JSON
 * response whose fields match the ACCESS_TOKEN, EXPIRES_IN, REFRESH_TOKEN and USER_ID constants.
 * Each saveLoginInfo test stores that response and checks one field; each logout test stores it,
 * logs out and checks that one field was cleared.
 */
package org.renbenex.hapi.account;

import android.test.InstrumentationTestCase;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;

public class MHOAuthManagerTest extends InstrumentationTestCase {

	/**
	 * Must equal the user_id in the response JSON built in setUp; the other constants likewise
	 * mirror that JSON's fields.
	 */
	final long USER_ID = 326451728;
	final String ACCESS_TOKEN = "test_access_token";
	final String REFRESH_TOKEN = "test_refresh_token";
	final long EXPIRES_IN = 123456;
	String response;

	public void setUp() {
		RenbeNex.setContext(getInstrumentation().getContext());
		try {
			// Clears tokens left by earlier tests. A failure here fails the test during setup.
			MHOAuthManager.logout();
		} catch (MHHapiException e) {
			assertTrue("This should not happen", false);
		}

		response = "{\"access_token\":\"test_access_token\",\"expires_in\":123456, \"refresh_token\":\"test_refresh_token\", \"user_id\":326451728}";

	}

	public void testGetRequestParams() {

		try {
			final String TEST_ID = "test_client_id";

			MHAuthenticationHelper.setClientId(TEST_ID);
			// The client id set just before must appear under the client_id key of a fresh
			// manager's params.
			Map<String, String> params = new MHOAuthManager().getRequestParams();
			assertTrue("Params should contain the key client_id ", params.containsKey("client_id"));
			assertEquals("Client id has not been set properly", TEST_ID, params.get("client_id"));
		} catch (MHHapiException e) {
			assertTrue("This exception should not happen", false);
		}

	}

	public void testGetRequestHeaders() {

		try {
			// Shadows the field with a different token, so the header can only match if it
			// reflects the value set here.
			final String ACCESS_TOKEN = "test_access_token_ascjhb";
			final String AUTHORIZATION = "Authorization";

			// The expected form is Token token="test_access_token_ascjhb", with the quotes
			// included.
			final String AUTHORIZATION_VALUE = "Token token=\"" + ACCESS_TOKEN + "\"";
			MHAuthenticationHelper.setAccessToken(ACCESS_TOKEN);
			List<NameValuePair> headers = new MHOAuthManager().getRequestHeaders();
			// Exactly two headers in a fixed order: Content-Type first, then Authorization.
			assertEquals("The size of headers is wrong.", 2, headers.size());

			assertNotNull("null header at 0", headers.get(0));
			assertEquals("header key incorrect for position 0", "Content-Type", headers.get(0)
					.getName());
			assertEquals("header value incorrect for position 0", "application/json", headers.get(0)
					.getValue());

			assertNotNull("null header at 1", headers.get(1));
			assertEquals("header key incorrect for position 1", AUTHORIZATION, headers.get(1).getName());
			assertEquals("header value incorrect for position 1", AUTHORIZATION_VALUE, headers.get(1).getValue());
		} catch (MHHapiException e) {
			assertTrue("This exception should not happen", false);
		}

	}

	public void testSaveLoginInfo1() {

		try {
			// An empty body must make saveLoginInfo throw, and the exception must carry code 5204.
			MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), "");
			assertTrue("An exception should be thrown in the above code", false);
		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is expected behaviour", true);
			assertEquals("This should be JSON Exception code but the code is different", 5204,
					e.getMHExceptionCode());
		}

	}

	public void testSaveLoginInfo2() {

		try {
			MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response);
			// Only checks that a well-formed response is accepted without an exception.
			assertTrue("An exception should not be thrown in the above code", true);
		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}

	}

	public void testSaveLoginInfo3() {

		try {
			MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response);
			assertEquals("Access Token saving failed", ACCESS_TOKEN, MHAuthenticationHelper.getAccessToken());
		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}

	}

	public void testSaveLoginInfo4() {

		try {
			MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response);
			assertEquals("Expiry Time saving failed", EXPIRES_IN, MHAuthenticationHelper.getAccessTokenExpiryTime());
		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}

	}

	public void testSaveLoginInfo5() {

		try {
			MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response);

			// The stored updated time must be within 60000 ms of now. For example, now 1,000,000
			// and a stored value of 970,000 give 30,000 and pass, while 930,000 gives 70,000 and
			// fails.
			long now = new Date().getTime();
			long updatedTime = MHAuthenticationHelper.getAccessTokenUpdatedTime();
			assertTrue("Access Token updated Time saving failed currentTime " + now + "  ,  expiryTime " + updatedTime,
					now - updatedTime < 60000);
		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}
	}

	public void testSaveLoginInfo6() {

		try {
			MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response);
			assertEquals("Saving Refresh Token failed", REFRESH_TOKEN, MHAuthenticationHelper.getRefreshToken());
		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}
	}

	public void testSaveLoginInfo7() {

		try {
			MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response);
			// user_id is a JSON number but is read back as a string, so USER_ID + "" gives
			// "326451728".
			assertEquals("Saving UserId failed", USER_ID + "", MHAuthenticationHelper.getUserId());
		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}
	}

	public void testSaveLoginInfo8() {

		try {
			// A successful save must report status code 0.
			assertEquals("Login failed", 0, MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response)
					.getStatusCode());
		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}
	}

	public void testLogout1() {

		try {// Logging In
			assertEquals("Login failed", 0, MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response)
					.getStatusCode());
			// Logging Out
			MHOAuthManager.logout();
			// TextUtils.isEmpty accepts both null and an empty string, so either form of a cleared
			// token passes.
			assertTrue("Access Token has not been deleted",
					TextUtils.isEmpty(MHAuthenticationHelper.getAccessToken()));

		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}
	}

	public void testLogout2() {

		try {
			// Logging In
			assertEquals("Login failed", 0, MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response)
					.getStatusCode());
			// Logging Out
			MHOAuthManager.logout();
			// A cleared time may read as 0 or negative; only a positive value fails.
			assertTrue("Access Token expiry time has not been reset",
					MHAuthenticationHelper.getAccessTokenExpiryTime() <= 0);

		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}
	}

	public void testLogout3() {

		try {
			// Logging In
			assertEquals("Login failed", 0, MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response)
					.getStatusCode());
			// Logging Out
			MHOAuthManager.logout();
			assertTrue("Access Token Updated time has not been reset",
					MHAuthenticationHelper.getAccessTokenUpdatedTime() <= 0);

		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}
	}

	public void testLogout4() {

		try {
			// Logging In
			assertEquals("Login failed", 0, MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response)
					.getStatusCode());
			// Logging Out
			MHOAuthManager.logout();
			assertTrue("Refresh Token has not been deleted",
					TextUtils.isEmpty(MHAuthenticationHelper.getRefreshToken()));

		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}
	}

	public void testLogout5() {

		try {
			// Logging In
			assertEquals("Login failed", 0, MHOAuthManager.saveLoginInfo(getInstrumentation().getContext(), response)
					.getStatusCode());
			// Logging Out
			MHOAuthManager.logout();
			assertTrue("User Id has not been deleted", TextUtils.isEmpty(MHAuthenticationHelper.getUserId()));

		} catch (MHHapiException e) {
			assertTrue("Exception thrown which is not the expected behaviour", false);

		}
	}
}
