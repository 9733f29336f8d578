/*
 * Data-entry row whose only behaviour is naming the data_entry_see_all layout through the parent's
 * layout hook.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDataEntrySeeAllView extends MTRelativeLayout {

    public MTDataEntrySeeAllView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_see_all;
    }
}
