/*
 * One row of the static module list: setData fills a title, a description and an icon from an
 * MTModule, looking each child view up by id from the static_module_view layout.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.view.image.MTComboPNGSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTStaticModuleView extends MTRelativeLayout
{
	MTModule module;

	TextView mModuleTitle;
	TextView mModuleDescription;
	MTComboPNGSVGImageView mModuleIcon;

	public MTStaticModuleView(Context context)
	{
		super(context);
	}
	
	public void setData(MTModule module)
	{
		// A null module leaves the row's views as they are and keeps any previously stored module.
		if (module != null)
		{
			this.module = module;
			mModuleIcon = (MTComboPNGSVGImageView) findViewById(R.id.static_module_icon);
			mModuleTitle = (TextView) findViewById(R.id.static_module_title);
			mModuleTitle.setText(module.getName());
			mModuleDescription = (TextView) findViewById(R.id.static_module_description);
			mModuleDescription.setText(module.getDescription());
			mModuleIcon.setImageUrlFromModule(module);
		}
	}
	
	@Override
	public int getLayoutResourceId()
	{
		return R.layout.static_module_view;
	}
}
