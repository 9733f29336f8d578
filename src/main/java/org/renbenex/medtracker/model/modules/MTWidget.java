/*
 * Holds a widget's type string and JSON parameters; the one-argument constructor supplies an empty
 * parameter object.
 */
package org.renbenex.medtracker.model.modules;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

public class MTWidget {

	protected String mType;
	protected JSONObject mParams;
	protected String mTier;

	public MTWidget(String type) {
		this(type, new JSONObject());
	}

	public MTWidget(String type, JSONObject params) {
		mType = type;
		mParams = params;
	}

	public String getType() {
		return mType;
	}

	public JSONObject getParameters() {
		return mParams;
	}

	/**
	 * Parameters are printed through New Relic's JSONObject instrumentation and left out entirely
	 * when null.
	 */
	@Override
	public String toString() {
		return "Widget Type: "
				+ mType
				+ (mParams == null ? "" : " Params: "
						+ JSONObjectInstrumentation.toString(mParams));
	}
}
