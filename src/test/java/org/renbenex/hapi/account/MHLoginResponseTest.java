/*
 * Unit tests for MHLoginResponse. Both constructors must keep the status code and messages they
 * are given, and each setter's value must be readable back through its getter.
 */
package org.renbenex.hapi.account;

import junit.framework.TestCase;

public class MHLoginResponseTest extends TestCase {

	public void testConstructor1() {

		MHLoginResponse response = new MHLoginResponse(2, "login status message");

		assertEquals("status code did not match", 2, response.getStatusCode());

		assertEquals("status message did not match", "login status message", response.getStatusMessage());

	}

	public void testConstructor2() {

		// The three-argument form adds the detailed message on top of the code and status message.
		MHLoginResponse response = new MHLoginResponse(2, "login status message", "login detailed message");

		assertEquals("status code did not match", 2, response.getStatusCode());

		assertEquals("status message did not match", "login status message", response.getStatusMessage());

		assertEquals("detailed message did not match", "login detailed message", response.getDetailedMessage());

	}

	public void testGetSetStatusCode() {

		// Starts from code 0 and a null message, so the value set next differs from the
		// constructed one.
		MHLoginResponse response = new MHLoginResponse(0, null);

		response.setStatusCode(2);

		assertEquals("Response code get/set did not work", 2, response.getStatusCode());

	}

	public void testGetSetStatusMessage() {

		MHLoginResponse response = new MHLoginResponse(0, null);

		response.setStatusMessage("login status message");

		assertEquals("Response status message get/set did not work", "login status message",
				response.getStatusMessage());

	}

	public void testGetSetDetailedMessage() {

		// The detailed message is set without going through a constructor, overwriting whatever
		// the two-argument form left there.
		MHLoginResponse response = new MHLoginResponse(0, null);

		response.setDetailedMessage("login status detailed message");

		assertEquals("Response status message get/set did not work", "login status detailed message",
				response.getDetailedMessage());

	}

}
