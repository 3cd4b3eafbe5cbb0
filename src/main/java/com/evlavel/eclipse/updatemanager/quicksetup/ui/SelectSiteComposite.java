/*
 * Wizard page for choosing the install site and setting whether the update manager starts up on
 * launch; both controls write straight into the ApplicationManager. Each edit of the site field
 * sends the text to the manager, then sets the error message and page completion from the
 * manager's legality check. isPageComplete asks the manager again each time, so the manager's
 * state decides whether the wizard may go on. The field is filled from the preference after its
 * listener is attached, so the stored value goes through the same update and check.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;
import com.evlavel.eclipse.updatemanager.quicksetup.preferences.QuickSetupPreferenceConstants;
import com.evlavel.eclipse.updatemanager.quicksetup.util.QuickSetupUtilService;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A page of the QuickUpdate wizard.
 * The user can select an installation site and set the checkbox that determines
 * whether the update manager is activated on startup or not.
 */
public class SelectSiteComposite extends QuickSetupComposite {

	public SelectSiteComposite(String moduleId_p, ImageDescriptor descriptor_p, ApplicationManager applicationManager_p) {
		super(Messages.SelectSiteComposite_name, moduleId_p, descriptor_p, applicationManager_p);
	}

	/**
	 * (non-Javadoc)
	 * Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// area for the install site URL
		createInstallSiteURL(composite);

		// create the panel with the checkbox and any others
		createCheckboxPanel(composite);

		setControl(composite);
	}
	
	/*
	 * Creates a composite with a checkbox for enabling/disabling the
	 * activation on startup.
	 */
	private void createCheckboxPanel(Composite parent_p) {

		Composite panel = new Composite(parent_p, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Button checkbox = new Button(panel, SWT.CHECK);
		checkbox.setText(Messages.SelectSiteComposite_checkbox_activate_on_startup_text);
		// Starts from the manager's current setting rather than a default.
		checkbox.setSelection(applicationManager.isActivateOnStartup());
		checkbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each toggle goes to the manager at once, before Finish is pressed.
				applicationManager.setActivateOnStartup(checkbox.getSelection());
			}
		});

	}

	/**
	 * Completion is worked out fresh from the manager on each call: it needs both a selected and a
	 * legal install site, whatever setPageComplete last stored.
	 */
	public boolean isPageComplete() {
		if (applicationManager.isInstallSiteSelected() && applicationManager.isInstallSiteLegal()) {
			return true;
		}
		return false;
	}
	

	@Override
	public void onClose() {
		
	}
	
	private void createInstallSiteURL(Composite parent_p) {
		Composite composite = new Composite(parent_p, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.SelectSiteComposite_install_site_label);
		final Text installSiteURL = new Text(composite, SWT.BORDER);
		installSiteURL.setSelection(0);
		installSiteURL.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true, false));
		// The field is still empty here, so the tooltip stays empty until the first edit.
		installSiteURL.setToolTipText(installSiteURL.getText());
		installSiteURL.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// The manager must hold the new text before the check, since checkInstallSiteURL
				// asks the manager rather than reading its argument.
				applicationManager.setInstallSite(installSiteURL.getText());
				installSiteURL.setToolTipText(installSiteURL.getText());
				checkInstallSiteURL(installSiteURL.getText());
			}
		});

		String url = QuickSetupUtilService.getStringPreferenceValue(QuickSetupPreferenceConstants.P_INSTALLSITE_URL);
		// Setting the text after the listener is attached runs the listener, so the preference
		// value is sent to the manager and checked.
		installSiteURL.setText(url);
		
		composite.pack();
		
		setMessage(Messages.SelectSiteComposite_message);
	}
	
	private void checkInstallSiteURL(String url) {
		
		// The result depends only on the manager's verdict on the site it was just given.
		if (applicationManager.isInstallSiteLegal()) {
			//Status is OK, clear previous messages
			setErrorMessage(null);
			setPageComplete(true);

		} else {
			// Display error message.
			setErrorMessage(Messages.SelectSiteComposite_error_message);
			// Completion is also reported here, although isPageComplete queries the manager
			// directly.
			setPageComplete(false);
		}
		
	}
	
	
}
