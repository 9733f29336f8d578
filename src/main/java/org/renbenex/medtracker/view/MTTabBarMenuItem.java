/*
 * Tab bar entry tied to one MTModule. It shows the module's icon and a line under it; setSelected
 * tints the icon and shows or hides the line.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.image.MTComboPNGSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTTabBarMenuItem extends MTRelativeLayout {
	MTModule module;
	RelativeLayout container;	
	MTComboPNGSVGImageView icon;
	View selectedLine;
	
	public MTTabBarMenuItem(Context context, MTModule module) {
		super(context);
		this.module = module;
		
		// These lookups rely on the tab_bar_menu_item layout already being in the view once super
		// returns. A missing child would fail at icon.setImageFromModule.
		container = (RelativeLayout) this.findViewById(R.id.tabbar_item_container);
		icon = (MTComboPNGSVGImageView) this.findViewById(R.id.tabbar_item_icon);
		selectedLine = this.findViewById(R.id.tabebar_item_selected_line);
		
		icon.setImageFromModule(module);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.tab_bar_menu_item;
	}
	
	@Override
	public void setSelected(boolean selected) {
		// super.setSelected is not called, so the View's own selected state is left as it was.
		if(selected) {
			// The selected tint is the current brand's primary interactive color when a brand is
			// set, and a color resource otherwise. The unselected tint ignores branding.
			icon.setSVGColor(MTBrandManager.getInstance().getCurrentBrand() == null ? MTValues.getColor(R.color.tab_bar_item_selected_color)
					                                                                : MTBrandManager.getInstance().getCurrentBrand().getPrimaryInteractiveAppColor());
			selectedLine.setVisibility(View.VISIBLE);
		} else {
			icon.setSVGColor(MTValues.getColor(R.color.tab_bar_item_unselected_color));
			// INVISIBLE rather than GONE keeps the line's space, so the item has the same height
			// in both states.
			selectedLine.setVisibility(View.INVISIBLE);
		}
	}
	
	public MTModule getModule() {
		return module;
	}
}
