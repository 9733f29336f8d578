/*
 * Shows a dashboard card listing static modules named in a widget's parameters. setWidget reads
 * the "modules" JSON array of IDs, resolves each one through ModuleAPI and hands the resulting
 * list to refreshStaticContent. refreshStaticContent rebuilds one MTStaticModuleView per module
 * inside the static module container. Tapping a row navigates to that module and passes whether
 * the tap counts as coming from the dashboard.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTStaticModuleDashboardWidget extends MTRelativeLayout implements MTWidgetView
{
	Context mContext;
	ViewGroup mContainer;

	public MTStaticModuleDashboardWidget(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	public void init()
	{
		
	}

	protected void refreshStaticContent(List<MTModule> modules)
	{
		// The container is looked up again on every refresh rather than cached at construction; a
		// null or empty list hides it entirely.
		mContainer = (ViewGroup)findViewById(R.id.static_module_container);

		if (modules == null || modules.size() == 0)
		{
			MTDebug.log("Bad data on the static modules.");
			mContainer.setVisibility(View.GONE);
		}
		else
		{
			MTDebug.log("Refreshing Static Content");
			
			mContainer.setVisibility(View.VISIBLE);
			// Clearing first makes repeated setWidget calls replace the rows instead of appending
			// duplicates.
			mContainer.removeAllViews();
		
			for (final MTModule module : modules)
			{
				MTStaticModuleView moduleView = new MTStaticModuleView(mContext);
				moduleView.setData(module);
				moduleView.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Defaults to true and stays true when the context is not an
						// MTBaseContainerActivity; only a container activity of a non-drawer type
						// reports false.
						boolean comeFromDashboard = true;
						if (mContext instanceof MTBaseContainerActivity)
						{
							if (((MTBaseContainerActivity)mContext).getActivityContainerType() == MTBaseContainerActivity.ActivityContainer.DRAWER_CONTAINER)
							{
								comeFromDashboard = true;
							}
							else
							{
								comeFromDashboard = false;
							}
						}
						MTNavigation.navigateWithModule(mContext, module, comeFromDashboard);
					}
				});

				mContainer.addView(moduleView);
			}
		}	
	}

	@Override
	public int getLayoutResourceId()
	{
		return R.layout.widget_static_module_dashboard;
	}

	@Override
	public void setWidget(MTWidget widget)
	{
		MTDebug.log("Update Widget with params: " + widget.getParameters());
		JSONArray modules = widget.getParameters().optJSONArray("modules");

		if (modules == null)
		{
			// A missing "modules" key becomes an empty list, which hides the container.
			refreshStaticContent(new ArrayList<MTModule>());
		}
		else
		{
			List<MTModule> ret = new ArrayList<MTModule>();

			for (int index = 0; index < modules.length(); index++)
			{
				try
				{
					// An entry that can't be read as a string is logged and skipped, so the list
					// may be shorter than the array while the other entries still appear.
					String moduleID = modules.getString(index);
					MTModule module = ModuleAPI.getInstance().getModuleForID(moduleID);

					ret.add(module);
				}
				catch (JSONException e)
				{
					MTDebug.notifyHandledException("Error getting static content at index: " + index, e);
				}
			}

			refreshStaticContent(ret);
		}
	}
}
