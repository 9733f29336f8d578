/*
 * Process-wide holder of the downloaded app list and the domain list derived from it, created
 * lazily under a lock. Apps arrive through setAppsAndDomain, as the domain downloader does, which
 * also rebuilds the domain list; initAppData replaces only the apps. Plain lookups read these
 * lists synchronously, while the listener-based getDomains and getDomain download the app list
 * first when it is not loaded or the domain is not found. The manager also narrows apps to those
 * installed on the device and answering the constelleration login action, and picks a stored
 * constelleration user for a domain.
 */
package org.renbenex.auth.manager;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.renbenex.auth.builder.MTAppInfoBuilder;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTApplicationDomainDownloader;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTDomainUtil;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTAppDomainManager {

    private static MTAppDomainManager instance = null;

    private List<MTAppInfo> mListOfApps;
    private List<MTDomain> mDomains;

    private static final Object mutex = new Object();

    private MTAppDomainManager() {
    }

    public static MTAppDomainManager getSharedManager() {
        // The lock makes the null check and creation atomic, so concurrent first calls share one
        // instance.
        synchronized (mutex) {
            if (instance == null) {
                instance = new MTAppDomainManager();
            }
            return instance;
        }
    }

    public void setAppsAndDomain(List<MTAppInfo> listOfApps) {
        mListOfApps = listOfApps;
        setDomains();
    }

    /**
     * Replaces the apps without rebuilding mDomains, so getDomains and getDomain keep the old
     * domains until setDomains is called.
     */
    public void initAppData(JSONObject data) {
        mListOfApps = MTAppInfoBuilder.getListOfAppInfo(data);
    }

    public List<MTAppInfo> getAllApps() {
        return mListOfApps;
    }

    public void setDomains() {
        // A copy-on-write list lets registerDomain add entries while other code iterates the list
        // returned by getDomains; a null app list yields an empty domain list, not null.
        List<MTDomain> listDomain = new CopyOnWriteArrayList<MTDomain>();
        if (mListOfApps != null) {
            for (MTAppInfo info : mListOfApps) {
                listDomain.add(info.getDomain());
            }
        }
        mDomains = listDomain;
    }

    public List<MTDomain> getDomains() {
        return mDomains;
    }

    public MTDomain getCurrentDomain() {
        MTAccount account = MTAccountManager.getInstance().getAccount();
        return account.getDomain();
    }

    public void setCurrentDomain(MTDomain domain) {
        // A null domain falls back to the default domain rather than clearing it.
        if (domain == null) {
            resetCurrentDomain();
        } else {
            MTDomainUtil.setDomain(domain);
        }
    }

    public void resetCurrentDomain() {
        MTDomainUtil.setDomain(MTDomainUtil.getDefaultDomain());
    }

    public MTDomain getDomain(String domainId) {
        if (mDomains != null) {
            for (MTDomain domain : mDomains) {
                // Ids compare case-insensitively; a null domainId matches nothing, so the result
                // is null.
                if (domain.getId().equalsIgnoreCase(domainId)) {
                    return domain;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public void registerDomain(MTDomain domain) {
        // Needs mDomains set first through setAppsAndDomain or setDomains; contains uses MTDomain
        // equality, so an equal domain is not added twice.
        if (!mDomains.contains(domain)) {
            mDomains.add(domain);
        }
    }

    public void getDomains(final DomainsListener listener) {
        if (mDomains != null) {
            listener.onDomainsListener(mDomains);
        } else {
            // The listener is called from the download callback with whatever setAppsAndDomain
            // stored, which is a list rather than null once that callback has run.
            MTApplicationDomainDownloader.downloadAppInfo(new CompletionListener() {
                @Override
                public void onCompletion() {
                    listener.onDomainsListener(mDomains);
                }
            });
        }
    }

    public void getDomain(final String domainId, final DomainListener listener) {
        if (mDomains != null && getDomain(domainId) != null) {
            listener.onDomainListener(getDomain(domainId));
        } else {
            // A missing id triggers a fresh download even when domains are loaded; if the id is
            // still absent afterwards the listener receives null.
            MTApplicationDomainDownloader.downloadAppInfo(new CompletionListener() {
                @Override
                public void onCompletion() {

                    if (mDomains != null && getDomain(domainId) != null) {
                        listener.onDomainListener(getDomain(domainId));
                    } else {
                        listener.onDomainListener(null);
                    }
                }
            });
        }
    }

    public List<MTAppInfo> getOtherAvailableAppsOnDevice() {

        List<MTAppInfo> availableApps = new ArrayList<MTAppInfo>();

        if (mListOfApps != null) {
            for (MTAppInfo p : mListOfApps) {
                String packageName = p.getPackageName();
                // Only apps whose package is installed are kept; an unloaded app list gives an
                // empty list.
                if (MTAuthRouter.isPackageExisted(packageName)) {       // package exists on device

                    availableApps.add(p);

                }
            }
        }

        return availableApps;
    }

    public List<MTAppInfo> getAllConstellationDomainBaseOnAvailableApp() {

        List<MTAppInfo> constellationAppOnly = new ArrayList<MTAppInfo>();

        List<MTAppInfo> appsAvailable = getOtherAvailableAppsOnDevice();

        if (appsAvailable == null || appsAvailable.size() == 0)  return appsAvailable;

        List<String> customAppsOnly = MTValues.getStringArrayAsList(R.array.custom_constelleration_app_list);

        // Without a custom list, each installed app outside the renbenex domain and not flagged by
        // getIsMedtronicAppByAppName qualifies if it answers the constelleration_login intent.
        if (customAppsOnly == null || customAppsOnly.size() == 0) {

            for (MTAppInfo info : appsAvailable) {

                if (!info.getDomain().getId().equals(MTDomain.RENBENEX_DOMAIN_ID) && !MTValues.getIsMedtronicAppByAppName(info.getName())) {
                    Intent intent = MTAuthRouter.getIntentWithActionSuffix(info.getPackageName(), "constelleration_login");
                    if (MTAuthRouter.isIntentAvailable(intent)) {
                        constellationAppOnly.add(info);
                    }
                }
            }
        } else { // custom app list
            // With a custom list, an app qualifies when its name contains a listed entry and it
            // answers the intent; an app whose name matches two entries is added twice.
            for (MTAppInfo info : appsAvailable) {
                for (String customApp : customAppsOnly) {
                    if (info.getName().contains(customApp)) {
                        Intent intent = MTAuthRouter.getIntentWithActionSuffix(info.getPackageName(), "constelleration_login");
                        if (MTAuthRouter.isIntentAvailable(intent)) {
                            constellationAppOnly.add(info);
                        }
                    }
                }
            }
        }

        return constellationAppOnly;

    }

    /**
     * Chooses among stored users whose account domain equals the selected one: none gives null,
     * one is returned as is, and with several the one whose app id equals this app's id wins, else
     * the first. For example, three matching users where only the second has this app's id return
     * the second.
     */
    public MTConstellerationUser getUserBaseOnDomain(MTDomain selectedDomain) {

        MTConstellerationUser mLoginedUser = null;

        List<MTConstellerationUser> existingUserList = MTConstellerationUtil.readUsers();

        if (existingUserList == null) return mLoginedUser;


        List<MTConstellerationUser> userUnderTheDomain = new ArrayList<MTConstellerationUser>();

        for (MTConstellerationUser user : existingUserList) {

            // selectedDomain must be non-null, since equals is called on it.
            MTDomain domain = user.getAccount().getDomain();

            if (selectedDomain.equals(domain)) {
                userUnderTheDomain.add(user);
            }

        }

        if (userUnderTheDomain.size() == 0) return mLoginedUser;

        if (userUnderTheDomain.size() == 1) {

            mLoginedUser = userUnderTheDomain.get(0);

        } else if (userUnderTheDomain.size() != 1) {

            // check if it is current appID

            for (MTConstellerationUser user : userUnderTheDomain) {

                String userAppID = user.getAppId();

                if (userAppID.equals(MTValues.getAppID())) {
                    mLoginedUser = user;
                    break;
                }
            }

            if (mLoginedUser == null) {
                // fall back to the first user
                mLoginedUser = userUnderTheDomain.get(0);
            }
        }


        return mLoginedUser;
    }

    public MTConstellerationUser getUserBaseOnApp(MTAppInfo selectedApp) {
        MTDomain selectedDomain = selectedApp.getDomain();
        return getUserBaseOnDomain(selectedDomain);
    }

    public MTAppInfo getAppInfoByPackageName(String packageName) {
        // Expects the app list to be loaded, as it iterates mListOfApps without a null check.
        for (MTAppInfo info : mListOfApps) {
            String name = info.getPackageName();
            if (name.equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    public MTAppInfo getAppInfoByAccount(MTAccount account) {

        if (mListOfApps != null) {

            for (MTAppInfo info : mListOfApps) {

                String acctDomainID = account.getDomain().getId();

                String appDomainID = info.getDomain().getId();

                // The first app in list order that matches by domain id, or whose domain name is a
                // prefix of the account's domain name, is returned; for example an account domain
                // named alpha-staging matches an app domain named alpha.
                if (acctDomainID.equals(appDomainID)) return info;

                if (account.getDomain().getName().startsWith(info.getDomain().getName())) return info;

            }

        }

        return null;

    }

    /**
     * Finds this app's own entry by package name; like getAppInfoByPackageName it needs the app
     * list loaded.
     */
    public MTAppInfo getCurrentAppInfo() {
        for (MTAppInfo info : mListOfApps) {
            if (info.getPackageName().equals(MTValues.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Each app adds name, package, domain name and image URL lines followed by a blank line, for
     * debug output.
     */
    public String printListMTAppInfo(List<MTAppInfo> list) {
        String log = "";
        for (MTAppInfo info : list) {
            log += (info.getName() + " \n");
            log += (info.getPackageName() + "\n");
            log += (info.getDomain().getName() + "\n");
            log += (info.getImageUrl() + "\n");
            log += "\n";
        }
        return log;
    }

    public interface CompletionListener {
        void onCompletion();
    }

    public interface DomainsListener {
        void onDomainsListener(List<MTDomain> domains);
    }

    public interface DomainListener {
        void onDomainListener(MTDomain domain);
    }

}
