/*
 * Stand-in for the New Relic Android agent's HTTP wrapper (see NewRelic): hands back the connection as is.
 */
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

/**
 * The connection comes back unwrapped, while the agent returns a monitoring wrapper.
 */
public final class HttpInstrumentation {

    private HttpInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
