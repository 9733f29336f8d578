/*
 * Maps data-definition type strings to integer codes that the caller supplies through addType.
 * match returns the registered code, or TYPE_UNDEFINED_VALUE (0) for any string never added. The
 * map starts empty, so every lookup yields 0 until types are registered.
 */
package org.renbenex.medtracker.datadef;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple matcher for a Data Definition 'type'.
 * 
 */
public class MTDataTypeMatcher {

    public static final int TYPE_UNDEFINED_VALUE = 0;
    public static final int TYPE_FLOAT_VALUE = 1;
    public static final int TYPE_STRING_VALUE = 2;
    public static final int TYPE_CHOICE_VALUE = 3;
    public static final int TYPE_BOOLEAN_VALUE = 4;

    private final Map<String, Integer> types;

    public MTDataTypeMatcher() {
        this.types = new HashMap<String, Integer>();
    }


    public void addType(String type, int returnValue) {
        // Registering the same type again replaces its earlier code.
        this.types.put(type, returnValue);
    }

    public int match(String type) {
        // The containsKey guard is needed because get returns null for a missing key, and unboxing
        // that null into int would throw.
        if (this.types.containsKey(type)) {
            return this.types.get(type);
        }
        return TYPE_UNDEFINED_VALUE;
    }

}
