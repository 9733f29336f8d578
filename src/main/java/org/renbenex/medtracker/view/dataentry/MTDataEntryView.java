/*
 * Base for views that edit one health-data field on a given date. setUp or setData binds the view
 * to a field definition; getUserData then loads the record, either from the database
 * asynchronously or from the record passed in, hands it to populateData, and attaches listeners
 * unless the record is device data. savedData is the shared state that subclasses and saveData
 * read and replace. The default saveData creates, updates or soft-deletes that record and sends
 * analytics events by section. While attached to a window the view is registered for the
 * activity's save callbacks.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.data.MTDataEntryActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;

/**
 * This is the base class for all the data entry views
 */
public abstract class MTDataEntryView extends MTLinearLayout implements
        View.OnClickListener, MTDataEntryActivity.DataItemWindowSessionListener {


    /**
     * The record being edited, or null when none exists yet; saveData sets it to null after a
     * deletion so the next value starts a new record.
     */
    protected MTHealthData savedData;
    protected Date dateForTimePicker = new Date();
    protected Context mContext;
    protected Activity mActivity;
    protected Date mDate;
    protected MHDataDef dataDef;
    protected View convertView;
    /**
     * When false, the view works only on the record given to setData and ignores database results,
     * including a query that finishes later.
     */
    protected boolean mAccessDB = true;
    protected MTDataEntryMultiEntriesView.MTDataEntryRecordChangeListener recordChangeListener = null;

    public MTDataEntryView(Context context) {
        super(context);
        // Runs before any subclass constructor body or field initializer, so implementations may
        // only assign fields that have no initializer.
        setUpUIResources();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        MTDataEntryActivity.registerDataItemWindowSessionListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MTDataEntryActivity.unregisterDataItemWindowSessionListener(this);
    }

    public abstract void setUpUIResources();

    public abstract void setUpListener();

    public abstract void populateData(MTHealthData data);

    public void setUp(Context context, Date date, MHDataDef dataDef, Activity mActivity) {
        // The view is its own click handler; as an abstract class it leaves onClick to concrete
        // subclasses.
        setOnClickListener(this);
        this.mContext = context;
        this.mDate = date;
        this.dataDef = dataDef;
        this.mActivity = mActivity;

        // Cleared before loading so a record from an earlier setUp is not carried into this date
        // and field.
        savedData = null;
        refreshUI();

        getUserData();

    }

    public abstract void refreshUI();


    public void setData(MHDataDef dataDef, MTHealthData data) {
        this.dataDef = dataDef;
        this.savedData = data;
        // With database access off, getUserData uses this record, and any query callback still
        // pending drops its result.
        mAccessDB = false;
        refreshUI();
        getUserData();


    }

    public void getUserData() {
        // Without a field definition, or with database access off, the stored record, possibly
        // null, is shown instead of querying.
        if (dataDef != null && mAccessDB) {
            DBQuery.query(dataDef.getId(), mDate,
                    new DBQuery.DBHealthDataListener() {


                        @Override
                        public void onHealthData(MTHealthData data) {

                            // Rechecked because setData may have turned database access off while
                            // the query was running.
                            if (mAccessDB) {
                                savedData = data;
                                populateData(data);

                                if (data == null) {
                                    setUpListener();
                                } else {
                                    // Records that come from a device get no listeners and stay
                                    // read-only here; missing and user-entered records are
                                    // editable.
                                    if (!data.isDeviceData()) {
                                        setUpListener();
                                    }
                                }
                            }
                            MTDebug.log("Finished querying user data");

                        }
                    });
        } else {
            populateData(this.savedData);
            if (savedData == null) {
                setUpListener();
            } else {
                if (!savedData.isDeviceData()) {
                    setUpListener();
                }
            }

        }
        // Logged right after the query starts, so in the database case it can appear before the
        // result arrives.
        MTDebug.log("Finished getting user data");
    }

    /**
     * Default is to save the data everytime the value is changed
     */
    public void saveData(Object changedValue) {
        MTDebug.log("Save: " + changedValue);
        // A delete value with no stored record is ignored, since there is nothing to remove; any
        // other value updates the record or creates one first.
        if (savedData != null || !deleteScenario(changedValue)) {


            // Reached only for a non-delete value; the new record is stamped with the entry date
            // and the current time of day in seconds.
            if (savedData == null) {
                savedData = new MTHealthData();
                savedData.setDate(mDate);
                savedData.setTimeOfDay(MTDateUtil.getTimeOfDay() / 1000);
                savedData.setFieldId(dataDef.getId());
                savedData.setDeleted(false);
            }
            if (deleteScenario(changedValue)) {
                // A soft delete: the record is saved with a null value and the deleted flag, then
                // dropped from this view.
                savedData.setValue(null);
                savedData.setDeleted(true);
                savedData.saveInBackground();
                savedData = null;
            } else {
                Object valueToSave = changedValue;
                // Numeric text is parsed and converted to the standard unit for this field, and
                // anything that does not parse as a float is saved unchanged. Example: the text
                // 12.5 becomes a float passed through convertValueToStandard, while the note text
                // fever stays a string.
                try {
                    float resultValue = MTViewUtil.convertValueToStandard(Float.valueOf(changedValue.toString()), savedData.getFieldId());
                    valueToSave = resultValue;
                } catch (NumberFormatException e) {
                }
                // An unchanged value skips both the analytics events and the write.
                if (valueToSave.equals(savedData.getValue())) {
                    MTDebug.log("The value is the same!!!!!!!!!! " + valueToSave);
                } else {
                    savedData.setDeleted(false);
                    savedData.setValue(valueToSave);

                    // At most one event is added per matching section; a section matching none
                    // still sends the internal event with an empty list.
                    List<Object> eventData = new ArrayList<Object>();

                    if (dataDef.getSection().equals(MTValues.getString(R.string.Section_Note))) {
                        eventData.add(new GoogleAnalyticsEvent("Notes_Add"));
                    }
                    if (dataDef.getSection().equals(MTValues.getString(R.string.Section_Measurements))) {
                        eventData.add(new GoogleAnalyticsEvent("Measurement_Add"));
                    }
                    if (dataDef.getSection().equals(MTValues.getString(R.string.Section_Symptoms))) {
                        eventData.add(new GoogleAnalyticsEvent("ui_action", "Symptoms_Add", dataDef.getId()));
                    }
                    if (dataDef.getSection().equals(MTValues.getString(R.string.Section_Treatments))) {
                        eventData.add(new GoogleAnalyticsEvent("ui_action", "Treatments_Add", dataDef.getId()));
                    }
                    if (dataDef.getSection().equals(MTValues.getString(R.string.Section_Events))) {
                        eventData.add(new GoogleAnalyticsEvent("ui_action", "Events_Add", dataDef.getId()));
                    }
                    if (dataDef.getSection().equals(MTValues.getString(R.string.Section_Baby_Info))) {
                        eventData.add(new GoogleAnalyticsEvent("ui_action", "Baby_info_Add", dataDef.getId()));
                    }
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_DATA_ENTRY, eventData);
                    savedData.saveInBackground();
                }

            }
        }
    }

    private boolean deleteScenario(Object changedValue) {
        // True for null, for empty text and for the None string compared without case.
        return changedValue == null || MTValues.getString(R.string.General_None).equalsIgnoreCase(changedValue.toString()) || TextUtils.isEmpty(changedValue.toString());
    }


    public void setRecordChangeListener(MTDataEntryMultiEntriesView.MTDataEntryRecordChangeListener listener) {
        this.recordChangeListener = listener;
    }

    @Override
    public void callNeedSave() {
        // Forwards to saveDataWhenCallback, which is empty in this class, so the activity's save
        // request does nothing here unless a subclass overrides it.
        saveDataWhenCallback();
    }

    public void saveDataWhenCallback() {

    }
}
