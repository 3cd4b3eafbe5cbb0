/*
 * Base wizard page that keeps the application manager passed in, for subclasses to read and
 * update, and requires each page to supply an onClose hook.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

public abstract class QuickSetupComposite extends WizardPage {

    protected ApplicationManager applicationManager;

    public QuickSetupComposite(String pageName, String pageTitle, ImageDescriptor titleImage, 
            ApplicationManager applicationManager) {
        super(pageName, pageTitle, titleImage);
        this.applicationManager = applicationManager;
    }

    public abstract void onClose();
    
}
