/*
 * Tests two MHHttpUtil helpers that turn parameters into a query string, one from a String map and
 * one from a list of NameValuePair. setUp, which JUnit 3 runs before each test, fills fixtures
 * holding zero, one and two entries. It also builds the expected strings by URL-encoding each key
 * and value as UTF-8 and joining pairs with &. Each test compares one helper's output for one
 * fixture with the matching expected string.
 */
package org.renbenex.hapi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.renbenex.hapi.MHHapiException;

public class MHHttpUtilTest extends TestCase{

	/**
	 * Suffixes 0, 1 and 2 give the number of entries each fixture holds.
	 */
	List<NameValuePair> pairs0, pairs1, pairs2;
	Map<String, String> params0, params1, params2;
	final String UTF_ENCODING = "UTF-8";
	final String KEY_1 = "key_1_121";
	final String VALUE_1 ="value_1_sdchsdh";
	final String KEY_2 = "key_2_23dhgv";
	final String VALUE_2 ="value_2_2e6u";
	
	/**
	 * Empty parameters are expected to give the empty string.
	 */
	final String paramsAsString0 = "";
	String paramsAsString1 = null;
	String paramsAsString2 = null;
	
	public void setUp(){
		params0 = new HashMap<String, String>();
		params1 = new HashMap<String, String>();
		params2 = new HashMap<String, String>();
		
		params1.put(KEY_1, VALUE_1);

		params2.put(KEY_1, VALUE_1);
		params2.put(KEY_2, VALUE_2);
		
		pairs0 = new ArrayList<NameValuePair> ();
		pairs1 = new ArrayList<NameValuePair> ();
		pairs2 = new ArrayList<NameValuePair> ();

		pairs1.add(new BasicNameValuePair(KEY_1, VALUE_1));

		pairs2.add(new BasicNameValuePair(KEY_1, VALUE_1));
		pairs2.add(new BasicNameValuePair(KEY_2, VALUE_2));
		
		try {
			// These keys and values use only letters, digits and underscores, which URLEncoder
			// leaves unchanged, so paramsAsString1 is key_1_121=value_1_sdchsdh.
			paramsAsString1 = URLEncoder.encode(KEY_1, UTF_ENCODING) + "=" + URLEncoder.encode(VALUE_1, UTF_ENCODING);
			paramsAsString2 = URLEncoder.encode(KEY_1, UTF_ENCODING) + "=" + URLEncoder.encode(VALUE_1, UTF_ENCODING); 
			paramsAsString2 += "&" + URLEncoder.encode(KEY_2, UTF_ENCODING) + "=" + URLEncoder.encode(VALUE_2, UTF_ENCODING); 
		} catch (UnsupportedEncodingException e) {
			// Fails the test if UTF-8 is reported as unsupported.
			assertTrue("Should not get any exceptions here", false);
		}
	}
	
	/**
	 * A thrown MHHapiException is turned into a test failure rather than passed on.
	 */
	public void testConvertToString0(){
		try {
			String str = MHHttpUtil.convertToString(params0);
			assertEquals("params are not converted into the correct string", "", str);
		} catch (MHHapiException e) {
			assertTrue("Should not get an exception", false);
		}
	}
	
	public void testConvertToString1(){
		try {
			String str = MHHttpUtil.convertToString(params1);
			assertEquals("params are not converted into the correct string", paramsAsString1, str);
		} catch (MHHapiException e) {
			assertTrue("Should not get an exception", false);
		}
	}

	public void testConvertToString2(){
		try {
			String str = MHHttpUtil.convertToString(params2);
			assertEquals("params are not converted into the correct string", paramsAsString2, str);
		} catch (MHHapiException e) {
			assertTrue("Should not get an exception", false);
		}
	}

	/**
	 * getQuery is called with no catch, unlike convertToString.
	 */
	public void testGetQuery0(){
		String str = MHHttpUtil.getQuery(pairs0);
		assertEquals("params are not converted into the correct string", "", str);
	}
	
	public void testGetQuery1(){
		String str = MHHttpUtil.getQuery(pairs1);
		assertEquals("params are not converted into the correct string", paramsAsString1, str);
	}

	public void testGetQuery2(){
		String str = MHHttpUtil.getQuery(pairs2);
		assertEquals("params are not converted into the correct string", paramsAsString2, str);
	}
}
