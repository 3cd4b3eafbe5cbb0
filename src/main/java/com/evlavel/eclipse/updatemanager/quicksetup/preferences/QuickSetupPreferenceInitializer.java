/*
 * Registers true as the default for the activate-on-startup key in the plug-in's preference store,
 * so the setting is on until a user turns it off.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.preferences;

import com.evlavel.eclipse.updatemanager.quicksetup.QuickSetupPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class QuickSetupPreferenceInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        QuickSetupPlugin.getDefault().getPreferenceStore().setDefault(QuickSetupPreferenceConstants.P_ACTIVATE_ONSTARTUP, true);
        
    }

}
