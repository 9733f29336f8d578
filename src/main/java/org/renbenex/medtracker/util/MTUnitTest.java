/*
 * Static flag that other code can set and read to signal it is running under unit tests.
 */
package org.renbenex.medtracker.util;

public class MTUnitTest {

	public static boolean isUnitTest = false;

	public static void setIsUnitTest(boolean isUnitTest) {
		MTUnitTest.isUnitTest = isUnitTest;
	}

	public static boolean getIsUnitTest() {
		return isUnitTest;
	}
}
