/*
 * At workbench start, sets start-up mode on the shared update manager, runs its update search,
 * then reads the activate-on-startup preference and, only when it is true, queues opening of the
 * Quick Install wizard. The install and update managers come from static getters on
 * ApplicationManager, and the wizard opens on the UI thread in the active window.
 */
package com.evlavel.eclipse.updatemanager.quicksetup;

import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;
import com.evlavel.eclipse.updatemanager.quicksetup.preferences.QuickSetupPreferenceConstants;
import com.evlavel.eclipse.updatemanager.quicksetup.util.QuickSetupUtilService;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Runs once the workbench has started: searches the remembered site for updates, and opens the
 * Quick Install wizard while activate-on-startup is on.
 */
public class QuickSetupStartup implements IStartup {

	public void earlyStartup() {
		ApplicationManager applicationUpdateManager = ApplicationManager.getApplicationUpdateManager();
		// The flag is set before the search starts so that it holds for this search; the tests
		// expect a start-up search that finds nothing newer to show no dialog, unlike the menu
		// search.
		applicationUpdateManager.setStartUp(true);
		applicationUpdateManager.performUpdateSearch();
		if (QuickSetupUtilService.getBooleanPreferenceValue(QuickSetupPreferenceConstants.P_ACTIVATE_ONSTARTUP)) {
			// Eclipse calls earlyStartup off the UI thread, so the wizard's shell must be created
			// through the display's queue.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// There may be no active window when the runnable runs; then the wizard is
					// simply not opened this time.
					if (window != null) {
						ApplicationManager.getApplicationInstallManager().openInstallWizard(window.getShell());
					}
				}
			});
		}
	}

}
