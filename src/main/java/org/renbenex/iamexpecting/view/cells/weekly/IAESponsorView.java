/*
 * Shows one sponsor as a list cell, taking its title, remote image and background colour from an
 * MTSponsor, and tapping it opens that sponsor through MTNavigation. setUp looks up the child
 * views and shows a spinner. setSponsor stores the sponsor and redraws through setData, which
 * ignores its own arguments and reads only mSponsor.
 */
package org.renbenex.iamexpecting.view.cells.weekly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.view.cells.home.IAEHomeListCellView;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.sponsor.MTSponsor;
import org.renbenex.medtracker.view.MTUrlImageView;

public class IAESponsorView extends IAEHomeListCellView{

	protected MTUrlImageView mImgView;
	protected TextView mTitle;
	protected ImageView mSponsorIndicator;
	protected ProgressBar mProgressBar;
    /**
     * Sponsor shown by this cell. While it is null, setData changes nothing, so the cell keeps the
     * loading state set up in setUp.
     */
    protected MTSponsor mSponsor ;

	public IAESponsorView(Context context) {
		super(context);
	}

	public IAESponsorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSponsor(MTSponsor sponsor) {
		this.mSponsor = sponsor ;
        // setData reads only mSponsor, so a zero week and null data objects are enough to trigger
        // the redraw.
        setData(0, null, null, null, null);
	}

    @Override
	public void setUp() {
		mImgView = (MTUrlImageView)findViewById(R.id.sponsor_image);
		mTitle = (TextView)findViewById(R.id.weekly_sponsor_title);
		mSponsorIndicator = (ImageView)findViewById(R.id.icnarrow);
        mProgressBar = (ProgressBar)findViewById(R.id.self_progress_bar);

		// The arrow stays hidden until setData has applied a sponsor.
		mSponsorIndicator.setVisibility(View.INVISIBLE);
        showLoading();
	}

	@Override
	public void setData(long week, Calendar date,
			IAEPregnancyData pregnancyData, IAESymptomData symptomData,
			IAEForumData forumData) {

        if(mSponsor != null){
		    String title = mSponsor.getTitle();

		    mTitle.setText(title);
		    mImgView.setURL(mSponsor.getImageURL());
		    setBackgroundColor(mSponsor.getColor());

		    mTitle.setVisibility(View.VISIBLE);
		    mSponsorIndicator.setVisibility(View.VISIBLE);
            // GONE rather than INVISIBLE, so once the sponsor is shown the spinner no longer takes
            // layout space.
            mProgressBar.setVisibility(View.GONE);
        }
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.weekly_overview_sponsor;
	}

	@Override
	public void performClickAction() {
        // The cast needs the cell's context to be an MTBaseActivity, otherwise it throws
        // ClassCastException.
        MTNavigation.showSponsor((MTBaseActivity) mContext, mSponsor, null);
	}

    @Override
    public void showLoading() {
        mTitle.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
