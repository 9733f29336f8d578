/*
 * List header that shows a single line of text. setName writes into the TextView that the
 * constructor looks up in the header layout this class supplies.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDeviceStickyListHeaderView extends MTRelativeLayout {
    private TextView name;

    public MTDeviceStickyListHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        name = (TextView) findViewById(R.id.device_listview_header_name);
    }

    public void setName(String toSetName) {
        name.setText(toSetName);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.device_sticky_listview_header;
    }

}
