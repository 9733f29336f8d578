/*
 * Shows dashboard widgets grouped into sections in a sticky-header list whose headers are not
 * sticky. The sections come from the constructor if given, otherwise from ModuleAPI when init runs
 * in onActivityCreated. init finds the list, adds the top header view once, builds the adapter,
 * and sets the brand logo; onResume then asks the adapter to redraw. The inner adapter maps a
 * section and row index path to a widget, asks MADashboardWidgetsFactory for its view, and pads
 * cards and section headers horizontally.
 */
package org.renbenex.medtracker.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.factory.MADashboardWidgetsFactory;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.model.modules.MTWidgetSection;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.util.MTMathUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dashboard.MTDashboardWidgetsListHeaderView;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Dashboard fragment that lists widgets grouped into sections.
 */
@SuppressLint("ValidFragment")
public class MAWidgetsDashboardFragment extends MainFragment {
    protected StickyListHeadersListView mListView;

    protected DashboardWidgetsAdapter mAdapter;
    
    /**
     * Null means init fetches the sections from ModuleAPI instead.
     */
    protected List<MTWidgetSection> injectedWidgets = null;

    public MAWidgetsDashboardFragment(){
    	
    }
    
    public MAWidgetsDashboardFragment(List<MTWidgetSection> widgets){
    	this();
    	injectedWidgets = widgets;
    } 
    
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_widgets_dashboard;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        init();
    }
    
    
	@Override
	public void onResume() {
		super.onResume();
        // The adapter is null until init has run; otherwise every resume refreshes the widget
        // views.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
	}

	protected void init(){
        mListView = (StickyListHeadersListView) findViewById(R.id.lv_dashboard_widgets);
        // The header is added only when none is present, so running init again on the same list
        // does not stack headers.
        if(mListView.getHeaderViewsCount()==0){
        	mListView.addHeaderView((new MTDashboardWidgetsListHeaderView(getActivity())));
        }
       
        if(injectedWidgets!=null){
        	 initAdapter(injectedWidgets);
        }else{
        	 initAdapter(ModuleAPI.getInstance().getWidgets());
        }
       
        // Turned off after the adapter is set, so section titles scroll with the list.
        mListView.setAreHeadersSticky(false);
        setLogoUrl(MTValues.getString(R.string.brand_ab_domain_logo));
    }
    
    protected void initAdapter(List<MTWidgetSection> widgets){
    	mAdapter = new DashboardWidgetsAdapter(getActivity(),widgets);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Adapter for the sectioned widget list; each section title is shown as a section header.
     */
    protected class DashboardWidgetsAdapter extends MTStickyListHeadersAdapter {
        private Activity mActivity;
        private List<MTWidgetSection> mWidgetSections;
        private int mPadding;
        protected LayoutInflater mInflater;

        /**
         * Sole Constructor
         *
         * @param context
         * @param widgets
         */
        public DashboardWidgetsAdapter(
                Activity context,
                List<MTWidgetSection> widgets
        ) {
        	super(context,-1);
            mActivity = context;
            mWidgetSections = widgets;
            // Side inset for widget cards and section headers.
            mPadding = context.getResources().getDimensionPixelSize(R.dimen.master_app_card_floating_margin);
            mInflater = LayoutInflater.from(context);
        }

        // BASE METHODS
		@Override
		public int getNumberOfSections() {
	        return mWidgetSections.size();
		}

		@Override
		public int getNumberOfRowsForSection(int section) {
	        return mWidgetSections.get(section).getWidgets().size();
		}

		@Override
		public Object getItem(MTIndexPath indexPath) {
			return mWidgetSections.get(indexPath.section).getWidgets().get(indexPath.row);
		}

		@Override
		public int getItemViewType(MTIndexPath indexPath) {
			// The view type is derived from section and row together, not from the widget's kind.
			return MTMathUtil.hashInts(indexPath.section,indexPath.row);
		}

        @Override
        public MTIndexPath getIndexPath(Object item) {
            return null;
        }

        /**
         * This returns the view for Widget that needs to be populated
         */
		@Override
		public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {
		        MTWidget widget = (MTWidget) getItem(indexPath);
		        // The factory receives convertView and may reuse it for the widget's view.
		        View v = MADashboardWidgetsFactory.getInstance().getViewForWidget(widget, convertView, mActivity);
		        configureViewWithPadding(v);
		        return v;
		}

        /**
         * This returns the view for Section header, which is being presented here as the heading of Widgets
         */
		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			View v = null;
        	TextView view = null;
	        // A recycled view is reused only if it is a TextView; padding is applied only on fresh
	        // inflation, so recycled headers keep the padding they already had.
	        if (convertView == null || !(convertView instanceof TextView)) {
	        		view = (TextView) mInflater.inflate(R.layout.widget_section_header, null);
	        		v = view;
		            configureHeaderWithPadding(view);
	        } else {
	            view = (TextView) convertView;
	            v = view;
	        }

	        MTWidgetSection widgetSection = mWidgetSections.get(section);
	        // An empty title returns a blank layout instead of the header; that view is not a
	        // TextView, so when it comes back as convertView a new header is inflated.
	        if(widgetSection.getTitle().isEmpty()){
	        	v = mInflater.inflate(R.layout.empty_layout, null);
	        }else{
		        view.setText(widgetSection.getTitle());
	        }
			return v;
		}


        protected void configureViewWithPadding(View v) {
            int bottomPadding = v.getPaddingBottom();
            int topPadding = v.getPaddingTop();

            // Only the left and right padding are replaced; the layout's top and bottom padding
            // are kept.
            v.setPadding(mPadding, topPadding, mPadding, bottomPadding);
        }

        private void configureHeaderWithPadding(View v) {
            int bottomPadding = v.getPaddingBottom();
            int topPadding = v.getPaddingTop();

            // Headers get twice the left inset; with mPadding of 8 px, left is 16 and right is 8.
            v.setPadding(mPadding * 2, topPadding, mPadding, bottomPadding);
        }
		
     
    }
}
