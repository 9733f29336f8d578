/*
 * Shows nine legend buttons, each labelled with the category key stored for its calendar icon
 * index. A click opens LegendCategoryPickActivity and passes the button's view tag as the icon
 * number. The picker writes the chosen key back to preferences. onStart re-reads all nine labels,
 * so a button shows its new category after the user returns from the picker.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;

/**
 * The legend activity. Displays the icons for the legend and allows the user
 * to set their preferred categories for each legend item.
 *
 */

public class LegendActivity extends MTBaseActivity {
	/* Extra tag for the icon number passed to LegendCategoryPickActivity.
	 */
	protected static final String EXTRA_ICON_TAG = "icon_number";

	/**
	 * Each button is labelled in onStart with the preference index matching its trailing digit, 0
	 * to 8.
	 */
	Button btnLegend0;
	Button btnLegend1;
	Button btnLegend2;
	Button btnLegend3;
	Button btnLegend4;
	Button btnLegend5;
	Button btnLegend6;
	Button btnLegend7;
	Button btnLegend8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_legend);

		setTitle(getString(R.string.Calendar_Legend));

		// The edit_legend layout must define all nine ids; a missing one leaves a null field, and
		// setting its listener throws.
		btnLegend0 = (Button) findViewById(R.id.btn_legend_0);
		btnLegend1 = (Button) findViewById(R.id.btn_legend_1);
		btnLegend2 = (Button) findViewById(R.id.btn_legend_2);
		btnLegend3 = (Button) findViewById(R.id.btn_legend_3);
		btnLegend4 = (Button) findViewById(R.id.btn_legend_4);
		btnLegend5 = (Button) findViewById(R.id.btn_legend_5);
		btnLegend6 = (Button) findViewById(R.id.btn_legend_6);
		btnLegend7 = (Button) findViewById(R.id.btn_legend_7);
		btnLegend8 = (Button) findViewById(R.id.btn_legend_8);

		btnLegend0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LegendActivity.this, LegendCategoryPickActivity.class);
				// The icon number comes from the button's view tag, not from which field was
				// clicked, so the tag set in the layout decides the index the picker edits. A
				// non-String tag throws ClassCastException at this cast.
				intent.putExtra(EXTRA_ICON_TAG, (String) v.getTag());
				startActivity(intent);
			}
		});
        // Buttons 1 to 8 use the same handler body; only the tag read at click time differs.
        btnLegend1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LegendActivity.this, LegendCategoryPickActivity.class);
				intent.putExtra(EXTRA_ICON_TAG, (String) v.getTag());
                startActivity(intent);
            }
        });
        btnLegend2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LegendActivity.this, LegendCategoryPickActivity.class);
				intent.putExtra(EXTRA_ICON_TAG, (String) v.getTag());
                startActivity(intent);
            }
        });
        btnLegend3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LegendActivity.this, LegendCategoryPickActivity.class);
				intent.putExtra(EXTRA_ICON_TAG, (String) v.getTag());
                startActivity(intent);
            }
        });
        btnLegend4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LegendActivity.this, LegendCategoryPickActivity.class);
				intent.putExtra(EXTRA_ICON_TAG, (String) v.getTag());
                startActivity(intent);
            }
        });
        btnLegend5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent (LegendActivity.this, LegendCategoryPickActivity.class);
				intent.putExtra(EXTRA_ICON_TAG, (String) v.getTag());
                startActivity(intent);
            }
        });
        btnLegend6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LegendActivity.this, LegendCategoryPickActivity.class);
				intent.putExtra(EXTRA_ICON_TAG, (String) v.getTag());
                startActivity(intent);
            }
        });
        btnLegend7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LegendActivity.this, LegendCategoryPickActivity.class);
				intent.putExtra(EXTRA_ICON_TAG, (String) v.getTag());
                startActivity(intent);
            }
        });
        btnLegend8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LegendActivity.this, LegendCategoryPickActivity.class);
				intent.putExtra(EXTRA_ICON_TAG, (String) v.getTag());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Done in onStart rather than onCreate so the labels pick up a category chosen in the
		// picker. Each label is the stored property text itself.
		btnLegend0.setText(PreferenceUtil.getCalendarIconProperty(0));
        btnLegend1.setText(PreferenceUtil.getCalendarIconProperty(1));
        btnLegend2.setText(PreferenceUtil.getCalendarIconProperty(2));
        btnLegend3.setText(PreferenceUtil.getCalendarIconProperty(3));
        btnLegend4.setText(PreferenceUtil.getCalendarIconProperty(4));
        btnLegend5.setText(PreferenceUtil.getCalendarIconProperty(5));
        btnLegend6.setText(PreferenceUtil.getCalendarIconProperty(6));
        btnLegend7.setText(PreferenceUtil.getCalendarIconProperty(7));
        btnLegend8.setText(PreferenceUtil.getCalendarIconProperty(8));
	}


}
