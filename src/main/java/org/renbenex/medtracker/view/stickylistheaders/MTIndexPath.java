/*
 * Immutable row-within-section pair that locates one list item, with a readable string form.
 */
package org.renbenex.medtracker.view.stickylistheaders;

public class MTIndexPath {

	public final int row, section;

	public MTIndexPath(int row, int section) {
		this.row = row;
		this.section = section;
	}

	public String toString() {
		return "MTIndexPath row: " + row + " section: " + section;
	}

}
