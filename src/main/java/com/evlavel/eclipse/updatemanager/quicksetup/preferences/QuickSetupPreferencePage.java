/*
 * Builds the preference page with one checkbox bound to the activate-on-startup key in the
 * plug-in's preference store. The field editor loads the stored value and saves it back itself.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.preferences;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.QuickSetupPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class QuickSetupPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    
    public QuickSetupPreferencePage() {
        // GRID lays each field editor's label and control out in grid columns.
        super(GRID);
        setPreferenceStore(QuickSetupPlugin.getDefault().getPreferenceStore());
    }
    
    @Override
    protected void createFieldEditors() {
        BooleanFieldEditor activateOnStartup = new BooleanFieldEditor(QuickSetupPreferenceConstants.P_ACTIVATE_ONSTARTUP, 
                Messages.QuickSetupPreferencePage_checkbox_text, getFieldEditorParent());        
        addField(activateOnStartup);
    }
    
    /**
     * Needs no setup, because the constructor has already set the store.
     */
    public void init(IWorkbench workbench) {
        
    }      
    
    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        // Returns the same store the constructor sets, so both paths read and write one preference
        // set.
        return QuickSetupPlugin.getDefault().getPreferenceStore();
    }
        
}
