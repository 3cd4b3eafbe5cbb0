/*
 * Wizard page that lists features from the application manager in a checkbox tree and mirrors the
 * user's ticks into the manager's selected-feature collection. The size of that collection decides
 * whether the page is complete. At construction the page asks the manager for updates first and
 * falls back to all features in the selected categories, remembering which mode it used. The
 * content provider serves the features array, so refreshData replaces that array and checkedAll
 * selects from it. A second checkbox writes the start-up activation flag straight to the manager.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;

import java.util.Arrays;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AutomaticUpdateComposite extends QuickSetupComposite {
    
    private CheckboxTreeViewer selectedFeaturesTreeViewer;

    /**
     * True when the list holds only available updates; set by the constructor argument, or
     * switched on by getFeaturesList when updates exist.
     */
    private boolean displayOnlyUpdates;
    
    /**
     * Top-level tree rows; the content provider returns this array whatever the viewer input is.
     */
    private TreeElement[] features;

    public AutomaticUpdateComposite(String pageName, 
            ImageDescriptor descriptor, ApplicationManager manager, boolean displayOnlyUpdates) {
        // The fixed message becomes the wizard page name, and the caller's pageName becomes the
        // title.
        super(Messages.AutomaticUpdateComposite_name, pageName, descriptor, manager);
        this.displayOnlyUpdates = displayOnlyUpdates;
        // Runs after the super constructor, which getFeaturesList relies on, since it reads the
        // inherited manager field rather than its argument.
        this.features = getFeaturesList(manager);
        
        // A page starts complete when the manager already holds selected features from an earlier
        // step.
        setPageComplete(manager.getSelectedFeatures().size() > 0);
    }

    public AutomaticUpdateComposite(String pageName, 
            ImageDescriptor descriptor, ApplicationManager manager) {
        // Starts in install mode; getFeaturesList may still switch the page to updates.
        this(pageName, descriptor, manager, false);
    }
    
    public void createControl(Composite parent) {
        Composite mainComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        mainComposite.setLayout(layout);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        // The single-column grid stacks children in creation order, so the tree sits above the
        // start-up checkbox.
        createCheckboxTree(mainComposite);
        createCheckboxPanel(mainComposite);
        
        setControl(mainComposite);
        // The message reflects whichever list the constructor settled on.
        if (displayOnlyUpdates) {
            setMessage(Messages.AutomaticUpdateComposite_update_message);
        } else {
            setMessage(Messages.AutomaticUpdateComposite_install_message);
        }
    }
    
    @Override
    public boolean canFlipToNextPage() {
        // This page is the last one, so Next stays disabled.
        return false;
    }
    
    private void createCheckboxTree(Composite parent) {
        selectedFeaturesTreeViewer = new CheckboxTreeViewer(parent, SWT.BORDER | SWT.MULTI | SWT.UP | SWT.FULL_SELECTION);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        selectedFeaturesTreeViewer.getTree().setLayoutData(gd);
        selectedFeaturesTreeViewer.setContentProvider(new TreeContentProvider());
        selectedFeaturesTreeViewer.setLabelProvider(new TreeLabelProvider());
        // The input string only triggers loading; getElements ignores it and returns features.
        selectedFeaturesTreeViewer.setInput("root");
        
        selectedFeaturesTreeViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                TreeElement chosenElement = (TreeElement)event.getElement();
                // Checking ticks the whole subtree in the viewer, but only the chosen element is
                // added to the selection; unchecking removes only that element and leaves its
                // children ticked.
                if(event.getChecked()) {
                    // The contains check keeps the element from being added twice.
                    if (!applicationManager.getSelectedFeatures().contains(chosenElement)) {
                        applicationManager.getSelectedFeatures().add(chosenElement);
                    }
                    selectedFeaturesTreeViewer.setSubtreeChecked(event.getElement(), true);
                } else {
                    if (applicationManager.getSelectedFeatures().contains(chosenElement)) {
                        applicationManager.getSelectedFeatures().remove(chosenElement);
                    }
                }
                // The page is complete only while at least one feature is selected.
                setPageComplete(applicationManager.getSelectedFeatures().size() > 0);
            }
        });
        
    }
    
    private void createCheckboxPanel(Composite parent) {
        Composite mainComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        mainComposite.setLayout(layout);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        final Button checkbox = new Button(mainComposite, SWT.CHECK);
        checkbox.setText(Messages.AutomaticUpdateComposite_checkbox_activate_on_startup_text);
        // The checkbox starts from the manager's flag, and each toggle writes back at once rather
        // than on Finish.
        checkbox.setSelection(applicationManager.isActivateOnStartup());
        checkbox.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                applicationManager.setActivateOnStartup(checkbox.getSelection());
            }
        });
        
    }
    
    /**
     * The selection is cleared before reloading, so the manager holds no features and the page is
     * incomplete until the user checks some or checkedAll runs. The reload uses the current
     * displayOnlyUpdates, which the constructor may have switched.
     */
    public void refreshData() {
        applicationManager.getSelectedFeatures().clear();
        setPageComplete(false);
        // Categories are read now, so changes made on an earlier page take effect.
        features = applicationManager.geSelectedFeaturesTreeElements(applicationManager.getSelectedCategories(), displayOnlyUpdates);
        // refresh asks getElements again, which now returns the new array.
        selectedFeaturesTreeViewer.refresh();
    }
    
    public void checkedAll() {
        // Only the top-level elements in features enter the selection, while setAllChecked ticks
        // every item in the tree.
        applicationManager.getSelectedFeatures().addAll(Arrays.asList(features));
        selectedFeaturesTreeViewer.setAllChecked(true);
        setPageComplete(applicationManager.getSelectedFeatures().size() > 0);
    }
    
    // Prefers available updates; falls back to all features when there are none
    private TreeElement[] getFeaturesList(ApplicationManager manager) {
        // Example: if the selected categories yield three updates, those three are shown and the
        // page switches to update mode; with zero updates it queries again with false to get all
        // features.
        TreeElement[] temp = applicationManager.geSelectedFeaturesTreeElements(applicationManager.getSelectedCategories(), true);
        if (temp.length > 0) {
            displayOnlyUpdates = true;
            return temp; 
        }
        return applicationManager.geSelectedFeaturesTreeElements(applicationManager.getSelectedCategories(), false);
    }
    
    @Override
    public void onClose() {
        
    }

    @SuppressWarnings("unchecked")
    private class TreeContentProvider implements ITreeContentProvider {

        public Object[] getChildren(Object element) {
            return ((TreeElement)element).getChildren().toArray();
        }

        public Object getParent(Object element) {
            return ((TreeElement)element).getParent();
        }

        public boolean hasChildren(Object element) {
            // A node shows an expand arrow only when it has at least one child.
            if (getChildren(element) == null || getChildren(element).length <= 0)
                return false;
            return true;
        }

        public Object[] getElements(Object inputElement) {
            return features;
        }

        public void dispose() {
            
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            
        }
        
    }
    
    @SuppressWarnings("unchecked")
    private class TreeLabelProvider implements ILabelProvider {

        public Image getImage(Object element) {
            return ((TreeElement)element).getImage();
        }

        public String getText(Object element) {
            return ((TreeElement)element).getText();
        }

        public boolean isLabelProperty(Object element, String property) {
            // Returning false means property changes never force a label update.
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
            
        }

        public void addListener(ILabelProviderListener listener) {
            
        }

        public void dispose() {
            
        }
        
    }

}
