package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The Help menu's "Quick Install..." and "Quick Update..." entries, told apart by the action id.
 */
public class QuickSetupAction implements IWorkbenchWindowActionDelegate {

	public static final String QUICK_UPDATE_ID = "com.evlavel.eclipse.updatemanager.quicksetup.quickUpdate"; //$NON-NLS-1$

	private IWorkbenchWindow window;

	public void run(IAction action) {
		if (QUICK_UPDATE_ID.equals(action.getId())) {
			// Not at start-up, so a search that finds nothing says so.
			ApplicationManager applicationUpdateManager = ApplicationManager.getApplicationUpdateManager();
			applicationUpdateManager.setStartUp(false);
			applicationUpdateManager.performUpdateSearch();
		} else {
			ApplicationManager.getApplicationInstallManager().openInstallWizard(window.getShell());
		}
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

}
