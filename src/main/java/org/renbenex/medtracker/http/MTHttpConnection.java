/*
 * Subclass of the library HTTP connection that adds no behaviour.
 */
package org.renbenex.medtracker.http;

import org.renbenex.hapi.http.MHHttpConnection;

public class MTHttpConnection extends MHHttpConnection {}
