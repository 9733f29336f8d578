/*
 * Callback interface whose single method receives a module settings ID.
 */
package org.renbenex.medtracker.model.modules;

public interface MTModuleOnDoneListener {
    public void onDone(String moduleSettingsID);

}
