package org.renbenex.medtracker.activity.fragment;

import android.widget.RelativeLayout;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MainActivity;
import org.renbenex.medtracker.view.brand.MTBrandImageView;

public abstract class MainFragment extends MTFragment{

	/**
	 * Throws ClassCastException unless the host activity is a MainActivity.
	 */
	public MainActivity getMainActivity(){
		return (MainActivity) super.getActivity();
	}

	/**
	 * Shows the brand image stored under the given brand key as a logo in the middle of the action bar.
	 */
	public void setLogoUrl(String urlKey){
		MTBrandImageView logo = new MTBrandImageView(getActivity());
		logo.setUrlKey(urlKey);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		logo.setLayoutParams(params);
		((MTBaseActivity) getActivity()).addDecoratorView(logo);
	}
}
