/*
 * Row showing a name beside an arrow, laid out from name_and_arrow_selection. setText fills the
 * name view.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTNameAndArrowSelectionView extends MTRelativeLayout {
    TextView mName;

    public MTNameAndArrowSelectionView(Context context) {
        super(context);

        init();
    }

    /**
     * Expects the layout's children to exist once the superclass constructor returns.
     */
    private void init(){
        mName = ( TextView ) findViewById( R.id.selection_name );
    }

    public void setText( String name ){
        mName.setText( name );
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.name_and_arrow_selection;
    }
}
