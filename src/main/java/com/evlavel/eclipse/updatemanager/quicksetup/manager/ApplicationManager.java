/*
 * Drives the quick install and quick update wizards: it opens the dialog, answers its Next and
 * Finish presses, and keeps the user's site, category and feature choices between pages. Two
 * lazily created instances exist, one per mode, and each owns its own QuickSetupService built with
 * a reference back to it. The mode actually applied is decided by the layout type set when a
 * wizard opens. Next checks the current page and refreshes the following one. Finish validates the
 * pending feature operations, records problem features, then runs the service's install or update,
 * reporting failures as message strings rather than exceptions.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.manager;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.context.ApplicationContextImpl;
import com.evlavel.eclipse.updatemanager.quicksetup.context.IApplicationContext;
import com.evlavel.eclipse.updatemanager.quicksetup.service.QuickSetupService;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.QuickInstallLayout;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.QuickInstallWizardDialog;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.QuickSetupLayout;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.QuickUpdateLayout;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.QuickUpdateWizardDialog;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.SelectCategoriesComposite;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.SelectSiteComposite;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.TreeElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.internal.operations.FeatureStatus;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.IOperation;
import org.eclipse.update.operations.IOperationListener;
import org.eclipse.update.operations.OperationsManager;

public class ApplicationManager implements IOperationListener {

	/**
	 * Shared by both managers; ApplicationContextImpl keeps its entries in a static map, so every
	 * context instance sees the same objects.
	 */
	private final static IApplicationContext applicationContext = new ApplicationContextImpl();

	/**
	 * Created on the first call of getApplicationInstallManager and reused afterwards; the update
	 * manager is a separate instance with its own service and selections.
	 */
	private static ApplicationManager applicationInstallManager = null;

	private static ApplicationManager applicationUpdateManager = null;

	/**
	 * Set only by openInstallWizard or openUpdateWizard; until then it is null, and both mode
	 * checks return false.
	 */
	private QuickSetupLayout applicationLayout;

	private QuickSetupService service;

	private String installSite;

	private List<TreeElement> selectedCategories = new ArrayList<TreeElement>();

	private List<TreeElement> selectedFeatures = new ArrayList<TreeElement>();
	
	/**
	 * Features reported with error-level check failures by the last validateSelection call; the
	 * set is cleared at the start of each call.
	 */
	private Collection problematicFeatures = new HashSet();

	private IStatus validationStatus;

	/**
	 * Written through setSetupStatus; finishPressed treats an install as successful only when this
	 * field is the Status.OK_STATUS object itself.
	 */
	private IStatus setupStatus;

	private boolean startUp = false;

	private ApplicationManager() {
		// Each manager gets its own service, tied to this instance.
		service = new QuickSetupService(this);
	}

	public static ApplicationManager getApplicationInstallManager() {
		if (applicationInstallManager == null) {
			applicationInstallManager = new ApplicationManager();
		}
		return applicationInstallManager;
	}

	public static ApplicationManager getApplicationUpdateManager() {
		if (applicationUpdateManager == null) {
			applicationUpdateManager = new ApplicationManager();
		}
		return applicationUpdateManager;
	}

	/**
	 * The mode comes from the layout type, not from which factory method created this instance.
	 */
	public boolean isApplicationUpdateManager() {
		if (this.applicationLayout != null
				&& this.applicationLayout instanceof QuickUpdateLayout) {
			return true;
		}
		return false;
	}

	public boolean isApplicationInstallManager() {
		if (this.applicationLayout != null
				&& this.applicationLayout instanceof QuickInstallLayout) {
			return true;
		}
		return false;
	}

	public QuickSetupLayout getApplicationLayout() {
		return this.applicationLayout;
	}

	public static IApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void openInstallWizard(Shell parentShell) {
		this.applicationLayout = new QuickInstallLayout(parentShell);
		QuickInstallWizardDialog dialog = new QuickInstallWizardDialog(
				this.applicationLayout.getShell(), this.applicationLayout, this);
		dialog.open();
	}

	public void openUpdateWizard(Shell parentShell) {
		this.applicationLayout = new QuickUpdateLayout(parentShell);
		QuickUpdateWizardDialog dialog = new QuickUpdateWizardDialog(
				this.applicationLayout.getShell(), this.applicationLayout, this);
		dialog.open();
	}

	public String getInstallSite() {
		return this.installSite;
	}

	public void setInstallSite(String installSite) {
		this.installSite = installSite;
	}

	/**
	 * Install site selected
	 */
	public boolean isInstallSiteSelected() {
		// Only null counts as not selected; the string is not checked further here.
		final String installSite = getInstallSite();
		if (installSite != null) {
			return true;
		}
		return false;
	}

	/**
	 * Install site legal
	 */
	public boolean isInstallSiteLegal() {
		final String installSite = getInstallSite();
		if (installSite != null) {
			// Validity is decided by service.setSiteURL, whose boolean result is returned as is; a
			// null site is rejected without calling it.
			boolean validSite = service.setSiteURL(installSite);
			if (validSite) {
				return true;
			}
		}
		return false;
	}

	public TreeElement[] getCategoriesTreeElements() {
		return service.getCategoriesTreeElements();
	}

	public void backPressed(IWizardPage page) {
	}

	/**
	 * Returns null to let the wizard move on, or an error message to show. On the site page the
	 * install search must succeed before the categories page is refreshed. On the categories page
	 * at least one category must be selected before the automatic update page is refreshed and
	 * fully checked. Any other page passes with null.
	 */
	public String nextPressed(IWizardPage page, IProgressMonitor monitor) {
		String error = null;
		if (page instanceof SelectSiteComposite) {
			if (service.performInstallSearch(monitor)) {
				applicationLayout.refreshCategoriesComposite(); // execute only after install search
			} else {
				error = Messages.ApplicationManager_next_pressed_empty_or_invalid_site;
			}
		} else if (page instanceof SelectCategoriesComposite) {
			if (getSelectedCategories().size() > 0) {
				applicationLayout.refreshAutomaticUpdateComposite(); // execute only after category selection
				applicationLayout.checkedAllAutomaticUpdateComposite(); // select all by default
			} else {
				error = Messages.ApplicationManager_next_pressed_empty_categories_selection;
			}
		}
		return error;
	}

	public void helpPressed(IWizardPage page) {
	}

	public String finishPressed(IWizardPage page, IProgressMonitor monitor) {
		String error = null;
		// An empty feature selection fails at once without validation. Otherwise the selected
		// features are turned into install operations and validated, and a non-OK validation
		// status supplies the error text and skips both install and update.
		if (getSelectedFeatures().size() > 0) {
			Set<IInstallFeatureOperation> operations = getInstallableOperationsBySelectedFeatures(getSelectedFeatures());
			validateSelection(operations
					.toArray(new IInstallFeatureOperation[operations.size()]));
			if (validationStatus != null
					&& validationStatus.getSeverity() != IStatus.OK) {
				error = validationStatus.getMessage();
			}
		} else {
			error = Messages.ApplicationManager_finish_pressed_empty_categories_selection;
		}

		if (error == null) {
			// If no wizard layout has been opened yet, this check is false and the install branch
			// runs.
			if (isApplicationUpdateManager()) { // UPDATE
				// Update runs without the progress monitor, and unlike install, no setup status is
				// examined afterwards.
				service.update(getSelectedFeatures());
			} else { // INSTALL
				service.install(getSelectedFeatures(), monitor);
				// Compared by reference: setupStatus must be the Status.OK_STATUS instance itself.
				// Null, or any other status object, even one with OK severity, yields the install
				// error.
				if (setupStatus != Status.OK_STATUS) {
					error = Messages.ApplicationManager_finish_pressed_install_error;
				}
			}
		}

		return error;
	}

	/**
	 * Returns the live list, not a copy, so entries that callers add are what nextPressed and
	 * finishPressed count.
	 */
	public List<TreeElement> getSelectedCategories() {
		return this.selectedCategories;
	}

	public List<TreeElement> getSelectedFeatures() {
		return this.selectedFeatures;
	}

	/**
	 * Both listener callbacks do nothing except return true.
	 */
	public boolean afterExecute(IOperation operation, Object data) {
		return true;
	}

	public boolean beforeExecute(IOperation operation, Object data) {
		return true;
	}

	public TreeElement[] geSelectedFeaturesTreeElements(
			List<TreeElement> selectedCategoriesNodes,
			boolean isAutomaticUpdatedChecked) {
		return service.getSelectedFeaturesTreeElements(
				selectedCategoriesNodes, isAutomaticUpdatedChecked);
	}

	public Set<IInstallFeatureOperation> getInstallableOperationsBySelectedFeatures(
			List<TreeElement> selectedNodes) {
		return service.getInstallableOperationsBySelectedFeatures(selectedNodes);
	}

	public boolean isFindNewUpdates() {
		return service.isFindNewUpates();
	}

	public boolean isActivateOnStartup() {
		return service.isActivateOnStartup();
	}

	public void setFindNewUpdates(boolean findNewUpdates) {
		service.setFindNewUpates(findNewUpdates);
	}

	public void setActivateOnStartup(boolean activateOnStartup) {
		service.setActivateOnStartup(activateOnStartup);
	}

	public void performUpdateSearch() {
		service.performUpdateSearch();
	}

	/**
	 * Replaces validationStatus with the validator's result for the given operations, then
	 * rebuilds problematicFeatures from that result's children. A null result leaves the set
	 * empty.
	 */
	public void validateSelection(final IInstallFeatureOperation[] operations) {
		setValidationStatus(OperationsManager.getValidator()
				.validatePendingChanges(operations));

		problematicFeatures.clear();
		if (validationStatus == null)
			return;

		IStatus[] children = validationStatus.getChildren();
		for (int i = 0; i < children.length; i++) {
			IStatus child = children[i];
			if (!isSpecificStatus(child))
				continue;
			IFeature feature = ((FeatureStatus) child).getFeature();
			problematicFeatures.add(feature);
		}
	}

	/**
	 * A child qualifies only if it is a FeatureStatus of ERROR severity, has a feature attached,
	 * and has a code with any of its low six bits set. Example: code 0x41 masks to 0x01 and
	 * qualifies, while code 0x40 masks to 0 and does not.
	 */
	private boolean isSpecificStatus(IStatus found) {
		if (!(found instanceof FeatureStatus))
			return false;

		if (found.getSeverity() != IStatus.ERROR)
			return false;

		FeatureStatus status = (FeatureStatus) found;

		if (status.getFeature() == null)
			return false;

		// any operation check bit set in the status code
		if ((status.getCode() & 0x3f) != 0)
			return true;

		return false;
	}

	public IStatus getValidationStatus() {
		return validationStatus;
	}

	public void setValidationStatus(IStatus validationStatus) {
		this.validationStatus = validationStatus;
	}

	/**
	 * Returns the live set, which the next validateSelection call clears and refills.
	 */
	public Collection getProblematicFeatures() {
		return problematicFeatures;
	}

	public IStatus getSetupStatus() {
		return setupStatus;
	}

	public void setSetupStatus(IStatus setupStatus) {
		this.setupStatus = setupStatus;
	}

	public boolean isStartUp() {
		return startUp;
	}

	/**
	 * Only stores the flag; within this class it is read only by isStartUp.
	 */
	public void setStartUp(boolean startUp) {
		this.startUp = startUp;
	}

}
