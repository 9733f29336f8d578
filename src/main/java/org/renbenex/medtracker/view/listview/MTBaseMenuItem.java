/*
 * A menu entry for MTListView holding a fixed title, an indent flag, an image given as a resource
 * id or a URL, and a click listener. The list calls populateImage and populateText to fill a row's
 * views and onItemClick when the row is tapped.
 */
package org.renbenex.medtracker.view.listview;

import android.view.View;
import android.widget.TextView;

import org.renbenex.medtracker.view.MTFadeUrlImageView;
import org.renbenex.medtracker.view.MTListView;

public class MTBaseMenuItem implements MTListView.MTMenuItem {
	
	private String mTitle;
	private boolean mIndented;
	private String mURL;
	private int mResId;
	private boolean mHideImage;
	private View.OnClickListener mListener;
	
	public MTBaseMenuItem(String title, View.OnClickListener clickListener) {
		// Title-only items have no image and the hide flag set, so populateImage sets a null URL
		// and then hides the image view.
		this(title, false, null, 0, true, clickListener);
	}

	public MTBaseMenuItem(String title, boolean isIndented, int img_res_id,
			View.OnClickListener clickListener) {
		this(title, isIndented, img_res_id, false, clickListener);
	}
	
	public MTBaseMenuItem(String title, boolean isIndented, int img_res_id,
			boolean hide, View.OnClickListener clickListener) {
		this(title, isIndented, null, img_res_id, hide, clickListener);
	}
	
	public MTBaseMenuItem(String title, boolean isIndented, String imgURL,
			View.OnClickListener clickListener) {
		this(title, isIndented, imgURL, false, clickListener);
	}
	
	public MTBaseMenuItem(String title, boolean isIndented, String imgURL,
			boolean hide, View.OnClickListener clickListener) {
		this(title, isIndented, imgURL, 0, hide, clickListener);
	}
	
	/**
	 * Every public constructor ends here. A resource id of 0 means no resource, and each public
	 * constructor supplies either a URL or an id, never both.
	 */
	private MTBaseMenuItem(String title, boolean isIndented, String imgURL, int img_res_id,
			boolean hide, View.OnClickListener clickListener) {
		mTitle = title;
		mIndented = isIndented;
		mHideImage = hide;
		mURL = imgURL;
		mResId = img_res_id;
		mListener = clickListener;
	}
	
	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public boolean getIndented() {
		return mIndented;
	}

	@Override
	public void populateImage(MTFadeUrlImageView imageView) {
		// A non-zero resource id wins over the URL. The hide flag takes effect only when there is
		// no resource id and the URL is null.
		if (mResId != 0) {
			imageView.setImageResource(mResId);
		}else {
			imageView.setURL(mURL);
			if (mHideImage && mURL == null) {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void populateText(TextView textView) {
		// A null title leaves the view's current text unchanged.
		if (mTitle != null) {
			textView.setText(mTitle);
		}
	}

	@Override
	public void onItemClick() {
		// Requires a non-null click listener, which receives null in place of a view.
		mListener.onClick(null);
	}
}
