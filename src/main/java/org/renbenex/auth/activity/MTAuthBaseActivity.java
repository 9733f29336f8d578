/*
 * Base class shared by the login screens. onCreate reads the domain id, calling package and
 * trigger from the launch extras or saved state. A subclass then calls one of the login methods,
 * which hands off to MTAuthRouter and passes the returned result code to onSuccess or onCancel.
 * onSuccess opens the launcher when another package started the flow, then finishes with a success
 * result. onCancel finishes with a cancelled result. The trigger also picks an analytics secondary
 * property through a static map; if no bundle was read, mTrigger stays null and the property falls
 * back to viaOther.
 */
package org.renbenex.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

public class MTAuthBaseActivity extends MTBaseActivity {

    // Indicate who triggers the authentication
    // Following ones are for Google Analytics secondaryProperty only.
    public static final String MTGASecondaryProp_viaOnBoarding = "viaOnBoarding";
    public static final String MTGASecondaryProp_viaCommunities = "viaCommunities";
    public static final String MTGASecondaryProp_viaManageDevices = "viaManageDevices";
    public static final String MTGASecondaryProp_viaSettings = "viaSettings";
    public static final String MTGASecondaryProp_viaOther = "viaOther";

    // Used when trying to do the login/authentication
    public enum MTAuthenticationTrigger {

        /**
         * Each constant's value is the integer stored in the "trigger" extra; viaOther uses -1, so
         * value is not the same as ordinal().
         */
        viaOnboarding(0),       // Trigger the login/authentication via onboarding process
        viaCommunities(1),      // Trigger the login/authentication via Communities, Trackers, etc tab
        viaManageDevices(2),    // Trigger the login/authentication via Manage devices screen
        viaSettings(3),         // Trigger the login/authentication via Setting screen
        viaOther(-1);           // Trigger the login/authentication via other place

        /**
         * Despite the parameter name, this matches value and not ordinal(): of(-1) gives viaOther,
         * and any unlisted number such as 4 falls through the switch and returns null.
         */
        public static MTAuthenticationTrigger of(int ordinal) {
            MTAuthenticationTrigger result = null;
            switch (ordinal) {
                case 0 : result = viaOnboarding; break;
                case 1 : result = viaCommunities; break;
                case 2 : result = viaManageDevices; break;
                case 3 : result = viaSettings; break;
                case -1 : result = viaOther; break;
            }

            return result;
        }

        public final int value;

        MTAuthenticationTrigger(int value) {
            this.value = value;
        }
    }

    /**
     * Null when no bundle was read or the stored trigger number is unknown to of().
     */
    protected MTAuthenticationTrigger mTrigger;

    /**
     * Passed to domain selection by the no-argument login(); it can be null when neither the extra
     * nor the stored default exists.
     */
    protected String mDomainId;

    // The package which kicks off this activity, used
    // to navigate to Launcher after successful login
    protected String mCallingPackage;

    // Mapping between trigger and Google Analytics secondary property
    private static Map<MTAuthenticationTrigger, String> triggerGAMapping = getTriggerMapping();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch extras take precedence: when the intent carries any extras, savedInstanceState is
        // never read, even if it holds newer values.
        Bundle sourceBundle = getIntent().getExtras();

        //Check both incoming and state bundles if any present
        if (sourceBundle != null) {
            readBundledData(sourceBundle);
        } else if (savedInstanceState != null) {
            readBundledData(savedInstanceState);
        } else {
            // All three fields keep their null defaults here, so onSuccess will fire the launcher
            // and analytics will report viaOther.
            MTDebug.log("BOTH BUNDLES ARE NULL");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws IllegalArgumentException for a connection that was never bound;
        // catching it lets onDestroy finish either way.
        try {
            unbindService(mServerConn);
        } catch (Exception e) {
            // The service may not be bound
        }
    }

    // Read the required information from bundle data
    protected void readBundledData(Bundle bundle) {
        MTDebug.log(".");

        if (bundle != null) {
            // A missing key falls back to the stored default domain id, while a key that is
            // present but holds null leaves mDomainId null.
            mDomainId = bundle.containsKey("domain_id") ?
                    bundle.getString("domain_id") : MTValues.getDomainId();

            // A missing key gives "", which never equals a package name, so onSuccess will fire
            // the launcher.
            mCallingPackage = bundle.containsKey("calling_package") ?
                    bundle.getString("calling_package") : "";

            // A missing trigger defaults to -1, which of() turns into viaOther.
            mTrigger = MTAuthenticationTrigger.of(bundle.getInt("trigger", -1));

            MTDebug.log("mDomainId " + mDomainId);
            MTDebug.log("mCallingPackage " + mCallingPackage);
        }
    }


    public void onCancel() {
        MTDebug.log("onCancel");
        finishWithCancelledResult();
    }

    public void onSuccess() {
        MTDebug.log("onSuccess");
        // The launcher opens whenever the caller is not this app, including an empty or null
        // package; if the caller is this app's own package, the activity only finishes.
        if (!this.getPackageName().equals(mCallingPackage)) {
            MTAuthRouter.fireLauncherActivity(MTAuthBaseActivity.this);
        }
        finishWithSuccessResult();
    }

    public void login(String domainID) {
        // With a null id no login screen is started, so neither onSuccess nor onCancel runs and
        // this activity stays open behind the message.
        if (domainID == null) {
            showMessageDialog("Unable to login at the moment");
            return;
        } else {
            MTDebug.log("DomainID: " + domainID);
        }

        // RESULT_OK leads to onSuccess; every other result code, including RESULT_CANCELED, leads
        // to onCancel.
        MTAuthRouter.fireDomainLoginIntent(MTAuthBaseActivity.this, domainID, mTrigger,
                new ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            onSuccess();
                        } else {
                            onCancel();
                        }
                    }
                }
        );
    }

    /**
     * Same flow as the id-based overload but routed with the domain object; its id is only logged.
     */
    public void login(MTDomain domain) {
        if (domain == null) {
            showMessageDialog("Unable to login at the moment");
            return;
        } else {
            MTDebug.log("Login: " + domain.getId());
        }

        MTAuthRouter.fireDomainLoginIntent(MTAuthBaseActivity.this, domain, mTrigger,
                new ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            onSuccess();
                        } else {
                            onCancel();
                        }
                    }
                }
        );
    }

    public void login() {
        MTDebug.log("Login domain: " + mDomainId);
        // Opens domain selection rather than a specific domain's login. Only RESULT_OK and
        // RESULT_CANCELED are handled, so any other result code leaves this activity open with no
        // callback run.
        MTAuthRouter.fireDomainSelectionIntent(MTAuthBaseActivity.this, mDomainId, mTrigger,
                new ActivityResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            MTDebug.log("RESULT_OK");
                            onSuccess();
                        } else if (resultCode == RESULT_CANCELED) {
                            MTDebug.log("RESULT_CANCELED");
                            onCancel();
                        }
                    }
                }
        );
    }


    // Get mapping between Trigger type and Google Analytics secondary property
    private static Map<MTAuthenticationTrigger, String> getTriggerMapping() {
        // viaOther has no entry; lookups for it get null and fall back in getGASecondaryProperty.
        Map<MTAuthenticationTrigger, String> gaMap = new HashMap<>();
        gaMap.put(MTAuthenticationTrigger.viaCommunities, MTGASecondaryProp_viaCommunities);
        gaMap.put(MTAuthenticationTrigger.viaManageDevices, MTGASecondaryProp_viaManageDevices);
        gaMap.put(MTAuthenticationTrigger.viaOnboarding, MTGASecondaryProp_viaOnBoarding);
        gaMap.put(MTAuthenticationTrigger.viaSettings, MTGASecondaryProp_viaSettings);

        return gaMap;
    }

    // Get secondary property for Google Analytics, according
    // to the trigger from which authentication triggered
    protected String getGASecondaryProperty() {
        return getGASecondaryProperty(mTrigger);
    }

    // Get secondary property for Google Analytics, according
    // to the trigger from which authentication triggered
    public static String getGASecondaryProperty(MTAuthenticationTrigger trigger) {
        // For example, viaSettings maps to "viaSettings". For viaOther or a null trigger, the
        // HashMap returns null, TextUtils.isEmpty(null) is true, and the result becomes
        // "viaOther", so the result is never null.
        String property = triggerGAMapping.get(trigger);
        if (TextUtils.isEmpty(property)) {
            property = MTGASecondaryProp_viaOther;
        }
        MTDebug.log("SecondaryProperty: " + property);

        return property;
    }

}
