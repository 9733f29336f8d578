/*
 * Wraps another ArrayAdapter and, while a listener reports more items, appends one loading row
 * after the wrapped items. Showing that row asks the listener to load more, at most once until the
 * data changes again. Mutations go to the wrapped adapter, and its change notices are relayed
 * through this adapter's notifyDataSetChanged, which is where the listener's answer is refreshed.
 * The list given to the superclass stays empty; counts, items and views all come from the wrapped
 * adapter.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTLoadingAdapter<T> extends ArrayAdapter<T> {

	protected MTLoadingListener mListener;
	/**
	 * Stops repeated loadMore calls while the loading row is redrawn; every data change clears it.
	 */
	protected boolean mListenerNotified = false;
	/**
	 * Cached answer of moreItemsToLoad, refreshed only in notifyDataSetChanged.
	 */
	protected boolean mMoreItemsToLoad = false;

	private ArrayAdapter<T> mAdapter;

	public MTLoadingAdapter(Context context, ArrayAdapter<T> adapter) {
		super(context, 0, new ArrayList<T>());

		mAdapter = adapter;

		// Relaying the wrapped adapter's changes keeps this adapter's count and loading row in
		// step with it.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public interface MTLoadingListener {
		public boolean moreItemsToLoad();

		public void loadMore();
	}

	/**
	 * Notifying at once lets the new listener's moreItemsToLoad decide whether the loading row
	 * shows.
	 */
	public void setListener(MTLoadingListener listener) {
		mListener = listener;

		notifyDataSetChanged();
	}

	@Override
	public void add(T object) {
		mAdapter.add(object);

		// Reset so the loading row can trigger another load once new items have arrived.
		mListenerNotified = false;
	}

	@Override
	public void addAll(Collection<? extends T> collection) {
		mAdapter.addAll(collection);
		
		mListenerNotified = false;
	}

	@Override
	public void addAll(T... items) {
		mAdapter.addAll(items);
		
		mListenerNotified = false;
	}

	@Override
	public void clear() {
		mAdapter.clear();

		mListenerNotified = false;
	}

	@Override
	public void insert(T object, int index) {
		mAdapter.insert(object, index);
		
		mListenerNotified = false;
	}

	@Override
	public void remove(T object) {
		mAdapter.remove(object);

		mListenerNotified = false;
	}

	@Override
	public int getCount() {
		int count = mAdapter.getCount();

		// With 10 wrapped items and more to load the count is 11, and position 10 is the loading
		// row.
		if (mMoreItemsToLoad)
			count++;

		return count;
	}

	@Override
	public T getItem(int position) {
		// A position past the wrapped items is the loading row, which has no item (null) and id
		// -1.
		return position >= mAdapter.getCount() ? null : mAdapter
				.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position >= mAdapter.getCount() ? -1 : mAdapter
				.getItemId(position);
	}

	@Override
	public int getPosition(T item) {
		return mAdapter.getPosition(item);
	}

	@Override
	public void notifyDataSetChanged() {
		mListenerNotified = false;
		// Without a listener there is never a loading row.
		mMoreItemsToLoad = mListener == null ? false : mListener
				.moreItemsToLoad();
		super.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The loading row gets one extra type, numbered just after the wrapped ones: with wrapped
		// types 0 and 1 it is type 2, so it never recycles as an item view.
		int itemViewType = position >= mAdapter.getCount() ? mAdapter
				.getViewTypeCount() : mAdapter.getItemViewType(position);

		return itemViewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= mAdapter.getCount()) {
			// The first draw of the loading row calls loadMore; later redraws skip it until a
			// change resets the flag.
			if (mListener != null && !mListenerNotified) {
				mListener.loadMore();
				mListenerNotified = true;
			}

			// Recycled views of any other type are replaced with a new loading view.
			if (convertView == null
					|| !(convertView instanceof MTLoadingAdapter.MTLoadingListItemView))
				convertView = new MTLoadingListItemView(getContext());
		} else
			convertView = mAdapter.getView(position, convertView, parent);

		return convertView;
	}

	/**
	 * Non-static inner class; its content comes from the merge_listitem_loading layout through
	 * MTRelativeLayout.
	 */
	public class MTLoadingListItemView extends MTRelativeLayout {

		public MTLoadingListItemView(Context context) {
			super(context);
		}

		public MTLoadingListItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_listitem_loading;
		}

	}
}
