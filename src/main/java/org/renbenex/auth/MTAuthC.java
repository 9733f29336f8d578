/*
 * Groups the auth module's shared constants: integer request codes, string names for auth flows
 * and string keys for intent extras. All are compile-time constants in nested interfaces, so
 * callers use them as MTAuthC.intentNames.LOGIN and so on, with no instance needed. allIntents
 * gathers fourteen of the flow names into one array in a fixed order.
 */
package org.renbenex.auth;

public class MTAuthC {

    /**
     * The three codes, 100 to 102, are distinct, so a result handler can tell which started flow
     * has returned.
     */
    public static interface requestCodes {
        public static final int AUTHENTICATION      = 100;
        public static final int ONBOARDING          = 101;
        public static final int EDUCATION           = 102;
    }

    /**
     * Fields in an interface are implicitly public static final, so the modifiers written here
     * change nothing. Each value is a distinct lowercase string and should be compared with
     * equals.
     */
    public static interface intentNames {
        // add all available auth intent flags here
        public static final String INIT                      = "init";
        /**
         * SPLASH is index 0 of allIntents; INIT, declared before it, is not in that array, so the
         * array's order is not the declaration order.
         */
        public static final String SPLASH                    = "splash";
        public static final String AUTHENTICATION            = "authentication";
        public static final String DOMAIN_SELECTION          = "domain_selection";
        public static final String SEAMLESS_AUTH             = "seamless_auth";
        public static final String DOMAIN_LOGIN              = "domain_login";
        public static final String LOGIN                     = "login";
        public static final String SIGN_UP                   = "signup";
        public static final String RE_AUTH                   = "re_auth";
        public static final String SYNC                      = "sync";
        public static final String DATA_WIPE                 = "data_wipe";
        public static final String EDUCATION                 = "education";
        public static final String ACCOUNT                   = "account";
        public static final String HOME                      = "home";
        public static final String TERMS                     = "terms";
        public static final String PRIVACY                   = "privacy";
        public static final String ONBOARD                   = "onboard";

        /**
         * These two names take the last positions of allIntents, 12 and 13, after SEAMLESS_AUTH at
         * 11.
         */
        public static final String CONSTELLERATION_TO_MASTERAPP_LOGIN  = "constelleration_login";
        public static final String CONSTELLERATION_SEAMLESSAUTH = "constelleration_seamlessauth";

        // add all available auth intent names in this array
        public static final String allIntents[] = {
                SPLASH,                         // 0
                AUTHENTICATION,                 // 1
                DOMAIN_SELECTION,               // 2
                DOMAIN_LOGIN,                   // 3
                SIGN_UP,                        // 4
                RE_AUTH,                        // 5
                ACCOUNT,                        // 6
                TERMS,                          // 7
                PRIVACY,                        // 8
                ONBOARD,                        // 9
                HOME,                           // 10
                SEAMLESS_AUTH,                  // 11
                CONSTELLERATION_TO_MASTERAPP_LOGIN,
                CONSTELLERATION_SEAMLESSAUTH };
    }

    /**
     * Keys used to put values into intents and read them back out; a sender and its receiver must
     * use the same key.
     */
    public static interface extras {

        public static final String DOMAIN_KEY               = "domain_key";
        public static final String DOMAIN_ID                = "domain_id";
        public static final String USER_ID                  = "user_id";
        public static final String CALLING_PACKAGE          = "calling_package";
        public static final String TRIGGER                  = "trigger";
        public static final String SKIP_SELECTED_BY_USER    = "skip_selected_by_user";
    }

}
