/*
 * Feeds known strings through a ByteArrayInputStream and expects MHIOUtil.getInputStreamAsString
 * to return them unchanged, with an MHHapiException turned into a failure. The bytes come from
 * getBytes in the platform default charset.
 */
package org.renbenex.hapi.util;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

import org.renbenex.hapi.MHHapiException;

public class MHIOUtilTest extends TestCase{
	
	/**
	 * An empty stream must give the empty string.
	 */
	public void testGetInputStreamAsString0(){
		String str = "";
		ByteArrayInputStream gis = new ByteArrayInputStream(str.getBytes());
		try {
			assertEquals("input stream has read properly", str, MHIOUtil.getInputStreamAsString(gis));
		} catch (MHHapiException e) {
			assertTrue("Should not get an exception", false);
		}
	}
	
	public void testGetInputStreamAsString1(){
		String str = "Some random string \n this is a new line.. blah blah.";
		ByteArrayInputStream gis = new ByteArrayInputStream(str.getBytes());
		try {
			assertEquals("input stream has read properly", str, MHIOUtil.getInputStreamAsString(gis));
		} catch (MHHapiException e) {
			assertTrue("Should not get an exception", false);		}
	}
	
	/**
	 * Starts with a backslash followed by n, then many newlines and a tab, so line breaks and
	 * whitespace must come back exactly, neither dropped nor normalized.
	 */
	public void testGetInputStreamAsString2(){
		String str = "\\n\n\n\n\n\n\n\n\n\nn\n\n\n\nn\n\n\n\tSome random string \n this is a new line.. blah blah.";
		ByteArrayInputStream gis = new ByteArrayInputStream(str.getBytes());
		try {
			assertEquals("input stream has read properly", str, MHIOUtil.getInputStreamAsString(gis));
		} catch (MHHapiException e) {
			assertTrue("Should not get an exception", false);		
		}
	}
}
