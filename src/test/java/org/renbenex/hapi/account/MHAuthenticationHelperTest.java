/*
 * Instrumentation tests that round-trip each value MHAuthenticationHelper stores: the redirect
 * URL, client id, client secret, user id, access token, its expiry and updated times, and the
 * refresh token. Every test first writes an empty string or zero and reads it back, then writes a
 * real value and reads that back, so both a cleared value and a normal one are covered. Any
 * MHHapiException from a getter or setter fails the test.
 */
package org.renbenex.hapi.account;

import android.test.InstrumentationTestCase;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;

public class MHAuthenticationHelperTest extends InstrumentationTestCase {

	/**
	 * Runs before each test. It gives RenbeNex the instrumentation context and calls
	 * initializeServer(false) before any helper value is read or written.
	 */
	public void setUp() {
		RenbeNex.setContext(getInstrumentation().getContext());
		RenbeNex.initializeServer(false);
	}

	public void testSetGetRedirectURL() {

		String redirectUrl = "intent://org.renbenex.weighttracker";

		try {
			// Writing empty first means the later assertion proves the value was overwritten, not
			// left over from an earlier run that stored the same string.
			MHAuthenticationHelper.setRedirectURL("");

			String emptyReadValue = MHAuthenticationHelper.getRedirectURL();

			assertEquals("setting or getting the empty redirect URL failed", "", emptyReadValue);

			MHAuthenticationHelper.setRedirectURL(redirectUrl);

			String readValue = MHAuthenticationHelper.getRedirectURL();

			assertEquals("setting or getting the redirect URL failed", redirectUrl, readValue);

		} catch (MHHapiException e) {
			// Exception not expected here

			assertTrue("Exception should not be thrown here", false);

		}

	}

	public void testSetGetClientId() {

		String clientId = "client_id";

		try {

			// Same empty-then-value sequence as the redirect URL test, here for the client id.
			MHAuthenticationHelper.setClientId("");

			String emptyReadValue = MHAuthenticationHelper.getClientId();

			assertEquals("setting or getting the empty client_id failed", "", emptyReadValue);

			MHAuthenticationHelper.setClientId(clientId);

			String readValue = MHAuthenticationHelper.getClientId();

			assertEquals("setting or getting the client_id failed", clientId, readValue);

		} catch (MHHapiException e) {

			// Exception not expected here

			assertTrue("Exception should not be thrown here", false);

		}

	}

	public void testSetGetClientSecret() {

		String clientSecret = "client_secret";

		try {

			// Same sequence for the client secret; both reads must return exactly what was
			// written.
			MHAuthenticationHelper.setClientSecret("");
			String emptyReadValue = MHAuthenticationHelper.getClientSecret();
			assertEquals("setting or getting the empty client_secret failed", "", emptyReadValue);

			MHAuthenticationHelper.setClientSecret(clientSecret);
			String readValue = MHAuthenticationHelper.getClientSecret();
			assertEquals("setting or getting the client_secret failed", clientSecret, readValue);

		} catch (MHHapiException e) {

			// Exception not expected here

			assertTrue("Exception should not be thrown here", false);

		}

	}

	public void testSetGetUserId() {

		String userId = "user_id";
		try {

			// Same sequence for the user id, which the helper stores and returns as a string.
			MHAuthenticationHelper.setUserId("");
			String emptyReadValue = MHAuthenticationHelper.getUserId();
			assertEquals("setting or getting the empty user_id failed", "", emptyReadValue);

			MHAuthenticationHelper.setUserId(userId);
			String readValue = MHAuthenticationHelper.getUserId();
			assertEquals("setting or getting the user_id failed", userId, readValue);

		} catch (MHHapiException e) {

			// Exception not expected here

			assertTrue("Exception should not be thrown here", false);

		}

	}

	public void testSetGetAccessToken() {

		String accessToken = "access_token";

		try {

			// Same sequence for the access token that the OAuth tests later read back through this
			// getter.
			MHAuthenticationHelper.setAccessToken("");

			String emptyReadValue = MHAuthenticationHelper.getAccessToken();

			assertEquals("setting or getting the empty access_token failed", "", emptyReadValue);

			MHAuthenticationHelper.setAccessToken(accessToken);

			String readValue = MHAuthenticationHelper.getAccessToken();

			assertEquals("setting or getting the access_token failed", accessToken, readValue);

		} catch (MHHapiException e) {

			// Exception not expected here

			assertTrue("Exception should not be thrown here", false);

		}

	}

	public void testSetGetAccessTokenExpiryTime() {

		long expiryTime = 123456;

		try {

			// Zero plays the role the empty string plays for the string fields; 123456 then checks
			// that a non-zero long survives storage unchanged.
			MHAuthenticationHelper.setAccessTokenExpiryTime(0);

			long zeroReadTime = MHAuthenticationHelper.getAccessTokenExpiryTime();

			assertEquals("setting or getting the 0 AccessTokenExpiryTime failed", 0, zeroReadTime);

			MHAuthenticationHelper.setAccessTokenExpiryTime(expiryTime);

			long readTime = MHAuthenticationHelper.getAccessTokenExpiryTime();

			assertEquals("setting or getting the AccessTokenExpiryTime failed", expiryTime, readTime);

		} catch (MHHapiException e) {

			// Exception not expected here

			assertTrue("Exception should not be thrown here", false);

		}

	}

	public void testSetGetAccessTokenUpdatedTime() {

		long updatedTime = 26191;

		try {

			// Same pattern as the expiry time: reset to 0, then 26191 must read back exactly.
			MHAuthenticationHelper.setAccessTokenUpdatedTime(0);

			long zeroReadTime = MHAuthenticationHelper.getAccessTokenUpdatedTime();

			assertEquals("setting or getting the 0 AccessTokenUpdatedTime failed", 0, zeroReadTime);

			MHAuthenticationHelper.setAccessTokenUpdatedTime(updatedTime);

			long readTime = MHAuthenticationHelper.getAccessTokenUpdatedTime();

			assertEquals("setting or getting the AccessTokenUpdatedTime failed", updatedTime, readTime);

		} catch (MHHapiException e) {

			// Exception not expected here

			assertTrue("Exception should not be thrown here", false);

		}

	}

	public void testSetGetRefreshToken() {

		String refreshToken = "refresh_token";

		try {
			// Same empty-then-value sequence for the refresh token, closing the set of stored
			// fields.
			MHAuthenticationHelper.setRefreshToken("");

			String emptyReadValue = MHAuthenticationHelper.getRefreshToken();

			assertEquals("setting or getting the empty refresh_token failed", "", emptyReadValue);

			MHAuthenticationHelper.setRefreshToken(refreshToken);

			String readValue = MHAuthenticationHelper.getRefreshToken();

			assertEquals("setting or getting the refresh_token failed", refreshToken, readValue);

		} catch (MHHapiException e) {

			// Exception not expected here

			assertTrue("Exception should not be thrown here", false);

		}

	}

}
