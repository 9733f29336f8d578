/*
 * Debug info screen with three parts. It lists name/value pairs taken from the MTDebugManager
 * singleton's info list. Three checkboxes switch MTDebug flags: analytics events shown as toasts,
 * and a web view debug overlay. An action-bar button emails all the info. onActivityCreated binds
 * the views, attaches the listeners and adds the button; onResume then sets each checkbox from its
 * MTDebug flag. Each value is read from its retrieval action at the moment it is shown or emailed,
 * so rows and email reflect state at that time.
 */
package org.renbenex.medtracker.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDebugInfoFragment extends MTFragment {

	ListView mDebugInfoListView;
	CheckBox mGACheckBox;
	CheckBox mMixPanelCheckBox;
	CheckBox mWebViewOverlayCheckBox;
	private View mEmailBtn;

	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_info;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter keeps the singleton's list as given, so each row is built from that same
		// list.
		mDebugInfoListView = (ListView) findViewById(R.id.debug_info_listview);
		MTDebugInfoAdapter adapter = new MTDebugInfoAdapter(MTDebugManager
				.getInstance().getDebugInfoList());
		mDebugInfoListView.setAdapter(adapter);

		mGACheckBox = (CheckBox) findViewById(R.id.cb_debug_ga_events);
		mGACheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Writes the flag straight to MTDebug. When updateUI later calls
						// setChecked, this fires only if the box state actually changes.
						MTDebug.setShowGAEventsAsToasts(isChecked);

					}
				});

		mMixPanelCheckBox = (CheckBox) findViewById(R.id.cb_debug_mixpanel_events);
		mMixPanelCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MTDebug.setShowMixPanelEventsAsToasts(isChecked);
					}
				});
		
		mWebViewOverlayCheckBox = (CheckBox) findViewById(R.id.cb_debug_webview_overlay);
		mWebViewOverlayCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MTDebug.setShowWebViewDebugInfo(isChecked);
					}
				});

		// This local variable hides the field. The field is assigned further down from the view
		// that addActionItem returns.
		TextView mEmailBtn = MTBaseActivity.getDecoratedTextView(getActivity());
		mEmailBtn.setTextColor(getResources().getColor(R.color.app_header_text));
		mEmailBtn.setText(MTValues.getString(R.string.Android_Category_Email_All_Info));
				
		mEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInfo();
			}
		});
		// Keeps whatever addActionItem returns, which is what the activity actually added to its
		// action bar.
		this.mEmailBtn = ((MTBaseActivity)getActivity()).addActionItem(mEmailBtn);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onActivityCreated and on every return to the screen, so the boxes match flags
		// that were changed elsewhere.
		updateUI();
	}




	protected void updateUI() {
		mGACheckBox.setChecked(MTDebug.showGAEventsAsToasts());
		mMixPanelCheckBox.setChecked(MTDebug.showMixPanelEventsAsToasts());
		mWebViewOverlayCheckBox.setChecked(MTDebug.showWebViewDebugInfo());
	}

	private void sendInfo() 
	{
		String allInfo = "";
		ArrayList<MTDebugManager.MTDebugInfo> infoList = MTDebugManager.getInstance()
				.getDebugInfoList();
		for (MTDebugManager.MTDebugInfo info : infoList) {
			// Each entry is the name, two spaces, the value, then a blank line, for example "Name
			// value\n\n". Values are fetched again here rather than copied from the list rows.
			allInfo += info.getName() + "  " + info.getRetrivalAction().getDisplayedInfo() + "\n\n";
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Debug Info");
		intent.putExtra(Intent.EXTRA_TEXT, allInfo);
		// A null title leaves the chooser with its default heading.
		Intent mailer = Intent.createChooser(intent, null);
		startActivity(mailer);
	}

	public class MTDebugInfoAdapter extends BaseAdapter {

		ArrayList<MTDebugManager.MTDebugInfo> infoList;

		public MTDebugInfoAdapter(ArrayList<MTDebugManager.MTDebugInfo> infoList) {
			this.infoList = infoList;
		}

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int i) {
			return infoList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0; rows are located by position only.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			MTDebugManager.MTDebugInfo info = (MTDebugManager.MTDebugInfo) getItem(i);
			// Reused views skip construction, but setDebugInfo below rebinds the text and click
			// listener each time, so a recycled row never keeps stale data.
			if (view == null) {
				view = new MTDebugInfoView(MTDebugInfoFragment.this.getContext());
			}
			((MTDebugInfoView) view).setDebugInfo(info);
			return view;
		}
	}

	class MTDebugInfoView extends MTRelativeLayout {
		RelativeLayout mContainer;
		TextView mName;
		TextView mValue;

		public MTDebugInfoView(Context context) {
			super(context);
			// init looks up child views by id, so it runs only after super(context) has returned.
			init();
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.debug_info_view;
		}

		private void init() {
			mContainer = (RelativeLayout) findViewById(R.id.debug_info_container);
			mName = (TextView) findViewById(R.id.debug_info_name);
			mValue = (TextView) findViewById(R.id.debug_info_value);
		}

		public void setDebugInfo(MTDebugManager.MTDebugInfo info) {
			final String name = info.getName();
			// The value is captured once, when the row is bound; the click dialog shows that copy
			// and does not fetch it again.
			final String value = info.getRetrivalAction().getDisplayedInfo();
			mName.setText(name);
			mValue.setText(value);

			mContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog dialog = MTDialogManager.getSharedManager()
							.getStandardDialog(MTDebugInfoFragment.this.getActivity(), -1, name, value);
					dialog.show();

				}
			});
		}
	}

}
