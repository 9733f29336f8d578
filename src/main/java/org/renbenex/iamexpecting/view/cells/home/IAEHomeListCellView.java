/*
 * Abstract base for home list cells. Each subclass binds a day's data in setData, finds its views
 * in setUp, reacts to clicks in performClickAction, and shows its spinner state in showLoading.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;

abstract public class IAEHomeListCellView extends MTLinearLayout {
    protected Context mContext;
    
    abstract public void setData(long week, Calendar date, IAEPregnancyData pregnancyData, IAESymptomData symptomData, IAEForumData forumData);
    abstract public void setUp();
    abstract public void performClickAction();
    abstract public void showLoading();
    /**
     * This constructor neither stores mContext nor calls setUp.
     */
    public IAEHomeListCellView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    /**
     * setUp runs here, before the subclass's field initializers, and mContext must already be set
     * for setUp to use it.
     */
    public IAEHomeListCellView(Context context) {
        super (context);
        mContext = context;
        setUp();
    }
    
    
}
