/*
 * Hosts a three-tab home screen in an ActivityGroup, with each tab running its own activity
 * through the local activity manager, plus two header buttons that open the same about screen with
 * different extras. setTabs must call setup with the local activity manager before addTab adds
 * intent-backed tabs, and it then restyles every indicator. A tab-change listener keeps only the
 * selected tab's label visible. The options menu either opens preferences or builds a support
 * email that carries device details.
 */
package org.renbenex.iamexpecting.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;

public class HomeActivity extends ActivityGroup implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		findViewById(R.id.home_btn_renbenex).setOnClickListener(this);
		findViewById(R.id.home_btn_ge).setOnClickListener(this);
		
		//SET TABS
		setTabs();
	}
	
	private void setTabs() {
		TabHost tabhost = (TabHost) findViewById(R.id.tabhost);
		// Tabs whose content is an Intent need this call first; without the local activity manager
		// the TabHost cannot start the embedded activities.
		tabhost.setup(getLocalActivityManager());
		
		Resources res = getResources();
		
		//ADD PREGNANCY TAB
		Intent pregnancyIntent = new Intent(this, PregnancyActivity.class);
		addTab(res.getString(R.string.tab_pregnancy), R.drawable.ic_tab_pregnancy, pregnancyIntent);
		
		//ADD WEEKS TAB
		Intent weeksIntent= new Intent(this, WeeksActivity.class);
		addTab(res.getString(R.string.tab_weeks), R.drawable.ic_tab_weeks, weeksIntent);
		
		Intent questionsIntent= new Intent(this, WebViewSimple.class);
		addTab(res.getString(R.string.tab_questions), R.drawable.ic_tab_questions, questionsIntent);
		
		//SETUP TAB BACKGROUND AND LABELS
		for( int i=0; i<tabhost.getTabWidget().getChildCount(); i++ ) {
			View view = tabhost.getTabWidget().getChildAt(i);
			view.setBackgroundResource(R.drawable.bg_tab);
			TextView tv = (TextView) view.findViewById(R.id.tab_tv);
			if( i != 0 ) {
				tv.setText("");
			}
			// A weight of 1.0 on every indicator spreads the tabs evenly across the widget width.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
		}
		
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Clears every label first and then restores only the current one, so switching
				// from the first tab to the second leaves only the second labelled.
				for( int i=0; i<tabhost.getTabWidget().getChildCount(); i++ ) {
					View view = tabhost.getTabWidget().getChildAt(i);
					TextView tv = (TextView) view.findViewById(R.id.tab_tv);
					tv.setText("");
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
				}
				View view = tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab());
				TextView tv = (TextView) view.findViewById(R.id.tab_tv);
				// tabId is the tag given to newTabSpec, which addTab sets to the tab's display
				// name, so it also serves as the visible label.
				tv.setText(tabId);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
			}
		});
		
	}
	
	private void addTab(String tabName, int tabIcon, Intent intent) {
		TabHost tabhost = (TabHost) findViewById(R.id.tabhost);
		// The tab name is used both as the spec tag and as the indicator text, so two tabs with
		// the same name would share one tag.
		TabHost.TabSpec spec = tabhost.newTabSpec(tabName);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated against the tab widget so the layout's params resolve, but not attached,
        // because addTab attaches the indicator itself.
        LinearLayout tabIndicator=(LinearLayout) mInflater.inflate(R.layout.tabwidget, tabhost.getTabWidget(), false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        tabIndicator.setLayoutParams(params);
        TextView tv = (TextView)tabIndicator.findViewById(R.id.tab_tv);
        tv.setText(tabName);
        
        ImageView iv = (ImageView) tabIndicator.findViewById(R.id.tab_iv);
        iv.setImageResource(tabIcon);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabhost.addTab(spec);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Both buttons open the same activity, and the "about" extra tells it which content to
		// show.
		case R.id.home_btn_renbenex:
			Intent renbenexIntent = new Intent(this, AboutCompanyActivity.class);
			renbenexIntent.putExtra("about", "renbenex");
			startActivity(renbenexIntent);
			break;
		case R.id.home_btn_ge:
			Intent geIntent = new Intent(this, AboutCompanyActivity.class);
			geIntent.putExtra("about", "ge");
			startActivity(geIntent);
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here report true, and any other item returns whatever the superclass
		// reports.
		boolean returnValue = true;
		
		switch(item.getItemId()) {
		case R.id.item_settings:
			Intent preferencesIntent = new Intent(this, PreferencesActivity.class);
			startActivity(preferencesIntent);
			break;
		case R.id.item_support:
			sendSupportEmail();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		
		return returnValue;
	}
	
	private void sendSupportEmail() {
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    String[] recipients = {getResources().getString(R.string.support_email_address)};
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
	    		getResources().getString(R.string.support_email_subject) + " v" + "1.0");
	    emailIntent.setType("plain/text");
	    // The body starts with a prompt line for the user's description, followed by the OS
	    // release, SDK level, brand and model, one per line.
	    StringBuffer sb = new StringBuffer();
	    sb.append("Description of issue :\n\n");
	    sb.append("OS VER : " + android.os.Build.VERSION.RELEASE + "\n");
	    sb.append("OS SDK : " + android.os.Build.VERSION.SDK + "\n");
	    sb.append("BRAND  : " + android.os.Build.BRAND + "\n");
	    sb.append("MODEL  : " + android.os.Build.MODEL + "\n");
	    sb.append("\n");

	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
	   // If no activity can handle ACTION_SEND, startActivity throws ActivityNotFoundException,
	   // and a dialog asks the user to configure an email client instead of letting the activity
	   // crash.
	   try {
		   startActivity(emailIntent);
	   } catch (ActivityNotFoundException ex) {
			  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setMessage("Please configure your email client.");
			  builder.setPositiveButton("", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			  builder.create().show();
	   }
	   
	}
}
