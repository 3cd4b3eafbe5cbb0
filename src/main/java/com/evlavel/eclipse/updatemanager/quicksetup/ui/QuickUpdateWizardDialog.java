/*
 * Runs the update wizard and sends its Help and Finish actions to the ApplicationManager. Finish
 * asks the manager to process the current page with the dialog's progress monitor. A non-null
 * result is an error text: it shows in the dialog header, the wizard stays open, and the
 * validation or setup status opens in a details dialog when one is not OK. A null result lets the
 * base class finish and close the wizard.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a {@link WizardDialog} implementation that will manage the update wizard.
 */
public class QuickUpdateWizardDialog extends WizardDialog {
    /**
     * Does the real Help and Finish work for the pages of this wizard.
     */
    private ApplicationManager applicationManager;
    /**
     * Kept as the parent shell for the status details dialog.
     */
    private Shell shell;

    /*
     * (non-Javadoc)
     * 
     * @param shell_p
     * @param wizard_p
     * @param applicationManager_p
     * @see org.eclipse.jface.wizard.WizardDialog#WizardDialog(Shell, IWizard)
     */
    public QuickUpdateWizardDialog(Shell shell_p, Wizard wizard_p, ApplicationManager applicationManager_p) {
        super(shell_p, wizard_p);
        this.shell = shell_p;
        this.applicationManager = applicationManager_p;
        ((Wizard) getWizard()).setWindowTitle(Messages.QuickUpdateWizardDialog_window_title);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardDialog#helpPressed()
     */
    @Override
    protected void helpPressed() {

        // The manager sees the help request for the current page before the default help handling
        // runs.
        applicationManager.helpPressed(super.getCurrentPage());
        super.helpPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardDialog#finishPressed()
     */
    @Override
    protected void finishPressed() {

        // Clears the error left by an earlier failed attempt before trying again.
        setErrorMessage(null);

        // A null result means success; any other value is the error text shown to the user.
        String res = applicationManager.finishPressed(super.getCurrentPage(), super.getProgressMonitor());

        if (res != null) {
            setErrorMessage(res);
            IStatus err = null;
            // Validation status is checked before setup status. A status counts as a failure
            // whenever it is not the shared OK_STATUS object itself.
            if (applicationManager.getValidationStatus() != null && !(applicationManager.getValidationStatus() == Status.OK_STATUS)) {
                err = applicationManager.getValidationStatus();
            } else if (applicationManager.getSetupStatus() != null && !(applicationManager.getSetupStatus() == Status.OK_STATUS)) {
                err = applicationManager.getSetupStatus();
            }

            if (err != null) {
                (new StatusDialog(shell, err)).open();
            }
        } else {
            // Only on success does the base class finish, which closes the dialog.
            super.finishPressed();
        }
    }

    /*
     * This is an internal class for displaying detailed status errors.
     */
    private class StatusDialog extends ErrorDialog {

        /**
         * The mask lets info, warning and error children all appear in the details list.
         */
        public StatusDialog(Shell shell_p, IStatus status_p) {
            // Shows info, warning and error statuses.
            super(shell_p, Messages.QuickUpdateWizardDialog_error, null, status_p, IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
        }

        @Override
        public void create() {
            // The details button exists only after super.create has built the button bar, so the
            // toggle must come after this call.
            super.create();

            // Open the details section to show all the statuses
            buttonPressed(IDialogConstants.DETAILS_ID);
        }
    }

}
