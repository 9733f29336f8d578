/*
 * Builds and launches the intents that move the user between auth screens, the home screen, other
 * apps of the same family and store pages. Most screens are reached by an implicit action made of
 * a package name plus a lowercased suffix, which getIntentWithActionSuffix turns explicit when
 * exactly one service matches. Most launchers end in fireIntent, which checks that some activity
 * resolves the intent. It then starts the intent with a callback, with a request code or as a new
 * task, depending on the context and callback, and otherwise opens the store page for the target
 * package. Deep links are dispatched through a static map of listeners registered by property
 * name.
 */
package org.renbenex.auth.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.auth.MTAuthC;
import org.renbenex.auth.activity.MTAuthBaseActivity.MTAuthenticationTrigger;
import org.renbenex.auth.activity.MTAuthRenbeNexLoginActivity;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTBaseActivity.ActivityResultCallback;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.MTTransientDataStore;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.util.MTValues;

public class MTAuthRouter {
    /**
     * Only getInstance sets this. All routing methods and fields are static, so the instance
     * carries no state of its own.
     */
    protected static MTAuthRouter instance;
    private final static Object mutex = new Object();
    /**
     * Holds one listener per property name; registering the same name again replaces the earlier
     * listener. The map is shared by all callers for the life of the process.
     */
    private static Map<String, HandleDeepLinkingActionListener> deepLinkingListeners = new HashMap<String, HandleDeepLinkingActionListener>();

    private static final boolean USE_SERVER_ENDPOINT_FOR_EULA_AND_PRIVACY = true;

    /**
     * Clear the previous intents
     */
    private static final int INTENT_HOME_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP;

    protected MTAuthRouter() {
    }

    public static MTAuthRouter getInstance() {
        // Creation is guarded by mutex, so two threads calling at once still share one instance.
        synchronized (mutex) {
            if (instance == null)
                instance = new MTAuthRouter();
        }

        return instance;
    }

    /**
     * Fires the authentication intent, passing the domain if there is exactly one.
     *
     * @param activity
     */
    public static void fireAuthenticationIntent(Activity activity,
                                                MTAuthenticationTrigger trigger) {
        // Targets the app's own package with no callback, so fireIntent uses a request-code start
        // on the activity.
        fireAuthenticationIntent(activity, MTApp.getContext()
                .getPackageName(), trigger, null);
    }

    /**
     * Fires the authentication intent, passing the domain if there is exactly one.
     *
     * @param activity
     * @param trigger
     * @param resultCallback
     */
    public static void fireAuthenticationIntent(MTBaseActivity activity,
                                                MTAuthenticationTrigger trigger,
                                                ActivityResultCallback resultCallback) {
        fireAuthenticationIntent(activity, MTApp.getContext()
                .getPackageName(), trigger, resultCallback);
    }

    /**
     * Fires the authentication intent for the app's domain.
     *
     * @param activity
     */
    public static void fireAuthenticationIntent(Context activity,
                                                MTAuthenticationTrigger trigger) {
        // Unlike the package-only overloads, this takes the domain from MTValues instead of
        // working it out from the domain list.
        fireAuthenticationIntent(activity, MTApp.getContext()
                .getPackageName(), MTValues.getDomainId(), trigger, null);
    }

    /**
     * Fires the authentication intent, passing the domain if there is exactly one.
     *
     * @param activity
     * @param authIntentPackageName
     * @param trigger
     * @param resultCallback
     */
    public static void fireAuthenticationIntent(Context activity,
                                                String authIntentPackageName, MTAuthenticationTrigger trigger,
                                                ActivityResultCallback resultCallback) {
        MTDebug.log("packagename: " + authIntentPackageName);
        List<MTDomain> domains = MTAppDomainManager
                .getSharedManager().getDomains();
        MTDebug.log("Domains: " + domains);
        String domainID = null;
        // A domain is chosen only when the list holds exactly one. With zero domains, several
        // domains or a null list, the intent goes out without domain_id; for example, two
        // configured domains leave domainID null.
        if (domains != null && domains.size() == 1) {
            domainID = domains.get(0)
                    .getId();
        }
        fireAuthenticationIntent(activity, authIntentPackageName, domainID,
                trigger, resultCallback);
    }

    /**
     * Fires the authentication intent for the given domain.
     *
     * @param activity
     * @param authIntentPackageName
     * @param domainId
     * @param trigger
     * @param resultCallback
     */
    public static void fireAuthenticationIntent(Context activity,
                                                String authIntentPackageName, String domainId,
                                                MTAuthenticationTrigger trigger,
                                                ActivityResultCallback resultCallback) {
        MTDebug.log("packagename: " + authIntentPackageName + ", domainId: " + domainId);

        Intent intent = getIntentWithActionSuffix(authIntentPackageName, "authentication");

        // A null or empty domain id is left off the intent rather than sent as an empty extra.
        if (!TextUtils.isEmpty(domainId)) {
            intent.putExtra("domain_id", domainId);
        }
        // trigger must not be null, because its value field is read here.
        intent.putExtra("trigger", trigger.value);
        fireIntent(activity, authIntentPackageName, intent, MTAuthC.requestCodes.AUTHENTICATION, resultCallback);
    }

    /**
     * Goes straight to the domain selector.
     *
     * @param activityContext
     * @param trigger
     */
    public static void fireDomainSelectionIntent(Context activityContext, String domainId,
                                                 MTAuthenticationTrigger trigger) {
        fireDomainSelectionIntent(activityContext, domainId, trigger, null);

    }

    /**
     * Goes straight to the domain selector.
     *
     * @param trigger
     */
    public static void fireDomainSelectionIntent(
            Context activityContext, String domainId,
            MTAuthenticationTrigger trigger,
            ActivityResultCallback resultCallback) {
        MTDebug.log("domainId " + domainId);
        Intent intent = getIntentWithActionSuffix(
                MTApp.getContext().getPackageName(), "domain_selection");
        if (!TextUtils.isEmpty(domainId)) {
            intent.putExtra("domain_id", domainId);
        }

        intent.putExtra("trigger", trigger.value);
        // The action is built on the app's own package name, while the store fallback uses
        // MTValues.getPackageName().
        fireIntent(activityContext, MTValues.getPackageName(), intent, MTAuthC.requestCodes.AUTHENTICATION,
                resultCallback);
    }

    /**
     * Goes directly to login page of the specified domain.
     *
     * @param trigger
     */
    public static void fireDomainLoginIntent(Context activityContext,
                                             String domainID, MTAuthenticationTrigger trigger,
                                             ActivityResultCallback resultCallback) {
        // Passes a null domain object, so only the id reaches the transient store lookup.
        fireDomainLoginIntent(activityContext, domainID, null, trigger, resultCallback);
    }

    /**
     * Goes directly to login page of the specified domain.
     * @param activityContext
     * @param domain
     * @param trigger
     * @param resultCallback
     */
    public static void fireDomainLoginIntent(Context activityContext,
                                             MTDomain domain, MTAuthenticationTrigger trigger,
                                             ActivityResultCallback resultCallback) {
        // A null domain launches nothing and never calls the callback.
        if( domain != null ) {
                fireDomainLoginIntent(activityContext, domain.getId(), domain, trigger, resultCallback);
        }
    }

    /**
     * domainID must not be null, because equals is called on it. The RenbeNex domain opens its
     * login activity directly by class. Every other domain goes through the "domain_login" action.
     */
    protected static void fireDomainLoginIntent(Context activityContext,
                                                String domainID, MTDomain domain, MTAuthenticationTrigger trigger,
                                                ActivityResultCallback resultCallback) {

        MTDebug.log(".");
        Intent intent;
        String renbenex_domain_id = MTValues
                .getString(R.string.domain_id_mh);

        if (domainID.equals(renbenex_domain_id)) {
            Class<?> authActivityClazz = MTAuthRenbeNexLoginActivity.class;
            intent = new Intent(activityContext, authActivityClazz);
        } else
            intent = getIntentWithActionSuffix(
                    MTApp.getContext().getPackageName(), "domain_login");

        // The domain object is handed over through the transient store, and its key goes in
        // the intent with the domain id. The receiver looks it up by "domain_key".
        String key = MTTransientDataStore.storeData(domain);
        intent.putExtra("domain_key", key);
        intent.putExtra("domain_id", domainID);

        intent.putExtra("trigger", trigger.value);
        fireIntent(activityContext, MTValues.getPackageName(), intent,
                MTAuthC.requestCodes.AUTHENTICATION, resultCallback);
    }

    public static void fireReAuthenticationIntent(Context context) {
        // Single-argument action builders use MTValues.getPackageName(). No callback is passed, so
        // an activity context is started with the AUTHENTICATION request code.
        Intent intent = MTAuthRouter.getIntentWithActionSuffix("re_auth");
        fireIntent(context, MTValues.getPackageName(), intent, MTAuthC.requestCodes.AUTHENTICATION);
    }

    public static void fireHomeIntent(Context context) {
        Intent intent = MTAuthRouter.getIntentWithActionSuffix("home");
        // CLEAR_TOP with SINGLE_TOP reuses an existing home activity and drops the screens above
        // it instead of stacking a new one. From a non-activity context, fireIntent replaces these
        // flags with NEW_TASK, because it uses setFlags.
        intent.addFlags(INTENT_HOME_FLAGS);
        // Carries the current tab module count; the deep-link variant below does not add this
        // extra.
        intent.putExtra("tab_module_size", ModuleAPI.getInstance().getTabModules().size());
        fireIntent(context, MTValues.getPackageName(), intent);
    }

    public static void fireHomeIntentWithDeepLinking(Context context, String deepLinkingProp) {
        Intent intent = MTAuthRouter.getIntentWithActionSuffix("home");
        intent.addFlags(INTENT_HOME_FLAGS);
        intent.putExtra("deep_linking", deepLinkingProp);
        fireIntent(context, MTValues.getPackageName(), intent);
    }

    /**
     * True only when a listener has been registered under this exact name.
     */
    public static boolean isDeepLinkIntentSupported(String deepLinkingProp) {
        return deepLinkingListeners.get(deepLinkingProp) != null;
    }

    public static void fireDeepLinkIntent(String deepLinkingProp) {
        // Unknown names are ignored silently. The listener gets no argument, so the name used to
        // look it up is what selects the action.
        HandleDeepLinkingActionListener listener = deepLinkingListeners.get(deepLinkingProp);
        if (listener != null)
            listener.onDeepLinkingValueReceived();
    }

    public static void registerDeepLinkListener(String deepLinkingProp, HandleDeepLinkingActionListener listener) {
        deepLinkingListeners.put(deepLinkingProp, listener);
    }

    public static void fireOnboardingIntent(Context context,
                                            ActivityResultCallback callback) {
        // Uses the ONBOARDING request code, so a plain activity gets this result under that code
        // rather than AUTHENTICATION.
        Intent intent = MTAuthRouter.getIntentWithActionSuffix("onboard");
        fireIntent(context, MTValues.getPackageName(), intent, MTAuthC.requestCodes.ONBOARDING, callback);
    }

    public static void fireEducationIntent(Context context,
                                           ActivityResultCallback callback) {
        Intent intent = MTAuthRouter.getIntentWithActionSuffix("education");
        fireIntent(context, MTValues.getPackageName(), intent, MTAuthC.requestCodes.EDUCATION, callback);
    }

    public static void fireSplashIntent(Context context) {
        Intent intent = MTAuthRouter.getIntentWithActionSuffix("splash");
        fireIntent(context, MTValues.getPackageName(), intent);
    }

    public static void fireSignUpIntent(Activity activity, MTAuthenticationTrigger trigger,
                                        ActivityResultCallback resultCallback) {
        Intent signupIntent = getIntentWithActionSuffix("signup");
        signupIntent.putExtra("trigger", trigger.value);

        // Unlike fireIntent, there is no availability check and no store fallback, so an
        // unresolvable signup action ends in ActivityNotFoundException from startActivity.
        if (activity instanceof MTBaseActivity) {
            MTBaseActivity baseActivity = (MTBaseActivity) activity;
            baseActivity.startActivityForResult(signupIntent, resultCallback);
        } else {
            activity.startActivity(signupIntent);
        }
    }

    public static void fireAccountIntent(Context activity,
                                         ActivityResultCallback resultCallback) {
        MTDebug.log(".");
        // A user with a real, non-anonymous account who is no longer logged in goes to
        // re-authentication. Anonymous users, and accounts with no stored user, go straight to the
        // account screen.
        if (isNonAnonymousAccountLoggedOut())
        {
            fireReAuthenticationIntent(activity);
        }
        else
        {
            Intent intent = getIntentWithActionSuffix(
                    MTApp.getContext().getPackageName(), "account");
            fireIntent(activity, MTValues.getPackageName(), intent, 101, resultCallback);
        }
    }

    private static boolean isNonAnonymousAccountLoggedOut() {
        MTUser user  = MTAccountManager.getInstance().getAccount().getUser();
        // getAccount() is used without a null check; a null user gives false here.
        return user != null
               && !user.isAnonymous()
               && !MTAccountManager.getInstance().isLoggedIn();
    }

    public static void fireTermsIntent(Activity activity) {
        // Opens the terms page inside the app through MTNavigation with a localized title,
        // skipping fireIntent and its availability check.
        MTDebug.log(".");
        MTNavigation.navigateInternalURL(activity,
                "http://platform.vendor.example/legal/terms_of_use/mobile",
                MTValues.getString(R.string.Settings_Terms__Conditions));
    }

    public static void firePrivacyIntent(Activity activity) {
        MTDebug.log(".");
        MTNavigation.navigateInternalURL(activity,
                "http://platform.vendor.example/legal/privacy_policy/mobile",
                MTValues.getString(R.string.Settings_Privacy_Policy));
    }

    public static Intent getIntentWithActionSuffix(String actionSuffix) {
        return getIntentWithActionSuffix(MTValues.getPackageName(),
                actionSuffix);
    }

    public static Intent getIntentWithActionSuffix(String packageName,
                                                   String actionSuffix) {
        Intent intent = new Intent();
        // Example: package a.b with the suffix "Domain Login" gives the action a.b.domain_login.
        // toLowerCase() uses the default locale.
        intent.setAction(packageName
                + "."
                + actionSuffix.toLowerCase()
                .replace(" ", "_"));
        // Every built intent records this app's package as the caller, even when the action
        // targets another package.
        intent.putExtra("calling_package", MTApp.getContext().getPackageName());
        // The result is either the same intent object or an explicit copy, depending on how many
        // services match.
        return createExplicitFromImplicitIntent(MTApp.getContext(), intent);
    }

    public static void fireIntent(Context activity, String intentPackageName,
                                  Intent intent) {
        // Uses request code 0 and no callback.
        fireIntent(activity, intentPackageName, intent, 0);
    }

    /**
     * Launches Intent as Activity for Result on the selected action if the
     * intent is available on the Android device. If it is not available, then
     * sends user to the application download page.
     */
    public static void fireIntent(Context context, String intentPackageName,
                                  Intent intent, int requestCode) {
        fireIntent(context, intentPackageName, intent, requestCode, null);
    }

    public static void fireIntent(Context context, String intentPackageName,
                                  Intent intent, int requestCode,
                                  ActivityResultCallback resultCallback) {
        // Resolution is checked against activities before starting, so a missing target leads to
        // the store page instead of an exception.
        if (isIntentAvailable(intent)) {
            // The callback route needs both an MTBaseActivity and a callback. A callback passed
            // with any other context is not used.
            if ((context instanceof MTBaseActivity)
                    && resultCallback != null) {
                MTDebug.log("MTBase Start Activity :: Result Callback");
                MTBaseActivity baseActivity = (MTBaseActivity) context;
                baseActivity.startActivityForResult(intent, resultCallback);
            } else if (context instanceof Activity) {
                MTDebug.log("Start Activity For Result");
                Activity activityForResult = (Activity) context;
                activityForResult.startActivityForResult(intent, requestCode);
            } else {
                MTDebug.log("Start Activity :: NEW_TASK");
                // setFlags replaces any flags already on the intent with NEW_TASK, which a start
                // from a non-activity context requires.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // The store page is opened for intentPackageName, not for the package in the action,
            // so callers must pass the package whose store page should appear.
            displayApplicationDownloadPage(context, intentPackageName);
        }
    }

    public static boolean isIntentFilterAvailable(String actionSuffix) {
        Intent intent = getIntentWithActionSuffix(actionSuffix);
        return isIntentAvailable(intent);
    }

    public static boolean isIntentAvailable(Intent intent) {
        if (intent != null)
            MTDebug.log("Checking availability of: " + intent.getAction());
        try {
            // Only activities count here, while createExplicitFromImplicitIntent looked at
            // services. A null or empty result, or any exception from the query, means
            // unavailable.
            List<ResolveInfo> list = MTApp.getContext().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (list != null && list.size() != 0) {
                return true;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return false;
    }

    public static void displayApplicationDownloadPage(Context activityContext,
                                                      String packageName) {

        // Package names containing .beta only show a toast and open nothing.
        if (packageName.contains(".beta")) {
            MTDebug.toast("Redirect here to download page of: " + packageName);

        } else {
            MTDebug.log("Display market download page for " + packageName);
            String url = "market://details?id=" + packageName;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A start from a non-activity context needs NEW_TASK; addFlags keeps any flags already
            // set.
            if (!(activityContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                activityContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MTDebug.toast("No Play Store installed on device");
            }
        }
    }

    public static void fireLauncherActivity(Activity activity) {
        fireLauncherActivity(activity, MTApp.getContext().getPackageName());
    }

    public static void fireLauncherActivity(Activity activity, String packageName) {
        PackageManager pm = MTApp.getContext().getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that null is passed on to fireIntent unchanged.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        fireIntent(activity , packageName, intent);
    }

    public static void fireLoginActivityForAnotherApp(Activity activity, String packageName,
                                                      ActivityResultCallback callback) {
        String appID = MTValues.getAppID();
        String originatingPackageName = MTValues.getPackageName();
        MTDebug.log("Calling: " + packageName + " APP ID: " + appID + " From: " + originatingPackageName);

        Intent intent = getIntentWithActionSuffix(packageName, "constelleration_login");
        // When the other app has no login action, the current activity finishes with a success
        // result instead of launching anything. The cast assumes an MTBaseActivity.
        if(!isIntentAvailable(intent)){
            MTDebug.log("Master app doesn't have login intent.");
            ((MTBaseActivity) activity).finishWithSuccessResult();
        } else {
            fireIntent(activity, packageName, intent, Activity.RESULT_OK, callback);
        }

    }
    
    /**
     * Launches the other application (packageName), log him/her in using Seamless token.  
     * @param activity
     * @param packageName
     * @param params
     *                  Any other query param needed for the constelleration call
     */
    public static void fireSeamlessAuthLauncherActivity(Activity activity, String packageName, Map params) {
        String appID = MTValues.getAppID();
        String originatingPackageName = MTValues.getPackageName();
        
        // Uses the current account, this app's id and this app's package as the origin of the
        // call.
        fireSeamlessAuthLauncherActivity(activity, packageName, originatingPackageName, MTAccountManager.getInstance().getAccount(), appID, params);
    }
    
    public static void fireSeamlessAuthLauncherActivity(Activity activity, String packageName, 
            String originatingPackageName, MTAccount account, String appID, Map params) {

        // account must not be null, because toString is called on it for the log line.
        MTDebug.log("Calling: " + packageName + " with Account: " + account.toString() + " APP ID: " + appID + " From: " + originatingPackageName);
        
        Intent intent = getIntentWithActionSuffix(packageName, "constelleration_seamlessauth");
        // getIntentWithActionSuffix may have pinned a service component from another package. That
        // component is cleared so setPackage can limit resolution to the target package alone.
        ComponentName resolvedComponent = intent.getComponent();
        if (resolvedComponent != null && !packageName.equals(resolvedComponent.getPackageName())) {
            intent.setComponent(null);
        }
        intent.setPackage(packageName);
        // setFlags drops any earlier flags. MULTIPLE_TASK with NEW_TASK starts the other app in a
        // task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The helper's return value replaces intent, so the user extras end up on whichever intent
        // it returns.
        intent = MTConstellerationUtil.putConstellerationUserOntoIntent(intent, account);
        if (params != null) {
            String keyInStr;
            String value;
            // Keys and values are cast to String, so any other type throws ClassCastException.
            // Each value is encrypted before it is stored under its unchanged key.
            for (Object key : params.keySet()) {
                keyInStr = (String)key;
                value = (String) params.get(keyInStr);
                intent.putExtra(keyInStr, MTSecurityManager.getInstance().encrypt(value));
            }
        }
        // Without a seamless-auth handler, the other app is simply launched through its launcher
        // intent, without the account or param extras.
        if (!isIntentAvailable(intent)) {
        		MTDebug.log("No intent avaiable for the other app.  Just launch the app itself");
        		fireLauncherActivity(activity, packageName);
        } else {
        		MTDebug.log("Constelleration: launch the other app's constelleration login");
            fireIntent(activity, packageName, intent);
        }
    }

    public static boolean isPackageExisted(String targetPackage) {
        PackageManager packageManager = MTApp.getContext().getPackageManager();
        boolean packgeExisted = false;
        try {
            // NameNotFoundException is the only not-installed signal; any successful lookup counts
            // as installed.
            packageManager.getPackageInfo(targetPackage,
                    PackageManager.GET_META_DATA);
            packgeExisted = true;
        }
        catch (PackageManager.NameNotFoundException pnfe) {
            packgeExisted = false;
        }
        return packgeExisted;
    }

    public static Intent createExplicitFromImplicitIntent(Context pContext, Intent pImplicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = pContext.getPackageManager();
        // Services, not activities, are queried. Exactly one match makes the intent explicit; zero
        // or several matches leave it implicit and return the same object.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(pImplicitIntent, 0);
        Intent explicitIntent = null;
        // Make sure only one match was found
        if (resolveInfo != null && resolveInfo.size()==1) {
            // Get component info and create ComponentName
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            MTDebug.log("Package: " + packageName + " class: " + className);
            ComponentName component = new ComponentName(packageName, className);
            // Create a new intent. Use the old one for extras and such reuse
            explicitIntent = new Intent(pImplicitIntent);
            // Set the component to be explicit
            explicitIntent.setComponent(component);
        }
        else {
            MTDebug.log("Leaving intent as implicit");
            explicitIntent = pImplicitIntent;
        }
        return explicitIntent;
    }

    public static void onBrandLogoClick(Activity activity) {
        MTBrand brand = MTBrandManager.getInstance().getCurrentBrand();
        // The brand's app URL is used as a package name for the launcher lookup.
        fireLauncherActivity(activity, brand.getAppURL());
    }

    /**
     * Implemented by screens that act on a deep link. It is registered by name through
     * registerDeepLinkListener and called by fireDeepLinkIntent.
     */
    public interface HandleDeepLinkingActionListener{
        void onDeepLinkingValueReceived();
    }

}
