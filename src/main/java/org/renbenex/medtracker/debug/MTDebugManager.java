/*
 * Builds the debug menu as a singleton registry of titled actions plus a list of labelled info
 * lookups. getInstance creates the shared instance once and fills it in a fixed order: built-in
 * sections, then info rows, then the Misc and Encryption sub-managers, so those two come after the
 * built-in sections. Each section holds an action that is run with the top activity. Fragment
 * sections create their fragment by reflection and navigate to it, while sub-manager sections open
 * a screen for another MTDebugManager. Info rows hold callbacks that compute their text when
 * asked, not when they are registered.
 */
package org.renbenex.medtracker.debug;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.fragment.MTFeatureSettingFragment;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsFragment;
import org.renbenex.medtracker.debug.config.MTDebugEncryptionUtil;
import org.renbenex.medtracker.http.MTCookieManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTNumericInputDialog;
import org.renbenex.medtracker.view.input.MTTextInputDialog;

public class MTDebugManager {

    /**
     * Callback for a menu entry. It receives the activity on top when the entry is chosen, and
     * fragment sections use that activity as their navigation host.
     */
    public interface MTDebugAction {
        void onClick(Activity topActivity);
    }

    /**
     * Pairs a menu title with its action; the title also serves as the uniqueness key in
     * registerDebugSection.
     */
    public static class MTDebugSection {

        String mTitle;
        MTDebugAction mAction;

        public MTDebugSection(String title, MTDebugAction action) {
            this.mTitle = title;
            mAction = action;
        }

        public String getTitle() {
            return mTitle;
        }

        public MTDebugAction getDebugAction() {
            return mAction;
        }

    }

    /**
     * Shared root menu, created lazily in getInstance. Sub-managers built with new
     * MTDebugManager() are separate instances and get none of the built-in sections or info rows.
     */
    private static MTDebugManager instance = null;

    /**
     * Menu entries in registration order; registerDebugSection keeps their titles unique.
     */
    ArrayList<MTDebugSection> debugSections = new ArrayList<MTDebugManager.MTDebugSection>();
    /**
     * Info rows in registration order; unlike sections, duplicates are not filtered out.
     */
    ArrayList<MTDebugInfo> debugInfoList = new ArrayList<MTDebugInfo>();

    /**
     * Synchronized so that two threads cannot both see null and build two instances. The instance
     * is assigned before the init calls, so those calls fill the stored object.
     */
    public static synchronized MTDebugManager getInstance() {
        if (instance == null) {
            instance = new MTDebugManager();
            instance.initDebugSections();
            instance.initDebugInfo();
            instance.initSubManagers();
        }
        return instance;
    }

    /**
     * Wraps the fragment class in an MTDebugFragmentSection. Nothing is instantiated until the
     * entry is clicked, so a class that cannot be built only shows up at that point.
     */
    public void registerDebugFragmentClass(final String title, final Class<? extends MTFragment> debugFragmentClazz) {
        MTDebugSection debugSection = new MTDebugFragmentSection(title,
                debugFragmentClazz);
        registerDebugSection(debugSection);
    }

    /**
     * Keeps the first section with a given title. Registering "Info" a second time is silently
     * ignored, whatever its action is.
     */
    public void registerDebugSection(MTDebugSection ds) {
        if (!debugRegistered(debugSections, ds))
            debugSections.add(ds);
    }

    /**
     * Returns the live list rather than a copy, so callers see later registrations and any change
     * they make affects this manager.
     */
    public List<MTDebugSection> getDebugSections() {
        return debugSections;
    }

    /**
     * Each retrieval runs when its row is displayed, so values reflect the current account and
     * settings at that moment. Rows based on the account print the text "null" when the account
     * has no user.
     */
    public void initDebugInfo() {
        registerDebugInfo(new MTDebugInfo("Username", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                MTAccount currentAccont = MTAccountManager.getInstance().getAccount();
                MTUser currentUser = currentAccont.getUser();
                return (currentUser == null ? "null" : currentUser.getName());
            }
        }));

        registerDebugInfo(new MTDebugInfo("App ID", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                return MTValues.getAppID();
            }
        }));

        registerDebugInfo(new MTDebugInfo("Domain ID", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                MTAccount currentAccount = MTAccountManager.getInstance().getAccount();
                MTUser currentUser = currentAccount.getUser();
                return (currentUser == null ? "null" : currentUser.getDomainId());
            }
        }));

        registerDebugInfo(new MTDebugInfo("User ID", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                MTAccount currentAccount = MTAccountManager.getInstance().getAccount();
                MTUser currentUser = currentAccount.getUser();
                return (currentUser == null ? "null" : currentUser.getId());
            }
        }));

        registerDebugInfo(new MTDebugInfo("Secret", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                MTAccount currentAccount = MTAccountManager.getInstance().getAccount();
                MTUser currentUser = currentAccount.getUser();
                // Reports only whether a secret is present: "Yes" for a non-empty value, "No" for
                // null or empty. The value itself is never shown.
                return (currentUser == null ? "null"
                        : TextUtils.isEmpty(currentUser.getSecret()) ? "No" : "Yes");
            }
        }));

        registerDebugInfo(new MTDebugInfo("Anonymous", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                MTAccount currentAccount = MTAccountManager.getInstance().getAccount();
                MTUser currentUser = currentAccount.getUser();
                return (currentUser == null ? "null" : currentUser.isAnonymous() ? "Yes" : "No");
            }
        }));

        registerDebugInfo(new MTDebugInfo("Base URL", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                return RenbeNex.getServerURL();
            }
        }));

        registerDebugInfo(new MTDebugInfo("Logged In", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                return (MTAccountManager.getInstance().isLoggedIn() ? "Yes" : "No");
            }
        }));

        registerDebugInfo(new MTDebugInfo("Device Info", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                return MTValues.getDeviceID();
            }
        }));

        registerDebugInfo(new MTDebugInfo("Push Token", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                return MTPreferenceUtil.getGCMRegId();
            }
        }));

        registerDebugInfo(new MTDebugInfo("Cookies", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                return MTCookieManager.getCookies();
            }
        }));

        registerDebugInfo(new MTDebugInfo("Locale", new MTDebugInfoRetrieval() {

            @Override
            public String getDisplayedInfo() {
                return Locale.getDefault().getLanguage();
            }
        }));
    }

    /**
     * Register any sub managers that pop up when clicked on the list.
     */
    public void initSubManagers() {
        // Misc is registered before Encryption, so it appears above it in the menu.
        registerMiscManager();

        // Whatever manager MTDebugEncryptionUtil returns is shown under the "Encryption" title.
        MTDebugManager mEncryptionManager = MTDebugEncryptionUtil.getEncryptionManager();
        registerSubDebugManager("Encryption", mEncryptionManager);

    }

    /**
     * Registers the miscellaneous debug sections as a "Misc" sub manager.
     */
    public void registerMiscManager() {
        // A fresh manager built with the plain constructor, so it holds only the two entries added
        // here.
        final MTDebugManager mMiscManager = new MTDebugManager();
        mMiscManager.registerDebugFragmentClass("Triggers", MTDebugTriggerFragment.class);
        mMiscManager.registerDebugSection(new MTDebugSection("Update SDK Version", new MTDebugAction() {

            @Override
            public void onClick(Activity topActivity) {
                // Prefills the dialog with the device's real SDK level.
                MTNumericInputDialog.showNumericInputDialog(MTApp.getCurrentActivity(), "Update Android Version", Build.VERSION.SDK_INT, "", new MTNumericInputDialog.MTNumericInputDialogInterface() {

                    @Override
                    public void dialogDidFinishWithValue(float floatValue) {
                        // The dialog returns a float, and the cast truncates toward zero: 23.9
                        // becomes 23.
                        int sdkVersion = (int) floatValue;
                        MTDebug.log("Setting sdk version: " + sdkVersion);
                        // Hands the truncated value to MTUtil.setAndroidTestVersion.
                        // Build.VERSION.SDK_INT itself is a platform constant and stays unchanged.
                        MTUtil.setAndroidTestVersion(sdkVersion);
                    }

                    @Override
                    public void dialogDidCancel() {
                        MTDebug.log("no change dude");
                    }
                });

            }
        }));

        // Adds an entry titled "Misc" to this manager that opens mMiscManager.
        registerSubDebugManager("Misc", mMiscManager);
    }

    /**
     * Register extra sub debug managers.
     */
    public void registerSubDebugManager(final String title, final MTDebugManager manager) {
        // The action captures the manager reference, so the sub-screen shows the manager as it is
        // at click time, including any entries registered later.
        registerDebugSection(new MTDebugSection(title, new MTDebugAction() {

            @Override
            public void onClick(Activity topActivity) {
                MTNavigation.showDebug(MTApp.getCurrentActivity(), title, manager);
            }

        }));
    }

    /**
     * Appends without checking the title, so calling initDebugInfo twice would double every row.
     */
    public void registerDebugInfo(MTDebugInfo debugInfo) {
        debugInfoList.add(debugInfo);
    }

    public ArrayList<MTDebugInfo> getDebugInfoList() {
        return debugInfoList;
    }

    public interface MTDebugInfoRetrieval {
        public String getDisplayedInfo();
    }

    /**
     * Non-static inner class, so each instance is tied to the manager that created it.
     */
    public class MTDebugInfo {

        public MTDebugInfo(String name, MTDebugInfoRetrieval action) {
            this.name = name;
            retrivalAction = action;
        }

        public String getName() {
            return name;
        }

        public MTDebugInfoRetrieval getRetrivalAction() {
            return retrivalAction;
        }

        String name;
        MTDebugInfoRetrieval retrivalAction;
    }

    /**
     * The order here is the menu order of the built-in entries.
     */
    private void initDebugSections() {

        registerDebugFragmentClass("Info", MTDebugInfoFragment.class);
        registerDebugFragmentClass("Authentication", MTDebugAuthFragment.class);
        registerDebugFragmentClass("Database", MTDebugDBFragment.class);
        registerDebugFragmentClass("Feature Setting", MTFeatureSettingFragment.class);
        registerDebugFragmentClass("Health Data", MTDebugDataFragment.class);
        registerDebugFragmentClass("Create Health Data", MTDebugCreateDataFragment.class);
        registerDebugFragmentClass("Analytics", MTDebugAnalyticsFragment.class);
        registerDebugFragmentClass("Steps", MTDebugStepFragment.class);

        registerDebugSection(new MTDebugSection("Open URL Scheme", new MTDebugAction() {

            @Override
            public void onClick(final Activity topActivity) {
                // Despite the method name, this is the text input dialog; the entered text is used
                // as a URL scheme.
                MTTextInputDialog.showNumericInputDialog(topActivity, "Enter URL Scheme", "", new MTTextInputDialog.MTTextInputDialogListener() {

                    @Override
                    public void dialogDidCancel() {

                    }

                    @Override
                    public void dialogDidFinishWithText(String inputText) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(inputText + "://"));
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        // If no installed app claims the scheme, startActivity throws, and a toast
                        // reports it instead of the app crashing.
                        try {
                            topActivity.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            MTDebug.toast("No app handles URL scheme: " + inputText);
                        }
                    }
                });

            }
        }));

        registerDebugSection(new MTDebugSection("Crashlytics: Notify Handled Exception", new MTDebugAction() {

            @Override
            public void onClick(Activity topActivity) {
                // Reports a synthetic NullPointerException as handled without throwing it, so the
                // app keeps running.
                MTDebug.notifyHandledException("Test Exception", new NullPointerException("Test Null Pointer Exception"));
                MTDebug.toast("Sending to Crashlytics: Handled NPE");
            }
        }));

    }

    /**
     * A linear scan comparing titles with equals, which is case-sensitive: "Info" and "info" count
     * as different entries.
     */
    private boolean debugRegistered(ArrayList<MTDebugSection> debugSections, MTDebugSection ds) {
        boolean registered = false;
        for (MTDebugSection section : debugSections) {
            if (section.getTitle().equals(ds.getTitle())) {

                return true;
            }
        }
        return registered;
    }

    /**
     * A section whose action builds a new fragment instance on every click.
     */
    public class MTDebugFragmentSection extends MTDebugSection {

        public MTDebugFragmentSection(final String title, final Class<? extends MTFragment> debugFragmentClazz) {
            super(title, new MTDebugAction() {

                @Override
                public void onClick(final Activity topActivity) {
                    MTFragment debugFragment = null;
                    try {
                        // Reflection needs an accessible no-argument constructor. Without one, one
                        // of the exceptions below is reported and debugFragment stays null.
                        debugFragment = debugFragmentClazz.newInstance();
                    } catch (InstantiationException e) {
                        MTDebug.notifyHandledException("DebugFragment - InstantiationException", e);
                    } catch (IllegalAccessException e) {
                        MTDebug.notifyHandledException("DebugFragment - IllegalAccessException", e);
                    }
                    // Null here means instantiation failed, so a toast names the class instead of
                    // navigating.
                    if (debugFragment == null) {
                        MTDebug.toast("Error instantiating class: " + debugFragmentClazz);
                    } else {
                        // The section title becomes the title of the new screen.
                        MTNavigation.navigateToFragment(topActivity, debugFragment, title, true);
                    }
                }
            });
        }
    }
}
