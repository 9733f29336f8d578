/*
 * Lower-cases and trims, then turns each character outside a–z and 0–9 into an underscore.
 */
package org.renbenex.hapi.util;

import java.util.Locale;

public class MHStringUtil {

    public static String replaceNonAlphabetic(String value) {
        return value == null ? null : value.toLowerCase(Locale.ROOT).trim().replaceAll("[^A-Za-z0-9]", "_");
    }
}
