/*
 * Builds the post-partum notice dialog with a single dismiss button and queues it through
 * MTNavigation rather than showing it at once. Tapping dismiss records the same InvitePrompt
 * "Later" analytics event that the invite dialog's later button sends, then closes the dialog.
 */
package org.renbenex.iamexpecting.view;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;

public class IAEPostPartumDialog {

    public static void showPostPartum(final FragmentActivity context) {

        AlertDialog.Builder postpartumDialogBuilder = new AlertDialog.Builder(
                context);

        View view = context.getLayoutInflater().inflate(R.layout.whats_new_postpartum, null);
        postpartumDialogBuilder.setView(view);
        final AlertDialog postpartumDialog = postpartumDialogBuilder.create();
        // The dismiss button id must exist in whats_new_postpartum, or setting its listener
        // throws.
        Button dismissBtn = (Button) view.findViewById(R.id.postpartum_dismiss_btn);

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> eventData = new ArrayList<Object>();
                eventData.add(new GoogleAnalyticsEvent("ui_action", "InvitePrompt", "Later"));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_INVITE_PROMPT, eventData);
                postpartumDialog.dismiss();
            }
        });

        // Queued rather than shown, so when it appears depends on MTNavigation's prompt queue.
        MTNavigation.queueDialogForPrompting(postpartumDialog);
    }
}
