package org.renbenex.iamexpecting.activity;

import android.os.Bundle;

import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;

public class IAEMainActivity extends MTBaseContainerActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	
		// needGotoHome is inherited; when set, home is shown after base setup.
		if (needGotoHome) {
			IAENavigation.showHome(this);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
