/*
 * Adapts a sectioned data model to a flat list with sticky section headers. Subclasses supply
 * section and row counts plus views and items per index path. The base class maps each flat
 * position to a row and section, and maps an index path back to a position by summing the rows of
 * earlier sections. Rows in one section share one header id.
 */
package org.renbenex.medtracker.view.stickylistheaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class MTStickyListHeadersAdapter<T> extends ArrayAdapter<T>
        implements StickyListHeadersAdapter {

    public MTStickyListHeadersAdapter(Context context, int resource) {
        super(context, resource);
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfRowsForSection(int section);

    public abstract View getView(MTIndexPath indexPath, View convertView, ViewGroup parent);

    public abstract T getItem(MTIndexPath indexPath);

    public abstract MTIndexPath getIndexPath(T item);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // Row counts of all sections are summed afresh on every call.
        int count = 0;
        for (int i = 0; i < getNumberOfSections(); i++) {
            count += getNumberOfRowsForSection(i);
        }
        return count;
    }

    /**
     * Walks sections in order, subtracting each section's row count until the remaining position
     * falls inside one. With sections of 3 and 2 rows, position 4 is not below 3, drops to 1, and
     * is below 2, giving row 1, section 1. A position at or past getCount() returns null.
     */
    private MTIndexPath getIndexPathForPosition(int position) {
        MTIndexPath path = null;
                for (int i = 1; i < getNumberOfSections() + 1; i++) {
                    if (position < getNumberOfRowsForSection(i -1)) {
                        path = new MTIndexPath(Math.abs(position), i - 1);
                        break;
                    }
                    position -= getNumberOfRowsForSection(i -1);
                }
        return path;
    }

    /**
     * With a first section of 3 rows, row 1 of section 1 gives 3 + 1 = 4.
     */
    private int getPositionForIndexPath(MTIndexPath indexPath) {
        int position = 0;
        for (int i = 0; i < indexPath.section; i++) {
            position += getNumberOfRowsForSection(i);
        }
        return position + indexPath.row;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(getIndexPathForPosition(position));
    }

    /**
     * Every row has the same type unless a subclass overrides this.
     */
    public int getItemViewType(MTIndexPath indexPath) {
        return 1;
    }

    @Override
    public T getItem(int position) {
        MTIndexPath indexPath = getIndexPathForPosition(position);
        return getItem(indexPath);
    }

    @Override
    public int getPosition(T item) {
        MTIndexPath indexPath = getIndexPath(item);
        return getPositionForIndexPath(indexPath);
    }

    /**
     * Ids are the flat positions, so an item's id shifts when rows are added before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(getIndexPathForPosition(position), convertView, parent);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        MTIndexPath indexPath = getIndexPathForPosition(position);
        return getSectionHeaderView(indexPath.section, convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        MTIndexPath indexPath = getIndexPathForPosition(position);
        // Section 0 gets id 1, section 1 gets id 2, and so on.
        return indexPath.section + 1;
    }

}
