/*
 * Offers a single-choice dialog of every Medtronic account status and preselects the status the
 * shared account manager currently holds. It stores the picked status back in that manager and
 * finishes with a success result. Items are built from enum constant names, so the list follows
 * the enum's declaration order.
 */
package org.renbenex.auth.activity.medtronic;

import android.app.AlertDialog;

import java.util.ArrayList;

import org.renbenex.auth.MTMedtronicAccountManager;
import org.renbenex.auth.activity.MTAuthActivity;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * The Class MedtronicAuthActivity.
 * This extends base MTAuthActivity
 * THe difference for Medtronic is that it allows user to have a custom Status
 */
public class MedtronicAuthActivity extends MTAuthActivity {

    /**
     * Collects name() of each MEDTRONIC_ACCOUNT_STATUS constant in declaration order; an enum with
     * three constants yields a three-element array.
     */
    public static String[] getStatusInString() {
        ArrayList<String> statusInList = new ArrayList<String>();
        for(MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS status: MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.values()) {
            statusInList.add(status.name());
        }

        // The array is sized to the list, so toArray fills and returns this same array.
        String[] results = new String[statusInList.size()];
        return statusInList.toArray(results);
    }

    private void displayMockTypeSelection() {
        final String[] allStatus = getStatusInString();

        // An unset status becomes an empty string before it is matched against the names.
        String selectedStatus = MTMedtronicAccountManager.getSharedManager().getMedtronicAccountStatus() == null ? "" : MTMedtronicAccountManager.getSharedManager().getMedtronicAccountStatus().getId();
        final int preSelectedIndex = MTViewUtil.getPreselectedIndex(selectedStatus, allStatus);

        MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[allStatus.length];
        for (int i = 0; i < allStatus.length; i++) {
            String status = allStatus[i];
            items[i] = new MTAlertDialogListViewItem(status, true);
        }

        AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(this, MTValues.getString(R.string.Android_Category_Account_Type), items, preSelectedIndex, new MTViewUtil.MTSingleSelectAlertDialogListener() {
            @Override
            public void onItemSelected(int position, MTInternationalizedString internationalizedValue) {

                String value = internationalizedValue.getBaseString();

                // A choice whose text starts with the localized None label leaves the stored
                // status untouched, but the activity still finishes with success.
                if (!value.startsWith(MTValues.getString(R.string.General_None))) {
                    MTMedtronicAccountManager.getSharedManager().setMedtronicAccountStatus(MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.getAccountStatus(value));
                }

                finishWithSuccessResult();
            }
        });

        dialog.show();
    }
}
