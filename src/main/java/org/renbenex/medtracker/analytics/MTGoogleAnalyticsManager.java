/*
 * Bridges the app's internal event manager to Google Analytics. registerEventObserver subscribes
 * one observer to the fixed list of event names built by getGAEventNames. When the event manager
 * notifies that observer, each GoogleAnalyticsEvent in the payload is unpacked into category,
 * action, label and value and handed to MTEasyTracker's four-argument sendEvent; anything else in
 * the payload is ignored. The class is used through a lazily created singleton, and nothing is
 * forwarded until registerEventObserver has been called.
 */
package org.renbenex.medtracker.analytics;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.analytics.MTInternalEventManager.EVENT_NAME;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

public class MTGoogleAnalyticsManager {

    /**
     * Held statically once the first getInstance call creates it.
     */
    private static MTGoogleAnalyticsManager instance = null;

    /**
     * The method is synchronized on the class, so concurrent first calls still produce a single
     * instance.
     */
    public static synchronized MTGoogleAnalyticsManager getInstance() {
        if (instance == null) {
            instance = new MTGoogleAnalyticsManager();
        }
        return instance;
    }

    /**
     * Takes Object so the observer loop can pass list items straight through. The cast relies on
     * the caller's instanceof check and would throw ClassCastException for any other type. Through
     * MTEasyTracker, the hit is dropped during unit tests and echoed as a toast when the debug
     * flag is set.
     */
    private void sendEventToGA(Object obj) {
        GoogleAnalyticsEvent event = (GoogleAnalyticsEvent) obj;
        MTEasyTracker.sendEvent(event.getCategory(), event.getAction(), event.getLabel(),
                event.getValue());
    }


    /**
     * Each call builds a fresh name list and a new observer object; what the event manager does
     * with a second registration is decided there, not here.
     */
    public void registerEventObserver() {
        List<EVENT_NAME> eventNameList = getGAEventNames();
        MTInternalEventManager.getInstance().registerInternalEventObserver(eventNameList, new MTInternalEventObserver() {

            // Runs for any of the registered names. The payload is a list, so one notification can
            // carry several analytics events, and each is sent as its own hit.
            @Override
            public void observedEventWithData(List<Object> data) {
                // A null payload sends nothing. Null items are skipped too, because instanceof is
                // false for null, and so are objects of other types.
                if (data != null) {
                    for (Object obj : data) {
                        if (obj instanceof GoogleAnalyticsEvent) {
                            // Reaches the enclosing manager's private method through the anonymous
                            // class's implicit reference to this instance.
                            sendEventToGA(obj);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only registerEventObserver calls this, and it passes the whole list in one registration. An
     * event name left out here is never subscribed by this observer, even if other code posts it
     * with a GoogleAnalyticsEvent payload.
     */
    private List<EVENT_NAME> getGAEventNames() {
        // A new ArrayList is built per call, so the caller owns a mutable list; the order below is
        // plain insertion order.
        List<EVENT_NAME> eventNameList = new ArrayList<EVENT_NAME>();

        eventNameList.add(EVENT_NAME.GA_SIGN_UP_CANCEL);
        eventNameList.add(EVENT_NAME.GA_SIGN_UP_CLOSE);
        eventNameList.add(EVENT_NAME.GA_SIGN_UP_SUCCESS);
        eventNameList.add(EVENT_NAME.GA_SIGN_UP_SKIP);
        // These two names lack the GA_ prefix but are subscribed the same way; membership in this
        // list, not the prefix, decides what is forwarded.
        eventNameList.add(EVENT_NAME.ARTICLE_READ);
        eventNameList.add(EVENT_NAME.PROGRESS_OVERVIEW_HOME_SCREEN_CLICK);
        eventNameList.add(EVENT_NAME.GA_LOGIN);
        eventNameList.add(EVENT_NAME.GA_SIGN_UP_ATTEMPT);
        eventNameList.add(EVENT_NAME.GA_WEB_LOGIN);
        eventNameList.add(EVENT_NAME.GA_MEDTRONIC_WEB_LOGIN);
        eventNameList.add(EVENT_NAME.GA_ARTICLE_NEXT);
        eventNameList.add(EVENT_NAME.GA_ARTICLE_HEALTH_GUIDE);
        eventNameList.add(EVENT_NAME.GA_BCP_ADD);
        eventNameList.add(EVENT_NAME.GA_SECTION_ADD);
        eventNameList.add(EVENT_NAME.GA_ADD_INTERCOURSE);
        eventNameList.add(EVENT_NAME.GA_ONBOARDING);
        eventNameList.add(EVENT_NAME.GA_WELCOME_VIDEO_HAVE_ACCOUNT);
        eventNameList.add(EVENT_NAME.GA_WELCOME_VIDEO_GET_STARTED);
        eventNameList.add(EVENT_NAME.GA_MOTION_SENSOR);
        eventNameList.add(EVENT_NAME.GA_NOTIFICATION);
        eventNameList.add(EVENT_NAME.GA_SURVEY);
        eventNameList.add(EVENT_NAME.GA_FEEDBACK_CLICK);
        eventNameList.add(EVENT_NAME.GA_RATE_CLICK);
        eventNameList.add(EVENT_NAME.GA_NOTIFICATION_CLICK);
        eventNameList.add(EVENT_NAME.GA_FORUM_NOTIFICATION_SELECT);
        eventNameList.add(EVENT_NAME.GA_OTHER_APP_CLICK_IE);
        eventNameList.add(EVENT_NAME.GA_OTHER_APP_CLICK_MC);
        eventNameList.add(EVENT_NAME.GA_OTHER_APP_CLICK_MDD);
        eventNameList.add(EVENT_NAME.GA_OTHER_APP_CLICK_SS);
        eventNameList.add(EVENT_NAME.GA_PEDOMETER_ON);
        eventNameList.add(EVENT_NAME.GA_TRACK_SHARE);
        eventNameList.add(EVENT_NAME.GA_TRACK_LOVE);
        eventNameList.add(EVENT_NAME.GA_MOTION_SENSOR_SWITCH);
        // These names are handled like all the others: whatever value the posted
        // GoogleAnalyticsEvent holds is passed through as the hit's long value.
        eventNameList.add(EVENT_NAME.GA_PERFORMANCE_NETWORK_CALL);
        eventNameList.add(EVENT_NAME.GA_PERFORMANCE_ACTIVITY_ONRESUME);
        eventNameList.add(EVENT_NAME.GA_PERFORMANCE_ACTIVITY_ONCREATE);
        eventNameList.add(EVENT_NAME.GA_ACT_NOTIFICATION_ALERT);
        eventNameList.add(EVENT_NAME.GA_DISCUSS_ALERT_SWITCH);
        eventNameList.add(EVENT_NAME.GA_DEVICE_ADD);
        eventNameList.add(EVENT_NAME.GA_MODULE_CLICK);
        eventNameList.add(EVENT_NAME.GA_CREATE_ACCOUNT_YES);
        eventNameList.add(EVENT_NAME.GA_CREATE_ACCOUNT_NO);
        eventNameList.add(EVENT_NAME.GA_RATE_PROMPT_GO);
        eventNameList.add(EVENT_NAME.GA_RATE_PROMPT_LATER);
        eventNameList.add(EVENT_NAME.GA_RATE_PROMPT_CLOSE);
        eventNameList.add(EVENT_NAME.GA_READING_CONTACT_DURATION);
        eventNameList.add(EVENT_NAME.GA_MIGRATION_HEALTH_DATA);
        eventNameList.add(EVENT_NAME.GA_MIGRATION_FAIL);
        eventNameList.add(EVENT_NAME.GA_MIGRATION_RESUME);
        eventNameList.add(EVENT_NAME.GA_MIGRATION_DB_FAIL);
        eventNameList.add(EVENT_NAME.GA_MIGRATION_VERIFICATION_FAIL);
        eventNameList.add(EVENT_NAME.GA_MIGRATION_NO_LOG_FILE);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_LOG_FAIL);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_WRITE_FILE_FAIL);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_FILE_FAIL);
        eventNameList.add(EVENT_NAME.GA_MIGRATION_FIX_PASS);
        eventNameList.add(EVENT_NAME.GA_MIGRATION_FIX_FAIL);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_LOG_PASS);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_MIGRATION_PASS);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_ACCOUNT_PASS);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_VERIFICATION_PASS);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_DURATION);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_LOG2_PASS);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_MIGRATION2_PASS);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_ACCOUNT2_PASS);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT_VERIFICATION2_PASS);
        eventNameList.add(EVENT_NAME.GA_ENCRYPT2_DURATION);
        eventNameList.add(EVENT_NAME.GA_ANALYTICS);

        // The blank lines and short labels in this list only group the entries for reading. The
        // list is passed whole, so grouping and order have no effect on which events are sent.
        eventNameList.add(EVENT_NAME.GA_SURVEY_COMPLETE);
        eventNameList.add(EVENT_NAME.GA_RATE_PROMPT_EVENT);
        eventNameList.add(EVENT_NAME.GA_CHART_ZOOM_SELECT);
        eventNameList.add(EVENT_NAME.GA_TIME_FRAME_SELECT);
        eventNameList.add(EVENT_NAME.GA_MOTION_SENSOR_OFF);
        eventNameList.add(EVENT_NAME.GA_MOTION_SENSOR_ON);


        eventNameList.add(EVENT_NAME.GA_CARB_ENTER);
        eventNameList.add(EVENT_NAME.GA_DATA_ENTRY);
        eventNameList.add(EVENT_NAME.GA_SURVEY_PROMPT);
        eventNameList.add(EVENT_NAME.GA_SURVEY_TWO_QUESTION_PROMPT);
        eventNameList.add(EVENT_NAME.GA_CARB_GOAL_SET_UP);
        eventNameList.add(EVENT_NAME.GA_PLATE_PROMPT_SCREEN1);
        eventNameList.add(EVENT_NAME.GA_PLATE_PROMPT_SCREEN2);
        eventNameList.add(EVENT_NAME.GA_ADD_EXERCISE);
        eventNameList.add(EVENT_NAME.GA_ADD_EXERCISE_MANUAL_UPDATE_TIME);
        eventNameList.add(EVENT_NAME.GA_CARB_ENTER_MEAL_EXAMPLES);
        eventNameList.add(EVENT_NAME.GA_CARB_ENTER_FIRST_TIME_SWITCH);
        eventNameList.add(EVENT_NAME.GA_CARB_ENTER_PLATE_LEARN_MORE);
        eventNameList.add(EVENT_NAME.GA_CARB_ENTER_SAVE);
        eventNameList.add(EVENT_NAME.GA_NUM_CARB_ENTER_NOTE_EVENT);
        eventNameList.add(EVENT_NAME.GA_NUM_CARB_SAVE);
        eventNameList.add(EVENT_NAME.GA_BG_ENTER_NOTE_EVENT);
        eventNameList.add(EVENT_NAME.GA_BG_ENTER_MANUAL_TIME_UPDATE);
        eventNameList.add(EVENT_NAME.GA_BG_ENTER_SAVE);
        eventNameList.add(EVENT_NAME.GA_MIXPANEL_SUPER_PROPERTY_DIABETES_TYPE);
        eventNameList.add(EVENT_NAME.GA_CONTENT_HEALTH_GUIDE_SWIPE);
        eventNameList.add(EVENT_NAME.GA_CONTENT_HEALTH_GUIDE_SELECT);
        eventNameList.add(EVENT_NAME.GA_SS_HOME_BG_MODULE);
        eventNameList.add(EVENT_NAME.GA_SS_HOME_TOOLTIP);
        eventNameList.add(EVENT_NAME.GA_SS_HOME_CALENDAR);
        eventNameList.add(EVENT_NAME.GA_SS_HOME_TIPS);
        eventNameList.add(EVENT_NAME.GA_SS_MENU_CHART);
        eventNameList.add(EVENT_NAME.GA_SS_EXPORT_TO_PDF);
        eventNameList.add(EVENT_NAME.GA_SS_BG_RANGE);
        eventNameList.add(EVENT_NAME.GA_SS_HOME_SCREEN_A1C);
        eventNameList.add(EVENT_NAME.GA_SS_HOME_SCREEN_EXERCISE);
        eventNameList.add(EVENT_NAME.GA_SS_HOME_SCREEN_WEIGHT);
        eventNameList.add(EVENT_NAME.GA_SS_BG_ENTRY);
        eventNameList.add(EVENT_NAME.GA_SS_HOME_CARB_ENTER);

        // These error names take the same generic path rather than MTEasyTracker.sendError. Their
        // category therefore comes from the posted event object, not the fixed "Error" category.
        eventNameList.add(EVENT_NAME.GA_ERROR_LOAD_NULL_URL);
        eventNameList.add(EVENT_NAME.GA_SECURITY_ERROR);
        eventNameList.add(EVENT_NAME.GA_ERROR_NULL_SURVEY);
        eventNameList.add(EVENT_NAME.GA_ERROR_WRONG_JSON);
        eventNameList.add(EVENT_NAME.GA_ERROR_HORIZONTAL_PICKER_VIEW);
        eventNameList.add(EVENT_NAME.GA_ERROR_LOAD_PREVIOUS_NOTIFICATION);
        eventNameList.add(EVENT_NAME.GA_ERROR_NO_TIP);

        //DD
        eventNameList.add(EVENT_NAME.GA_MDD_OTHER_APP_PROMOTE);
        eventNameList.add(EVENT_NAME.GA_MDD_STEPS_SENSOR_EVENT);
        eventNameList.add(EVENT_NAME.GA_MDD_SET_UP_DIABETES_QUESTION);

        eventNameList.add(EVENT_NAME.GA_MOTION_SENSOR_SUPPORT_DEVICE);

        //IE
        eventNameList.add(EVENT_NAME.GA_IE_CONTACT_EVENT);
        eventNameList.add(EVENT_NAME.GA_IE_CHILD_BIRTH_PROMO_MDD);
        eventNameList.add(EVENT_NAME.GA_IE_CHILD_BIRTH_PROMO_MISCARRIAGE);
        eventNameList.add(EVENT_NAME.GA_IE_ADD_WEIGHT);
        eventNameList.add(EVENT_NAME.GA_IE_WEIGHT_ENTERED);
        eventNameList.add(EVENT_NAME.GA_IE_INFO_MODAL_WEIGHT);

        eventNameList.add(EVENT_NAME.GA_IE_CLOSE_PREGNANCY_WEIGHT);
        eventNameList.add(EVENT_NAME.GA_IE_ADD_PREGNANCY_WEIGHT);
        eventNameList.add(EVENT_NAME.GA_IE_BABY_KICK_REMINDER);
        eventNameList.add(EVENT_NAME.GA_IE_MEDICATION_REMINDER);
        eventNameList.add(EVENT_NAME.GA_IE_PREGNANCY_WEEK);
        eventNameList.add(EVENT_NAME.GA_IE_PRENATAL_VITAMIN);
        eventNameList.add(EVENT_NAME.GA_IE_SYMPTOMS_REMINDER);
        eventNameList.add(EVENT_NAME.GA_IE_INFO_MODAL_CHART);
        eventNameList.add(EVENT_NAME.GA_IE_STEPS_SENSOR_EVENT);
        eventNameList.add(EVENT_NAME.GA_IE_INVITE_YOUR_LOVED_ONES);
        eventNameList.add(EVENT_NAME.GA_IE_LEARN_ABOUT_WEEK);
        eventNameList.add(EVENT_NAME.GA_IE_DIABETES_QUESTION);
        eventNameList.add(EVENT_NAME.GA_IE_INVITE_PROMPT);
        eventNameList.add(EVENT_NAME.GA_IE_BABY_ANNOUNCEMENT);
        eventNameList.add(EVENT_NAME.GA_IE_BABY_ARRIVED);
        eventNameList.add(EVENT_NAME.GA_IE_BABY_BIRTH_DATE_SAVE);
        eventNameList.add(EVENT_NAME.GA_IE_NEW_PREGNANCY);
        eventNameList.add(EVENT_NAME.GA_IE_PANEL_SELECT_STEPS);
        eventNameList.add(EVENT_NAME.GA_IE_PANEL_SELECT_WEIGHT);
        eventNameList.add(EVENT_NAME.GA_IE_DOWNLOAD_MDD);

        // Others
        eventNameList.add(EVENT_NAME.GA_RENBENEX_LOGIN_TRACK_NOTIFICATION);

        // MC
        eventNameList.add(EVENT_NAME.GA_MC_OTHER_APP_PROMOTE);
        // The labels above each group do not affect registration; an entry is subscribed wherever
        // it sits in the list.
        eventNameList.add(EVENT_NAME.GA_IE_CHILD_BIRTH_PROMO_MC);
        // The returned list goes straight into registerInternalEventObserver. To forward a new
        // event type, its EVENT_NAME has to be added here and a GoogleAnalyticsEvent posted in its
        // payload.
        return eventNameList;
    }

}
