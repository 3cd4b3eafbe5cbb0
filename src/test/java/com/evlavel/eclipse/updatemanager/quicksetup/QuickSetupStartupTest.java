/*
 * Covers the activate-on-startup preference end to end: its default from the plug-in's own
 * initializer, its checkbox on the preference page, the stored value and the file it is saved to,
 * and the start-up hook opening the Quick Install wizard only while the preference is on. After
 * each test, dialogs are closed and the preference is set back to false so that later tests start
 * with no wizard.
 */
package com.evlavel.eclipse.updatemanager.quicksetup;

import static com.evlavel.eclipse.updatemanager.quicksetup.WorkbenchDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlavel.eclipse.updatemanager.quicksetup.preferences.QuickSetupPreferenceConstants;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

public class QuickSetupStartupTest {

	private static final String ACTIVATE = QuickSetupPreferenceConstants.P_ACTIVATE_ONSTARTUP;

	/**
	 * The plug-in's single preference store, shared with the code under test.
	 */
	private final IPreferenceStore store = QuickSetupPlugin.getDefault().getPreferenceStore();

	@After
	public void restore() {
		closeDialogs();
		store.setValue(ACTIVATE, false);
	}

	@Test
	public void activateOnStartupDefaultsToOnAndThePreferencePageStoresIt() throws Exception {
		// The plug-in's own initializer is run directly because the test run's customization
		// replaces the default, so the store alone cannot show what the plug-in sets.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.core.runtime.preferences")) {
			if (QuickSetupPlugin.PLUGIN_ID.equals(element.getContributor().getName())) {
				((AbstractPreferenceInitializer) element.createExecutableExtension("class")).initializeDefaultPreferences();
			}
		}
		assertTrue(store.getDefaultBoolean(ACTIVATE));
		// the test run's default, from plugin_customization.ini
		store.setDefault(ACTIVATE, false);

		// The dialog's open call blocks until it closes, so it is queued rather than run inside
		// sync.
		display().asyncExec(() -> PreferencesUtil.createPreferenceDialogOn(workbenchShell(),
				"com.evlavel.eclipse.updatemanager.quicksetup.preferences.QuickSetupPreferencePage", null, null).open());
		Shell shell = waitForShell("Preferences");
		Button checkbox = find(shell, Button.class, Messages.QuickSetupPreferencePage_checkbox_text);
		// Unchecked because both the default and the value are false at this point.
		assertFalse(sync(() -> checkbox.getSelection()));
		click(checkbox);
		click(find(shell, Button.class, "Apply and Close"));
		waitFor("the preferences to close", () -> shell.isDisposed());
		assertTrue(store.getBoolean(ACTIVATE));
		// Instance-scope preferences are saved under the workspace's .metadata settings folder,
		// one .prefs file per plug-in id.
		String saved = new String(Files.readAllBytes(Paths.get(Platform.getInstanceLocation().getURL().getPath(),
				".metadata/.plugins/org.eclipse.core.runtime/.settings", QuickSetupPlugin.PLUGIN_ID + ".prefs")), "UTF-8");
		assertTrue(saved, saved.contains(ACTIVATE + "=true"));
	}

	@Test
	public void startupHookOpensTheInstallWizardOnlyWhileActivateOnStartupIsOn() throws Exception {
		store.setValue(ACTIVATE, false);
		runStartupHook();
		// A sync call after the hook returns only once the runnables queued before it have run, so
		// a wizard the hook queued would already be open.
		sync(() -> null);
		assertNull(findShell(Messages.QuickInstallWizardDialog_window_title));

		store.setValue(ACTIVATE, true);
		runStartupHook();
		// Fails with a timeout after 60 s if the wizard never opens.
		waitForShell(Messages.QuickInstallWizardDialog_window_title);
	}

}
