/*
 * Callback that receives built tips with the category they were requested for; the list is null
 * when building failed.
 */
package org.renbenex.medtracker.tips;

import java.util.List;

public interface MTTipsListener {

	public void onTipsReceived(List<MTTip> tipsList, String admindCategory);

}
