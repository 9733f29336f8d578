/*
 * Lists the apps whose constellation domains are available and shows each domain's name as a
 * tappable row. onActivityCreated loads the app list once into availableApps, and the inner
 * adapter reads that shared field directly. A tap reports the chosen app to the registered
 * listener and then closes the fragment through finish().
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTNameAndArrowSelectionView;

public class MTConstellerationDomainFragment extends MTListFragment {
	
	/**
	 * Optional. When it is null, a tap still closes the fragment, but no one is told which app was
	 * picked.
	 */
	MTConstellerationDomainSelectionListener listener;
	
	/**
	 * Filled in onActivityCreated just before the adapter is attached. It must be non-null by
	 * then, because getCount calls size() on it.
	 */
	List<MTAppInfo> availableApps;

	@Override
	public int getLayoutResourceId() {
		return R.layout.constelleration_domain_selection;
	}

	public void setOnDomainListener (MTConstellerationDomainSelectionListener listener) {
		this.listener = listener;
	}

	public String getTitle () {
		return MTValues.getString(R.string.Login_Log_In_Using);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		availableApps = MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp();
		
		ListView listView = (ListView) findViewById(R.id.domain_selection_list);

		listView.setAdapter(new MTDomainSelectionAdapter());
	}

	private class MTDomainSelectionAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return availableApps.size();
		}

		@Override
		public Object getItem(int position) {
			return availableApps.get(position);	
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell apps apart; use the position to find the
			// app.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MTNameAndArrowSelectionView view = new MTNameAndArrowSelectionView(getActivity());
			view.setText(((MTAppInfo)getItem(position)).getDomain().getName());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is called before finish() so it receives the selection while
					// the fragment is still current. finish() runs whether or not a listener is
					// set.
					if (listener != null) {
						listener.onDomainSelected((MTAppInfo)getItem(position));
					}
					finish();
				}
			});

			return view;  
		}
	}



	/**
	 * Implemented by whoever opens this fragment, to learn which domain app the user tapped.
	 */
	public interface MTConstellerationDomainSelectionListener {
		public void onDomainSelected (MTAppInfo app);
	}
}
