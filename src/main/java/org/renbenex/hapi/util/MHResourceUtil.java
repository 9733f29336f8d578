/*
 * Looks up Android string resources by name in the app's own package, taking the context from
 * RenbeNex. Data-definition IDs are normalised by replaceNonAlphabetic into resource-safe keys.
 */
package org.renbenex.hapi.util;

import android.content.Context;
import android.text.TextUtils;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;

public class MHResourceUtil {

    public static Context getContext() {
        Context context = null;
        try {
            context = RenbeNex.getContext();
        }
        catch (MHHapiException e) {
            // A failure to get the context is reported and null is returned.
            RenbeNex.notifyHandledException("getContext", e);
        }
        return context;
    }
    
    public static int getResId(String key, String resType) {

        int resourceId = 0;

        // An empty or null key skips the lookup and returns 0, the same value that means not
        // found.
        if (!TextUtils.isEmpty(key)) {

            Context context = getContext();
            resourceId = context.getResources().getIdentifier(key, resType, context.getPackageName());
        }

        return resourceId;
    }

    public static int getStringResId(String key) {
        return getResId(key, "string");
    }


    public static String getString(String key)
    {
        int resourceId = getStringResId(key);
        // 0 means there is no such resource, so the result is null rather than an exception.
        return resourceId != 0 ? getContext().getString(resourceId) : null;
    }

    public static String getStringForDataDef(String dataDefId) {
        return TextUtils.isEmpty(dataDefId) ? null : getString("data_def_" + MHStringUtil.replaceNonAlphabetic(dataDefId));
    }

    public static String getStringForDataDefChoice(String choiceId, String dataDefId) {

        String result = null;

        if ((choiceId != null) && (dataDefId != null)) {

            // Keys join the two normalised IDs with a double underscore, so data def "Blood Type"
            // and choice "A+" give data_def_choice_blood_type__a_.
            String key = "data_def_choice_" + MHStringUtil.replaceNonAlphabetic(dataDefId) + "__";
            result = getString(key + MHStringUtil.replaceNonAlphabetic(choiceId));
        }

        return result;
    }
}
