/*
 * Stand-in for the New Relic Android agent's JSON wrapper (see NewRelic): the plain org.json calls.
 */
package com.newrelic.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * No trace is recorded, unlike with the agent.
 */
public final class JSONArrayInstrumentation {

    private JSONArrayInstrumentation() {
    }

    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static String toString(JSONArray json) {
        return json.toString();
    }
}
