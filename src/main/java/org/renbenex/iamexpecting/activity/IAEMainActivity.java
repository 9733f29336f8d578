/*
 * A container activity that opens the home screen when the inherited needGotoHome flag is set
 * after the base setup. It also opens the contacts screen once the invite dialog's contacts
 * permission request is granted.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.view.IAEInviteDialog;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;

public class IAEMainActivity extends MTBaseContainerActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	
		// Read only after super.onCreate, since the base container sets up its state there.
		if (needGotoHome) {
			IAENavigation.showHome(this);
		}

	}
	
	// The invite prompt's contacts request: once granted, the contacts screen opens.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A cancelled request delivers an empty grantResults array, so the length check comes
		// before the first element is read.
		if (requestCode == IAEInviteDialog.CONTACTS_PERMISSION_CODE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			IAENavigation.navigateToActivity(this, new Intent(this, ContactsActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
