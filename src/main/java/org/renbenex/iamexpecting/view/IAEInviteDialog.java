/*
 * Builds the invite prompt dialog from a layout with an invite button and a later button, then
 * hands it to MTNavigation to be queued for prompting instead of showing it directly. Both buttons
 * log a GA_IE_INVITE_PROMPT analytics event labelled with the button's action and then dismiss the
 * dialog. The invite button also leads on to the contacts screen, going through a permission
 * request when one is needed.
 */
package org.renbenex.iamexpecting.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.ContactsActivity;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class IAEInviteDialog {

    /** Request code of the contacts permission asked from the prompt; IAEMainActivity answers it. */
    public static final int CONTACTS_PERMISSION_CODE = 99;

    /**
     * The one activity argument serves as the dialog context, the layout inflater and the target
     * of the permission request, so the permission result comes back to that activity.
     */
    public static void showInvite(final MTBaseActivity context) {

        AlertDialog.Builder inviteDialogBuilder = new AlertDialog.Builder(
                context);

        // Inflated with a null parent, so layout parameters declared on the layout's root are not
        // applied.
        View view = context.getLayoutInflater().inflate(R.layout.whats_new_invite, null);

        inviteDialogBuilder.setView(view);

        final AlertDialog inviteDialog = inviteDialogBuilder.create();

        // Both ids must exist in whats_new_invite; otherwise findViewById returns null and setting
        // the listeners throws.
        MTBrandButton inviteBtn = (MTBrandButton) view.findViewById(R.id.invite_btn);
        MTBrandButton laterBtn = (MTBrandButton) view.findViewById(R.id.later_btn);

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<Object> eventData = new ArrayList<Object>();
                eventData.add(new GoogleAnalyticsEvent("ui_action", "InvitePrompt", "Invite"));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_INVITE_PROMPT, eventData);

                // Dismissed first, so the dialog is gone whichever path follows, the permission
                // request or the navigation.
                inviteDialog.dismiss();
                // Contacts must be readable before the invite screen opens, as from Settings. When
                // denied, the screen is opened from the permission result instead.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(context, new String[] { Manifest.permission.READ_CONTACTS },
                            CONTACTS_PERMISSION_CODE);
                } else {
                    Intent intent = new Intent(context, ContactsActivity.class);
                    IAENavigation.navigateToActivity(context, intent);
                }
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> eventData = new ArrayList<Object>();
                eventData.add(new GoogleAnalyticsEvent("ui_action", "InvitePrompt", "Later"));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_INVITE_PROMPT, eventData);

                inviteDialog.dismiss();
            }
        });
        MTNavigation.queueDialogForPrompting(inviteDialog);
    }
}
