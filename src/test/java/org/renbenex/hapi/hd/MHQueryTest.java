/*
 * Declares a JUnit TestCase whose setUp and two read-response test methods have empty bodies.
 */
package org.renbenex.hapi.hd;

import junit.framework.TestCase;

public class MHQueryTest extends TestCase {
	
	public void setUp() {
    }
    
    public void testHandleReadResponseFailedStatus() {
    }


	public void testHandleReadResponse(){
	}

}
