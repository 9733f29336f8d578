/*
 * Unit tests for MHHapiException covering the code, message and message-with-cause constructors,
 * the exception-code setter, and the getHapiException factory that wraps another exception with a
 * given code.
 */
package org.renbenex.hapi;

import junit.framework.TestCase;

public class MHHapiExceptionTest extends TestCase {

	public void testConstructorWithExceptionCode() {

		MHHapiException ex = new MHHapiException(24);

		assertEquals("Exception codes did not match", 24, ex.getMHExceptionCode());

	}

	public void testConstructorWithMessageAndThrowable() {

		Throwable throwable = new Throwable();
		Exception exception = new Exception();

		// Gives the cause a real stack trace; only the message is asserted afterwards.
		throwable.setStackTrace(exception.getStackTrace());

		MHHapiException ex = new MHHapiException("message", throwable);

		assertEquals("exception messsage did not match", "message", ex.getMessage());

	}

	public void testConstructorWithMessage() {

		MHHapiException ex = new MHHapiException("Hapi Exception Message");

		assertEquals("Exception message did not match", "Hapi Exception Message", ex.getMessage());

	}

	public void testGetSetMHExceptionCode() {

		MHHapiException ex = new MHHapiException();

		ex.setMHExceptionCode(32);

		assertEquals("Eception codes did not match", 32, ex.getMHExceptionCode());

	}

	public void testGetHapiException1() {

		// Testing original exception not null

		MHHapiException ex = MHHapiException.getHapiException(new Exception("Testing HapiException"), 45);

		// The wrapping must produce a non-null message and keep the code passed in, here 45.
		assertNotNull("Excepion message should not be null", ex.getMessage());

		assertEquals("Exception codes did not match", 45, ex.getMHExceptionCode());

	}

}
