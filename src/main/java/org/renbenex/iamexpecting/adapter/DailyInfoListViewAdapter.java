package org.renbenex.iamexpecting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Calendar;

import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.fragment.PregnancyFragment;
import org.renbenex.iamexpecting.util.IAEHomeListViewFactory;
import org.renbenex.iamexpecting.view.cells.home.IAEHomeListCellView;

/**
 * A class that is used for adapting dynamic content in the ListView on the
 * Daily Info section.
 */
public class DailyInfoListViewAdapter extends BaseAdapter {

    private boolean showLoading;

    String[] cellTypeList;
    long week;
    Calendar date;
    IAEPregnancyData pregnancyData;
    IAESymptomData symptomData;
    IAEForumData forumData;

    Context mContext;

    private PregnancyFragment pregnancyFragment;

    /**
     * The class' constructor.
     *@param context the context of the data activity.
     *@param pregnancyFragment the PregnancyFragment object that holds this object
     */
    public DailyInfoListViewAdapter(Context context, PregnancyFragment pregnancyFragment){
        mContext = context;
        this.pregnancyFragment = pregnancyFragment;
    }

    @Override
    public int getCount() {
        return cellTypeList != null ? cellTypeList.length : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the position, so a cached view is handed back only for the same row
        // and cell type.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = getCount();
        // At least one view type must be reported, even when the list is empty.
        return count == 0 ? 1 : count;
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View cachedView, ViewGroup viewGroup) {
        // The factory may return null, and then no data or listener is bound.
        IAEHomeListCellView view = IAEHomeListViewFactory.getViewByType(mContext,
                cellTypeList[index], cachedView, pregnancyFragment);
        if(view != null){
            // While loading, cells show a placeholder and get no data and no click listener.
            if (showLoading) {
                view.showLoading();
            } else {
                view.setData(week, date, pregnancyData, symptomData, forumData);
                // The listener is set again on every bind and calls the cell's own click action.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        view.performClickAction();
                    }
                });
            }
        }
        return view;
    }


    /**
     * Updated the UI with data.
     * @param week the current pregnancy week.
     * @param date the current date.
     * @param cellTypeList the String[] with objects for the content that we had.
     * @param pregnancyData the IAEPregnancyData object that holds pregnancy data.
     * @param symptomData the IAESymptomData object that holds symptom data.
     * @param forumData the IAEForumData object that holds forum data.
     */
    public void updateUI(long week, Calendar date, String[] cellTypeList,IAEPregnancyData pregnancyData,IAESymptomData symptomData,IAEForumData forumData){
        this.week = week;
        this.date = date;
        this.pregnancyData = pregnancyData;
        this.symptomData = symptomData;
        this.forumData = forumData;
        // The data is stored before the cell list and the loading flag, so the refresh binds the
        // new values.
        this.cellTypeList = cellTypeList;
        this.showLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Sets up the cells as "loading".
     * @param cellTypeList the String[] with objects for the content that we had.
     */
    public void setUpCells(String[] cellTypeList){
        // Keeps the previous data and only switches the cells to their loading state.
        this.cellTypeList = cellTypeList;
        this.showLoading = true;
        notifyDataSetChanged();
    }
}
