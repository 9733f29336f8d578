/*
 * Shows a debug list of the analytics events held by MTDebugAnalyticsTracker, one source at a
 * time. An action-bar button toggles between the MixPanel and Google Analytics lists and shows the
 * current source's name. onActivityCreated builds the list and the button before selecting
 * MixPanel, because selectEventsType writes to both of them. Tapping a row opens a prompt with
 * that event's full details.
 */
package org.renbenex.medtracker.debug.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

public class MTDebugAnalyticsFragment extends MTFragment {

  protected DebugAnalyticsAdapter mAdapter;
  /**
   * The source currently shown. Only selectEventsType sets it, and switchEventsType reads it to
   * pick the other source.
   */
  protected DebugAnalyticsType mType;
  protected Button mEventsSwitchingBtn;

  protected enum DebugAnalyticsType {
    GoogleAnalytics,
    MixPanel
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_list;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    configureListView();
    configureEventsTypeView();
    // Must follow the two configure calls, because selectEventsType sets the button text and the
    // adapter contents, and both are still null before those calls.
    selectEventsType(DebugAnalyticsType.MixPanel);
  }

  protected void configureListView() {
    ListView listview = (ListView) findViewById(R.id.list);
    mAdapter = new DebugAnalyticsAdapter(getActivity());
    listview.setAdapter(mAdapter);
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are looked up by position, because getItemId returns 0 for every row.
        MTDebugAnalyticsTracker.MTDebugEvent event = (MTDebugAnalyticsTracker.MTDebugEvent) parent.getAdapter().getItem(position);
        presentFullEventDetails(event);
      }
    });
  }

  protected void presentFullEventDetails(MTDebugAnalyticsTracker.MTDebugEvent event) {
    // The button callback does nothing; the prompt only shows the event's text.
    MTNavigation.prompt(event.getTitle(), event.getFullDetails(), MTValues.getString(R.string.General_OK), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // NOP
      }
    });
  }

  protected void configureEventsTypeView() {
    // The button is added through the host activity cast to MTBaseActivity, so the host must be
    // one.
    mEventsSwitchingBtn = new Button(getActivity());
    mEventsSwitchingBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchEventsType();
      }
    });
    ((MTBaseActivity) getActivity()).addActionItem(mEventsSwitchingBtn);
  }

  protected void switchEventsType() {
    // Google Analytics flips to MixPanel, while MixPanel or a null type flips to Google Analytics.
    selectEventsType(mType == DebugAnalyticsType.GoogleAnalytics
      ? DebugAnalyticsType.MixPanel
      : DebugAnalyticsType.GoogleAnalytics);
  }

  protected void selectEventsType(DebugAnalyticsType type) {
    switch (type) {
      case MixPanel:
        mEventsSwitchingBtn.setText(MTValues.getString(R.string.Android_Category_MixPanel));
        // The MixPanel list is a fresh copy built on each call, so selecting it again picks up
        // newer events. The Google Analytics list is the tracker's own stored list.
        mAdapter.setEvents(MTDebugAnalyticsTracker.getInstance().getMixPanelEvents());
        break;
      case GoogleAnalytics:
        mEventsSwitchingBtn.setText(MTValues.getString(R.string.Android_Category_Google_Analytics));
        mAdapter.setEvents(MTDebugAnalyticsTracker.getInstance().getGoogleAnalyticsEvents());
        break;
    }
    mType = type;
  }

  public class DebugAnalyticsAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    public List<MTDebugAnalyticsTracker.MTDebugEvent> mEvents = new ArrayList<MTDebugAnalyticsTracker.MTDebugEvent>();

    public DebugAnalyticsAdapter(Activity context) {
      mInflater = context.getLayoutInflater();
    }

    /**
     * Keeps the given list itself, not a copy, and tells the ListView to redraw.
     */
    public void setEvents(List<MTDebugAnalyticsTracker.MTDebugEvent> events) {
      mEvents = events;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mEvents.size();
    }

    @Override
    public Object getItem(int position) {
      return mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Only newly inflated rows get a new ViewHolder. Recycled rows reuse the one stored in their
      // tag, and the read below picks up the holder in both cases.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.debug_analytics_listitem, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }
      MTDebugAnalyticsTracker.MTDebugEvent event = mEvents.get(position);
      holder = (ViewHolder) convertView.getTag();
      holder.mTitleTextView.setText(event.getTitle());
      holder.mDetailsTextView.setText(event.getDetails());
      return convertView;
    }

    protected class ViewHolder {
      TextView mTitleTextView;
      TextView mDetailsTextView;

      public ViewHolder(View convertView) {
        mTitleTextView = (TextView) convertView.findViewById(R.id.debug_title);
        mDetailsTextView = (TextView) convertView.findViewById(R.id.debug_details);
      }
    }
  }
}
