package org.renbenex.iamexpecting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.util.IAEWeeklyOverviewListViewFactory;
import org.renbenex.iamexpecting.view.cells.home.IAEHomeListCellView;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.sponsor.MTSponsor;

/**
 * A class that is used when building the Weekly Overview ListView.
 */
public class WeeklyOverviewListViewAdapter extends BaseAdapter {

    private boolean showLoading;

    String[] cellTypeList;
    long week;
    IAEPregnancyData pregnancyData;
    protected List<MTSponsor> mSponsors= new ArrayList<MTSponsor>();
    protected static final int SPONSOR_INDEX= 5;

    Context mContext;

    /**
     * The class' constructor.
     *@param context the activity using this object.
     */
    public WeeklyOverviewListViewAdapter(Context context){
        mContext = context;
    }

    @Override
    public int getCount() {
        int length= 0;
        if (cellTypeList != null){
            length= cellTypeList.length;
            // For example, 8 cells and 2 sponsors gives 10 rows: cells 0-4, then sponsors at 5-6,
            // then cells 5-7 at 7-9.
            if (length >=SPONSOR_INDEX){
                length= length + mSponsors.size();
            }
        }
        return length;
    }

    @Override
    public int getItemViewType(int position) {
        if (mSponsors.size() ==0){
            return position;
        }
        // All sponsor rows share one view type, cellTypeList.length, which comes after every cell
        // type.
        if (position >= SPONSOR_INDEX && position < SPONSOR_INDEX + mSponsors.size()) {
            
            return cellTypeList.length;
        }
        else if (position >= SPONSOR_INDEX + mSponsors.size()) {
            // Cells after the sponsors shift back to their own index, so row 7 maps to type 5 when
            // there are 2 sponsors.
            return position - mSponsors.size();
        }
        else {
            return position;
        }
    }

    @Override
    public int getViewTypeCount() {
        int count = getCount();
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
        IAEHomeListCellView view= null;
        if (mSponsors.size() !=0){
            // Sponsor rows return right away, without the loading state, data or striped
            // background.
            if (index >= SPONSOR_INDEX && index < SPONSOR_INDEX + mSponsors.size()) {
                int sponsorIndex= index- SPONSOR_INDEX;
                MTSponsor sponsor= mSponsors.get(sponsorIndex);
                view =  IAEWeeklyOverviewListViewFactory.getViewForSponsor(mContext, cachedView, sponsor);
                return view;
            }
            else if (index >= SPONSOR_INDEX + mSponsors.size()) {
                // From here on, index is the cell index, so the striping skips sponsor rows and
                // cell 5 stays odd-coloured after 2 sponsors.
                index= index- mSponsors.size();
            }
        }
        
        view =  IAEWeeklyOverviewListViewFactory.getViewByType(mContext,
                cellTypeList[index], cachedView);
        
        if(view != null){
            if (showLoading) {
                view.showLoading();
            } else {
                view.setData(week, null, pregnancyData, null, null);
                if (index % 2 == 1) {
                    view.setBackgroundColor(Color.argb(10, 0, 0, 0));
                } else {
                    view.setBackgroundColor(Color.argb(100, 255, 255, 255));
                }
            }
        }
        return view;
    }

    /**
     * Updated the UI with data.
     * @param week the current pregnancy week.
     * @param cellTypeList the String[] with objects for the content that we had.
     * @param pregnancyData the IAEPregnancyData object that holds pregnancy data.
     */
    public void updateUI(long week, String[] cellTypeList,IAEPregnancyData pregnancyData){
        this.pregnancyData = pregnancyData;
        this.cellTypeList = cellTypeList;
        showLoading = false;
        this.week = week;
        notifyDataSetChanged();
    }

    /**
     * Set up the cells as "loading".
     * @param cellTypeList the String[] with objects for the content that we had.
     */
    public void setUpCells(String[] cellTypeList){
        this.cellTypeList = cellTypeList;
        this.showLoading = true;
        notifyDataSetChanged();
    }

    /**
     * Updates the sponsors list.
     * @param sponsors the updated List of sponsor data.
     */
    public void updateSponsors(List<MTSponsor> sponsors){
        // The list replaces the old reference and must not be null, because its size is logged
        // right away.
        mSponsors= sponsors;
        MTDebug.log("SPONSORS: "+mSponsors.size());
        notifyDataSetChanged();
    }
}
