/*
 * Runs on a device through Android instrumentation and compares MHNetworkUtil's answers with
 * values read straight from ConnectivityManager for the instrumentation context. The expected
 * values treat a null active network as no network and not roaming.
 */
package org.renbenex.hapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.test.InstrumentationTestCase;

public class MHNetworkutilTest extends InstrumentationTestCase {
	
	public void testHasNetwork(){
		Context c = getInstrumentation().getContext();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Expected value: an active network exists and is connected or connecting.
		assertEquals("hasNetwork test failed", 
				ni !=null && ni.isConnectedOrConnecting(), 
				MHNetworkUtil.hasNetwork(getInstrumentation().getContext()));
	}
	
	public void testIsRoaming(){
		Context c = getInstrumentation().getContext();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		assertEquals("isRoaming test failed", ni != null && ni.isRoaming(), 
				MHNetworkUtil.isRoaming(getInstrumentation().getContext()));
	}

	/**
	 * The expectation is built from MHNetworkUtil's own hasNetwork and isRoaming, so this checks
	 * only how canMakeRequests combines them: network present and not roaming.
	 */
	public void testCanMakeRequests(){
		Context c = getInstrumentation().getContext();
		assertEquals("canMakeRequests test failed", 
				MHNetworkUtil.hasNetwork(c) && !MHNetworkUtil.isRoaming(c), 
				MHNetworkUtil.canMakeRequests(c));
	}

	
}
