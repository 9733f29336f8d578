/*
 * A settings row showing a title and a switch for one notification type. Type, title and
 * need-login come from XML attributes or from setupMTGCMNotificationTypeView, and then
 * setUpResources binds the views and sets the switch from the manager's stored status. Toggling
 * sends the value through the manager's updateSwitchStatus; only on a "0" answer are the
 * preference stored and analytics events sent. For types that need login, a missing or anonymous
 * user is sent to sign-up first, and the outcome decides what value is sent.
 */
package org.renbenex.medtracker.GCM;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.NotificationStatusEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTGCMNotificationTypeView extends MTRelativeLayout {

    Context mContext;

    String mTitleName;

    /**
     * Used when neither the XML attribute nor setupMTGCMNotificationTypeView supplies a type.
     */
    String mType = "forum_post";

    boolean isNeedLogin;

    TextView title;

    MTSwitch notificationSwitch;

    /**
     * Raised around the switch update made after sign-up so the change listener skips it and does
     * not send the value a second time.
     */
    private boolean mTempraryDisabled = false;

    public interface CompletionListener {
        void onCompletion(String response);
    }

    public MTGCMNotificationTypeView(Context context) {

        // With null attrs, init returns early and no views are bound until
        // setupMTGCMNotificationTypeView is called.
        this(context, null);

    }

    public MTGCMNotificationTypeView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context, attrs);

    }

    /**
     * Overwrites all three settings and rebinds; setOnCheckedChangeListener replaces any listener
     * attached before.
     */
    public void setupMTGCMNotificationTypeView(String title, String type, boolean needLogin) {
        mTitleName =  title;
        mType = type;
        isNeedLogin = needLogin;
        setUpResources();
    }

    private void init(Context context, AttributeSet attrs) {

        mContext = context;
        // Stops in the layout editor or when there are no attributes, so no account or preference
        // lookups run there.
        if (attrs == null || isInEditMode()) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.MTGCMNotificationTypeView);

        String titleString = a.getString(R.styleable.MTGCMNotificationTypeView_notification_title);

        // Keeps the default type when the attribute is absent.
        if (a.getString(R.styleable.MTGCMNotificationTypeView_notification_type) != null) {
            mType = a.getString(R.styleable.MTGCMNotificationTypeView_notification_type);
        }

        // need_login defaults to true when the attribute is absent.
        isNeedLogin = a.getBoolean(R.styleable.MTGCMNotificationTypeView_need_login, true);

        // An empty or missing title attribute leaves mTitleName as it was.
        if (!TextUtils.isEmpty(titleString)) {
            mTitleName = titleString;
        }

        setUpResources();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.notification_switch;
    }

    private void setUpResources() {

        title = (TextView) findViewById(R.id.notification_switch_title);
        title.setText(mTitleName);

        notificationSwitch = (MTSwitch) findViewById(R.id.switch_notification);

        // For login types the switch shows on only for a signed-in, non-anonymous user whose
        // stored status is ENABLED; NEW and DISABLED both show off.
        if (isNeedLogin) {
            if (MTAccountManager.getInstance().getAccount().getUser()!=null
                && !MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {

                if (MTGCMNotificationManager.getInstance().getNotificationStatus(mType).equals(MTGCMNotificationManager.GCM_NOTIFICATION_STATUS.ENABLED)){
                    notificationSwitch.setChecked(true);
                }else {
                    notificationSwitch.setChecked(false);
                }
            } else {
                notificationSwitch.setChecked(false);
            }

            notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    if (mTempraryDisabled) {
                        MTDebug.log("Temporarily disabled...");
                    } else if (MTAccountManager.getInstance().getAccount().getUser() != null &&
                            !MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
                        updateSwitchStatus(isChecked);
                    } else {
                        MTDebug.log("Sign up");
                        // Casts mContext, so this path needs the view to have been created with a
                        // FragmentActivity context.
                        MTAuthRouter.fireSignUpIntent((FragmentActivity) mContext,
                                MTAuthBaseActivity.MTAuthenticationTrigger.viaCommunities,
                                new MTBaseActivity.ActivityResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, Intent data) {
                                        // Whatever the result code, the tapped value is sent if a
                                        // non-anonymous user now exists; otherwise false is sent
                                        // and shown.
                                        final boolean enabled = (MTAccountManager.getInstance().getAccount().getUser() != null &&
                                                !MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) ? isChecked : false;
                                        updateSwitchStatus(enabled);
                                        mTempraryDisabled = true;
                                        notificationSwitch.setChecked(enabled);
                                        mTempraryDisabled = false;
                                    }
                                });
                    }
                }
            });


        }else {
            // Types that need no login show on only for stored ENABLED, whoever is signed in.
            if (MTGCMNotificationManager.getInstance().getNotificationStatus(mType).equals(MTGCMNotificationManager.GCM_NOTIFICATION_STATUS.ENABLED)){
                notificationSwitch.setChecked(true);
            }else {
                notificationSwitch.setChecked(false);
            }

            notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateSwitchStatus(isChecked);
                }
            });
        }
    }

    /**
     * Only forum_post and steps_goal_close add an event; any other type sends the event with an
     * empty list.
     */
    private void fileMixpanelEvent(String type, boolean isChecked) {
        List<Object> eventData = new ArrayList<>();
        if (type.equals("forum_post")) {
            eventData.add(new NotificationStatusEvent("CommunityDiscussion", isChecked));
        }
        if (type.equals("steps_goal_close")) {
            eventData.add(new NotificationStatusEvent("StepsGoal", isChecked));
        }
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.NOTIFICATION_STATUS, eventData);

    }

    /**
     * Preference and analytics change only on a "0" answer. On failure the switch keeps the
     * position the user chose while the stored value stays as before.
     */
    private void updateSwitchStatus(final boolean isChecked) {
        MTGCMNotificationManager.getInstance().updateSwitchStatus(isChecked, mType, new CompletionListener() {

            @Override
            public void onCompletion(String status) {


                if (status.equalsIgnoreCase("0")) {//Success

                    //Mixpanel Event logging:
                    fileMixpanelEvent(mType, isChecked);

                    MTPreferenceUtil.setNotificationEnabled(mType, isChecked ? 1 : 0);

                    if (mType.equals("forum_post")) {

                            List<Object> eventData = new ArrayList<>();

                            eventData.add(new GoogleAnalyticsEvent("ui_action", "Discussion_alerts", isChecked ? "Yes" : "No"));

                            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_DISCUSS_ALERT_SWITCH, eventData);
                    }
                }
            }
        });
    }

    /**
     * Flattens the map into one JSON object, logging and leaving out any key that fails to add,
     * and serializes it through the instrumentation helper's toString.
     */
    private static String getJSONParams(Map<String, String> params) {

        JSONObject jsonBody = new JSONObject();

        Iterator<String> keyIterator = params.keySet().iterator();

        while (keyIterator.hasNext()) {

            String key = keyIterator.next();

            try {
                jsonBody.put(key, params.get(key));
            } catch (JSONException e) {
                MHDebug.log("Failed to add: " + key);
            }

        }

        return (jsonBody instanceof JSONObject) ? JSONObjectInstrumentation.toString
                (jsonBody) : jsonBody.toString();
    }
}
