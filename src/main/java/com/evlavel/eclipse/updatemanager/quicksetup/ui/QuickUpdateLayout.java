/*
 * Update wizard with a single feature-checklist page built on the manager from
 * getApplicationUpdateManager. The page is built in install mode but switches itself to updates
 * when any exist. There is no category page, so refreshCategoriesComposite does nothing.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

public class QuickUpdateLayout extends QuickSetupLayout {
    
    /**
     * Constructor
     */
    public QuickUpdateLayout(Shell shell) {
        super(shell);
    }

    @Override
    public void addPages() {
        String title = Messages.QuickUpdateLayout_page_title;
        ImageDescriptor descriptor = TUMImages.DESC_UPDATE_WIZ;
        // Assigned to the inherited field so that the base class's refresh and check-all methods
        // reach this page.
        automaticUpdateComposite = new AutomaticUpdateComposite(title, descriptor, ApplicationManager.getApplicationUpdateManager());
        addPage(automaticUpdateComposite);
    }
    
    public void onClose() {
        automaticUpdateComposite.onClose();
    }

    @Override
    public void refreshCategoriesComposite() {
        // Nothing to refresh here
    }
    
}
