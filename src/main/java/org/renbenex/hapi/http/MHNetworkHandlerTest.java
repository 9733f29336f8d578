/*
 * Declares an empty class in the http package; it holds no fields or test methods.
 */
package org.renbenex.hapi.http;

public class MHNetworkHandlerTest {
}
