/*
 * Web-view fragment whose client is an MAWebViewClient tied to the debug text view. Its
 * load-status callbacks post showing the progress loader when loading starts and hiding it when
 * loading finishes.
 */
package org.renbenex.medtracker.activity.fragment;

import android.view.View;

import org.renbenex.medtracker.http.MAWebViewClient;
import org.renbenex.medtracker.http.MTWebViewClient;

public class MAWebViewFragment extends MTWebViewFragment {

	@Override
	protected MTWebViewClient getWebViewInstance(View progressView) {
		 return new MAWebViewClient(
	     		getActivity(),
	     		mDebugTextView,
	     		new MTWebViewClient.MTWebViewLoadingStatusListener(){
					@Override
					public void onLoadingStarted() {
						MAWebViewFragment.this.postShowProgressLoader();
						
					}
	     			@Override
	     			public void onLoadingFinished() {
	     				MAWebViewFragment.this.postHideProgressLoader();   

	     			}			
	     		});
	}

}
