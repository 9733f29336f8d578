/*
 * Shows a rate-this-app dialog through the trigger manager and records the user's answer.
 * getInstance hands out one shared instance, and its triggerRegistered flag lets
 * registerRatePromptBroadcastReceiver register the trigger at most once. When the trigger fires,
 * its runnable logs a view event with the screen id and calls createPrompt. Each of the dialog's
 * three buttons sends an action event, and both Rate and No thanks set the hide preference that
 * the registration method reads.
 */
package org.renbenex.medtracker.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.dialog.MTDialogButton;
import org.renbenex.medtracker.dialog.MTDialogContentText;
import org.renbenex.medtracker.dialog.MTDialogHeader;
import org.renbenex.medtracker.dialog.MTDialogIconInfo;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.trigger.MTTrigger;
import org.renbenex.medtracker.trigger.MTTriggerManager;

/**
 * Manager for prompting the user to Rate the application in the store
 * 
 */
public class MTRatePromptManager {

  // Google Analytics Category/Action/Label
  protected static final String mCategoryView = "PromptToRate_View";
  protected static final String mCategoryAction = "PromptToRate_Action";
  protected static final String mLabelSource = "Source of Trigger";
  protected static final String mLabelRate = "Rate";

  protected static final String mActionNow = "Now";
  protected static final String mActionLater = "Later";
  protected static final String mActionNeverAskAgain = "Never ask again";

  private static MTRatePromptManager instance = null;

  /**
   * Held on the shared instance, so it guards registration for every caller of getInstance.
   */
  private boolean triggerRegistered = false;

  /**
   * Protected constructor.
   */
  protected MTRatePromptManager() {
  }

  /**
   * Get the shared instance of the MTRatePromptManager.
   * 
   * @return
   */
  public static synchronized MTRatePromptManager getInstance() {
    if (instance == null) {
      instance = new MTRatePromptManager();
    }

    return instance;
  }

  /**
   * Creates a trigger to display a prompt after certain set conditions are
   * met. The conditions that will trigger the prompt are the following. The
   * prompt will be shown on one of the 3 valid prompt tabs
   * 1) number of the Initial RatePrompt Threshold
   * 2) Repeat the prompt's display when the RatePrompt reaches the Rate Prompt
   * Threshold launch count
   */
  public void registerRatePromptBroadcastReceiver() {
    if (triggerRegistered) {
      MTDebug.log("Only register rate trigger once");
      return;
    }

    // Set before the hide check, so later calls return early whether or not a trigger was actually
    // registered.
    triggerRegistered = true;
    // The hide preference is read only here, at registration time; nothing in this class
    // unregisters a trigger once it is registered.
    boolean neverShowAgain = MTPreferenceUtil.getRatePromptHide();
    if (neverShowAgain) {
      MTDebug.log("Never show Rate Prompt again");
    } else {
      MTDebug.log("Registering Rate Prompt with trigger manager");

      // The first threshold is passed as the launch count and the second as the repeat interval,
      // with no practical limit on repeats.
      int initialRatePromptThreshold = MTPreferenceUtil.getInitialRatePromptThresHold();
      int subsequentRateThreshold = MTPreferenceUtil.getRatePromptThresHold();

      MTTriggerManager.getSharedManager().registerTrigger(
          new MTTrigger.Builder()
              .setTriggerID("PromptToRate")
              .setNumberLaunches(initialRatePromptThreshold)
              .setRepeatAppLaunchInterval(subsequentRateThreshold)
              .setRepeatCount(Integer.MAX_VALUE)
              .setNumberScreenViews(3)
              .addScreenViewIDs(getValidPromptItems())
              .setTriggerRunnable(new MTTrigger.MTTriggerRunnable() {
                @Override
                public void run(MTTriggerManager.MTTriggerManagerAppState state) {
                  // The screen id that fired the trigger is sent as the event action, under the
                  // Source of Trigger label, before the dialog is built.
                  sendEvent(mCategoryView, state.mScreenID.toString(), mLabelSource);
                  createPrompt();
                }
              })
              .build());

    }
  }

  /**
   * Get valid tabs for prompting
   * 
   * @return
   */
  public MTTriggerManager.TriggerScreenIDs[] getValidPromptItems() {
    // A new array is built on each call, so callers may change it freely.
    MTTriggerManager.TriggerScreenIDs[] data = new MTTriggerManager.TriggerScreenIDs[] {
        MTTriggerManager.TriggerScreenIDs.HOME, MTTriggerManager.TriggerScreenIDs.ANALYTICS,
        MTTriggerManager.TriggerScreenIDs.CALENDAR };
    return data;
  }

  /**
   * Load a Dialog prompting the user to rate the application in play store.
   */
  @SuppressLint("InflateParams")
  public static void createPrompt() {
    // Uses whichever activity is current when the trigger fires, both for the dialog and for the
    // store link.
    final Activity context = MTApp.getCurrentActivity();

    int starImageSource = MTViewUtil.getDrawablePNG("icn_rating_star");
    String title = MTValues.getString(R.string.Android_Category_Love)
        + " " + MTValues.getAppName() + "?";
    int titleColor = MTValues.getColor(R.color.dialog_default_title_color);

    MTDialogIconInfo iconInfo = new MTDialogIconInfo(starImageSource, MTDialogIconInfo.IconType.PNG, 94, 209);
    MTDialogHeader header = new MTDialogHeader(MTDialogHeader.ImagePosition.TITLE_BELOW_ICON, iconInfo,
        title, titleColor);

    List<MTDialogContentText> contentList = new ArrayList<MTDialogContentText>();
    MTDialogContentText rateMessage = new MTDialogContentText(
        MTValues.getString(R.string.Android_Category_Please_rate_it_in_Google_Play),
        null);
    contentList.add(rateMessage);

    List<MTDialogButton> buttonList = new ArrayList<MTDialogButton>();
    MTDialogButton rateButton = new MTDialogButton(MTDialogButton.MButtonType.PRIMARY,
        MTValues.getString(R.string.Android_Category_Rate),
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            MTAuthRouter.displayApplicationDownloadPage(context,
                MTValues
                    .getPackageName());
            // rateNow also sets the hide preference and sends the Now event.
            rateNow();
          }
        });
    buttonList.add(rateButton);

    MTDialogButton remindButton = new MTDialogButton(MTDialogButton.MButtonType.SECONDARY,
        MTValues.getString(R.string.Android_Category_Remind_Me_Later),
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            remindLater();
          }
        });
    buttonList.add(remindButton);

    MTDialogButton noButton = new MTDialogButton(MTDialogButton.MButtonType.SECONDARY,
        MTValues.getString(R.string.Reminder_No_thanks),
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            noThanks();
          }
        });
    buttonList.add(noButton);

    AlertDialog dialog = MTDialogManager.getSharedManager().getComplexDialog(context, header, contentList,
        buttonList, null);
    // The dialog goes to MTNavigation's prompt queue rather than being shown here.
    MTNavigation.queueDialogForPrompting(dialog);
  }

  /**
   * The user has declined to rate the application
   */
  protected static void noThanks() {
    // Persists the hide flag so future registrations skip the trigger.
    MTPreferenceUtil.setRatePromptHide();
    sendEvent(mCategoryAction, mActionNeverAskAgain, mLabelRate);
  }

  /**
   * The user has declined to rate the application at this time
   */
  protected static void remindLater() {
    // Nothing is saved here, unlike noThanks and rateNow, so the hide preference stays unset.
    sendEvent(mCategoryAction, mActionLater, mLabelRate);
  }

  /**
   * The user is going to rate the application
   */
  protected static void rateNow() {
    MTAuthRouter.displayApplicationDownloadPage(MTApp.getCurrentActivity(), MTValues.getPackageName());
    MTPreferenceUtil.setRatePromptHide();
    sendEvent(mCategoryAction, mActionNow, mLabelRate);
  }

  protected static void dismiss(final AlertDialog d) {
    if (d != null && d.isShowing()) {
      d.dismiss();
    }
  }

  /**
   * Wraps one GoogleAnalyticsEvent in a list and sends it as a rate-prompt internal event; every
   * analytics event in this class is sent through here.
   */
  protected static void sendEvent(String category, String action, String label) {
    List<Object> eventData = new ArrayList<Object>();
    eventData.add(new GoogleAnalyticsEvent(category, action.toString(), label));
    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_RATE_PROMPT_EVENT, eventData);
  }
}
