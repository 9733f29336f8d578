/*
 * Exposes a list view's computed horizontal scroll offset through a public static helper in the
 * same package.
 */
package it.sephiroth.android.library.widget;

public class AbsHListViewUtil {

	public static int computeScrolledPixelOffset(final AbsHListView listView) {
	    return listView.computeHorizontalScrollOffset();
	}
}
