/*
 * A ListView that shows a menu made of sections. Each section flattens into an optional title row,
 * its item rows and an optional blank divider row. On each call, MTListAdapter reads the section
 * list held by the list view and rebuilds the flattened rows through getItemsFromSections and
 * getItemType to find a row's item and kind. Clicks are shifted past a header view if one exists,
 * and only ITEM rows reach the item's onItemClick. setListItems replaces the sections and notifies
 * the adapter, unwrapping the header wrapper when needed.
 */
package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.brand.MTBrandTextView;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public class MTListView extends ListView implements AdapterView.OnItemClickListener {
	
	public enum ListItemType{
		TITLE, 	//Title of a section, and displayed as name.
		ITEM,	//Contains items/rows of the list menu
		EMPTY 	//empty lines under the section;
	}
	/**
	 * Groups menu items under an optional title. A null title produces no title row, and
	 * needDivider adds a blank row after the items.
	 */
	public static class MTMenuSectionItem{
		private String mTitle;
		private List<MTMenuItem> mMenuItems;
		private boolean mNeedDivider;
		
		public MTMenuSectionItem(String title, List<MTMenuItem> list, boolean needDivider){
			mTitle = title;
			// A null list becomes an empty list, so addMenuItem and the row counting never see
			// null.
			mMenuItems = list == null ? new ArrayList<MTMenuItem>() : list;
			mNeedDivider = needDivider;
		}
		
		public String getTitle(){
			return mTitle;
		}
		/**
		 * Returns the live list, so changes made through it show once the adapter is next
		 * notified.
		 */
		public List<MTMenuItem> getItems(){
			return mMenuItems;
		}
		public boolean getNeedDivider(){
			return mNeedDivider;
		}
		
		public void addMenuItem(MTMenuItem additionaMenuItem){
			mMenuItems.add(additionaMenuItem);
		}
		
		public void setNeedsDivider(boolean needsDivider){
			mNeedDivider = needsDivider;
		}
	}
	
	/**
	 * Row contract used by the adapter: the title and indentation shape the row, and populateImage
	 * and populateText may adjust the image and text after the defaults are set. onItemClick runs
	 * only for ITEM rows.
	 */
	public interface MTMenuItem {
		String getTitle();
		void onItemClick();
		boolean getIndented();
		void populateImage(MTFadeUrlImageView imgView);
		void populateText(TextView textView);
	}
	
	/**
	 * Sections currently shown. This stays null in the layout editor because init skips creating
	 * it there.
	 */
	private List<MTMenuSectionItem> mMenuItems;
	
	@SuppressLint("InflateParams")
	public static class MTListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		// -1 means no custom color has been set
		private int menuTextColor = -1;
		private MTListView mListView;
		
		public MTListAdapter(MTListView listView) {
			mListView = listView;
			inflater = (LayoutInflater) MTApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Counts rows the same way getItemsFromSections flattens them. For example, a section with
		 * a title, three items and a divider gives 5 rows.
		 */
		@Override
		public int getCount() {
			int rows = 0;
			for (MTMenuSectionItem sectionItem : mListView.mMenuItems){
				if(sectionItem.getNeedDivider()){
					rows ++;
				}
				if(sectionItem.getTitle() != null){
					rows ++;
				}
				rows += sectionItem.mMenuItems.size();
			}
			
			return rows;
		}
		
		/**
		 * Each row kind maps to its ordinal, so the list recycles title rows only into title rows.
		 * getViewTypeCount reports all three kinds.
		 */
		@Override
		public int getItemViewType(int position) {
			return getItemType(mListView.mMenuItems, position).ordinal();
		}
		
		/**
		 * Only ITEM rows are enabled, so title and divider rows can't be selected or clicked.
		 */
		@Override
		public boolean isEnabled(int position) {
			ListItemType type = getItemType(mListView.mMenuItems, position);
			return type == ListItemType.ITEM;
		}
		
		@Override
		public int getViewTypeCount() {
			return ListItemType.values().length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Title and divider rows are synthetic MTBaseMenuItem entries, so every position,
			// including those rows, has an item to read the title from.
			MTMenuItem menuItem = getItemsFromSections(mListView.mMenuItems).get(position);
			ListItemType type = getItemType(mListView.mMenuItems, position);
			String title = menuItem.getTitle();
			
			ViewHolder holder = null;
			int leftpadding = MTViewUtil.getDensityDependentPixels(10);
	    	int topPadding = MTViewUtil.getDensityDependentPixels(12);
	    	if (convertView == null) {
	    		holder = new ViewHolder();
	    		// EMPTY and ITEM rows share the menu row layout. A divider is such a row with an
	    		// empty title.
	    		switch (type) {
					case TITLE:
						convertView = inflater.inflate(R.layout.listitem_menu_title, null);
						holder.itemName = (TextView) convertView.findViewById(R.id.menu_item_name_title);
						holder.itemName.setPadding(leftpadding, topPadding, 0, 0);
						break;
					case EMPTY:
					case ITEM:
						convertView = inflater.inflate(R.layout.listitem_menu, null);
						holder.itemSpace = convertView.findViewById(R.id.menu_item_space);
						holder.itemImage = (MTFadeUrlImageView) convertView.findViewById(R.id.menu_item_image);
						holder.itemName = (MTBrandTextView) convertView.findViewById(R.id.menu_item_name);
						// The custom text color is set when the row view is created.
						if (menuTextColor != -1) {
							((MTBrandTextView)holder.itemName).setTextColorAndUpdateBrand(menuTextColor);
						}
						holder.itemName.setPadding(leftpadding, 0, 0, 0);
						holder.itemName.setTextSize(16);
						break;
	    			
	    		}
	    		convertView.setTag(holder);
	    	} 
	    	else {
	    		holder = (ViewHolder) convertView.getTag();
	    	}
	    	// Title rows have no image or spacer view, which is why this block is skipped for
	    	// them.
	    	if(type != ListItemType.TITLE){
	    		holder.itemImage.setVisibility(View.VISIBLE);
	    		// Clearing first keeps a recycled row from showing the previous item's image when
	    		// populateImage sets none.
	    		holder.itemImage.setImageBitmap(null);
	    		menuItem.populateImage(holder.itemImage);
	    		
	    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemSpace.getLayoutParams();
	    		int default_margin = MTViewUtil.getDensityDependentPixels(5);
	    		// Indented rows get 12 plus 5 density-independent pixels of left margin (17 in
	    		// all) before the image. Other rows get just 5.
	    		if(menuItem.getIndented()){
	    			int margin = MTViewUtil.getDensityDependentPixels(12);
	    			params.setMargins(margin + default_margin, 0, 0, 0);
	    		}
	    		else{
	    			params.setMargins(default_margin, 0, 0, 0);
	    		}
				holder.itemSpace.setLayoutParams(params);
	    	}
	    	
	    	final TextView itemName = holder.itemName;
	    	itemName.setText( title );
	    	menuItem.populateText(itemName);
	        
			return convertView;    	
		}
		
		/**
		 * Stores the color that newly inflated item rows use, then redraws the rows.
		 */
		public void setMenuItemColor(int color) {
			menuTextColor = color;
			notifyDataSetChanged();
		}
		
		private class ViewHolder {
			MTFadeUrlImageView itemImage;
			TextView itemName;
			View itemSpace;
		}
	}

	public MTListView(Context context) {
		super(context);
		init();
	}
	
	public MTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MTListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Outside the layout editor, the view handles its own item clicks and gets an adapter that
	 * reads mMenuItems.
	 */
	private void init() {
		if (!this.isInEditMode()) {

			mMenuItems = new ArrayList<MTMenuSectionItem>();
			setOnItemClickListener(this);
			MTListAdapter adapter = new MTListAdapter(this);
			setAdapter(adapter);
		}
	}
	
	@Override
	public void onItemClick(
            AdapterView<?> parent, 
            View view, 
            int position, 
            long id) {
		
		// Position 0 is the header and is ignored. The remaining positions shift down by one to
		// match the adapter's rows, which fits a single header.
		if(hasHeaderView()) {
			if(position != 0) {
				customOnItemClick(parent, view, position - 1, id);
			}
		} else {
			customOnItemClick(parent, view, position, id);
		}
	}
	
	private void customOnItemClick(
			AdapterView<?> parent, 
			View view, 
			int position, 
			long id) {
		
		// Positions past the flattened rows are logged and ignored.
		if(position >= getItemsFromSections(mMenuItems).size()){
			MTDebug.log("Index Out of Bounds");
			return;
		}
		MTMenuItem menuItem = getItemsFromSections(mMenuItems).get(position);
		
		ListItemType type = getItemType(mMenuItems, position);
		
		// Title and divider rows fall through without action, but the choice state is still
		// cleared.
		if( type == ListItemType.ITEM ){
			menuItem.onItemClick();		
		}
		clearChoices();
		requestLayout();
	}

	public void setListItems(List<MTMenuSectionItem> menuItems){
		// The list is kept as given, not copied.
		mMenuItems = menuItems;
		if(hasHeaderView()){
			HeaderViewListAdapter headerAdatper = (HeaderViewListAdapter)getAdapter();
			
			MTListAdapter realAdapter =  (MTListAdapter)headerAdatper.getWrappedAdapter();
			realAdapter.notifyDataSetChanged();
		}
		else{
			notifyDataSetChanged();
		}
	}
	
	/**
	 * With header views, getAdapter returns the HeaderViewListAdapter wrapper, so the
	 * MTListAdapter inside it is notified instead. A missing adapter is only logged.
	 */
	public void notifyDataSetChanged(){
		if(hasHeaderView()){
			HeaderViewListAdapter headerAdatper = (HeaderViewListAdapter)getAdapter();
			
			MTListAdapter realAdapter =  (MTListAdapter)headerAdatper.getWrappedAdapter();
			realAdapter.notifyDataSetChanged();
		}
		else{
			MTListAdapter adapter = (MTListAdapter) getAdapter();
			if (adapter == null) {
				MTDebug.log("Adapter can't be null");
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public boolean hasHeaderView(){
		return getHeaderViewsCount() != 0;
	}
	
	/**
	 * Builds the flat row list that getView and click handling index into. An empty section list
	 * gives an empty result.
	 */
	protected static List<MTMenuItem> getItemsFromSections(List<MTMenuSectionItem> mMenuItems){
		List<MTMenuItem> items = new ArrayList<MTMenuItem>();
		if(mMenuItems.size() > 0){
			for(MTMenuSectionItem sectionItem : mMenuItems){
				String title = sectionItem.getTitle();
				if(title != null){
					MTMenuItem titleItem = new MTBaseMenuItem(sectionItem.getTitle(), null);
					items.add(titleItem);
				}
				items.addAll(sectionItem.getItems());
				if(sectionItem.getNeedDivider()){
					MTMenuItem dividerItem = new MTBaseMenuItem("", null);
					items.add(dividerItem);
				}
			}
		}
		return items;
	}
	
	/**
	 * Repeats the flattening while noting where title and divider rows land. Take a titled section
	 * with two items and a divider, followed by an untitled one-item section: the rows are title
	 * 0, items 1 and 2, divider 3 and item 4, so position 3 is EMPTY and position 4 is ITEM.
	 */
	private static ListItemType getItemType(List<MTMenuSectionItem> mMenuItems, int position){
		ArrayList<Integer> titlePosition = new ArrayList<Integer>();
		ArrayList<Integer> emptyPosition = new ArrayList<Integer>();
		List<MTMenuItem> items = new ArrayList<MTMenuItem>();
		if(mMenuItems.size() > 0){
			/**
			 * Convert to a list
			 */
			for(MTMenuSectionItem sectionItem : mMenuItems){
				String title = sectionItem.getTitle();
				if(title != null){
					MTMenuItem titleItem = new MTBaseMenuItem(sectionItem.getTitle(), null);
					items.add(titleItem);
					titlePosition.add(items.size() - 1);
				}
				items.addAll(sectionItem.getItems());
				if(sectionItem.getNeedDivider()){
					MTMenuItem dividerItem = new MTBaseMenuItem("", null);
					items.add(dividerItem);
					emptyPosition.add(items.size() - 1);
				}
			}
		}
		
		// Any position not recorded as a title or divider reports ITEM, including a position past
		// the end.
		return titlePosition.contains(position) ? ListItemType.TITLE : 
			(emptyPosition.contains(position) ? ListItemType.EMPTY : ListItemType.ITEM);
	}
}
