/*
 * Decides whether the running app version must be upgraded or should be upgraded, using an upgrade
 * configuration that MTDataLoader fetches. The public checkUpgrade picks a domain from the
 * logged-in account, from a saved domain id resolved through MTAppDomainManager, or from the
 * server URL, and always ends in the string overload that requests the upgrade URL. handleData
 * then builds a tuple and shows one of two prompts or calls the callback. One shared instance is
 * created lazily under a lock, and the upgrade buttons route through it.
 */
package org.renbenex.medtracker.upgrade;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

public class MTForcedUpgradeManager {

    protected String mCurrentVersion;

    protected MTForcedUpgradeBuilder mBuilder;

    private final static Object instance_mutex = new Object();
    private static MTForcedUpgradeManager instance = null;

    protected MTForcedUpgradeManager() {
        this(
                MTValues.getVersionName(),
                new MTForcedUpgradeBuilder()
        );
    }

    /**
     * Lets the version and the builder be supplied directly; the no-argument form uses the
     * installed version name and a new builder.
     */
    protected MTForcedUpgradeManager(String currentVersion, MTForcedUpgradeBuilder builder) {
        mCurrentVersion = currentVersion;
        mBuilder = builder;
    }

    public static MTForcedUpgradeManager getInstance() {
        synchronized (instance_mutex) {
            if (instance == null) {
                instance = new MTForcedUpgradeManager();
            }

            return instance;
        }
    }

    public void checkUpgrade(final Activity callingActivity, final MHCallback callback) {
        if (MTAccountManager.getInstance().isLoggedIn()) {
            checkUpgrade(MTAccountManager.getInstance().getAccount().getDomain(), callingActivity, callback);
        } else if (MTValues.getDomainId() != null) {

            // Runs asynchronously, so the check continues only after the domain list has loaded; a
            // saved id with no matching domain falls back to the server URL.
            MTAppDomainManager.getSharedManager().getDomains(new MTAppDomainManager.DomainsListener() {
                @Override
                public void onDomainsListener(List<MTDomain> domains) {
                    MTDomain defaultDomain = MTAppDomainManager.getSharedManager().getDomain(MTValues.getDomainId());

                    if (defaultDomain == null) {
                        checkUpgrade(RenbeNex.getServerURL(), callingActivity, callback);
                    } else {
                        checkUpgrade(defaultDomain, callingActivity, callback);
                    }
                }
            });
        } else {
            checkUpgrade(RenbeNex.getServerURL(), callingActivity, callback);
        }
    }

    protected void checkUpgrade(MTDomain currentDomain, Activity callingActivity, MHCallback callback) {
        // Builds an https base URL from the domain hostname.
        String baseURL = "https://" + currentDomain.getHostname();
        checkUpgrade(baseURL, callingActivity, callback);
    }


    protected void checkUpgrade(String baseURL, final Activity callingActivity, final MHCallback callback) {
        // cached for one day
        MTDataLoader.getInstance().getJSONData(MTC.url.getUpgradeURL(), 0, 86400000L, new MTDataLoader.MTDataListener<JSONObject>() {
            @Override
            public void onNewDataReceived(String url, JSONObject data) {
                // Data may be null; the builder then yields minimum "0.0.0" and an empty
                // blacklist, so the flow reaches moveAlong.
                handleData(data, callingActivity, callback);
            }
        });
    }

    protected void handleData(JSONObject networkData, Activity callingActivity, MHCallback callback) {

        MTForcedUpgradeBuilder.MTForcedUpgradeTuple data = mBuilder.buildForcedUpgradeVersions(networkData);

        // The minimum check runs first, so a version that is both below the minimum and
        // blacklisted gets the prompt without an ignore option.
        if (MTForcedUpgradeUtil.isBelowMinimum(mCurrentVersion, data.getMinimumVersion())) {
            promptMinimumVersionUpgrade(callingActivity, data.getTitle(), data.getMessage(), callback);
        } else if (MTForcedUpgradeUtil.isBlacklist(mCurrentVersion, data.getBlackListVersions())) {
            promptBlackListUpgrade(callingActivity, data.getTitle(), data.getMessage(), callback);
        } else {
            moveAlong(callback);
        }
    }

    /**
     * The callback is not passed on here, so the caller's flow does not continue from this prompt;
     * the only button leads to upgrade.
     */
    protected void promptMinimumVersionUpgrade(final Activity callingActivity, String title, String message, MHCallback callback) {
        MTNavigation.prompt(
                title,
                message,
                MTValues.getString(R.string.Upgrade_Upgrade),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MTForcedUpgradeManager.getInstance().upgrade(callingActivity);
                    }
                });
    }

    protected void promptBlackListUpgrade(final Activity callingActivity, String title, String message, final MHCallback callback) {
        MTNavigation.prompt(
                title,
                message,
                MTValues.getString(R.string.Upgrade_Upgrade),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MTForcedUpgradeManager.getInstance().upgrade(callingActivity);
                    }
                },
                MTValues.getString(R.string.Upgrade_Ignore),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignoring a blacklisted version resumes the caller's flow just as if no
                        // upgrade were needed.
                        moveAlong(callback);
                    }
                },
                false
        );
    }

    /**
     * The callback must be non-null on every path that reaches this method.
     */
    protected void moveAlong(MHCallback callback) {
        callback.done();
    }

    protected void upgrade(Activity callingActivity) {
        MTAuthRouter.displayApplicationDownloadPage(callingActivity, MTValues.getPackageName());
        // Finishes the calling activity after opening the download page, so the outdated screen is
        // not left running behind it.
        callingActivity.finish();
    }

}
