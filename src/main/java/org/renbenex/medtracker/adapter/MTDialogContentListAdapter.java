/*
 * Backs a list of dialog text entries, one MTDialogContentText per position, read from the list
 * handed to the constructor. The adapter keeps that list reference, so later changes to it show up
 * in the count and rows.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.renbenex.medtracker.dialog.MTDialogContentText;
import org.renbenex.medtracker.view.dialog.MTDialogContentTextView;

public class MTDialogContentListAdapter extends BaseAdapter {
	private Context mContext;
	private List<MTDialogContentText> dialogContents;

	public MTDialogContentListAdapter(Context context,
			List<MTDialogContentText> dialogContents) {
		mContext = context;
		this.dialogContents = dialogContents;
	}

	@Override
	public int getCount() {
		return dialogContents.size();
	}

	@Override
	public Object getItem(int position) {
		return dialogContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is cast to MTDialogContentTextView, the only view type this adapter
		// creates, and refilled with the content at this position.
		if (convertView == null)
			convertView = new MTDialogContentTextView(mContext);

		((MTDialogContentTextView) convertView)
				.setContent((MTDialogContentText) getItem(position));

		return convertView;
	}
}
