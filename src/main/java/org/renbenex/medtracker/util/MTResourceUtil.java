/*
 * Turns unit keys and choice values into display labels through the data-definition translation
 * manager, with a string-resource fallback for units.
 */
package org.renbenex.medtracker.util;

import org.renbenex.hapi.util.MHResourceUtil;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;

public class MTResourceUtil {

    /**
     * The display label of a unit key such as "lb", "kg", "cm", "in" or "ft": the label mapped to
     * that DataDef_Unit text, else the string resource "Settings_<key>", else the key itself.
     */
    public static String getStringForUnits(String units) {
        String label = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(units).getInternationalizedString();

        // A label equal to the key means no translation was found. Example: "kg" with no mapping
        // looks up "Settings_kg", and if that resource is missing too, "kg" is returned.
        if (units != null && units.equals(label)) {
            String settingsLabel = MHResourceUtil.getString("Settings_" + units);
            if (settingsLabel != null) {
                label = settingsLabel;
            }
        }
        return label;
    }

    /**
     * The display label of a choice, or the choice itself when it has none.
     */
    public static String getStringForChoice(String choice) {
        return MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(choice).getInternationalizedString();
    }
}
