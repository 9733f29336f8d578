/*
 * Holds a named on/off feature toggle bound to a preference key. The constructor only stores the
 * initial flag, while setFlag also writes the new value to preferences under preferenceName, so
 * the key must be set before setFlag is called.
 */
package org.renbenex.medtracker.debug;

import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTFeatureSetting {

    String name;
    String preferenceName;
    boolean flag;

    public MTFeatureSetting(String name, boolean flag, String preferenceName) {
        super();
        setName(name);
        setPreferenceName(preferenceName);
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreferenceName() {
        return preferenceName;
    }

    public void setPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    public boolean getFlag() {

        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
        MTPreferenceUtil.setBooleanForKey(flag, this.preferenceName);
    }

}
