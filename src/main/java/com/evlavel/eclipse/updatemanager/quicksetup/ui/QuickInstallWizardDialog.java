/*
 * Wizard dialog that routes Back, Next, Help and Finish through the application manager before the
 * standard wizard step runs. The manager returns null on success or an error message on failure.
 * On failure the dialog stays on its page and shows the message. A failed finish may also open a
 * details dialog with the manager's validation or setup status.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;
import com.evlavel.eclipse.updatemanager.quicksetup.preferences.QuickSetupPreferenceConstants;
import com.evlavel.eclipse.updatemanager.quicksetup.util.QuickSetupUtilService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class QuickInstallWizardDialog extends WizardDialog {
	
	private Shell shell;
	private ApplicationManager applicationManager;
	
	public QuickInstallWizardDialog(Shell parentShell, Wizard newWizard, ApplicationManager applicationManager) {
        super(parentShell, newWizard);
        this.shell = parentShell;
        this.applicationManager = applicationManager;
        ((Wizard)getWizard()).setWindowTitle(Messages.QuickInstallWizardDialog_window_title);
    }
	
	@Override
	public void create() {
	    super.create();
	}
	
	@Override
	protected void backPressed() {
	    applicationManager.backPressed(super.getCurrentPage());
	    super.backPressed();
	}

	@Override
	protected void nextPressed() {
	    IWizardPage currentPage = super.getCurrentPage();
	    // The dialog's progress monitor lets the manager report long-running work for this step.
	    String message = applicationManager.nextPressed(currentPage, getProgressMonitor());
	    if (message == null) {
	        // The install site is saved to preferences on every successful Next, before the page
	        // changes.
	        QuickSetupUtilService.setStringPreferenceValue(QuickSetupPreferenceConstants.P_INSTALLSITE_URL, applicationManager.getInstallSite());
	        super.nextPressed();
	    } else {
	        // On failure the current page stays and the message shows in the title area.
	        setErrorMessage(message);
	    }
	}
	
	@Override
	protected void helpPressed() {
	    applicationManager.helpPressed(super.getCurrentPage());
	    super.helpPressed();
	}
	
	@Override
	protected void finishPressed() {
	    // Clears any error left by an earlier attempt before the manager runs.
	    setErrorMessage(null);
	    String message = applicationManager.finishPressed(super.getCurrentPage(), getProgressMonitor());
	    if (message != null) {
	        setErrorMessage(message);
	        
	        IStatus status = null;
	        // Validation status wins over setup status; a null status or the shared OK_STATUS
	        // instance is skipped, and with neither left only the message is shown.
	        if (applicationManager.getValidationStatus() != null && 
	                applicationManager.getValidationStatus() != Status.OK_STATUS) {
	            status = applicationManager.getValidationStatus();
	        } else if (applicationManager.getSetupStatus() != null && 
	                applicationManager.getSetupStatus() != Status.OK_STATUS) {
	            status = applicationManager.getSetupStatus();
	        }
	        if (status != null) {
                new StatusDialog(shell, status).open();
            }
	    } else {
	        // Only on success does the wizard finish and the dialog close.
	        super.finishPressed();
	    }
	}
	
	/**
     * A dialog to show an error or warning when installing features
     */
    private class StatusDialog extends ErrorDialog {
        
        public StatusDialog(Shell shell, IStatus status) {
            // The mask covers info, warning and error, so child statuses of these severities
            // appear in the details list.
            super(shell, Messages.QuickInstallWizardDialog_error,
                    null, status,
                    IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
        }
        
        @Override
        public void create() {
            super.create();
            // Presses Details once after building, so the dialog opens with the details already
            // expanded.
            buttonPressed(IDialogConstants.DETAILS_ID);
        }
        
    }

}
