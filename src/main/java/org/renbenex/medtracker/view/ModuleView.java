/*
 * A dashboard tile for one module. Construction inflates the tile layout into this LinearLayout
 * and keeps its title and icon views. setModule fills them in, or hides the tile when given null,
 * and a click opens the current module through MTNavigation.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MainActivity;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.navigation.MTNavigation;

public class ModuleView extends LinearLayout {
	
    TextView tvTitle;
    MTUrlImageView ivIcon;
    MTModule module;
    
	public ModuleView(Context context) {
		super(context);
		init(context);
	}

	public ModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated layout its child, and the returned view is
        // this layout, so the lookups search within the tile.
        View subView = mInflater.inflate(R.layout.module_dashboard,this,true);
        tvTitle = (TextView) subView.findViewById(R.id.tv_title);
        ivIcon = (MTUrlImageView) subView.findViewById(R.id.iv_icon);
        
        setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(module!=null){
					// The click needs the view's context to be a MainActivity; any other context
					// throws a ClassCastException.
					MTNavigation.navigateWithModule((MainActivity)context, module,true);
				}
			}
		});
	}
	
	public void setModule(MTModule module){
		this.module = module;
		if(module==null){
			// INVISIBLE keeps the tile's space in the layout, and a later non-null module shows
			// the tile again.
			setVisibility(View.INVISIBLE);
			return;
		}
		setVisibility(View.VISIBLE);
		tvTitle.setText(module.getName());
		ivIcon.setURL(module.getDashboardIconURL());
	}
}
