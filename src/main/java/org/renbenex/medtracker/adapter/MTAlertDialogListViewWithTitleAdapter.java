/*
 * Binds dialog items that mix two row kinds. Items with a selector become radio rows, checked only
 * at selectedIndex, and items without one become plain title rows showing the name. Recycled views
 * are checked by type before reuse, because the list may hand back a row of the other kind.
 * Selection is moved with updateSelectedValue, which redraws the list.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogMultiListViewItem;
import org.renbenex.medtracker.view.listview.MTAlertDialogItemChoice;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;

public class MTAlertDialogListViewWithTitleAdapter extends BaseAdapter {
	
	Context context;
	MTAlertDialogMultiListViewItem [] items ;
	String title;
	int selectedIndex;
	
	public MTAlertDialogListViewWithTitleAdapter(Context context ,String title , MTAlertDialogMultiListViewItem [] items , int selectedIndex ) {
		this.context = context;
		this.title = title;
		this.items = items;
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount() {
		return items != null ? items.length: 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( items[position].hasSelector() ){
			// A title row cannot be rebound as a choice row, so a new choice row is built.
			if( convertView == null || !(convertView instanceof MTAlertDialogItemChoice) ) {
				convertView = new MTAlertDialogItemChoice( context );
			}
			((MTAlertDialogItemChoice)convertView).setUp( items[position].getName() );
			// The check state is set on every bind, so a recycled choice row does not keep an
			// earlier check.
			if( this.selectedIndex == position )
				((MTAlertDialogItemChoice)convertView).setRaidoButtonSelected( true );
			else
				((MTAlertDialogItemChoice)convertView).setRaidoButtonSelected( false );
		} else {
			if( convertView == null ||  !(convertView instanceof titleView) ){
				// The title text is also set here so a recycled title row shows the current item.
				convertView = new titleView( context , items[position].getName() );
			}
			((titleView)convertView).nameTv.setText( items[position].getName() );
		}
		return convertView;
	}

	public void updateSelectedValue(int index) {
		this.selectedIndex = index;
		this.notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	private class titleView extends MTLinearLayout{
		/**
		 * Field initializers run after super(context) returns, so this lookup finds the label only
		 * among the views the parent constructor has already added.
		 */
		private TextView nameTv = (TextView)findViewById(R.id.labelText);
		@Override
		public int getLayoutResourceId() { 
			return R.layout.alert_title_item;
		}
		public titleView(Context context,String title) {
			super(context);
			nameTv.setText( title );
		}
	}
}
