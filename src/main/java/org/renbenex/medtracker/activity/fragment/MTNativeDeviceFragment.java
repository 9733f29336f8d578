/*
 * Shows a sticky-header list of native devices and turns each switch toggle into a connect or
 * delete navigation. onActivityCreated shows the progress bar and builds the adapter with its
 * switch listener. onResume calls displayDevices, whose asynchronous callback attaches that
 * adapter and hides the progress bar. A user who is missing or anonymous is sent through sign-up
 * first. onDestroy clears the adapter so a device list that arrives late is ignored.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.adapter.MTDeviceStickyHeaderListViewAdapter;
import org.renbenex.medtracker.device.MTNativeDeviceListListener;
import org.renbenex.medtracker.device.MTNativeDeviceManager;
import org.renbenex.medtracker.device.MTNativeDeviceModel;
import org.renbenex.medtracker.device.MTNativeDeviceSwitchListener;
import org.renbenex.medtracker.devicemanager.MTDeviceManager;
import org.renbenex.medtracker.navigation.MTNavigation;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @Class MTNativeDeviceFragment.java
 * @Description In App Device Screen fragment. This fragment handles the logic of
 * choosing a device.
 */
public class MTNativeDeviceFragment extends MTFragment {
    private MTDeviceStickyHeaderListViewAdapter adapter;

    /**
     * Built in onActivityCreated and set to null in onDestroy; the device-list callback checks it
     * for null, so a list delivered after destruction is dropped.
     */
    private MTDeviceStickyHeaderListViewAdapter stickyListAdapter;

    private StickyListHeadersListView deviceListView;

    /**
     * Shown when the view is set up and hidden only once a non-null device list arrives, so a null
     * result leaves it spinning.
     */
    private ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressing);
        progressBar.setVisibility(View.VISIBLE);
        deviceListView = (StickyListHeadersListView) findViewById(R.id.stickyListViewForDevices);
        stickyListAdapter = new MTDeviceStickyHeaderListViewAdapter(this.getActivity(), new MTNativeDeviceSwitchListener() {
            @Override
            public void onSwitched(final MTNativeDeviceModel model, final boolean checked) {
                // A null user is treated like an anonymous one, and the callback applies the
                // toggle only on RESULT_OK, so a cancelled sign-up leaves the device unchanged.
                if (MTAccountManager.getInstance().getAccount().getUser() == null || MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
                    // Anonymous users must sign up before a device can be selected
                    MTAuthRouter.fireSignUpIntent(MTNativeDeviceFragment.this.getActivity(), MTAuthBaseActivity.MTAuthenticationTrigger.viaManageDevices, new MTBaseActivity.ActivityResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                didSelectDevice(model, checked);
                            }
                        }
                    });
                } else {
                    // A signed-in user's toggle is applied at once.
                    didSelectDevice(model, checked);
                }
            }
        });
    }

    /**
     * Maps the switch state to a status: checked gives CONNECT, unchecked keeps the default
     * DELETE. The cast requires the host activity to be an MTBaseContainerActivity.
     */
    protected void didSelectDevice(final MTNativeDeviceModel device, final boolean connected) {
        MTDeviceManager.MTDeviceConnectionStatus mode = MTDeviceManager.MTDeviceConnectionStatus.DELETE;
        if (connected) {
            //connect to device
            mode = MTDeviceManager.MTDeviceConnectionStatus.CONNECT;
        }
        MTNavigation.connectDevice((MTBaseContainerActivity) getActivity(), device, mode);
    }

    /**
     * This is the displayDevices method.
     *
     * @return void
     * @description This method is used to fetch the device list and display it.
     */
    protected void displayDevices() {
        MTNativeDeviceManager.getInstance().getDeviceList(new MTNativeDeviceListListener() {

            @Override
            public void onDevicesReceive(List<MTNativeDeviceModel> deviceList) {
                // A null list leaves the progress bar visible and the list view as it was.
                if (deviceList != null && stickyListAdapter != null) {
                    stickyListAdapter.setDeviceList(deviceList);
                    deviceListView.setAdapter(stickyListAdapter);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, including the first one after onActivityCreated, so the
        // adapter is only attached once data has arrived.
        displayDevices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter makes a pending onDevicesReceive do nothing.
        stickyListAdapter = null;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_native_device;
    }

}
