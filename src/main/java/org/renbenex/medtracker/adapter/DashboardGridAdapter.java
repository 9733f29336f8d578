/*
 * Lays out the dashboard as a sticky-header list with two sections. Section 0 has a logo header
 * and a single spacer row. Section 1 has rows of two module tiles each, taken from the ModuleAPI
 * dashboard list. Module rows are sized to a cached grid height and carry a ViewHolder tag, while
 * the spacer has no tag; that tag is how recycled views are told apart. The spacer's height is the
 * screen height minus the logo, up to two grid rows and the action bar.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.ModuleView;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;

public class DashboardGridAdapter extends MTStickyListHeadersAdapter<MTModule> {

	private ModuleAPI api;
	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Shared by all instances. A value of -1 means it has not been computed yet.
	 */
	protected static int mGridSize = -1;

	protected static synchronized int getGridSize(){

		if( mGridSize == -1 ){
			final DisplayMetrics dm = MTApp.getContext().getResources().getDisplayMetrics();
			// Converts 165 dp to pixels. At densityDpi 320 and the default of 160, this gives 330.
			mGridSize = (dm.densityDpi* 165)/ DisplayMetrics.DENSITY_DEFAULT;
		}

		return mGridSize;
	}	

	public DashboardGridAdapter( Context context , int resource ) {
		super(context,resource);

		DisplayMetrics dm  = context.getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		MTDebug.log("SCREEN HEIGHT: " + screenHeight);

		int dimensionWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,screenHeight, context.getResources().getDisplayMetrics());
		MTDebug.log("DIMENSION HEIGHT: " + dimensionWidth);

		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		api = ModuleAPI.getInstance();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Rows needed for the modules, rounded up, plus one for the spacer row. For example, 5
		// modules give 3 rows, so the count is 4.
		int modulesCount = api == null ? 0 : (api.getDashboardModules().size()+1)/2;
		return modulesCount+1;

	}

	@Override
	public int getNumberOfSections() {
		return 2;
	}

	@Override
	public int getNumberOfRowsForSection(int section) {
		return section == 0 ? 1 : getRowsForModuleSection();
	}

	protected int getRowsForModuleSection(){
		return api == null ? 0 : ( api.getDashboardModules().size()+1)/2;
	}

	@Override
	public MTModule getItem(MTIndexPath indexPath) {
		return null;
	}

	@Override
	public MTIndexPath getIndexPath(MTModule t) {
		return null;
	}

	@Override
	public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {

		// Section 0 has a single row, so any index there is the spacer.
		return indexPath.section == 0 ? getSpacerView(convertView,parent) : getModuleRow( indexPath.row,convertView , parent );
	}

	/**
	 * A single holder is reused across calls, and it is overwritten each time getModuleRow binds a
	 * row.
	 */
	private ViewHolder holder;

	protected View getModuleRow( int position , View convertView , ViewGroup parent  ) {

		// A view without a tag is a spacer, so it cannot be reused as a module row and a new row
		// is inflated.
		if( convertView == null || convertView.getTag() == null ) {
			convertView = mInflater.inflate(R.layout.grid_listitem_dashboard, parent, false);
			holder = new ViewHolder();
			holder.module1 = (ModuleView) convertView.findViewById(R.id.module_1);
			holder.module2 = (ModuleView) convertView.findViewById(R.id.module_2);

			convertView.setTag(holder);

			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// The cast relies on inflating with the parent to give AbsListView params. The row
			// height is then fixed to the grid size.
			lp.height = getGridSize();
			convertView.setLayoutParams(lp);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// each row shows two modules side by side
		final MTModule module1 = getModule(position * 2);
		// With an odd number of modules, the last row has no second module. For example, with 5
		// modules, module 4 sits alone in row 2 with a null partner.
		final MTModule module2 = (position * 2) + 1 < api.getDashboardModules().size() ? getModule((position * 2) + 1) : null;

		holder.module1.setModule(module1);
		holder.module2.setModule(module2);

		return convertView;
	}

	static class ViewHolder {
		ModuleView module1;
		ModuleView module2;
	}
	
	
	protected MTModule getModule( int position ) {
		return api.getDashboardModules().get(position);
	}
	
	private int screenHeight;
	
	protected View getSpacerView( View convertView , ViewGroup parent ){

		int additionalTransformHeight = 0;

		// For example, with two or more module rows and a 330 px grid, 330 + 330 + 33 = 693 px are
		// subtracted in addition to the logo and the action bar.
		int spaceSize = screenHeight - getLogoSize();
		// remove grid size for first row;
		spaceSize -= getGridSize();

		// remove grid size for second row if needed;
		if( getRowsForModuleSection() > 1 )
			spaceSize -= getGridSize()  + (getGridSize()/10);

		final TypedValue tv = new TypedValue();
		// The action bar height is subtracted only when the theme resolves the attribute;
		// otherwise it stays 0.
		if (mContext.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
		{
			additionalTransformHeight = TypedValue.complexToDimensionPixelSize(tv.data,MTApp.getContext().getResources().getDisplayMetrics());
		}
		spaceSize -= additionalTransformHeight;

		// Tagged views are module rows, so they are replaced with a freshly inflated spacer.
		if( convertView == null || convertView.getTag() != null)
			convertView = mInflater.inflate(R.layout.grid_item_dashboard_space, parent, false);

		convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceSize)); 

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

		if( section == 0 ){
			MTDebug.log("Existing view: " + convertView);
			// The logo header is reused when the recycled view already is one. Other sections get
			// a new empty View on each call.
			convertView = !(convertView instanceof DashboardLogoHeaderView) ? new DashboardLogoHeaderView(mContext) : convertView;
		} else {
			convertView = new View(mContext);
		}

		return convertView;
	}

	private class DashboardLogoHeaderView extends FrameLayout{

		private DashboardLogoHeaderView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context){
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.grid_logo_header_dashboard, this, true);

		}


	}

	private int getLogoSize(){
		// Logo height of 210 dp, converted by MTViewUtil.
		return MTViewUtil.getDensityDependentPixels( 210 );

	}	
}
