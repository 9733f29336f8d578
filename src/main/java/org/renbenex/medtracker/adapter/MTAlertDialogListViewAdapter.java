/*
 * Binds an array of items to single-choice rows in a dialog list. Each row shows an item name with
 * a radio button, checked only at selectedIndex. updateSelectedValue moves the check and redraws
 * the list, and getSelectedIndex reads it back. Items reported as not selectable have selection
 * disabled.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.view.listview.MTAlertDialogItemChoice;

public class MTAlertDialogListViewAdapter extends BaseAdapter {
	
	Context context;
	MTAlertDialogListViewItem [] items ;
	String title;
	int selectedIndex;
	
	public MTAlertDialogListViewAdapter(Context context ,String title , MTAlertDialogListViewItem [] items , int selectedIndex ) {
		this.context = context;
		this.title = title;
		this.items = items;
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount() {
		// A null array gives an empty list.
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
		if( convertView == null ) {
			convertView = new MTAlertDialogItemChoice( context );
		}
		((MTAlertDialogItemChoice)convertView).setUp( items[position].getName() );
		// The check state is set on every bind, so a recycled row does not keep an earlier check.
		if( this.selectedIndex == position )
			((MTAlertDialogItemChoice)convertView).setRaidoButtonSelected( true );
		else
			((MTAlertDialogItemChoice)convertView).setRaidoButtonSelected( false );
		if( !items[position].isSelctedable() ){
			((MTAlertDialogItemChoice)convertView).disableSelection();
		}
		
		return convertView;
	}

	/**
	 * Any index that matches no row leaves every row unchecked.
	 */
	public void updateSelectedValue(int index) {
		this.selectedIndex = index;
		this.notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}
}
