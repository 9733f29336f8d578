/*
 * Shows the calendar legend as a nine-row list, where each row pairs a fixed drawable with the
 * localized name of the data field currently assigned to that icon slot. Tapping a row passes its
 * position, as a string, to MTNavigation.showLegendCategories, and the list is redrawn on resume
 * so a newly saved assignment appears. The static drawable map, the adapter's fixed count and the
 * per-slot preferences are all indexed by the same slot numbers 0 to 8, so they must stay in step.
 */
package org.renbenex.medtracker.activity.icons;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTLegendActivity extends MTBaseActivity {
	
	/**
	 * Maps each icon slot number (0 to 8) to its drawable resource; it is filled once in the
	 * static block below and only read in getView.
	 */
	private static Map<Integer, Integer>	mIconDrawableMapping;
	
	static {
		mIconDrawableMapping = new HashMap<Integer, Integer>();
		mIconDrawableMapping.put( 0, R.drawable.ic_legend_001_bigheart);
		mIconDrawableMapping.put( 1, R.drawable.ic_legend_002_bigmoon);
		mIconDrawableMapping.put( 2, R.drawable.ic_legend_003_bigcircle);
		mIconDrawableMapping.put( 3, R.drawable.ic_legend_004_bigsquare);
		mIconDrawableMapping.put( 4, R.drawable.ic_legend_005_bigframe);
		mIconDrawableMapping.put( 5, R.drawable.ic_legend_006_bigdiamond);
		mIconDrawableMapping.put( 6, R.drawable.ic_legend_007_bigtriangle);
		mIconDrawableMapping.put( 7, R.drawable.ic_legend_008_bigstar);
		mIconDrawableMapping.put( 8, R.drawable.ic_legend_009_bighexagon);
	}
	
    private ListView mIconsListView;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.edit_legend );
        setTitle(getString(R.string.Calendar_Legend));

        mIconsListView = (ListView) findViewById(R.id.lv_icons);
        mIconsListView.setAdapter(new IconsAdapter(this));
        mIconsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The slot number travels as a string, so tapping the third row sends "2".
				MTNavigation.showLegendCategories(MTLegendActivity.this, "" + position);
			}});
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	//calendar may have changed, so redraw list
    	((IconsAdapter)mIconsListView.getAdapter()).notifyDataSetChanged();
    }
    
    /**
     * Adapter over the nine legend slots; it keeps no data of its own and reads the drawable map
     * and the slot preferences each time a row is bound.
     */
    public class IconsAdapter extends BaseAdapter {

    	private LayoutInflater mInflater;

    	public IconsAdapter(Context context) {
    		mInflater = LayoutInflater.from(context);
    	}

    	public int getCount() {
    		// Kept at nine to match the mapping entries; for a position with no entry,
    		// mIconDrawableMapping.get returns null, and unboxing it for setImageResource would
    		// throw.
    		return 9;
    	}

    	public Object getItem(int position) {
    		// getItem and getItemId return no item and id 0; the click listener in onCreate relies
    		// on the position alone.
    		return null;
    	}

    	public long getItemId(int position) {
    		return 0;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		// Rows are recycled: a view is inflated and its child views cached in a ViewHolder tag
    		// only when no convertView is offered, otherwise the cached holder is reused.
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.listitem_legend, parent, false);
    			
    			holder = new ViewHolder();
    			ImageView image = (ImageView) convertView.findViewById(R.id.listitem_image);
    			TextView text = (TextView) convertView.findViewById(R.id.listitem_name);
    			holder.image = image;
    			holder.text = text;
    			
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		holder.image.setImageResource(mIconDrawableMapping.get(position));
    		// The slot's preference holds a data-definition field name, which is then resolved to
    		// its localized display text.
    		String iconFieldId = MTPreferenceUtil.getCalendarIconProperty(position);
    		holder.text.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(iconFieldId).getInternationalizedString());    	
    		
    		return convertView;
    	}

    	/**
    	 * Caches a row's child views so recycled rows skip findViewById.
    	 */
    	private class ViewHolder {
    		ImageView image;
    		TextView text;
    	}
    }
}
