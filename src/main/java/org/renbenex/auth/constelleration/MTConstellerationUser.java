/*
 * Holds an account together with the app id and guid it was signed in under. It converts to and
 * from JSON to pass between apps, and is Serializable so a list of them can be written to the
 * shared file. Equality ignores the guid, so two entries for the same user, domain and app count
 * as one.
 */
package org.renbenex.auth.constelleration;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * An account shared between apps, together with the app id and guid it belongs to
 * 
 *
 */
public class MTConstellerationUser implements Serializable{
	private MTAccount mAccount;
	private String mAppId;
	private String mGuid;
	
	public MTConstellerationUser(MTAccount account, String appId, String guid) {
		super();
		mAccount = account;
		mAppId = appId;
		mGuid = guid;
	}
	
	public MTAccount getAccount() {
		return mAccount;
	}
	
	public String getAppId() {
		return mAppId;
	}
	
	public String getGuid() {
		return mGuid;
	}
	
	/**
	 * Builds the object under the jsonKeys names. If any field is null, the thrown JSONException
	 * is caught and logged, and an empty object is returned.
	 */
	public JSONObject toJSONObject() {
		JSONObject account = new JSONObject();
		try {			
			if (mAccount == null || mAppId == null || mGuid == null) { 
				throw new JSONException("Null Object : " + (mAccount == null) + "  " + (mAppId == null) + " " + (mGuid == null));
			}
				if(mAccount != null) {
				account.put(jsonKeys.MTACCOUNT, mAccount.toJSONObject());
			}
			if (mAppId!=null) {
				account.put(jsonKeys.APPID, mAppId);
			}
			if (mGuid !=null) {
				account.put(jsonKeys.GUID, mGuid);
			}	
			
		} catch (JSONException e){
			MTDebug.log(e.getClass() + ": " + e.getMessage());
            MTDebug.notifyHandledException("Constelleration user to json error ", e);
		}
		return account;
	}
	
	/**
	 * Reads account, app id and guid in that order; a failure logs and leaves the later fields
	 * null, so a missing guid leaves only mGuid null. Null input leaves all three null.
	 */
	public MTConstellerationUser(JSONObject dataJson) {
		if (dataJson != null) {
			try {
				JSONObject accountObject = dataJson.getJSONObject(jsonKeys.MTACCOUNT);
				mAccount = new MTAccount(accountObject);
				mAppId = dataJson.getString(jsonKeys.APPID);
				mGuid = dataJson.getString(jsonKeys.GUID);
			} catch (JSONException e) {
				MTDebug.log(e.getClass() + ": " + e.getMessage());
                MTDebug.notifyHandledException("Constelleration user from json error ", e);
			}
		}
	}
	
	/**
	 * Key names shared by toJSONObject and the JSON constructor, so both sides must change
	 * together.
	 */
	protected interface jsonKeys {
		public static final String MTACCOUNT = "mtaccount";
		public static final String APPID = "appid";
		public static final String GUID = "guid";	
	}
	
	@Override
	public boolean equals(Object obj) {
		// isAssignableFrom also accepts subclasses of this class.
		if (obj == null || !MTConstellerationUser.class.isAssignableFrom(obj.getClass())) {
			return false;
		} else {
			MTConstellerationUser user= (MTConstellerationUser) obj;
			return mAccount.getUser().equals(user.getAccount().getUser()) 
					&& mAccount.getDomain().equals(user.getAccount().getDomain()) 
					&& mAppId.equals(user.getAppId());
		}
	}
}
