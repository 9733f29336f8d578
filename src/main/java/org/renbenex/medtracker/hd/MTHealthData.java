/*
 * Extends the base health-data record to keep a local database copy and an encrypted copy of the
 * value in step with changes. Each overridden setter, and setValue, calls dbSave, which after
 * construction schedules a background DBQuery.merge of this object. Whenever the value variable is
 * set, its string form is encrypted into mRawValue; when no value is held but a raw value exists,
 * getValue decrypts, converts and caches it. save writes locally and notifies observers before the
 * remote save, while delete makes the remote call first.
 */
package org.renbenex.medtracker.hd;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.security.migration.MTSecurityHealthDataDecryptor;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTHealthData extends MHHealthData {

    protected String mRawValue;

    /**
     * Stays false while the superclass constructor runs, because field initialisers and the
     * constructor bodies below run only after it returns. Any overridden setter called from the
     * superclass constructor therefore schedules no merge.
     */
    private boolean canDBSave = false;

    public MTHealthData() {
        super();
        canDBSave = true;
    }

    public MTHealthData(JSONObject healthDataInJson) {
        super(healthDataInJson);
        canDBSave = true;
    }

    public MTHealthData(Date date, String fieldId, Object value) {

        super(date, fieldId, value);
        canDBSave = true;
    }

	@Override
	public String getUserId() {
		// An empty user id is filled from the signed-in account and cached straight into the
		// field, bypassing setUserId so that no merge is scheduled.
		if (TextUtils.isEmpty(userId)) {
			userId = MTAccountManager.getInstance().getUserId();
		}
		return userId;
	}


    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        dbSave();
    }


    @Override
    public void setRenbenexId(String renbenexId) {
        super.setRenbenexId(renbenexId);
        dbSave();
    }

    @Override
    public void setRelativeId(String relativeId) {
        super.setRelativeId(relativeId);
        dbSave();
    }

    @Override
    public void setDate(Date date) {
        super.setDate(date);
        dbSave();
    }

    @Override
    public void setTimeOfDay(long timeOfDayFromMidnightInSeconds) {
        super.setTimeOfDay(timeOfDayFromMidnightInSeconds);
        dbSave();
    }

    @Override
    public void setFieldId(String fieldId) {
        super.setFieldId(fieldId);
        dbSave();
    }

    @Override
    public void setOrigin(String origin) {
        super.setOrigin(origin);
        dbSave();
    }

    @Override
    public void setSourceType(String sourceType) {
        super.setSourceType(sourceType);
        dbSave();
    }

    @Override
    public int getValueAsInt() {
        return super.getValueAsInt();
    }

    @Override
    protected void setValue_Var(Object valueObject) {
        // The base value is stored first. Its string form is then encrypted into the raw value,
        // and a null value clears the raw value.
        super.setValue_Var(valueObject);
        String newValue = null;
        if (valueObject != null) {
            newValue = MTSecurityManager.getInstance().encrypt(valueObject.toString());
        }
        MTDebug.log("Setting value_var: " + valueObject);
        updateRawValue(newValue);
    }

    @Override
    public void setDeleted(boolean deleted) {
        super.setDeleted(deleted);
        dbSave();
    }

    @Override
    public void setUpdatedAt(long updatedAt) {
        super.setUpdatedAt(updatedAt);
        dbSave();
    }

    @Override
    public void setCreatedAt(long createdAt) {
        super.setCreatedAt(createdAt);
        dbSave();
    }

    @Override
    public void setImmutable(boolean immutable) {
        super.setImmutable(immutable);
        dbSave();
    }

    // -------------- DB SAVE : when setter values change, db
    // merges with new value
    private void dbSave() {
        // Each call queues its own background merge, so setting several properties in a row
        // schedules one merge per setter.
        if (canDBSave) {
            new MHAsyncTask<Void>() {

                @Override
                public void onPostExecute(Void result) {

                }

                @Override
                public Void doInBackground() {
                    DBQuery.merge(MTHealthData.this);
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void save() throws MHHapiException {
        // The local merge and observer notification happen before the remote save, so they still
        // take effect if super.save throws.
        saveToDBOnly();
        super.save();
    }

    @Override
    public void delete() throws MHHapiException {
        // If the remote delete throws, the exception propagates before the local merge runs, so
        // the local copy is left unchanged.
        super.delete();
        saveToDBOnly();
    }

    /**
     * get healthdata object value by key.
     *
     * @param key
     * @return
     */
    protected String getValue(String key) {

        JSONObject jObject = getValueAsJSON();
        // optString returns an empty string for a missing key, never null.
        return jObject.optString(key);
    }

    protected float getValueAsFloat(String key) {

        if (getValue(key) == null) {
            return 0;
        }

        String val = getValue(key);
        if (val instanceof String) {
            // An empty string, which a missing key yields, gives 0; a non-numeric string throws
            // NumberFormatException.
            return TextUtils.isEmpty(val) ? 0 : Float.parseFloat(val);
        }
        return ((Number) (Object) val).floatValue();
    }

    protected int getValueAsInt(String key) {

        if (getValue(key) == null) {
            return 0;
        }

        String val = getValue(key);
        if (val instanceof String) {
            // Same rules as getValueAsFloat: a missing key gives 0, and text that is not an
            // integer throws NumberFormatException.
            return TextUtils.isEmpty(val) ? 0 : Integer.parseInt(val);
        }
        return ((Number) (Object) val).intValue();
    }

    /**
     * set healthdata object value by key value pair.
     *
     * @param key
     * @param value
     */
    protected void setValue(String key, Object value) {

        JSONObject jObject = getValueAsJSON();
        try {
            // putOpt ignores a null value, so setting null leaves an existing key in place;
            // removeValue is the way to drop one.
            jObject.putOpt(key, value);
            setValue(jObject);

        } catch (JSONException e) {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }
    }

    protected void removeValue(String key) {

        JSONObject jObject = getValueAsJSON();
        try {
            // Putting null removes the key from the JSON object.
            jObject.put(key, null);
            setValue(jObject);
        } catch (JSONException e) {
            MTDebug.notifyHandledException("removeValue", e);
        }

    }

    protected void setValue(String key, long value) {
        JSONObject jObject = getValueAsJSON();
        try {
            jObject.putOpt(key, value);
            setValue(jObject);
        } catch (JSONException e) {
            MTDebug.notifyHandledException("setValue - Long", e);
        }

    }

    protected void setValue(String key, float value) {
        JSONObject jObject = getValueAsJSON();
        try {
            jObject.putOpt(key, value);
            setValue(jObject);
        } catch (JSONException e) {
            MTDebug.notifyHandledException("setValue - Float", e);
        }

    }

    /**
     * only db merge will happen
     */
    public void saveToDBOnly() {
        // Runs the merge on the calling thread, unlike dbSave, and then tells the observation
        // manager's observers about this record.
        DBQuery.merge(MTHealthData.this);
        MTHealthDataObservationManager.getSharedManager().notifyObservers(MTHealthData.this);
    }

    /**
     * Get the Health data value as generic Object type. If no value is set,
     * the raw value is decrypted and converted; if that fails, the raw value
     * itself is returned.
     */
    @Override
    public Object getValue() {

        Object returnVal = super.getValue();
        // The result is cached through super.setValue_Var, which skips this class's override, so
        // the raw value is not re-encrypted.
        if (returnVal == null && getRawValue() != null) {
            String decryptedValue = MTSecurityHealthDataDecryptor.decrypt(this);
            returnVal = MTHealthDataUtil.getValueObjectForStringValue(decryptedValue, getFieldId());
            if (returnVal == null) {
                returnVal = getRawValue();
            }
            super.setValue_Var(returnVal);
        }
        return returnVal;
    }

    /**
     * Set the input value as the value of the MHHealthData object.
     */
    @Override
    public void setValue(Object value) {
        super.setValue(value);
        MTDebug.log("setValue");
        dbSave();
    }

    public String getRawValue() {
        return mRawValue;
    }

    public void setRawValue(String mRawValue) {
        MTDebug.log("Setting raw value: " + mRawValue);
        updateRawValue(mRawValue);
        // Clearing the value variable makes the next getValue decrypt this raw value.
        super.setValue_Var(null);
    }

    protected void updateRawValue(String mRawValue) {
        this.mRawValue = mRawValue;
    }

    @Override
    public JSONObject toJSONObject() {
        // Calling getValue here forces a pending raw value to be decrypted and cached before the
        // superclass serialises the record.
        MTDebug.log("What's that value?: " + this.getValue());
        return super.toJSONObject();
    }

    public boolean isDeviceData() {
        // Counts as device data when origin is "device", or when sourceType is non-empty and not
        // "RenbenexApplication".
        return ((getOrigin() != null && getOrigin().equals("device")) || (getSourceType() != null && (!getSourceType()
                .isEmpty() && !getSourceType().equals("RenbenexApplication"))));

    }

    public String toReadableJsonString() {
        return MTViewUtil.formatJsonString(toString());
    }

}
