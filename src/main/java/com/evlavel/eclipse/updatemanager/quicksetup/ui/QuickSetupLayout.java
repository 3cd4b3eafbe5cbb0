/*
 * Base wizard for the quick setup dialogs. Subclasses add the pages and must set
 * automaticUpdateComposite in addPages, because the refresh and check-all methods forward to it.
 * Finish and Cancel always return true, so closing never fails here.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class QuickSetupLayout extends Wizard {

    protected Display display;
    protected AutomaticUpdateComposite automaticUpdateComposite;
    protected Shell shell;
    
    /**
     * Constructor
     */
    public QuickSetupLayout(Shell shell) {
        super();
        // Makes the wizard dialog create a progress monitor.
        setNeedsProgressMonitor(true);
        this.shell = shell;
    }
    
    public Shell getShell() {
        return shell;
    }
    
    @Override
    public boolean performFinish() {
        return true;
    }

    @Override
    public boolean performCancel() {
        return true;
    }
    
    public void setShellVisible(final boolean visible) {
        // asyncExec queues the change on the UI thread, so callers on other threads can use it; it
        // runs later, not before this method returns.
        Display.getDefault().asyncExec(new Runnable(){
            public void run() {
                getShell().setVisible(visible);
            }});
    }
    
    /**
     * Opens error dialog with specified text
     * @param title dialog title
     * @param msg dialog text
     */
    public void openErrorDialog(String title, String msg) {
        MessageDialog.openError(getShell(), title, msg);
    }
    
    public abstract void refreshCategoriesComposite();
    
    public void refreshAutomaticUpdateComposite() {
        automaticUpdateComposite.refreshData();
    }
    
    public void checkedAllAutomaticUpdateComposite() {
        automaticUpdateComposite.checkedAll();
    }
    
}
