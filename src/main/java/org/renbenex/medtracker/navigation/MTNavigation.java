/*
 * Routes the app between screens through static helpers and shared static state. Intents are built
 * for actions named after the package, fragments are pushed onto a shared back stack, web pages
 * open in the app or in a custom tab, configurable modules are dispatched by type, and alert
 * dialogs are shown one at a time from a queue. Fragment navigation goes through
 * navigateToFragment, which records a screen view, broadcasts it locally to registered listeners
 * and pushes the fragment onto the stack that navigateBack later pops. navigateBack first
 * dismisses a registered popover, then a registered fan button, and only then steps the fragment
 * stack back. Each queued dialog gets a dismiss listener that pauses briefly and then shows the
 * next dialog, so prompts never overlap.
 */
package org.renbenex.medtracker.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daniel.lupianez.casares.PopoverView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.renbenex.auth.activity.MTAuthBaseActivity.MTAuthenticationTrigger;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTArticleWebViewActivity;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTBaseActivity.ActivityResultCallback;
import org.renbenex.medtracker.activity.MTBaseActivity.ActivityValueCallback;
import org.renbenex.medtracker.activity.MTNativeDeviceWebViewActivity;
import org.renbenex.medtracker.activity.MTWebViewActivity;
import org.renbenex.medtracker.activity.MainActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity.ActivityContainer;
import org.renbenex.medtracker.activity.fragment.DashboardFragment;
import org.renbenex.medtracker.activity.fragment.MAWebViewFragment;
import org.renbenex.medtracker.activity.fragment.MAWidgetsDashboardFragment;
import org.renbenex.medtracker.activity.fragment.MTAboutFragment;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTNativeDeviceFragment;
import org.renbenex.medtracker.activity.fragment.MTPedometerFragment;
import org.renbenex.medtracker.activity.fragment.MTWebViewFragment;
import org.renbenex.medtracker.activity.fragment.MTWebViewFragment.MTWebViewType;
import org.renbenex.medtracker.activity.fragment.MainFragment;
import org.renbenex.medtracker.activity.fragment.MenuFragment;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTInternalEventManager.EVENT_NAME;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.MTDebugAuthFragment;
import org.renbenex.medtracker.debug.MTDebugFragment;
import org.renbenex.medtracker.debug.MTDebugManager;
import org.renbenex.medtracker.debug.MTDebugMixPanelFragment;
import org.renbenex.medtracker.debug.MTDebugTriggerFragment;
import org.renbenex.medtracker.device.MTNativeDeviceModel;
import org.renbenex.medtracker.devicemanager.MTDeviceAPIUtil;
import org.renbenex.medtracker.devicemanager.MTDeviceManager.MTDeviceConnectionStatus;
import org.renbenex.medtracker.dialog.MTDialogButton;
import org.renbenex.medtracker.dialog.MTDialogButton.MButtonType;
import org.renbenex.medtracker.dialog.MTDialogContentText;
import org.renbenex.medtracker.dialog.MTDialogHeader;
import org.renbenex.medtracker.dialog.MTDialogHeader.ImagePosition;
import org.renbenex.medtracker.dialog.MTDialogIconInfo;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.hd.MTExerciseData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.model.MTTransientDataStore;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTModule.ModuleType;
import org.renbenex.medtracker.model.modules.MTModuleOnDoneListener;
import org.renbenex.medtracker.model.modules.MTWidgetSection;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.sponsor.MTSponsor;
import org.renbenex.medtracker.util.MTDeviceUtil;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFanButton;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.medtracker.whatsnew.MTWhatsNewManager.MTWhatsNew;
import org.renbenex.medtracker.whatsnew.MTWhatsNewManager.MTWhatsNewButton;

/**
 * The class is abstract and is used only through static members, so the back stack, dialog queue,
 * listeners and handler maps below are shared by every activity in the process rather than owned
 * by an instance.
 */
public abstract class MTNavigation {
    /**
     * The fan button that is currently open, or null. navigateBack dismisses it only when no
     * popover is tracked, because the popover check comes first there.
     */
    protected static MTFanButton mCurrentFanBtn;
    /**
     * The popover that is currently shown, or null. At most one is tracked, and registering a
     * different one dismisses this one through navigateBack.
     */
    protected static PopoverView mCurrentPopover;

    private static final String LEGEND_CATEGORIES_ACTION = "legend_categories";
    private static final String LEGEND_ACTION = "legend";
    /**
     * Lock taken while a dialog is enqueued and mPromptActive is checked, so two callers queueing
     * at the same moment cannot both decide to show a dialog at once.
     */
    private static final Object dialogMutex = new Object();

    /**
     * Listeners that get the title of every screen view. They are reached through the single local
     * broadcast receiver, not called directly by notifyScreenView.
     */
    protected static List<MTScreenViewListener> mScreenViewListeners = new ArrayList<MTScreenViewListener>();
    /**
     * Created lazily by registerBroadcastReceiver the first time a listener is added, so no
     * receiver exists until someone asks for screen views.
     */
    protected static MTNavigationScreenViewBroadCastReceiver mReciever;

    /**
     * Back stack of fragments with their titles. The top entry is the current screen. The field
     * stays null until the first pushFragment call, a base push empties it first, and pushFragment
     * keeps at most one entry per fragment class.
     */
    protected static Stack<NavigationTuple> fragments;

    /**
     * FIFO queue of dialogs waiting to be shown. mPromptActive is true from the moment one is
     * shown until 750 ms after it is dismissed, and while it is true newly queued dialogs only
     * wait here.
     */
    private static Queue<MTAlertDialog> mAlertDialogQueue = new LinkedBlockingQueue<MTAlertDialog>();
    private static boolean mPromptActive = false;

    /**
     * Maps an internal app path to its handler. Keys are matched exactly, and navigateInternalApp
     * looks them up with the path lowercased, so a handler registered as "Home" is never reached
     * from a module path; it must be registered as "home".
     */
    private static Map<String, ModuleInternalAppPathHandler> internalAppPathHandlerMap = new HashMap<String, MTNavigation.ModuleInternalAppPathHandler>();

    /**
     * HashMap.put replaces any handler already registered for the same path, so the last
     * registration wins.
     */
    public static void registerInternalAppPathHandler(String path, ModuleInternalAppPathHandler handler) {
        internalAppPathHandlerMap.put(path, handler);
    }

    /**
     * Returns true only when a handler exists for the exact key and has been run. An unknown path
     * returns false so callers can fall back to their own handling.
     */
    public static boolean runInternalAppPathHandler(String path) {
        ModuleInternalAppPathHandler handler = internalAppPathHandlerMap.get(path);
        boolean result = false;
        if (handler != null) {
            handler.handlePathAction();
            result = true;
        }
        return result;
    }

    /**
     * When a different popover is already tracked, navigateBack dismisses it first (its popover
     * branch runs before anything else) and then the new one is recorded. Registering the same
     * instance again changes nothing.
     */
    public static void registerPopOver(PopoverView popView, Context context) {
        if (mCurrentPopover != null && mCurrentPopover != popView) {
            navigateBack(context);
        }
        mCurrentPopover = popView;
    }

    /**
     * A different fan button already being tracked triggers navigateBack before the new one is
     * stored. Because navigateBack handles a tracked popover first, the old fan button is
     * dismissed here only when no popover is open.
     */
    public static void registerFanButton(MTFanButton fanBtn, Context context) {
        if (mCurrentFanBtn != null && mCurrentFanBtn != fanBtn) {
            navigateBack(context);
        }
        mCurrentFanBtn = fanBtn;
    }

    /**
     * Clears the reference only when the given button is the tracked one; a stale unregister from
     * another button leaves the current one in place. The view itself is not dismissed here.
     */
    public static void unregisterFanButton(MTFanButton fanBtn, Context context) {
        if (mCurrentFanBtn == fanBtn) {
            mCurrentFanBtn = null;
        }
    }

    public static void showDebug(Activity activity) {
        // Opens the shared debug manager under the fixed title "Debug".
        showDebug(activity, "Debug", MTDebugManager.getInstance());
    }

    /**
     * Pushes the debug fragment as a non-base screen, so back navigation returns to the screen
     * that opened it.
     */
    public static void showDebug(Activity activity, String title, MTDebugManager manager) {
        MTDebugFragment debugFragment = new MTDebugFragment();
        debugFragment.setManager(manager); // We shouldn't make this assumption, TODO: add arguments to navigation instead
        navigateToFragment(activity, debugFragment, title, false);
    }

    public static void showDebugMixPanel(Activity activity) {
        navigateToFragment(activity, new MTDebugMixPanelFragment(), "Debug MixPanel", false);
    }

    public static void showDebugAuth(Activity activity) {
        navigateToFragment(activity, new MTDebugAuthFragment(), "Debug Auth", false);
    }

    public static void showDebugTriggers(Activity activity) {
        navigateToFragment(activity, new MTDebugTriggerFragment(), "Debug Triggers", false);
    }

    public static void showAbout(MTBaseActivity activity) {
        // The title comes from a string resource, resolved by the int overload of
        // navigateToFragment through the application context.
        navigateToFragment(activity, new MTAboutFragment(), R.string.Android_Category_About_StayWell, false);
    }

    /**
     * Launch edit screen for the current app key. A null date will be considered as 'today'
     * 
     * @param activity
     * @param date
     * @param section
     *            section the edit screen points to
     */
    public static void editHealthData(Activity activity, Date date, String section) {
        // Uses the current app key from MTValues, so the edit screen belongs to the running app.
        editHealthData(activity, date, section, MTValues.getAppKey());
    }

    /**
     * Launch edit screen by identifying the page to load using the appKey and section passed to it.
     * 
     * @param activity
     * @param date
     * @param section
     * @param app_key
     */
    public static void editHealthData(Activity activity, Date date, String section, String app_key) {
        // A null date means now. The date travels as epoch milliseconds under "date", and the
        // section name is sent both as the title and as "section".
        if (date == null) {
            date = new Date();
        }
        // Builds an implicit intent such as "<package>.section_input" that is resolved through the
        // manifest's intent filters rather than by class.
        Intent intent = MTNavigation.getIntentForAction("section_input");
        intent.putExtra("date", date.getTime());
        intent.putExtra("title", section);
        intent.putExtra("section", section);
        intent.putExtra("app_key", app_key);
        navigateToActivity(activity, intent);
    }

    public static void navigateToRenbenexLogin(Activity activity) {
        // Resolved by the "<package>.renbenex_login" action, started without a result callback.
        Intent intent = MTNavigation.getIntentForAction("renbenex_login");
        navigateToActivity(activity, intent);
    }

    /**
     * Starts the article activity directly with startActivity, so unlike navigateToActivity no
     * screen view is broadcast for it.
     */
    public static void openArticle(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, MTArticleWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * The web view activity reads the address under "url_key", not "url" as the article screen
     * does. This also skips the screen-view broadcast.
     */
    public static void openTip(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, MTWebViewActivity.class);
        intent.putExtra("url_key", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * To open the device connection page
     * 
     * @param activity
     * @param device
     * @param mode
     */
    public static void connectDevice(final MTBaseActivity activity, MTNativeDeviceModel device, MTDeviceConnectionStatus mode) {
        // Connecting opens the device connection URL in a custom tab. Every other mode opens the
        // native device web view for a result, passing the id, mode name and device name; the
        // result callback ignores what comes back.
        if (mode == MTDeviceConnectionStatus.CONNECT) {
            String url = MTDeviceAPIUtil.getDeviceConnectionURL(device, mode);
            navigateToURL_ChromeBrowser(activity, url);
        } else {
            Intent intent = new Intent(activity, MTNativeDeviceWebViewActivity.class);
            intent.putExtra("device_id", String.valueOf(device.getDeviceID()));
            intent.putExtra("mode", mode.getName());
            intent.putExtra("device_name", device.getName());
            activity.startActivityForResult(intent, new ActivityResultCallback() {
                @Override
                public void onResult(int resultCode, Intent data) {
                }
            });
        }
        // Send Internal Event
        if (mode == MTDeviceConnectionStatus.CONNECT) {
            // Only connect attempts are reported. The event label is "DeviceAdd" joined to the
            // device name with no separator, so a device named "Scale" gives "DeviceAddScale".
            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("DeviceAdd" + device.getName() ));
            MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_DEVICE_ADD, eventData);
        }
    }

    /**
     * Show Day Details for today
     * 
     * @param activity
     * @param listener
     */
    public static void showDayDetails(final MTBaseActivity activity, final ActivityResultCallback listener) {
        // The null literal picks the Date overload, because a long parameter cannot take null;
        // that overload then substitutes the current time.
        showDayDetails(activity, null, listener);
    }

    /**
     * Show Note for a particular date
     * 
     * @param activity
     * @param date
     * @param listener
     */
    public static void showNote(final MTBaseActivity activity, Date date, final ActivityResultCallback listener) {
        // Opens day details scrolled to the section named "Note" for the given date, or for today
        // when the date is null.
        showDayDetailsStartingAtSection(activity, date, "Note", listener);
    }

    public static void showDayDetailsStartingAtSection(final MTBaseActivity activity, Date date, String section,
            final ActivityResultCallback listener) {
        // A null date becomes now; the section name goes under "scroll_to_section" for the day
        // details screen to scroll to.
        if (date == null) {
            date = new Date();
        }
        Intent intent = MTNavigation.getIntentForAction("day_details");
        intent.putExtra("date", date.getTime());
        intent.putExtra("scroll_to_section", section);
        navigateToActivity(activity, intent, listener);
    }

    /**
     * Show Day Details for a particular time milliseconds
     * 
     * @param activity
     * @param milliSeconds
     *            the milli seconds for which the day details is being asked for
     */
    public static void showDayDetails(final MTBaseActivity activity, long milliSeconds, final ActivityResultCallback listener) {
        // Takes raw milliseconds, so there is no null case; the value is passed unchanged as
        // "date".
        Intent intent = MTNavigation.getIntentForAction("day_details");
        intent.putExtra("date", milliSeconds);
        navigateToActivity(activity, intent, listener);
    }

    public static void showDayDetails(final MTBaseActivity activity, Date date, final ActivityResultCallback listener) {
        // Same intent as the millisecond overload, with the Date converted to milliseconds and
        // null treated as now.
        if (date == null) {
            date = new Date();
        }
        Intent intent = MTNavigation.getIntentForAction("day_details");
        intent.putExtra("date", date.getTime());
        navigateToActivity(activity, intent, listener);
    }

    ///////////////////////////////////////////////
    // Edit Health Data
    ///////////////////////////////////////////////
    public static void editHealthData(Activity activity, String field_name) {
        // With a String second argument, this three-argument call resolves to the (String, Date)
        // overload, not the (Date, String) one, so the null becomes today's date there.
        MTNavigation.editHealthData(activity, field_name, null);
    }

    public static void editHealthData(Activity activity, String field_name,
            MTBaseActivity.ActivityResultCallback resultCallBackListener,
            MTBaseActivity.ActivityValueCallback valueCallBackListener) {
        // Passes a null date, which the five-argument overload turns into now before starting the
        // activity with the callbacks.
        MTNavigation.editHealthData(activity, field_name, null, resultCallBackListener, valueCallBackListener);
    }

    /**
     * Unlike the five-argument overload, the title here is the raw field name, not its
     * internationalized form.
     */
    public static void editHealthData(Activity activity, String field_name, Date date) {
        if (date == null) {
            date = new Date();
        }
        Intent intent = MTNavigation.getIntentForHealthData(field_name);
        intent.putExtra("date", date.getTime());
        intent.putExtra("title", field_name);
        MTNavigation.navigateToActivity(activity, intent);
    }

    /**
     * To edit health data of a field
     * 
     * @param activity
     * @param field_name
     *            to edit
     * @param date
     *            the date of the field being edited
     * @param resultCallBackListener
     *            to be fired after successfully editing the data and return to the app
     * @param valueCallBackListener
     */
    public static void editHealthData(Activity activity, String field_name, Date date,
            MTBaseActivity.ActivityResultCallback resultCallBackListener,
            MTBaseActivity.ActivityValueCallback valueCallBackListener) {
        if (date == null) {
            date = new Date();
        }
        // The action comes from the field name; see getIntentForHealthData for the fallback action
        // and background lookup.
        Intent intent = MTNavigation.getIntentForHealthData(field_name);
        intent.putExtra("date", date.getTime());
        // The screen title is the localized label for the field name, looked up through the
        // internationalization manager.
        String intlTitle = MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(field_name)
                .getInternationalizedString();
        intent.putExtra("title", intlTitle);
        // The result callback takes precedence over the value callback inside navigateToActivity
        // if both are given.
        navigateToActivity(activity, intent, resultCallBackListener, valueCallBackListener);
    }

    ///////////////////////////////////////////////
    // Edit Calorie Data
    ///////////////////////////////////////////////
    public static void editCalorieData(MTBaseActivity activity, String field_name, long value,
            ActivityValueCallback callback) {
        // No date extra is added here; only the localized title and the long value are passed, and
        // the edited value comes back through the value callback.
        Intent intent = MTNavigation.getIntentForHealthData(field_name);
        String intlTitle = MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(field_name)
                .getInternationalizedString();
        intent.putExtra("title", intlTitle);
        intent.putExtra("value", value);
        navigateToActivity(activity, intent, callback);
    }

    ///////////////////////////////////////////////
    // Edit Exercise Data
    ///////////////////////////////////////////////

    public static void editExerciseData(MTBaseActivity activity, MTExerciseData data, int requestCode,
            ActivityResultCallback callback) {
        // The action is derived from the exercise's field id, while the title is localized from
        // the exercise name, so both can differ.
        Intent intent = MTNavigation.getIntentForHealthData(data.getFieldId());

        // Only the key returned by the transient store goes into the extras; the receiving screen
        // uses it to fetch the exercise object, which is not itself put in the intent.
        String eiKey = MTTransientDataStore.storeData(data);
        intent.putExtra("transient_exercise_item", eiKey);
        intent.putExtra("exercise_request_code", requestCode);
        intent.putExtra("title", MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(
                        data.getExerciseName())
                .getInternationalizedString());
        // The same request code is both sent as an extra and used to start the activity, so the
        // target screen can see which request it is answering.
        activity.startActivityForResult(intent, requestCode, callback);
    }

    protected static Intent getIntentForHealthData(String field_name_id) {
        // The field name is lowercased and spaces become underscores: "Total Steps" gives the
        // action "<package>.total_steps" and the meta-data key "total_steps_bg_res".
        String field_name = field_name_id.toLowerCase().replace(" ", "_"); // Android Specific
        Intent intent = new Intent();
        intent.setAction(MTValues.getPackageName() + "." + field_name);

        // Check if default action is available
        if (!MTNavigation.isIntentAvailable(intent)) {
            // Default back
            intent.setAction(MTValues.getPackageName() + ".health_data");
        }

        // The original, unnormalized field id is kept in the extras so the target screen sees the
        // name as the caller gave it.
        intent.putExtra("field_name", field_name_id);

        // Add background for Edit input data
        try {
            // The background comes from the app's manifest meta-data. A field-specific entry such
            // as "weight_bg_res" wins; otherwise the drawable named "bg_default_activities" is
            // looked up by name, and getIdentifier returns 0 when no such drawable exists.
            ApplicationInfo ai = MTApp.getContext().getPackageManager().getApplicationInfo(MTValues.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            String bg_res_key = field_name + "_bg_res";
            if (bundle != null && bundle.containsKey(bg_res_key)) {
                int bg_res = bundle.getInt(bg_res_key);

                MTDebug.log("BG_RES: " + bg_res);

                intent.putExtra("bg_res_id", bg_res);
            } else {
                String packageName = MTApp.getInstance().getPackageName();

                // If special one does not exists, display default Activities background
                String defaultActivityBackgroundDrawable = "bg_default_activities";
                int bg_res = MTApp.getInstance().getResources().getIdentifier("drawable/" + defaultActivityBackgroundDrawable, "drawable", packageName);

                MTDebug.log("BG_RES: " + bg_res);

                intent.putExtra("bg_res_id", bg_res);
            }

        } catch (NameNotFoundException e) {
            // If the package info cannot be read, the intent is returned without a "bg_res_id"
            // extra.
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        return intent;
    }

    /**
     * Asks the package manager which activities match the intent. The result is true only when at
     * least one matches; an empty or null list, or any exception, gives false.
     */
    public static boolean isIntentAvailable(Intent intent) {
        boolean result = false;
        MTDebug.log("Checking availability of action: " + intent.getAction());
        try {
            List<ResolveInfo> list = MTApp.getContext().getPackageManager().queryIntentActivities(intent, 0);

            if (list != null && list.size() != 0) {
                MTDebug.log("TRUE");
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static void showManageDevice(Activity activity) {
        String endpoint = MTC.url.MANAGEDEVICE_ENDPOINT;
        // Opens the native device fragment under the localized devices title as a non-base screen.
        navigateToFragment(
                activity,
                new MTNativeDeviceFragment(),
                MTValues.getString(R.string.Devices_Connect_Apps__Devices),
                false);
    }

    public static void showSponsor(MTBaseActivity activity, MTSponsor sponsor, String origin) {
        // Opens the sponsor's URL inside the app, titled with the sponsor's name, as a non-base
        // screen.
        String title = sponsor.getName();
        String url = sponsor.getURL();
        navigateToURL(activity, url, title, false);
    }

    public static void showCommunities(MTBaseActivity activity) {
        String endpoint = MTC.url.COMMUNITIES_ENDPOINT;
        String app = MTValues.getCommunitiesAppName();
        // The app name is appended as a query only when it is non-empty, for example endpoint +
        // "?app=tracker"; otherwise the bare endpoint is used.
        if (!TextUtils.isEmpty(app)) {
            endpoint += "?app=" + app;
        }
        navigateToURL(activity, endpoint, R.string.Settings_Communities, false);
    }

    public static void showMyCommunities(MTBaseActivity activity) {
        // Builds the same "?app=" suffix as showCommunities, but on the endpoint for the user's
        // own forums.
        String endpoint = MTC.url.getMyCommunitiesEndPoint();
        String app = MTValues.getCommunitiesAppName();
        if (!TextUtils.isEmpty(app)) {
            endpoint += "?app=" + app;
        }

        navigateToURL(activity, endpoint, R.string.Android_Category_My_Forums, false);
    }

    public static void showMyPosts(MTBaseActivity activity) {
        // Opens the user's posts page with no extra query.
        String endpoint = MTC.url.getMyPostsEndpoint();
        navigateToURL(activity, endpoint, R.string.Menu_My_Posts, false);
    }

    public static void showWeightLossCommunity(MTBaseActivity activity) {
        navigateToURL(activity, MTC.url.WEIGHT_LOSS_ENDPOINT, R.string.Android_Category_Weight_Loss_amp_Dieting, false);
    }

    public static void showNutrition(MTBaseActivity activity) {
        navigateToURL(activity, MTC.url.NUTRITION_ENDPOINT, R.string.Android_Category_Nutrition, false);
    }

    public static void showHealthyCooking(MTBaseActivity activity) {
        navigateToURL(activity, MTC.url.HEALTHY_COOKING_ENDPOINT, R.string.Android_Category_Healthy_Cooking, false);
    }

    public static void showExerciseFitness(MTBaseActivity activity) {
        navigateToURL(activity, MTC.url.EXERCISE_FITNESS_ENDPOITN, R.string.Android_Category_Exercise_amp_Fitness, false);
    }

    public static void showLegend(Activity activity) {
        // Resolved by the "<package>.legend" action.
        Intent intent = getIntentForAction(LEGEND_ACTION);
        navigateToActivity(activity, intent);
    }

    public static void showLegendCategories(Activity activity, String icon_tag) {
        // Shows the legend categories for the running app's key.
        MTNavigation.showLegendCategories(activity, icon_tag, MTValues.getAppKey());
    }

    public static void showLegendCategories(Activity activity, String icon_tag, String app_key) {
        // The icon tag travels as "icon_number" alongside the app key, resolved by the
        // "<package>.legend_categories" action.
        Intent intent = getIntentForAction(LEGEND_CATEGORIES_ACTION);
        intent.putExtra("icon_number", icon_tag);
        intent.putExtra("app_key", app_key);
        navigateToActivity(activity, intent);
    }

    public static Intent getIntentForAction(String action) {
        // The intent has only an action, "<package>.<action>", and no component, so Android
        // resolves it through manifest intent filters. With package "org.example" and
        // "day_details" this gives "org.example.day_details".
        Intent intent = new Intent(MTValues.getPackageName() + "." + action);
        return intent;
    }

    /****************************
     * Additional Navigation
     ***************************/

    protected static Map<String, String> mFieldNameTrackerEndPointMapping = new HashMap<String, String>();
    /**
     * The two maps share keys: each supported field name maps to a tracker path segment and to a
     * page title. Only "Total Steps", "Meal" and "Weight" are filled in, by the static block
     * below.
     */
    protected static Map<String, String> mFieldNameTrackerTitleMapping = new HashMap<String, String>();

    static {
        mFieldNameTrackerEndPointMapping.put("Total Steps", "Exercise");
        mFieldNameTrackerTitleMapping.put("Total Steps", "Exercise Tracker");

        mFieldNameTrackerEndPointMapping.put("Meal", "FoodDiary");
        mFieldNameTrackerTitleMapping.put("Meal", "Food Diary");

        mFieldNameTrackerEndPointMapping.put("Weight", "Weight");
        mFieldNameTrackerTitleMapping.put("Weight", "Weight Tracker");
    }

    public static void navigateToWebDataEntry(Activity a, String fieldName, ActivityResultCallback callback) {
        String baseEndpoint = "/health_trackers/";
        // The path is "/health_trackers/" plus the mapped segment: "Meal" becomes
        // "/health_trackers/FoodDiary" with the title "Food Diary". Being relative, it is handled
        // as a path on the web view side.
        String endpoint = baseEndpoint + mFieldNameTrackerEndPointMapping.get(fieldName);
        String title = mFieldNameTrackerTitleMapping.get(fieldName);
        MTNavigation.navigateToActivity(a, MTWebViewActivity.getWebViewActivityIntentForEndPoint(a, endpoint, title), callback);
    }

    public static void navigateToWebViewActivity(Activity a, String title, String url) {
        // Passing both callbacks as null makes navigateToActivity use a plain startActivity.
        MTNavigation.navigateToActivity(a, MTWebViewActivity.getWebViewActivityIntentForEndPoint(url, title, a), null, null);
    }

    public static void navigateToURL(Activity activity, String url, int title_resource_id, boolean base) {
        // Resolves the title from resources through the application context, then uses the String
        // overload.
        navigateToURL(activity, url, MTApp.getContext().getResources().getString(title_resource_id), base);
    }

    public static void navigateToURL_ChromeBrowser(final Activity activity, String url) {
        MTDebug.log("External url: " + url);
        // A new launcher, and with it a new service binding, is created for each URL opened this
        // way.
        MTCustomTabsLauncher launcher = new MTCustomTabsLauncher(activity);
        launcher.launchURL(activity, url);
    }

    /**
     * Opens URLs in a browser custom tab. Binding is asynchronous: when the service connects, the
     * callback stores the client, warms it up and opens a session.
     */
    protected static class MTCustomTabsLauncher {
        CustomTabsIntent customTabsIntent;
        CustomTabsClient mClient;
        CustomTabsSession mCustomTabsSession;

        CustomTabsServiceConnection mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                MTDebug.log("Hello component: " + componentName);
                mClient = customTabsClient;
                // Warm-up is requested with no flags as soon as the client is available.
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                MTDebug.log("Good bye component: " + name);
                // Only the client reference is cleared on disconnect; the session field keeps its
                // last value.
                mClient = null;
            }
        };

        public MTCustomTabsLauncher(Activity activity) {
            // Binds to the custom tabs service of the browser package named here, using the
            // activity as the binding context.
            CustomTabsClient.bindCustomTabsService(activity, "com.android.chrome", mCustomTabsServiceConnection);
            // The tab uses the app's primary color for its toolbar and shows the page title
            // instead of only the URL.
            customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                    .setToolbarColor(MTValues.getColor(R.color.primary_app_color))
                    .setShowTitle(true)
                    .build();
        }

        public void launchURL(Activity activity, String url) {
            // The string is parsed into a Uri and opened in the custom tab from the given
            // activity.
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        }
    }

    public static void navigateToURL(Activity activity, final String url, String title, boolean base) {

        // Leading and trailing spaces are removed before the prefix checks, so " /forums" is still
        // treated as a server path.
        String mURL = url != null ? url.trim() : url;
        // Anything not starting with "http" or "www" is treated as a path on the RenbeNex server,
        // so "/forums/list" becomes getServerURL() + "/forums/list". Addresses starting with "www"
        // are kept as they are.
        if (!mURL.startsWith("http") && !mURL.startsWith("www")) {
            mURL = RenbeNex.getServerURL() + mURL;
        }

        MTWebViewType type = MTWebViewType.Other;

        // The page type is chosen by substring, ignoring case. "forums" is checked first, so a URL
        // containing both "forums" and "devices" is treated as a community page; a URL with
        // neither is Other.
        if (mURL.toLowerCase().contains("forums")) {
            // This is a community URL
            type = MTWebViewType.Communities;
        } else if (mURL.toLowerCase().contains("devices")) {
            // This is a devices URL
            type = MTWebViewType.Devices;
        }

        MTDebug.log("Navigating to: " + mURL);

        if (mURL != null) {
            try {
                URI uri;
                // The host is taken from the full URL and its cookies are set for the web view
                // before the page loads. A malformed URL skips this step without failing the
                // navigation.
                uri = new URI(mURL);
                String domain = uri.getHost();
                // set cookies for the webview
                MTHttpUtil.setCookies(domain);
            } catch (URISyntaxException e) {
            }

        }

        // Inside a tab container, a non-base page opens in a separate web view activity. In every
        // other case, including base pages in a tab container, it replaces the current fragment.
        if (activity instanceof MTBaseContainerActivity && ((MTBaseContainerActivity) activity).getActivityContainerType() == ActivityContainer.TAB_CONTAINER
                && !base) {
            MTNavigation.navigateToWebViewActivity(activity, title, mURL);
        } else {
            // Master apps use their own web view fragment, which takes no page type; other apps
            // pass the type worked out above.
            if (MTValues.getIsMasterApp()) {
                MAWebViewFragment web_fragment = new MAWebViewFragment();
                web_fragment.setURL(mURL);
                MTNavigation.navigateToFragment(activity, web_fragment, title, base);
            } else {
                MTWebViewFragment web_fragment = new MTWebViewFragment(type);
                web_fragment.setURL(mURL);
                MTNavigation.navigateToFragment(activity, web_fragment, title, base);
            }
        }

    }

    public static void navigateCurrentFragment(Activity activity, MTFragment fragment, String title, boolean base) {
        // Drops the current top entry so the new fragment takes its place instead of stacking on
        // it. With stack [A, B], navigating to C gives [A, C], and back then returns to A.
        fragments.pop();
        navigateToFragment(activity, fragment, title, base);
    }

    public static void navigateToFragment(Activity a, MTFragment fragment, int title_resource_id, boolean base) {
        navigateToFragment(a, fragment, MTApp.getContext().getResources().getString(title_resource_id), base);
    }

    public static void navigateToFragment(Activity a, MTFragment fragment, String title, boolean base) {
        navigateToFragment(a, fragment, title, null, base);
    }

    /**
     * Order matters: the title and path are set, the screen view is tracked and broadcast, the
     * fragment is pushed, and only then is it handed to the activity. The stack top therefore
     * always matches what is displayed, which navigateBack relies on.
     */
    public static void navigateToFragment(Activity a, MTFragment fragment, String title, String path, boolean base) {
        // Only MTBaseActivity can host these fragments; any other activity gets a toast and
        // nothing is pushed or shown.
        if (!(a instanceof MTBaseActivity) && !(a instanceof MTBaseActivity)) {
            MTDebug.log("ERROR***** Activity not a MTBaseActivity");
            MTViewUtil.showToast(a, "Activity needs to be of type MTBaseActivity: " + a);
            return;
        }

        // A null fragment is reported with a toast and ignored, leaving the stack unchanged.
        if (fragment == null) {
            MTDebug.log("ERROR***** Fragment is null");
            MTViewUtil.showToast(a, "Fragment was null");
            return;
        }

        // set title, which can be used to identity in the activity
        fragment.setTitle(title);

        // The path is set only when given, so a null path leaves whatever path the fragment
        // already had.
        if (path != null) {
            fragment.setPath(path);
        }

        // ga event fire
        MTEasyTracker.sendScreenView(title);
        MTNavigation.notifyScreenView(a, title);
        // The base flag decides whether the whole back stack is cleared before this entry is
        // pushed.
        pushFragment(fragment, title, base);

        MTDebug.breadCrumb("Navigating Fragment: " + a.getLocalClassName() + " : " + fragment.getClass() + " : " + title);

        if (a instanceof MTBaseActivity) {
            fragment.setTitle(title);
            ((MTBaseActivity) a).setFragment(fragment);
        }
    }

    /**
     * Navigate to an intent. If a ActivityResultCallback listener or ActivityValueCallback listener are passed, an implicit
     * {@link android.app.Activity#startActivityForResult(android.content.Intent, int)} will be made. If not, an implicit
     * {@link android.app.Activity#startActivity(android.content.Intent)} will be made.
     * 
     * @param a
     * @param intent
     */
    public static void navigateToActivity(Activity a, Intent intent) {
        navigateToActivity(a, intent, null, null);
    }

    /**
     * Navigate to an intent. If a ActivityResultCallback listener or ActivityValueCallback listener are passed, an implicit
     * {@link android.app.Activity#startActivityForResult(android.content.Intent, int)} will be made. If not, an implicit
     * {@link android.app.Activity#startActivity(android.content.Intent)} will be made.
     * 
     * @param a
     * @param intent
     * @param callback
     *            to get the result as intent thru ActivityResultCallback , the callback can be passed.
     */
    public static void navigateToActivity(Activity a, Intent intent, ActivityResultCallback callback) {
        navigateToActivity(a, intent, callback, null);
    }

    /**
     * Navigate to an intent. If a ActivityResultCallback listener or ActivityValueCallback listener are passed, an implicit
     * {@link android.app.Activity#startActivityForResult(android.content.Intent, int)} will be made. If not, an implicit
     * {@link android.app.Activity#startActivity(android.content.Intent)} will be made.
     * 
     * @param a
     * @param intent
     * @param callback
     *            to get the called activity return value as ActivityValueCallback, the callback can be passed.
     */
    public static void navigateToActivity(Activity a, Intent intent,
            ActivityValueCallback callback) {
        navigateToActivity(a, intent, null, callback);

    }

    /**
     * Navigate to an intent. If a ActivityResultCallback listener or ActivityValueCallback listener are passed, an implicit
     * {@link android.app.Activity#startActivityForResult(android.content.Intent, int)} will be made. If not, an implicit
     * {@link android.app.Activity#startActivity(android.content.Intent)} will be made.
     * 
     * @param a
     * @param intent
     * @param resultCallback
     *            to get the result as intent thru ActivityResultCallback , the resultCallback can be passed.
     * @param valueCallback
     *            to get the called activity return value as ActivityValueCallback, the valueCallback can be passed.
     */
    public static void navigateToActivity(final Activity a, final Intent intent,
            final ActivityResultCallback resultCallback, final ActivityValueCallback valueCallback) {
        // The screen-view title is the "title" extra when present and non-empty, otherwise the
        // intent's action, such as "<package>.day_details".
        String title = intent.getStringExtra("title");

        if (TextUtils.isEmpty(title)) {
            title = intent.getAction();
        }

        if (TextUtils.isEmpty(title)) {
            title = intent.getClass().getName();
        }

        MTNavigation.notifyScreenView(a, title);
        MTDebug.log("MTNavigation notifyScreenView title: " + title);

        // If a resultCallBackListener, the ActivityResultCallback is made, start activity for result. else, start an activity using intent
        if (a instanceof MTBaseActivity) {
            MTBaseActivity ba = (MTBaseActivity) a;
            if (resultCallback != null) {
                MTDebug.log("Starting activity for result");
                ba.startActivityForResult(intent, resultCallback);
                return;
            } else if (valueCallback != null) {
                ba.startActivityForResult(intent, valueCallback);
                return;
            }
        }
        a.startActivity(intent);
    }

    /**
     * Dismiss Popovers, Fans, Navigate Back, and other things
     * 
     * @param context
     * @return true if something was dismissed or navigated back
     */
    public static boolean navigateBack(Context context) {

        // Each call handles one thing, in order: a popover, else a fan button, else one fragment
        // step back. The result is false when nothing applied, so the caller can fall back to the
        // default back behaviour.
        boolean result = false;

        // Dismiss popover
        if (mCurrentPopover != null) {
            mCurrentPopover.dissmissPopover(true);
            result = true;
            mCurrentPopover = null;
            MTDebug.log("Dismiss popover");
        } else if (mCurrentFanBtn != null) {
            // Dismiss fan btn
            mCurrentFanBtn.dismiss();
            result = true;
            mCurrentFanBtn = null;
            MTDebug.log("Dismiss Fan");
        } else if (context instanceof MTBaseActivity) {
            // Navigate to back screen
            MTBaseActivity activity = (MTBaseActivity) context;

            // Only pop if we can
            NavigationTuple tuple = popFragment();
            // A stack of one entry or none yields null, so the last remaining screen is never
            // popped here.
            if (tuple != null) {
                navigateToFragment(activity, tuple.fragment, tuple.title, false);
                result = true;
                MTDebug.log("Navigate to previous fragment");
            }
        }

        return result;
    }

    ////////////////////////////////
    // Specific Navigation
    ///////////////////////////////
    public static void openPedometer(MTBaseActivity activity) {
        // Opens the pedometer as a non-base screen under its localized title.
        navigateToFragment(activity, new MTPedometerFragment(), MTValues.getString(R.string.StepCounter_Pedometer), false);
    }

    /**
     * Callback for a path registered through registerInternalAppPathHandler; it is run by the home
     * and internal-app branches when their path matches.
     */
    public static interface ModuleInternalAppPathHandler {
        void handlePathAction();
    }

    public static void navigateWithModule(Context context, MTModule module, boolean comingFromDashboard) {
        // The analytics category records where the tap came from, "HomeScreen" or "SlideoutMenu",
        // with the module name as the label.
        String category = comingFromDashboard ? "HomeScreen" : "SlideoutMenu";
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(category, "click", module.getName()));
        MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_MODULE_CLICK, eventData);

        // Navigation happens only for MTBaseActivity contexts; other contexts still send the
        // analytics event but go nowhere.
        if (context instanceof MTBaseActivity) {
            MTNavigation.navigateWithModule(context, module, null, comingFromDashboard);
        }
    }

    /**
     * Generic Navigation method that handles any module action and redirects to the proper window.
     * 
     * @param context
     * @param module
     * @param listener
     */
    public static void navigateWithModule(Context context, MTModule module, MTModuleOnDoneListener listener) {
        // Defaults to not coming from the dashboard, so link modules open as non-base pages.
        navigateWithModule(context, module, listener, false);
    }

    public static void navigateWithModule(Context context, MTModule module,
            MTModuleOnDoneListener listener, boolean comingFromDashboard) {
        // A non-MTBaseActivity context gets a toast; the cast to Activity means the context must
        // at least be an activity.
        if (!(context instanceof MTBaseActivity)) {
            MTViewUtil.showToast((Activity) context, "Activity needs to be of type MTBaseActivity: " + context);
            return;
        }

        MTBaseActivity mtBaseActivity = (MTBaseActivity) context;

        MTDebug.log("Native module: " + module.getName());
        // Home Module
        if (module.getModuleType() == ModuleType.HOME) {

            // In a master app the home module shows the widgets dashboard when the module API
            // reports at least one widget section, and the classic dashboard otherwise. Other apps
            // must register a "home" path handler or only get a debug message.
            if (MTValues.getIsMasterApp()) {
                String name = module.getName();
                List<MTWidgetSection> widgets = ModuleAPI.getInstance().getWidgets();

                if (widgets != null && widgets.size() > 0) {
                    MTNavigation.navigateWidgetsDashboard(mtBaseActivity, name);
                } else {
                    MTNavigation.navigateDashboard(mtBaseActivity, name);
                }
            } else {
                if (!MTNavigation.runInternalAppPathHandler("home")) {
                    String needToSupport = "Need to support home implementation";
                    MTDebug.log(needToSupport);
                    MTDebug.toast(needToSupport);
                }
            }

        }
        // Widgets Module
        else if (module.getModuleType() == ModuleType.WIDGETS) {
            MTNavigation.navigateWidgetsDashboard(mtBaseActivity, module.getName());
        }
        // Internal Link
        else if (module.getModuleType() == ModuleType.INTERNAL_LINK
                || module.getModuleType() == ModuleType.TRACKER) {
            // Tracker modules are handled the same as internal links. Parameters are read with
            // optString, which gives an empty string for a missing key. comingFromDashboard
            // becomes the base flag, so a page opened from the dashboard clears the back stack.
            String url = module.getParameters().optString("url");
            String title = module.getName();
            navigateInternalURL(mtBaseActivity, url, title, comingFromDashboard);
        }
        // External Link
        else if (module.getModuleType() == ModuleType.EXTERNAL_LINK) {
            String url = module.getParameters().optString("url");
            // External links leave the app through an ACTION_VIEW intent.
            navigateExternalURL(mtBaseActivity, url);
        }
        // Open App
        else if (module.getModuleType() == ModuleType.APP) {
            // The "android_url" parameter is used as the package name of the app to launch.
            String app_url = module.getParameters().optString("android_url");
            navigateApp(mtBaseActivity, app_url);
        }
        // QR Module
        else if (module.getModuleType() == ModuleType.QR) {
            String url = module.getParameters().optString("url");
            navigateQR(mtBaseActivity, url);
        }
        // Internal App
        else if (module.getModuleType() == ModuleType.INTERNAL_APP) {
            String path = module.getParameters().optString("path");
            // The whole parameter object is passed on because some paths, such as "cross_promote",
            // read extra keys from it.
            navigateInternalApp(mtBaseActivity, path, module.getName(), module.getParameters(), listener);
        }
        // Email
        else if (module.getModuleType() == ModuleType.EMAIL) {
            String url = module.getParameters().optString("url");
            navigateEmail(mtBaseActivity, url);
        }
        // Call Module
        else if (module.getModuleType() == ModuleType.CALL) {
            String number = module.getParameters().optString("number");
            navigateCall(mtBaseActivity, number);
        }
        // Unsupported navigation type
        else {
            // Module types without a branch are only logged.
            MTDebug.log("Unsupported Navigation (MTBaseActivity): " + module.toString());
        }
    }

    public static void navigateHome(Context context, String name) {
        MTDebug.log("navigateDashboard");
        // Only MainActivity can host the dashboard fragments. Any other context starts
        // MainActivity through showDashboard, which also finishes the caller.
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            MTModule home_module = ModuleAPI.getInstance().getHomeModule();
            List<MTWidgetSection> widgets = ModuleAPI.getInstance().getWidgets();
            MTDebug.log("Initializing with module: " + home_module);
            // A configured home module takes priority and is dispatched like any module. Without
            // one, a non-empty widget list selects the widgets dashboard after resetting the
            // activity's home strategy, and the classic dashboard is the last resort.
            if (home_module != null) {
                MTNavigation.navigateWithModule(activity, home_module, null);

            } else {
                if (widgets != null && widgets.size() > 0) {
                    activity.resetStrategyToHomeSelection();
                    MTNavigation.navigateWidgetsDashboard(activity, name);
                } else {
                    MTNavigation.navigateDashboard(activity, name);
                }
            }
        } else {
            MTNavigation.showDashboard(context);
        }
    }

    public static void navigateToMenu(MTBaseActivity activity, String name) {
        MenuFragment fragment = new MenuFragment();
        // Pushed as a base screen, so the back stack is cleared and the menu becomes its only
        // entry.
        MTNavigation.navigateToFragment(activity, fragment, name, true);
    }

    public static void navigateDashboard(MTBaseActivity activity, String name) {
        MainFragment fragment = new DashboardFragment();
        // Base screen: clears the stack and makes the dashboard the single entry that back
        // navigation stops at.
        MTNavigation.navigateToFragment(activity, fragment, name, true);
    }

    public static void navigateWidgetsDashboard(MTBaseActivity activity, String name) {
        MainFragment widgetsFragment = new MAWidgetsDashboardFragment();
        // Also a base screen, replacing the whole back stack.
        MTNavigation.navigateToFragment(activity, widgetsFragment, name, true);
    }

    public static void navigateInternalApp(MTBaseActivity activity, String path, String moduleName,
            JSONObject parameters, MTModuleOnDoneListener listener) {
        MTDebug.log("Navigate internal app: " + path);

        // Check if internal app path is internal
        switch (path.toLowerCase()) {
        case "devices":
            showManageDevice(activity);
            break;
        case "cross_promote":
            // Cross-promotion reads the app id, header and message from the module's parameters
            // and shows a queued dialog rather than navigating.
            String appId = parameters.optString("app_name");
            String title = parameters.optString("title");
            String description = parameters.optString("description");
            navigateCrossSell(activity, appId, title, description, listener);
            break;
        case "user_profile":
            // Uses the navigation model registered under "user_profile" through
            // registerNavigation.
            MTNavigationModel profileNavigation = mNavigationModelMap.get("user_profile");
            profileNavigation.navigate();
            break;
        case "menu":
            MTNavigationModel menuNavigation = mNavigationModelMap.get("menu");
            // A registered "menu" model handles the menu when present; otherwise the built-in menu
            // fragment is pushed as a base screen.
            if (menuNavigation != null) {
                menuNavigation.navigate(moduleName);
            } else {
                navigateToMenu(activity, moduleName);
            }
            break;
        case "notifications":
            // The notifications screen opens either way; anonymous or missing users also get a
            // toast asking them to log in or sign up.
            navigateToNotification(activity);
            if (MTAccountManager.getInstance().getAccount().getUser() == null
                    || MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
                Toast.makeText(activity, MTValues.getString(R.string.Android_Category_Please_login_or_signup_to_receive_forum_notifications),
                        Toast.LENGTH_SHORT)
                        .show();
            }
            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("ui_action", "notifications_icon_click"));
            MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_NOTIFICATION_CLICK, eventData);
            break;
        default:
            // if the internal app handler has an action
            if (MTNavigation.runInternalAppPathHandler(path.toLowerCase())) {
                MTDebug.log("Success: Found Internal App Path Action for " + path);
            } else {
                MTDebug.log("Found no action for module path " + path);

                String needToSupport = "Need to support: " + path;
                MTDebug.log(needToSupport);
                MTDebug.toast(needToSupport);
            }
            break;
        }
    }

    public static void navigateToNotification(Activity activity) {
        Intent intent = new Intent();
        // Implicit intent with the "<package>.reminder_notification" action, started without a
        // callback.
        intent.setAction(MTValues.getPackageName() + ".reminder_notification");
        MTNavigation.navigateToActivity(activity, intent);
    }

    public static void navigateApp(Activity activity, String app_package_name, Map params) {
        // Make sure we run beta version of app
        if (MTValues.getIsBeta()) {
            app_package_name = MTValues.getBetaVersionOfPackage(app_package_name);

            // See if package is installed to start it
            if (!MTAuthRouter.isPackageExisted(app_package_name)) {
                MTViewUtil.showToast(activity, "Please install app with identifier: " + app_package_name);
                return;
            }
        }
        MTDebug.log("Open App: " + app_package_name);

        // The params map is handed to the seamless-auth launcher; the two-argument overload passes
        // null.
        MTAuthRouter.fireSeamlessAuthLauncherActivity(activity, app_package_name, params);
    }

    public static void navigateApp(Activity activity, String app_package_name) {
        navigateApp(activity, app_package_name, null);
    }

    public static void navigateAppLogin(Activity activity, String app_package_name, ActivityResultCallback callBack) {
        // Make sure we run beta version of app
        if (MTValues.getIsBeta()) {
            app_package_name = MTValues.getBetaVersionOfPackage(app_package_name);

            // See if package is installed to start it
            if (!MTAuthRouter.isPackageExisted(app_package_name)) {
                MTViewUtil.showToast(activity, "Please install app with identifier: " + app_package_name);
                return;
            }
        }
        MTDebug.log("Open App For Login: " + app_package_name);

        MTAuthRouter.fireLoginActivityForAnotherApp(activity, app_package_name, callBack);
    }

    public static void navigateQR(MTBaseActivity activity, String qrBaseURL) {
        MTDebug.log("QR: " + qrBaseURL);

        // Emulator images are detected by a build fingerprint starting with "generic"; the reader
        // is then refused with a toast.
        if (Build.FINGERPRINT.startsWith("generic")) {
            Toast.makeText(activity, "QR Reader doesn't work on the Emulator", Toast.LENGTH_LONG).show();
        } else {
            // Check for permissions
            String[] permissionsArray = new String[] {
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECEIVE_BOOT_COMPLETED
            };
            // The scanner opens only when checkPermissions returns true for both the camera and
            // boot-completed permissions.
            if (MTUtil.checkPermissions(activity, permissionsArray)) {
                activity.QR(qrBaseURL);
            }
        }
    }

    public static void navigateEmail(MTBaseActivity activity, String mailToURL) {
        MTDebug.log("Email: " + mailToURL);

        // The mailto URL is split into recipient, subject, body and cc, which fill a send intent.
        MailTo mt = MailTo.parse(mailToURL);
        Intent i = newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
        activity.startActivity(i);
    }

    public static void navigateCall(final MTBaseActivity activity, final String phoneNumber) {
        MTDebug.log("Call: " + phoneNumber);
        try {
            String[] permission = { android.Manifest.permission.CALL_PHONE };
            // Permission is checked before the confirmation dialog is built. Without it only a
            // toast is shown.
            if (MTUtil.checkPermissions(activity, permission)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                TextView msg = new TextView(activity);
                msg.setText(phoneNumber);
                msg.setPadding(10, 10, 10, 10);
                msg.setGravity(Gravity.CENTER);
                msg.setTextSize(18);
                // The dialog shows the number centered in an 18-size text view and cannot be
                // dismissed with back, so the user must choose Call or Cancel.
                builder.setView(msg).setCancelable(false)
                        .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                                // Permission is checked again at click time, because it can change
                                // while the dialog is open; the call starts only when it is still
                                // granted.
                                if (ActivityCompat.checkSelfPermission(
                                        MTApp.getContext(),
                                        android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    activity.startActivity(callIntent);
                                }
                            }
                        })
                        .setNegativeButton(MTValues.getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });
                AlertDialog alert = builder.create();

                alert.show();
            } else {
                Toast.makeText(activity, "App requires 'call' permission", Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            MTDebug.log("Call failed: " + phoneNumber, e.getMessage());
        }

    }

    public static void navigateInternalURL(Activity activity, final String url, final String title) {
        navigateInternalURL(activity, url, title, false);
    }

    public static void navigateInternalURL(Activity activity, final String url, final String title, boolean comingFromNotification) {
        // The flag named comingFromNotification is used as the base flag, so true clears the back
        // stack.
        MTNavigation.navigateToURL(activity, url, title, comingFromNotification);
    }

    public static void navigateExternalURL(Activity activity, String url) {
        MTDebug.log("External app: " + url);

        // Whatever app handles the parsed URI opens it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    public static void navigateCrossSell(final MTBaseActivity activity, final String appId, String headerText, String centerMessageText,
            final MTModuleOnDoneListener listener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.alert_dialog_cross_sell_app, null);
        TextView mHeaderText = (TextView) view.findViewById(R.id.cross_sell_header_text);
        mHeaderText.setText(headerText);

        TextView mAppText = (TextView) view.findViewById(R.id.cross_sell_app_message);
        mAppText.setText(centerMessageText);

        // The other app's icon is set only when a resource id is found; -1 means none, and the
        // layout's default image stays.
        int iconID = MTValues.getAppIconResourceID(activity, appId);
        if (iconID != -1) {
            ImageView otherAppIcon = (ImageView) view.findViewById(R.id.cross_sell_app_icon);
            otherAppIcon.setImageResource(iconID);
        }

        alertDialogBuilder.setView(view);

        // The dialog is created before the button listeners so both listeners can dismiss it.
        final AlertDialog crossSellDialog = alertDialogBuilder.create();

        MTBrandButton downloadBtn = (MTBrandButton) view.findViewById(R.id.cross_sell_app_download_btn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener learns which choice was made ("Download" or "Later") before the
                // store page opens and the dialog closes.
                if (listener != null) {
                    listener.onDone("Download");
                }
                navigateToPlayStore(activity, appId);
                crossSellDialog.dismiss();
            }
        });

        MTBrandButton laterBtn = (MTBrandButton) view.findViewById(R.id.cross_sell_app_later_btn);
        laterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDone("Later");
                }
                crossSellDialog.dismiss();
            }
        });

        // Goes through the prompt queue instead of showing directly, so it waits for any dialog
        // already on screen.
        queueDialogForPrompting(crossSellDialog);

    }

    /**
     * This method will push fragments into the queue. If base is set to true, it will remove all of the elements. We will also remove any
     * other version of the class. We don't want a ton of the same type.
     * 
     * @param fragment
     * @param title
     * @param base
     *            if it is a base screen (home, dashboard) this will remove all fragments from the stack.
     */
    protected static void pushFragment(MTFragment fragment, String title, boolean base) {
        // The stack is created lazily on the first push.
        if (fragments == null) {
            fragments = new Stack<NavigationTuple>();
        }

        // A base screen empties the stack, so it becomes the only entry and back navigation stops
        // there.
        if (base) {
            // Clear stack
            fragments.removeAllElements();
        }

        // Check if fragment exists before
        for (int i = 0; i < fragments.size(); i++) {
            NavigationTuple tuple = fragments.get(i);
            if (tuple.fragment.getClass().getName().equals(fragment.getClass().getName())) {
                // Remove old instance
                fragments.remove(i);
                i--;
            }
        }

        // Insert new one
        fragments.push(new NavigationTuple(fragment, title));
    }

    protected static NavigationTuple popFragment() {
        NavigationTuple last = null;
        // At least two entries are needed: the current one is discarded and the one beneath is
        // removed and returned for the caller to push again. With one entry the stack is left as
        // it is and null is returned.
        if (fragments != null && fragments.size() > 1) {
            fragments.pop(); // Remove current copy
            last = fragments.pop();
        }
        return last;
    }

    /**
     * Pairs a fragment instance with the title it was shown under, so going back restores both.
     */
    protected static class NavigationTuple {
        protected MTFragment fragment;
        protected String title;

        protected NavigationTuple(MTFragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

    /****************************
     * Notify Screen View
     ***************************/

    public static void notifyScreenView(Context context, String title) {
        // The screen view is sent as a local broadcast with the action "page_view_notification".
        // An empty title adds no extra, and the listeners then receive null.
        Intent notificationIntent = new Intent("page_view_notification");
        if (!TextUtils.isEmpty(title)) {
            notificationIntent.putExtra("title", title);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(notificationIntent);
    }

    /**
     * The receiver is registered the first time a listener is added. The list accepts duplicates,
     * so a listener added twice is called twice for each screen view.
     */
    public static void registerScreenViewListener(MTScreenViewListener listener) {
        mScreenViewListeners.add(listener);
        registerBroadcastReceiver();
    }

    /**
     * Synchronized so concurrent first registrations create only one receiver. It is registered on
     * the application context, so it is not tied to any activity's lifetime.
     */
    protected synchronized static void registerBroadcastReceiver() {
        if (mReciever == null) {
            mReciever = new MTNavigationScreenViewBroadCastReceiver();
            LocalBroadcastManager.getInstance(MTApp.getContext()).registerReceiver(
                    mReciever,
                    new IntentFilter("page_view_notification"));
        }
    }

    public static class MTNavigationScreenViewBroadCastReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every registered listener receives the title from the broadcast, in the order the
            // listeners were added.
            String title = intent.getStringExtra("title");
            for (MTScreenViewListener listener : mScreenViewListeners) {
                listener.onScreenView(title);
            }
        }
    }

    public static interface MTScreenViewListener {
        public void onScreenView(String title);
    }

    /****************************
     * Dialogs
     ***************************/

    public static void promptCreateAccount(final Activity activity) {

        // Standard dialog with the "icn_entries" icon, a single description line and two buttons,
        // queued like every other prompt.
        int iconId = MTViewUtil.getDrawablePNG("icn_entries");
        List<String> description = new ArrayList<String>();
        description
                .add(MTValues.getString(R.string.Reminder_Create_an_account_or_log_in_so_your_data_is_safely_stored_It_only_takes_a_few_seconds));

        List<MTDialogButton> buttonList = new ArrayList<MTDialogButton>();
        MTDialogButton createNowBtn = new MTDialogButton(MButtonType.PRIMARY,
                MTValues.getString(R.string.Reminder_Create_Account),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Create Account launches the sign-up flow for this activity and records
                        // the "yes" analytics event.
                        MTAuthRouter.fireSignUpIntent(activity, MTAuthenticationTrigger.viaOther, null);
                        List<Object> eventData = new ArrayList<Object>();
                        eventData.add(new GoogleAnalyticsEvent("CreateAccount_PromptShown", "event", "CreateAccount_Yes"));
                        MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_CREATE_ACCOUNT_YES, eventData);
                    }
                });

        MTDialogButton notNowBtn = new MTDialogButton(MButtonType.SECONDARY,
                MTValues.getString(R.string.General_Not_Now),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Not Now only records the "no" analytics event.
                        List<Object> eventData = new ArrayList<Object>();
                        eventData.add(new GoogleAnalyticsEvent("CreateAccount_PromptShown", "event", "CreateAccount_No"));
                        MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_CREATE_ACCOUNT_NO, eventData);
                    }
                });

        buttonList.add(createNowBtn);
        buttonList.add(notNowBtn);

        AlertDialog accountPromptDialog = MTDialogManager.getSharedManager()
                .getStandardDialog(activity, iconId,
                        MTValues.getString(R.string.Reminder_Save_Your_Entries),
                        description, buttonList);
        queueDialogForPrompting(accountPromptDialog);
    }

    public static void prompt(String title, String message, String positiveTitle, final OnClickListener positiveClickListener) {
        // Two-argument form: cancelable and with no negative button.
        prompt(title, message, positiveTitle, positiveClickListener, true);
    }

    public static void prompt(String title, String message, String positiveTitle, final OnClickListener positiveClickListener, boolean isPopupCancelledAble) {
        prompt(title, message, positiveTitle, positiveClickListener, null, null, isPopupCancelledAble);
    }

    public static void prompt(String title, String message, String positiveTitle, final OnClickListener positiveClickListener, String negativeTitle,
            final OnClickListener negativeClickListener, boolean isPopUpCancelledAble) {
        // The dialog is built on whichever activity the app reports as current, not on a
        // caller-supplied context.
        AlertDialog.Builder builder = new AlertDialog.Builder(MTApp.getCurrentActivity());

        // An empty title is skipped so the dialog shows only its message.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(message);

        // A button is added only when its title is non-null. Its listener is optional and is
        // called with a null view, since no view is involved.
        if (positiveTitle != null) {
            builder.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(null);
                    }
                }
            });
        }

        if (negativeTitle != null) {
            builder.setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(null);
                    }
                }
            });
        }

        // Decides whether the back key can cancel the dialog.
        builder.setCancelable(isPopUpCancelledAble);

        queueDialogForPrompting(builder.create());
    }

    public static void promptWhatsNew(MTWhatsNew whatsNew) {
        // Built on the app's current activity, like prompt.
        MTBaseActivity activity = MTApp.getCurrentActivity();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.alert_dialog_whats_new, null);
        alertDialogBuilder.setView(view);

        final AlertDialog whatsNewPromptDialog = alertDialogBuilder.create();

        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        MTSVGImageView imgView = (MTSVGImageView) view.findViewById(R.id.icon);
        ImageView pngImgView = (ImageView) view.findViewById(R.id.static_icn);
        TextView descTextView = (TextView) view.findViewById(R.id.desc);

        titleTextView.setText(whatsNew.getTitle());

        // Show the SVG image if set, otherwise the PNG image
        if (whatsNew.getImageResID() != -1) {
            imgView.setSVG(whatsNew.getImageResID());
            pngImgView.setVisibility(View.GONE);
        } else if (whatsNew.getPngResID() != -1) {
            pngImgView.setImageResource(whatsNew.getPngResID());
            imgView.setVisibility(View.GONE);
        }

        descTextView.setText(whatsNew.getDescription());
        ViewGroup buttonContainer = (ViewGroup) view.findViewById(R.id.button_container);

        int buttonsHeight = 0;

        // One button is inflated per entry into the container. A click dismisses the dialog before
        // running that button's own listener.
        for (final MTWhatsNewButton whatsNewButton : whatsNew.getWhatsNewButtons()) {
            final MTBrandButton button = (MTBrandButton) inflater.inflate(whatsNewButton.getButtonLayout(), buttonContainer, false);
            button.setText(whatsNewButton.getTitle());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    whatsNewPromptDialog.dismiss();
                    whatsNewButton.getOnClickListener().onClick(v);
                }
            });

            buttonContainer.addView(button);
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            // Adds each button's layout height plus its top and bottom margins. Two buttons of
            // height 48 with margins 8 and 8 give 2 × 64 = 128 pixels.
            buttonsHeight += llParams.height + llParams.bottomMargin + llParams.topMargin;
        }

        // Resize the buttonContainer with new height
        ViewGroup.LayoutParams params = buttonContainer.getLayoutParams();
        int height = params.height;
        int i = (MTViewUtil.getDensityDependentPixels(55)) * whatsNew.getWhatsNewButtons().size();
        int newButtonsContainerHeight = buttonsHeight;
        // The container is resized to exactly the summed button heights.
        params.height = newButtonsContainerHeight;
        buttonContainer.setLayoutParams(params);

        // Calculate the dialog height from the base size plus the buttons height
        int customWidth = MTViewUtil.getDensityDependentPixels(330);
        int customHeight = MTViewUtil.getDensityDependentPixels(330) + newButtonsContainerHeight;

        // Calculate the height of image for png
        if (whatsNew.getPngResID() != -1) {
            // For a PNG icon, the image's intrinsic height replaces a 125 dp allowance. On a 3x
            // screen a 450-pixel image adds 450 − 375 = 75 pixels.
            customHeight += pngImgView.getDrawable().getIntrinsicHeight() - MTViewUtil.getDensityDependentPixels(125);
        }

        queueDialogForPrompting(whatsNewPromptDialog, customWidth, customHeight);
    }

    public static void promptLoveThisApp(final Activity activity) {
        int starImageSource = MTViewUtil.getDrawablePNG("icn_rating_star");

        // The title reads as the localized "Love", a space, the app name and a question mark.
        String title = MTValues.getString(R.string.Android_Category_Love) + " " + MTValues.getAppName() + "?";
        int titleColor = MTValues.getColor(R.color.dialog_default_title_color);
        MTDialogIconInfo iconInfo = new MTDialogIconInfo(starImageSource, MTDialogIconInfo.IconType.PNG, 94, 209);
        MTDialogHeader header = new MTDialogHeader(ImagePosition.TITLE_BELOW_ICON, iconInfo, title, titleColor);

        List<MTDialogContentText> contentList = new ArrayList<MTDialogContentText>();
        MTDialogContentText rateMessage = new MTDialogContentText(MTValues.getString(R.string.Android_Category_Please_rate_it_in_Google_Play), null);

        contentList.add(rateMessage);

        List<MTDialogButton> buttonList = new ArrayList<MTDialogButton>();
        MTDialogButton rateButton = new MTDialogButton(MButtonType.PRIMARY,
                MTValues.getString(R.string.Android_Category_Rate),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rate opens the download page for this app's own package and records the
                        // "go" event.
                        MTAuthRouter.displayApplicationDownloadPage(activity, MTValues.getPackageName());
                        List<Object> eventData = new ArrayList<Object>();
                        eventData.add(new GoogleAnalyticsEvent("ui_action", "go", "menu_rate_prompt"));
                        MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_RATE_PROMPT_GO, eventData);
                    }
                });
        buttonList.add(rateButton);

        MTDialogButton remindButton = new MTDialogButton(MButtonType.SECONDARY,
                MTValues.getString(R.string.Android_Category_Remind_Me_Later),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Remind Me Later only records the "later" event, so the prompt can be
                        // shown again.
                        List<Object> eventData = new ArrayList<Object>();
                        eventData.add(new GoogleAnalyticsEvent("ui_action", "later", "menu_rate_prompt"));
                        MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_RATE_PROMPT_LATER, eventData);
                    }
                });
        buttonList.add(remindButton);

        MTDialogButton noButton = new MTDialogButton(MButtonType.SECONDARY,
                MTValues.getString(R.string.Reminder_No_thanks),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No Thanks stores a preference to hide the rate prompt and records the
                        // "close" event.
                        MTPreferenceUtil.setRatePromptHide();
                        List<Object> eventData = new ArrayList<Object>();
                        eventData.add(new GoogleAnalyticsEvent("ui_action", "close", "menu_rate_prompt"));
                        MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_RATE_PROMPT_CLOSE, eventData);
                    }
                });
        buttonList.add(noButton);

        AlertDialog dialog = MTDialogManager.getSharedManager().getComplexDialog(activity, header, contentList, buttonList, null);
        queueDialogForPrompting(dialog);
    }

    public static void queueDialogForPrompting(AlertDialog dialog) {
        // A custom size of -1 means the dialog keeps its default window size.
        queueDialogForPrompting(new MTAlertDialog(dialog));
    }

    public static void queueDialogForPrompting(AlertDialog dialog, int customWidth, int customHeight) {
        // The custom width and height are applied after the dialog is shown; see displayPrompt.
        queueDialogForPrompting(new MTAlertDialog(dialog, customWidth, customHeight));
    }

    private static void queueDialogForPrompting(MTAlertDialog dialog) {
        MTDebug.log("Queue Dialog");
        // setOnDismissListener replaces any dismiss listener the dialog already had, so callers
        // cannot rely on their own. Both branches install the same listener, which starts the
        // pause before the next dialog.
        synchronized (dialogMutex) {

            // Wait in between prompts before showing the next queued one
            if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                // api 17 and up: use the dismiss listener
                dialog.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        waitAndCheckDisplayPrompt();
                    }
                });
            } else {
                // for pre android api 17
                dialog.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        waitAndCheckDisplayPrompt();
                    }
                });
            }

            // The dialog always joins the queue. It is shown at once only when no prompt is
            // active; otherwise it waits for the dismiss chain.
            mAlertDialogQueue.add(dialog);

            if (!mPromptActive) {
                MTDebug.log("Show Dialog");
                dequeueAndDisplayPrompt();
            }
        }
    }

    private static void waitAndCheckDisplayPrompt() {
        // Sleeps 750 ms in the background so dialogs do not appear back to back. Only then is the
        // active flag cleared and the next queued dialog shown.
        new MHAsyncTask<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    // Pause between dialog calls
                    Thread.sleep(750);
                } catch (Exception e) {
                    // Do Nothing
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                mPromptActive = false;

                dequeueAndDisplayPrompt();
            }
        }.execute();
    }

    private static void dequeueAndDisplayPrompt() {
        // An empty queue does nothing, leaving mPromptActive false so the next enqueued dialog is
        // shown immediately.
        if (mAlertDialogQueue.peek() != null) {
            MTAlertDialog dialog = mAlertDialogQueue.remove();
            displayPrompt(dialog);
        }
    }

    private static void displayPrompt(MTAlertDialog dialog) {
        // The flag is set before show() so dialogs queued from here on wait their turn.
        mPromptActive = true;
        dialog.mDialog.show();
        // The custom size is applied only when both width and height were given, and after show()
        // so it targets the window of the displayed dialog.
        if (dialog.mCustomLayoutWidth != -1 && dialog.mCustomLayoutHeight != -1) {
            dialog.mDialog.getWindow().setLayout(dialog.mCustomLayoutWidth, dialog.mCustomLayoutHeight);
        }
    }

    /**
     * Queue entry pairing a dialog with an optional custom window size, where -1 in both fields
     * means default size.
     */
    private static class MTAlertDialog {
        AlertDialog mDialog;
        int mCustomLayoutWidth = -1;
        int mCustomLayoutHeight = -1;

        private MTAlertDialog(AlertDialog dialog, int customWidth, int customHeight) {
            mDialog = dialog;
            mCustomLayoutWidth = customWidth;
            mCustomLayoutHeight = customHeight;
        }

        private MTAlertDialog(AlertDialog dialog) {
            this(dialog, -1, -1);
        }
    }

    /**
     * Show the dashboard
     * 
     * @param context
     */
    public static void showDashboard(Context context) {
        // Starts MainActivity with clear-top and new-task flags and finishes the calling activity,
        // if it is one.
        startActivity(context, MainActivity.class);
    }

    private static void startActivity(Context context, Class<?> cls) {
        MTDebug.log("Starting: " + cls + " from: " + context.getClass());
        Intent intent = new Intent(context, cls);
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        MTDebug.log("Starting: " + intent.getAction());
        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP removes activities
        // above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // When the caller is an activity it is finished after the start, so back does not return
        // to it.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    public static void shareApp(final Activity activity, String emailBody) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The body is HTML, converted to styled text for the share sheet, and the subject is the
        // localized line with the app name filled in.
        intent.setType("text/html");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        String subject = MTValues.getString(R.string.Mail_Check_out_the__app, MTValues.getAppName());
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));

        // On an emulator a plain prompt shows the subject and body instead of opening the chooser.
        if (MTDeviceUtil.checkRunningOnEmulator()) {
            MTNavigation.prompt(subject, emailBody, MTValues.getString(R.string.General_OK), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MTDebug.toast("This is only an emulator feature");
                }
            });
        } else {
            activity.startActivity(Intent.createChooser(intent, MTValues.getString(R.string.Android_Category_How_do_you_want_to_share)));
        }
    }

    public static void navigateToPlayStore(MTBaseActivity activity, final String appId) {
        // Maps the short ids "mc", "ss", "ie" and "mdd" to package names from MTValues and
        // launches them through navigateApp. Any other id is only logged.
        if ("mc".equals(appId)) {
            navigateApp(activity, MTValues.getMCPackageName());

        } else if ("ss".equals(appId)) {
            navigateApp(activity, MTValues.getSSPackageName());

        } else if ("ie".equals(appId)) {
            navigateApp(activity, MTValues.getIEPackageName());

        } else if ("mdd".equals(appId)) {
            navigateApp(activity, MTValues.getMDDPackageName());

        } else {
            MTDebug.log("Error: unknown appID for crossPromote " + appId);
        }
    }

    /********************************************
     * Navigation Model
     *******************************************/

    public interface MTNavigationModel {
        public void navigate();
        public void navigate(String moduleName);
    }

    /**
     * Holds the navigation models used by navigateInternalApp for "user_profile" and "menu"; a
     * later registration under the same key replaces the earlier one.
     */
    protected static Map<String, MTNavigationModel> mNavigationModelMap = new HashMap<String, MTNavigationModel>();

    public static void registerNavigation(String key, MTNavigationModel navigate) {
        mNavigationModelMap.put(key, navigate);
    }

    private static Intent newEmailIntent(String address, String subject, String body, String cc) {
        MTDebug.log("Send email: " + address);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The recipient is wrapped in a one-element array, as EXTRA_EMAIL expects. The
        // message/rfc822 type narrows the handlers to mail apps.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    public static void restartApp() {
        // Gets the launcher intent for the app's own package from the current activity and starts
        // it with clear-top, bringing the app back to its launch screen.
        Intent i = MTApp.getCurrentActivity().getPackageManager()
                .getLaunchIntentForPackage(MTApp.getCurrentActivity().getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MTApp.getCurrentActivity().startActivity(i);
    }

}
