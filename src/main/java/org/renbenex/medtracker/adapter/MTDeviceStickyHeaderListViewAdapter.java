/*
 * Lists native device toggles under sticky headers, with an extra first section holding the
 * phone's step-counter row whenever the device supports a step counter. The device list is
 * replaced through setDeviceList, which refreshes the list, and each device row forwards its
 * switch changes to the listener given at construction. Section count, row count, view choice and
 * header names all re-check step-counter support on every call.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.device.MTNativeDeviceModel;
import org.renbenex.medtracker.device.MTNativeDeviceSwitchListener;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTDeviceStickyListHeaderView;
import org.renbenex.medtracker.view.MTNativeDeviceStepCounterCellView;
import org.renbenex.medtracker.view.MTNativeDeviceSwitchView;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;

public class MTDeviceStickyHeaderListViewAdapter extends MTStickyListHeadersAdapter<MTNativeDeviceModel> {

    private Context context;
    /**
     * Null until setDeviceList runs; row counts treat null as empty.
     */
    private List<MTNativeDeviceModel> nativeDeviceList;
    private MTNativeDeviceSwitchListener listener;

    public MTDeviceStickyHeaderListViewAdapter(Context context, MTNativeDeviceSwitchListener listener) {
        // Passes -1 as the resource id, because every row and header view here is built in code.
        super(context, -1);
        this.context = context;
        this.listener = listener;
    }

    public void setDeviceList(List<MTNativeDeviceModel> list) {
        MTDebug.log("Updating List");
        nativeDeviceList = list;
        // The whole list is rebound after each replacement.
        this.notifyDataSetChanged();
    }

    @Override
    public MTNativeDeviceModel getItem(MTIndexPath indexPath) {
        // Section 0 gives null, otherwise the device at the row position.
        return indexPath.section == 0 ? null : nativeDeviceList.get(indexPath.row);
    }

    @Override
    public MTIndexPath getIndexPath(MTNativeDeviceModel item) {
        // Built from the device's position in the list and 1; indexOf gives -1 for a device not in
        // the list.
        return new MTIndexPath(nativeDeviceList.indexOf(item), 1);
    }

    @Override
    public int getNumberOfSections() {
        // Two sections when a step counter is supported, else only the device section.
        return MTSensorUtil.isStepCounterSupported(MTApp.getContext()) ? 2 : 1;
    }

    /**
     * Example: with a step counter and 4 devices, section 0 has 1 row and section 1 has 4; without
     * one, the single section has 4.
     */
    @Override
    public int getNumberOfRowsForSection(int section) {
        int numberOfItems = 0;
        if (this.getNumberOfSections() == 2) {
            if (section == 0) {
                numberOfItems = 1;
            } else if (nativeDeviceList != null) {
                numberOfItems = nativeDeviceList.size();
            }
        } else {
            if (nativeDeviceList != null) {
                numberOfItems = nativeDeviceList.size();
            }
        }
        return numberOfItems;
    }

    @Override
    public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {
        View view;
        if (MTSensorUtil.isStepCounterSupported(MTApp.getContext()) && indexPath.section == 0) {
            // A recycled view of the other row class is discarded and a new one is created.
            if (convertView == null || !(convertView instanceof MTNativeDeviceStepCounterCellView)) {
                convertView = new MTNativeDeviceStepCounterCellView(context);
            }
            view = convertView;
            ((MTNativeDeviceStepCounterCellView) view).refreshSwitchState();
        } else {
            if (convertView == null || !(convertView instanceof MTNativeDeviceSwitchView)) {
                convertView = new MTNativeDeviceSwitchView(context);
            }
            view = convertView;
            ((MTNativeDeviceSwitchView) view).setDeviceInfo(nativeDeviceList.get(indexPath.row), new MTNativeDeviceSwitchListener() {
                // Each device row reports through this wrapper to the listener given at
                // construction.
                @Override
                public void onSwitched(MTNativeDeviceModel deviceModel, boolean isSwitchedOn) {
                    listener.onSwitched(deviceModel, isSwitchedOn);
                }
            });
        }
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new MTDeviceStickyListHeaderView(context);
        }
        // The "my phone" title needs both step-counter support and the feature flag; otherwise
        // every header gets the apps and devices title.
        if (MTSensorUtil.isStepCounterSupported(MTApp.getContext()) && MTFeatureFlagsManager.getInstance().getFlagForMotionProcssor()) {
            if (section == 0) {
                ((MTDeviceStickyListHeaderView) convertView).setName(MTValues.getString(R.string.Devices_MY_PHONE));
            } else {
                ((MTDeviceStickyListHeaderView) convertView).setName(MTValues.getString(R.string.Devices_APPS__DEVICES));
            }

        } else {
            ((MTDeviceStickyListHeaderView) convertView).setName(MTValues.getString(R.string.Devices_APPS__DEVICES));
        }

        return convertView;
    }
}
