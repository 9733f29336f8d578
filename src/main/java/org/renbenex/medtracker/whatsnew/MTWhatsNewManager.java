/*
 * Registers one-shot triggers with the shared trigger manager, keyed by app version code, and
 * defines the data model for a what's-new popup. A tooltip trigger only sets a flag on this
 * manager that callers read through isNeedTooltip. A popup trigger passes its MTWhatsNew to
 * navigation for display. The Builder collects text, image resource IDs, buttons and a version
 * code, and build() turns them into an MTWhatsNew. Both kinds of trigger use the same ID format,
 * so a tooltip and a popup registered for one version code get the same ID.
 */
package org.renbenex.medtracker.whatsnew;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.trigger.MTTrigger;
import org.renbenex.medtracker.trigger.MTTriggerManager;
import org.renbenex.medtracker.util.MTValues;

public class MTWhatsNewManager {

    /**
     * Created lazily on the first getInstance call, and every access locks mutex.
     */
    private static MTWhatsNewManager instance;
    private static final Object mutex = new Object();

    /**
     * Protected rather than private, so subclasses and same-package code can still create
     * instances outside getInstance.
     */
    protected MTWhatsNewManager() {
    }

    /**
     * Set to true by the tooltip trigger and stays true until setNeedTooltip(false) is called,
     * since nothing in this class resets it.
     */
    boolean needPopup = false;

    public boolean isNeedTooltip() {
        return needPopup;
    }

    public void setNeedTooltip(boolean needPopup) {
        this.needPopup = needPopup;
    }

    public static MTWhatsNewManager getInstance() {
        synchronized (mutex) {
            if (instance == null) {
                instance = new MTWhatsNewManager();
            }
            return instance;
        }
    }

    /**
     * Fires at most once per registration because the repeat count is 1. For example, version code
     * 42 gives the trigger ID "WhatsNewTrigger_42".
     */
    public void registerHomeTooltipWhatsNew(int versionCode) {
        MTTriggerManager.getSharedManager().registerTrigger(new MTTrigger.Builder().
                setVersionCode(versionCode).
                setRepeatCount(1).
                setTriggerID(generateTriggerIDForWhatsNewTrigger(versionCode)).
                setTriggerRunnable(generateTriggerRunnableForSSHomeTooltipWhatsNew()).
                build());

    }

    /**
     * The version code is read from whatsNew, so the trigger ID matches the tooltip ID for that
     * version.
     */
    public void registerWhatsNew(MTWhatsNew whatsNew) {
        MTTriggerManager.getSharedManager().registerTrigger(new MTTrigger.Builder().
                setVersionCode(whatsNew.getVersionCode()).
                setRepeatCount(1).
                setTriggerID(generateTriggerIDForWhatsNewTrigger(whatsNew)).
                setTriggerRunnable(generateTriggerRunnableForWhatsNew(whatsNew)).
                build());
    }


    /**
     * Not static, because the returned runnable writes this manager's needPopup field.
     */
    public MTTrigger.MTTriggerRunnable generateTriggerRunnableForSSHomeTooltipWhatsNew() {
        return new MTTrigger.MTTriggerRunnable() {

            @Override
            public void run(MTTriggerManager.MTTriggerManagerAppState triggerManagerAppState) {
                needPopup = true;
            }
        };
    }

    /**
     * Captures whatsNew, so the runnable shows the object that existed when the trigger was
     * registered.
     */
    public static MTTrigger.MTTriggerRunnable generateTriggerRunnableForWhatsNew(final MTWhatsNew whatsNew) {
        return new MTTrigger.MTTriggerRunnable() {

            @Override
            public void run(MTTriggerManager.MTTriggerManagerAppState triggerManagerAppState) {
                MTNavigation.promptWhatsNew(whatsNew);
            }
        };
    }

    public static String generateTriggerIDForWhatsNewTrigger(MTWhatsNew whatsNew) {
        return "WhatsNewTrigger_" + whatsNew.getVersionCode();
    }

    /**
     * Returns the same string as the MTWhatsNew overload whenever the version codes are equal.
     */
    public static String generateTriggerIDForWhatsNewTrigger(int versionCode) {
        return "WhatsNewTrigger_" + versionCode;
    }

    public static class MTWhatsNew {
        private String mTitle;
        private String mDescription;
        private int mSVGResID = -1;
        private int mPngResID = -1;
        private int mVersionCode;
        private List<MTWhatsNewButton> mButtons;

        public MTWhatsNew(String title, String description, int svgResID,
                          int pngResID, List<MTWhatsNewButton> buttons, int versionCode) {
            this.mTitle = title;
            this.mDescription = description;
            this.mSVGResID = svgResID;
            this.mPngResID = pngResID;
            this.mVersionCode = versionCode;
            this.mButtons = buttons;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDescription() {
            return mDescription;
        }

        /**
         * Returns the SVG resource ID, which is separate from the PNG ID.
         */
        public int getImageResID() {
            return mSVGResID;
        }

        public int getPngResID() {
            return this.mPngResID;
        }

        public List<MTWhatsNewButton> getWhatsNewButtons() {
            return mButtons;
        }

        public int getVersionCode() {
            return mVersionCode;
        }
    }

    public static class Builder {
        private String mTitle;
        private String mDescription;
        private int mSVGResID = -1;
        private int mPngResID = -1;
        /**
         * Any field whose setter is never called, including the version code, reaches MTWhatsNew
         * as -1.
         */
        private int mVersionCode = -1;

        /**
         * build() passes this list itself rather than a copy. Buttons added after build()
         * therefore appear in every MTWhatsNew already built from this builder.
         */
        private List<MTWhatsNewButton> mWhatsNewButtons = new ArrayList<MTWhatsNewButton>();

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * The resource is turned into a string at once through MTValues, not when the popup is
         * shown.
         */
        public Builder setTitle(int titleResID) {
            return setTitle(MTValues.getString(titleResID));
        }

        public Builder setDescription(String description) {
            this.mDescription = description;
            return this;
        }

        public Builder setDescription(int descriptionResID) {
            return setDescription(MTValues.getString(descriptionResID));
        }

        public Builder setSVGResID(int resID) {
            this.mSVGResID = resID;
            return this;
        }

        public Builder setPngResID(int resID) {
            this.mPngResID = resID;
            return this;
        }

        /**
         * Each button wraps the given arguments in an anonymous MTWhatsNewButton and is added in
         * call order.
         */
        public Builder addWhatsNewButton(
                final String title,
                final int buttonLayout,
                final View.OnClickListener clickListener) {

            mWhatsNewButtons.add(new MTWhatsNewButton() {
                @Override
                public String getTitle() {
                    return title;
                }

                @Override
                public int getButtonLayout() {
                    return buttonLayout;
                }

                @Override
                public View.OnClickListener getOnClickListener() {
                    return clickListener;
                }
            });
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.mVersionCode = versionCode;
            return this;
        }

        /**
         * Does no validation, so a title or description that was never set reaches MTWhatsNew as
         * null.
         */
        public MTWhatsNew build() {
            MTWhatsNew whatsNew = new MTWhatsNew(mTitle, mDescription,
                    mSVGResID, mPngResID, mWhatsNewButtons, mVersionCode);
            return whatsNew;
        }
    }

    public static interface MTWhatsNewButton {
        public String getTitle();

        public int getButtonLayout();

        public View.OnClickListener getOnClickListener();

    }
}
