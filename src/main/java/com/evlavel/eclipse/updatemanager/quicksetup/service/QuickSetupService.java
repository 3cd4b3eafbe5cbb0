/*
 * Finds installable features on one update site and installs them into a chosen local configured
 * site, reporting status and selections to an ApplicationManager. The constructor picks
 * targetSite; a search (blocking in performInstallSearch, background in performUpdateSearch) fills
 * searchJob's collector with one install operation per accepted feature. getCategories and the
 * tree-element builders turn those operations into category and feature rows, and install or
 * update hands the chosen feature rows to a QuickSetupJob that validates and executes a batch
 * install. A search must run first, because findJob returns null while searchJob is null, so
 * nothing could be installed. searchJob, setupJob, siteCategories and popup are shared by the UI
 * calls, the jobs and the job listeners.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.service;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.QuickSetupPlugin;
import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;
import com.evlavel.eclipse.updatemanager.quicksetup.preferences.QuickSetupPreferenceConstants;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.IQuickUpdateNotification;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.QuickUpdateNotification;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.QuickUpdateNotificationPopup;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.TUMImages;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.TreeElement;
import com.evlavel.eclipse.updatemanager.quicksetup.util.QuickSetupUtilService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.internal.operations.DuplicateConflictsValidator;
import org.eclipse.update.internal.search.SiteSearchCategory;
import org.eclipse.update.internal.ui.URLCoder;
import org.eclipse.update.internal.ui.UpdateUI;
import org.eclipse.update.internal.ui.UpdateUIImages;
import org.eclipse.update.internal.ui.model.FeatureReferenceAdapter;
import org.eclipse.update.internal.ui.model.SiteBookmark;
import org.eclipse.update.internal.ui.model.SiteCategory;
import org.eclipse.update.internal.ui.model.UpdateModel;
import org.eclipse.update.operations.IBatchOperation;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.OperationsManager;
import org.eclipse.update.search.BackLevelFilter;
import org.eclipse.update.search.EnvironmentFilter;
import org.eclipse.update.search.IUpdateSearchResultCollector;
import org.eclipse.update.search.IUpdateSearchSite;
import org.eclipse.update.search.UpdateSearchRequest;
import org.eclipse.update.search.UpdateSearchScope;

public class QuickSetupService {

	/**
	 * Milliseconds, because Job.schedule(long) takes a delay in ms, so the popup closes after 8
	 * seconds unless closeJob is cancelled.
	 */
	private static final long CLOSE_POPUP_DELAY = 8000;
	private ApplicationManager applicationManager;
	/**
	 * Stays null until the install-site preference or setSiteURL supplies a URL;
	 * performUpdateSearch does nothing while it is null.
	 */
	private URL siteURL = null;
	/**
	 * Latest search; it is replaced on each search, and findJob, getCategories and isSiteEmpty all
	 * read its collector.
	 */
	private QuickSetupSearchJob searchJob;
	/**
	 * Latest install or update job; the restart request reads its needsRestart after it finishes.
	 */
	private QuickSetupJob setupJob;
	private JobChangeAdapter updateSearchJobListener;
	private JobChangeAdapter updateJobListener;
	/**
	 * Site that every collected install operation targets; it is fixed in the constructor before
	 * any search can create operations.
	 */
	private IConfiguredSite targetSite;
	private List<SiteCategory> siteCategories;
	private IBatchOperation installOperation;
	/**
	 * Assigned on the UI thread when start-up updates are announced; closeJob and SHELL_LISTENER
	 * close it.
	 */
	private QuickUpdateNotificationPopup popup;
	/**
	 * Scheduled after the popup opens; the close is posted with asyncExec because SWT widgets may
	 * only be touched on the display thread, and it is skipped once the display is disposed.
	 */
	private Job closeJob = new Job(Messages.QuickSetupService_CloseJob_name) {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if (!PlatformUI.getWorkbench().getDisplay().isDisposed()) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (popup != null) {
							synchronized (popup) {
								popup.close();
							}
						}
					}
				});
			}
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			else {
				return Status.OK_STATUS;
			}
		}
	};

	/**
	 * Leaving the popup's shell closes it at once, while activating it stops the timed close so
	 * the popup stays open while the user works in it.
	 */
	private ShellListener SHELL_LISTENER = new ShellListener() {

		public void shellClosed(ShellEvent e) {
		}

		public void shellDeactivated(ShellEvent e) {
			popup.close();
		}

		public void shellActivated(ShellEvent e) {
			// cancel the scheduled close of the popup
			closeJob.cancel();
		}

		public void shellDeiconified(ShellEvent e) {
		}

		public void shellIconified(ShellEvent e) {
		}

	};

	/**
	 * Chooses targetSite among the updatable sites of the current local configuration: the last
	 * site that acceptSite matches wins, otherwise the product site, otherwise the first updatable
	 * site. Example: sites A (updatable, product) and B (updatable, matching) give B; without B,
	 * A. Any exception is logged and the fields keep whatever was set before it.
	 */
	public QuickSetupService(ApplicationManager applicationManager) {
		super();
		this.applicationManager = applicationManager;
		try {
			IConfiguredSite productSite = null;
			String url = QuickSetupUtilService.getStringPreferenceValue(QuickSetupPreferenceConstants.P_INSTALLSITE_URL);
			// A missing or empty preference leaves siteURL null, which disables the update search.
			if ((null != url) && !url.equals("")) { //$NON-NLS-1$
				siteURL = new URL(URLCoder.decode(url));
			}
			IConfiguredSite[] configuredSites = SiteManager.getLocalSite().getCurrentConfiguration().getConfiguredSites();
			for (int i = 0; i < configuredSites.length; i++) {
				if (configuredSites[i].isUpdatable()) {
					if (configuredSites[i].isProductSite()) {
						productSite = configuredSites[i];
					}
					// A later matching site overwrites an earlier one, so the last match in the
					// array is kept.
					if (acceptSite(configuredSites[i])) {
						targetSite = configuredSites[i];
					}
				}
			}
			if (targetSite == null) {
				targetSite = productSite;
			}
			// Last fallback; the return leaves the constructor at the first updatable site found.
			if (targetSite == null) {
				for (int i = 0; i < configuredSites.length; i++) {
					if (configuredSites[i].isUpdatable()) {
						targetSite = configuredSites[i];
						return;
					}
				}
			}
		}
		catch (CoreException e) {
			QuickSetupPlugin.log(e.getStatus());
		}
		catch (MalformedURLException e) {
			QuickSetupPlugin.log(e);
		}
		catch (UnsupportedEncodingException e) {
			QuickSetupPlugin.log(e);
		}
	}

	/**
	 * Returns false on a malformed URL or a decoding failure, and siteURL then keeps its previous
	 * value.
	 */
	public boolean setSiteURL(String url) {
		try {
			siteURL = new URL(URLCoder.decode(url));
			return true;
		}
		catch (MalformedURLException e) {
			return false;
		}
		catch (UnsupportedEncodingException e) {
			return false;
		}
	}

	/**
	 * Blocks until the install finishes, running it through the wizard container with fork and
	 * cancel enabled. The status is reset to OK, duplicates are checked, and only a clean
	 * validation reaches performSetup. A successful setup turns off activate-on-startup so the
	 * quick setup does not open again.
	 */
	public void install(final List<TreeElement> pcategories, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		setupJob = new QuickSetupJob(Messages.QuickSetupService_QuickSetupJob_install_name);
		setupJob.setSelectedFeatures(pcategories);
		setupJob.setPriority(Job.DECORATE);
		applicationManager.setSetupStatus(status);
		try {
            setupJob.validateSetup();
            applicationManager.setSetupStatus(setupJob.getStatus());
            // Identity check works because validateSetup leaves the status at the OK_STATUS
            // instance unless it finds a conflict.
            if (setupJob.getStatus()==Status.OK_STATUS) {
            	applicationManager.getApplicationLayout().getContainer().run(true, true, new IRunnableWithProgress() {
    				public void run(IProgressMonitor monitor) {
    					monitor.beginTask(Messages.QuickSetupService_QuickSetupJob_monitor_install_task_name, 1);
    					try {
    						setupJob.performSetup(monitor);
    						applicationManager.setSetupStatus(setupJob.getStatus());
    						if (setupJob.getStatus()==Status.OK_STATUS) {
    							QuickSetupUtilService.setBooleanPreferenceValue(QuickSetupPreferenceConstants.P_ACTIVATE_ONSTARTUP, false);
    						}
    						monitor.worked(1);
    					}
    					catch (OperationCanceledException e) {
    						QuickSetupPlugin.log(e);
    						applicationManager.setSetupStatus(new Status(IStatus.ERROR, QuickSetupPlugin.PLUGIN_ID, -1, Messages.QuickSetupService_error, e.getCause()));
    					}
    					monitor.done();
    				}
    			});
            }
        } catch (CoreException e) {
            QuickSetupPlugin.log(e.getStatus());
            applicationManager.setSetupStatus(e.getStatus());
        } catch (InvocationTargetException e) {
            QuickSetupPlugin.log(e);
            applicationManager.setSetupStatus(new Status(IStatus.ERROR, QuickSetupPlugin.PLUGIN_ID, -1, Messages.QuickSetupService_error, e.getTargetException()));
        } catch (InterruptedException e) {
            QuickSetupPlugin.log(e);
            applicationManager.setSetupStatus(new Status(IStatus.ERROR, QuickSetupPlugin.PLUGIN_ID, -1, Messages.QuickSetupService_error, e));
        }
		// A restart is requested only when no step replaced the OK_STATUS instance.
		if (applicationManager.getSetupStatus() == Status.OK_STATUS) {
			 Display.getDefault().asyncExec(new Runnable() {
				 public void run() {
					 UpdateUI.requestRestart(setupJob.isNeedsRestart());
				 }
			 });
		}
	}

	/**
	 * Runs in the background; the listener is added before schedule so the job's done event cannot
	 * be missed, and it later copies the result into applicationManager.
	 */
	public void update(List<TreeElement> pcategories) {
		setupJob = new QuickSetupJob(Messages.QuickSetupService_QuickSetupJob_update_name);
		setupJob.setSelectedFeatures(pcategories);
		setupJob.setPriority(Job.SHORT);
		updateJobListener = new UpdateJobChangeListener();
		Platform.getJobManager().addJobChangeListener(updateJobListener);
		setupJob.schedule();
	}

	/**
	 * Matches on the versioned identifier, so both id and version must agree; returns null when no
	 * search has run or no collected operation matches.
	 */
	private IInstallFeatureOperation findJob(IFeature feature) throws CoreException {
		if (searchJob == null) {
			return null;
		}
		for (Iterator i = searchJob.getCollector().getOperations().iterator(); i.hasNext();) {
			IInstallFeatureOperation op = (IInstallFeatureOperation) i.next();
			if (op.getFeature().getVersionedIdentifier().equals(feature.getVersionedIdentifier())) { return op; }
		}
		return null;
	}


	/**
	 * Row text is the category name, plus the description annotation on a second line when one
	 * exists; the row value is the SiteCategory that getInstallableOperationsBySelectedCategories
	 * casts back. Returns an empty array when there are no categories.
	 */
	public TreeElement[] getCategoriesTreeElements() {
		TreeElement treeElement;
		List<TreeElement> list = new ArrayList<TreeElement>();
    
		if ((siteCategories != null) && (siteCategories.size() > 0)) {

			for (Iterator i = siteCategories.iterator(); i.hasNext();) {
				SiteCategory element = (SiteCategory) i.next();
				treeElement = new TreeElement();
				treeElement.setText(element.getCategory().getName() + (element.getCategory().getDescription() != null ? "\n" + element.getCategory().getDescription().getAnnotation() : ""));//$NON-NLS-1$ //$NON-NLS-2$
				treeElement.setValue(element);
				treeElement.setImage(UpdateUI.getDefault().getLabelProvider().get(TUMImages.DESC_BUTTON_QUEUE));
				list.add(treeElement);
			}
		}
		return list.toArray(new TreeElement[list.size()]);
	}

	public UpdateModel getUpdateModel() {
		return UpdateUI.getDefault().getUpdateModel();
	}

	/**
	 * Blocks while the search runs in the wizard container; search failures are only logged, and
	 * the categories are recomputed either way. Returns true when at least one category holds a
	 * feature with a collected operation.
	 */
	public boolean performInstallSearch(IProgressMonitor monitor) {
		searchJob = new QuickSetupSearchJob(Messages.QuickSetupService_QuickSetupSearchJob_install_name);
		searchJob.setPriority(Job.DECORATE);
		try {
			applicationManager.getApplicationLayout().getContainer().run(true /* fork */, true /* cancelable */, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(Messages.QuickSetupService_QuickSetupSearchJob_monitor_install_task_name, 1);
					try {
						searchJob.performSearch(monitor);
					}
					catch (CoreException e) {
						QuickSetupPlugin.log(e);
					}
					monitor.worked(1);
					monitor.done();
				}
			});
		}
		catch (InvocationTargetException e) {
			QuickSetupPlugin.log(e);
		}
		catch (InterruptedException e) {
			QuickSetupPlugin.log(e);
		}
		// searchJob was assigned above, so getCategories returns a list here rather than null.
		siteCategories = getCategories();
		if (siteCategories.size() > 0) {
			return true;
		}
		else {
			return false;
		}
		
	}

	/**
	 * The listener from a previous search is removed before a new one is added, so one listener is
	 * registered at a time.
	 */
	public void performUpdateSearch() {
		if (siteURL != null) {
			searchJob = new QuickSetupSearchJob(Messages.QuickSetupService_QuickSetupSearchJob_updatel_name); 
			searchJob.setPriority(Job.DECORATE);
			// The listener of a search that is replaced here would wait for the new job too.
			if (updateSearchJobListener != null) {
				Platform.getJobManager().removeJobChangeListener(updateSearchJobListener);
			}
			updateSearchJobListener = new UpdateSearchJobChangeListener();
			Platform.getJobManager().addJobChangeListener(updateSearchJobListener);
			searchJob.schedule();
		}
	}

	private List<SiteCategory> getCategories() {
		return getCategories(false);
	}

	/**
	 * Builds one bookmark per search site, fetches the site and its catalog, and gathers the
	 * categories. A category is kept once one of its FeatureReferenceAdapter children has a
	 * collected operation; with updatesOnly, operations whose getOldFeature is null do not count.
	 */
	@SuppressWarnings("unchecked")
	private List<SiteCategory> getCategories(boolean updatesOnly) {
		if (searchJob == null) {
			return null;
		}
		IUpdateSearchSite[] searchSites = searchJob.getSearchRequest().getScope().getSearchSites();

		SiteBookmark[] bookmarks = new SiteBookmark[searchSites.length];
		List categories = new ArrayList();
		// create bookmarks
		for (int i = 0; i < searchSites.length; i++) {
			bookmarks[i] = new SiteBookmark(searchSites[i].getLabel(), searchSites[i].getURL(), false);
			// The site is fetched before its catalog is read.
			bookmarks[i].getSite(null);
			Object[] cats = bookmarks[i].getCatalog(true, null);
			for (int j = 0; j < cats.length; j++) {
				categories.add(cats[j]);
			}
		}
    
		List visibleCategories = new ArrayList();
		for (Iterator iter = categories.iterator(); iter.hasNext();) {
			SiteCategory category = (SiteCategory) iter.next();
			if (category.getChildCount() > 0) {
				Object[] features = category.getChildren();
				for (int i = 0; i < features.length; i++) {
					Object object = features[i];
					if (object instanceof FeatureReferenceAdapter) {
						FeatureReferenceAdapter frAdapter = (FeatureReferenceAdapter) object;
						try {
							IInstallFeatureOperation operation = findJob(frAdapter.getFeature(null));
							// This child does not qualify, so the next child of the same category
							// is tried.
							if (operation == null || (updatesOnly && operation.getOldFeature() == null)) {
								continue;
							}
							else {
								visibleCategories.add(category);
								// Stops after the first qualifying child so a category is added
								// only once.
								break;
							}
						}
						catch (CoreException e) {
							// A feature that fails to load is logged and skipped; its category can
							// still qualify through a later child.
							QuickSetupPlugin.log(e);
						}

					}
				}
			}
		}

		return visibleCategories;
	}

	/**
	 * Lists every feature, not only those with an old feature.
	 */
	public TreeElement[] getSelectedFeaturesTreeElements(List<TreeElement> selectedCategories) {
		return getSelectedFeaturesTreeElements(selectedCategories,false);
	}
	/**
	 * Operations come from a HashSet, so features shared by several selected categories appear
	 * once and row order is not fixed. Row text is label plus version, e.g. "Foo 1.2.0"; the value
	 * is the IFeature that getInstallableOperationsBySelectedFeatures casts back, and patches get
	 * the fix icon.
	 */
	public TreeElement[] getSelectedFeaturesTreeElements(List<TreeElement> selectedCategories, boolean updatesOnly) {
		TreeElement treeElement;
		List<TreeElement> list = new ArrayList<TreeElement>();
		Set<IInstallFeatureOperation> jobList = getInstallableOperationsBySelectedCategories(selectedCategories);
    
		if (jobList != null) {
			for (Iterator<IInstallFeatureOperation> iter = jobList.iterator(); iter.hasNext();) {
				IInstallFeatureOperation operation = iter.next();
				if (updatesOnly && operation.getOldFeature() == null) {
					continue;
				}
				IFeature feature = operation.getFeature();
				treeElement = new TreeElement();
				treeElement.setText(feature.getLabel() + " " + operation.getFeature().getVersionedIdentifier().getVersion());//$NON-NLS-1$
				treeElement.setValue(feature);
				if (feature.isPatch()) {
					treeElement.setImage(UpdateUI.getDefault().getLabelProvider().get(UpdateUIImages.DESC_EFIX_OBJ));
				}
				else {
					treeElement.setImage(UpdateUI.getDefault().getLabelProvider().get(UpdateUIImages.DESC_FEATURE_OBJ));
				}
				list.add(treeElement);
			}
		}
		return list.toArray(new TreeElement[list.size()]);
	}

	/**
	 * Each row value must be an IFeature, as getSelectedFeaturesTreeElements sets it; features
	 * with no collected operation are dropped and lookup errors are logged.
	 */
	public Set<IInstallFeatureOperation> getInstallableOperationsBySelectedFeatures(List<TreeElement> features) {
		Set<IInstallFeatureOperation> installableOperations = new HashSet<IInstallFeatureOperation>();
		IInstallFeatureOperation operation;
		for (TreeElement element : features) {
			try {
				operation = findJob((IFeature) element.getValue());
				if (operation != null) {
					installableOperations.add(operation);
				}
			}
			catch (CoreException e) {
				QuickSetupPlugin.log(e.getStatus());
			}
		}
		return installableOperations;
	}

	/**
	 * Each row value must be a SiteCategory, as getCategoriesTreeElements sets it; only
	 * FeatureReferenceAdapter children are resolved.
	 */
	public Set<IInstallFeatureOperation> getInstallableOperationsBySelectedCategories(List<TreeElement> pcategories) {
		Set<IInstallFeatureOperation> installableOperations = new HashSet<IInstallFeatureOperation>();
		IInstallFeatureOperation operation;
		Object[] features;
		for (TreeElement element : pcategories) {
			features = ((SiteCategory) element.getValue()).getChildren();
			for (int i = 0; i < features.length; i++) {
				if (features[i] instanceof FeatureReferenceAdapter) {
					try {
						operation = findJob(((FeatureReferenceAdapter) features[i]).getFeature(null));
						if (operation != null) {
							installableOperations.add(operation);
						}
					}
					catch (CoreException e) {
						QuickSetupPlugin.log(e.getStatus());
					}
				}
			}
		}
		return installableOperations;
	}
	
	public void setFindNewUpates(boolean val) {
	}
    
	public boolean isFindNewUpates() {
		return false;
	}
	/**
	 * Stored as a preference, so the choice outlasts this service; a successful install also sets
	 * it to false.
	 */
	public void setActivateOnStartup(boolean val) {
	    QuickSetupUtilService.setBooleanPreferenceValue(QuickSetupPreferenceConstants.P_ACTIVATE_ONSTARTUP, val);
	}
    
	public boolean isActivateOnStartup() {
	    return QuickSetupUtilService.getBooleanPreferenceValue(QuickSetupPreferenceConstants.P_ACTIVATE_ONSTARTUP);
	}

	/**
	 * Searches made by performInstallSearch call performSearch directly and never assign status,
	 * so there only the operation count decides.
	 */
	public boolean isSiteEmpty() {
		if (searchJob == null || (searchJob.getStatus() != Status.OK_STATUS) || searchJob.getCollector().getOperations().size() <= 0) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * The job manager reports every job, so only the current searchJob is handled, and the
	 * listener removes itself. With results, all categories are preselected and the updates are
	 * shown: in a popup at start-up, otherwise in the update wizard. Without results, outside
	 * start-up, an information dialog says so.
	 */
	private class UpdateSearchJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			if (event.getJob() == searchJob) {
				Platform.getJobManager().removeJobChangeListener(this);
				Platform.getJobManager().cancel(searchJob);
				// At start-up the search job always reports OK, so a failed search still reaches
				// the operation check there.
				if (event.getResult() != Status.OK_STATUS) {
					return;
				}
				if (searchJob.collector.getOperations().size() > 0) {
					siteCategories = getCategories();
					// Preselects every category, so the wizard starts with all found updates
					// chosen.
					applicationManager.getSelectedCategories().addAll(Arrays.asList(getCategoriesTreeElements()));
					final List<IQuickUpdateNotification> updates = new ArrayList<IQuickUpdateNotification>();
					for (IInstallFeatureOperation operation : searchJob.collector.getOperations()) {
						updates.add(new QuickUpdateNotification(operation.getFeature()));
					}
					if (updates.size() > 0) {
	                    // Widgets must be created on the display thread, while done runs on the
	                    // job's thread.
	                    Display.getDefault().asyncExec(new Runnable() {
	                        public void run() {
	        					ApplicationManager applicationUpdateManager = ApplicationManager.getApplicationUpdateManager();
	        					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	        					if (window != null) {
	        						Shell shell = window.getShell();
	        						if (shell != null) {
	        							if (applicationUpdateManager.isStartUp()) {
	        								// At start-up the updates are announced in the popup, whose
	        								// links open the update wizard.
	        								popup = new QuickUpdateNotificationPopup(shell);
	        								popup.setContents(updates);
	        								popup.open();
	        								popup.getShell().addShellListener(SHELL_LISTENER);
	        								// Starts the timed close; SHELL_LISTENER cancels it
	        								// once the popup is activated.
	        								closeJob.schedule(CLOSE_POPUP_DELAY);
	        							} else {
	        								shell.open();
	        								applicationUpdateManager.openUpdateWizard(shell);
	        							}
	        						}
	        					}
	                        }
	                    });
						return;
					}
				}
				// Reached when the search found nothing; at start-up no message is shown.
				if (!ApplicationManager.getApplicationUpdateManager().isStartUp()) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
        					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        					if (window != null) {
        						Shell shell = window.getShell();
        						if (shell != null) {
        							shell.open();
        							MessageDialog.openInformation(shell, Messages.QuickSetupService_UpdateSearchJobChangeListener_messagedialog_title, Messages.QuickSetupService_UpdateSearchJobChangeListener_messagedialog_message);
        						}
        					}
                        }
                    });
				}
			}
		}
	}

	/**
	 * Copies the update job's result into applicationManager and, on success, asks for a restart
	 * with the job's needsRestart flag.
	 */
	private class UpdateJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			if (event.getJob() == setupJob) {
				Platform.getJobManager().removeJobChangeListener(this);
				Platform.getJobManager().cancel(setupJob);
				applicationManager.setSetupStatus(event.getResult());
				if (event.getResult() == Status.OK_STATUS) {
					 Display.getDefault().asyncExec(new Runnable() {
						 public void run() {
							 UpdateUI.requestRestart(setupJob.isNeedsRestart());
						 }
					 });
				}
			}
		}
	}

	/**
	 * Used both directly by install, which calls validateSetup and performSetup itself, and as a
	 * scheduled job by update, through run. status starts at OK and changes to an error on a
	 * duplicate conflict or a failed install, while needsRestart records what the batch execute
	 * reports.
	 */
	private class QuickSetupJob extends Job {
		private List<TreeElement> selectedFeatures;
		private IStatus status = Status.OK_STATUS;
		private boolean needsRestart = false;

		public boolean isNeedsRestart() {
			return needsRestart;
		}

		public QuickSetupJob(String name) {
			super(name);
		}

		/**
		 * validateSetup never resets status to OK itself; run does that, and install creates a new
		 * job each time.
		 */
		public void validateSetup() throws CoreException {
			Set<IInstallFeatureOperation> operationList = getInstallableOperationsBySelectedFeatures(selectedFeatures);
			IInstallFeatureOperation[] operationsArray = operationList.toArray(new IInstallFeatureOperation[operationList.size()]);
			// A non-null result from computeDuplicateConflicts means a conflict, which becomes an
			// error status rather than an exception.
			if (DuplicateConflictsValidator.computeDuplicateConflicts(operationsArray, SiteManager.getLocalSite().getCurrentConfiguration()) != null) {
				status = new Status(IStatus.ERROR, QuickSetupPlugin.PLUGIN_ID, -1, Messages.QuickSetupService_QuickSetupJob_validate_setup_status_duplicate_error, null);
			}
		}


		/**
		 * The operations are resolved again from the selected features; the batch operation is
		 * kept in installOperation and executed with applicationManager as its listener. Each
		 * failure is logged and stored in status instead of being thrown.
		 */
		public void performSetup(IProgressMonitor monitor) {
			Set<IInstallFeatureOperation> operationList = getInstallableOperationsBySelectedFeatures(selectedFeatures);
			IInstallFeatureOperation[] operationsArray = operationList.toArray(new IInstallFeatureOperation[operationList.size()]);
			try {
				installOperation = OperationsManager.getOperationFactory().createBatchInstallOperation(operationsArray);
				needsRestart = installOperation.execute(monitor, applicationManager);
			}
			catch (OperationCanceledException e) {
				QuickSetupPlugin.log(e);
				status = new Status(IStatus.ERROR, QuickSetupPlugin.PLUGIN_ID, -1, Messages.QuickSetupService_error, e.getCause());
			}
			catch (InvocationTargetException e) {
				QuickSetupPlugin.log(e);
				status = new Status(IStatus.ERROR, QuickSetupPlugin.PLUGIN_ID, -1, Messages.QuickSetupService_error, e.getTargetException());
			}
			catch (CoreException e) {
				QuickSetupPlugin.log(e.getStatus());
				status = e.getStatus();
			}
		}

		/**
		 * Resets status so each run starts clean; of four progress units, one is for validation
		 * and three go to the sub-monitor for the install.
		 */
		public IStatus run(IProgressMonitor monitor) {
			status = Status.OK_STATUS;
			try {
				monitor.beginTask(Messages.QuickSetupService_QuickSetupJob_monitor_update_task_name, 4);
				validateSetup();
				monitor.worked(1);
				performSetup(new SubProgressMonitor(monitor, 3));
				monitor.done();
			}
			catch (OperationCanceledException e) {
				status = Status.CANCEL_STATUS;
			}
			catch (CoreException e) {
				QuickSetupPlugin.log(e.getStatus());
				status = e.getStatus();
			}
			return status;
		}
    
		/**
		 * Despite the parameter name, the list must hold feature rows whose values are IFeature,
		 * since both setup steps resolve it through getInstallableOperationsBySelectedFeatures.
		 */
		public void setSelectedFeatures(List<TreeElement> selectedCategories) {
			this.selectedFeatures = selectedCategories;
		}
		public IStatus getStatus() {
			return this.status;
		}
	}

	private class QuickSetupSearchJob extends Job {
		private UpdateSearchResultCollector collector;
		private UpdateSearchRequest searchRequest;
		private IStatus status = Status.OK_STATUS;

		public QuickSetupSearchJob(String name) {
			super(name);
		}

		/**
		 * Clears the manager's selected categories and features, since this search's results
		 * replace them. The scope holds only siteURL with an empty category array;
		 * EnvironmentFilter drops features unsuited to the running platform and BackLevelFilter
		 * drops features older than those installed. A new collector is created for every search.
		 */
		public void performSearch(IProgressMonitor monitor) throws OperationCanceledException, CoreException {
			applicationManager.getSelectedCategories().clear();
			applicationManager.getSelectedFeatures().clear();
			UpdateSearchScope scope = new UpdateSearchScope();
			scope.addSearchSite(Messages.QuickSetupService_QuickSetupSearchJob_update_site_name, siteURL, new String[0]);
			searchRequest = new UpdateSearchRequest(new SiteSearchCategory(), scope);
			searchRequest.addFilter(new EnvironmentFilter());
			searchRequest.addFilter(new BackLevelFilter());
			collector = new UpdateSearchResultCollector();
			searchRequest.performSearch(collector, monitor);

		}

		/**
		 * Catches cancellation and core errors into a status list, logs any non-OK result, and
		 * sets status from the list.
		 */
		public IStatus run(IProgressMonitor monitor) {
			List<IStatus> errors = new ArrayList<IStatus>();

			monitor.beginTask(Messages.QuickSetupService_QuickSetupSearchJob_monitor_update_task_name, 1);
			try {
				performSearch(new SubProgressMonitor(monitor, 1));
				monitor.worked(1);
				monitor.done();
			}
			catch (OperationCanceledException e) {
				errors.add(Status.CANCEL_STATUS);
			}
			catch (CoreException e) {
				errors.add(e.getStatus());
			}

			if (errors.size() == 0) {
				status = Status.OK_STATUS;
			}
			else if (errors.size() == 1) {
				status = errors.get(0);
			}
			else {
				IStatus[] errorStati = errors.toArray(new IStatus[errors.size()]);
				status = new MultiStatus(UpdateUI.PLUGIN_ID, 42, errorStati, "", null); //$NON-NLS-1$
			}

			if (!status.isOK()) {
				QuickSetupPlugin.log(status.getMessage());
			}
			
			// At start-up the result is always OK, so UpdateSearchJobChangeListener still checks
			// for operations after a failure.
			if (applicationManager.isStartUp()) {
				status = Status.OK_STATUS;
			}
			return status;
		}

		public UpdateSearchResultCollector getCollector() {
			return collector;
		}

		public UpdateSearchRequest getSearchRequest() {
			return searchRequest;
		}

		public IStatus getStatus() {
			return this.status;
		}
	}

	/**
	 * Each accepted feature becomes one install operation into targetSite, created at the moment
	 * the search reports it.
	 */
	@SuppressWarnings("unchecked")
	private class UpdateSearchResultCollector implements IUpdateSearchResultCollector {
		private List<IInstallFeatureOperation> operations = new ArrayList<IInstallFeatureOperation>();

		public void accept(IFeature feature) {
			operations.add(OperationsManager.getOperationFactory().createInstallOperation(targetSite, feature, null, null, null));
		}

		public List<IInstallFeatureOperation> getOperations() {
			return operations;
		}
	}
  
	/* (non-Javadoc)
	 * Checks whether the specified ConfiguredSite contains a plugin whose identifier matches
	 * the P_MYECLIPSE_IDENTIFIER preference.
	 *  
	 * @param site The IConfiguredSite to test
	 * @return boolean true if such a plugin is found in the specified site, false otherwise 
	 */
	private boolean acceptSite(final IConfiguredSite site) {
		// The identifier preference is read again for each plugin entry and compared without case;
		// the first match ends the scan.
		for (IPluginEntry pentry : site.getSite().getPluginEntries()) {
			if (pentry.getVersionedIdentifier().getIdentifier().equalsIgnoreCase(QuickSetupUtilService.getStringPreferenceValue(QuickSetupPreferenceConstants.P_MYECLIPSE_IDENTIFIER))) {
				return true;
			}
		}
		return false;
	}
}
