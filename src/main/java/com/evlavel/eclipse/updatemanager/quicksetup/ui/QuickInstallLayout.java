/*
 * Install wizard with three pages in fixed order: site selection, category selection, then the
 * feature checklist. All three are built on the manager from getApplicationInstallManager. Finish
 * is allowed only once that manager holds a selected feature, whatever page is showing.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

public class QuickInstallLayout extends QuickSetupLayout {
    
    private SelectSiteComposite selectInstallSiteComp;
    private SelectCategoriesComposite selectCategoriesComp;
            
    /**
     * Constructor
     */
    public QuickInstallLayout(Shell shell) {
        super(shell);
    }
    
    public Shell getShell() {
        return shell;
    }

    @Override
    public void addPages() {
        String title = Messages.QuickInstallLayout_pages_title;
        ImageDescriptor descriptor = TUMImages.DESC_UPDATE_WIZ;
        selectInstallSiteComp = new SelectSiteComposite(title, descriptor, ApplicationManager.getApplicationInstallManager());
        selectCategoriesComp = new SelectCategoriesComposite(title, descriptor, ApplicationManager.getApplicationInstallManager());
        // Assigned to the inherited field so that refreshAutomaticUpdateComposite and
        // checkedAllAutomaticUpdateComposite reach this page.
        automaticUpdateComposite = new AutomaticUpdateComposite(title, descriptor, ApplicationManager.getApplicationInstallManager());
        addPage(selectInstallSiteComp);
        addPage(selectCategoriesComp);
        addPage(automaticUpdateComposite);
    }
    
    /**
     * Requires addPages to have run first, since the page fields are set there.
     */
    public void onClose() {
        selectInstallSiteComp.onClose();
        selectCategoriesComp.onClose();
        automaticUpdateComposite.onClose();
    }

    @Override
    public void refreshCategoriesComposite() {
        selectCategoriesComp.refreshData();
    }
    
    @Override
    public boolean canFinish() {
        // Reads the install manager directly, so ticks on the checklist page enable Finish at
        // once.
        if (ApplicationManager.getApplicationInstallManager().getSelectedFeatures().size() > 0) {
            return true;
        }
        return false;
    }

}
