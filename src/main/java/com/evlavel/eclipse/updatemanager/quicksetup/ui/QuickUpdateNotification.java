/*
 * Wraps one update-site feature for display as a notification, taking its label, description and
 * icons from that feature. Icons come from the Update UI label provider, which gives the patch
 * image when the feature is a patch and the plain feature image otherwise. Equality and hashing
 * follow the wrapped feature, and ordering follows its versioned identifier.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.internal.ui.UpdateUI;
import org.eclipse.update.internal.ui.UpdateUIImages;

/**
 * Implementation of the {@link IQuickUpdateNotification} interface.
 * 
 */
public class QuickUpdateNotification implements IQuickUpdateNotification {
    private IFeature feature;
    
    /**
     * Constructor
     * @param feature feature for update
     */
    public QuickUpdateNotification(IFeature feature) {
        this.feature = feature;
    }
    
    /**
     * @return the update feature description
     */
    public String getDescription() {
        // A feature with no description gives an empty string rather than null.
        return this.feature.getDescription() != null ? 
                this.feature.getDescription().getAnnotation() : "";
    }
    
    /**
     * @return the update feature label
     */
    public String getLabel() {
        return this.feature.getLabel();
    }
    
    /**
     * @return Image the overlay image
     */
    public Image getOverlayIcon() {
        if (feature.isPatch()) {
            return (UpdateUI.getDefault().getLabelProvider()).get(
                    UpdateUIImages.DESC_EFIX_OBJ);
        } else {
            return (UpdateUI.getDefault().getLabelProvider()).get(
                    UpdateUIImages.DESC_FEATURE_OBJ);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IQuickUpdateNotification))
            return false;
        QuickUpdateNotification notification = (QuickUpdateNotification) obj;
        // Two notifications are equal when their features are equal, which matches hashCode.
        return (notification.getFeature().equals(this.feature));
    }
    
    /**
     * @return Image the icon for this update request
     */
    public Image getNotificationIcon() {
        // Uses the same image choice as getOverlayIcon.
        if (feature.isPatch()) {
            return (UpdateUI.getDefault().getLabelProvider()).get(
                    UpdateUIImages.DESC_EFIX_OBJ);
        } else {
            return (UpdateUI.getDefault().getLabelProvider()).get(
                    UpdateUIImages.DESC_FEATURE_OBJ);
        }
    }

    /**
     * @return the update feature
     */
    public IFeature getFeature() {
        return feature;
    }
    
    @Override
    public int hashCode() {
        // Hashes the feature alone, so equal notifications share a hash code.
        return feature.hashCode();
    }

    public int compareTo(IQuickUpdateNotification notification) throws ClassCastException {
        if (!(notification instanceof IQuickUpdateNotification))
            throw new ClassCastException("A ITaskListNotification object expected.");
        
        // Ordering compares the identifier strings as text, so version parts are not compared as
        // numbers.
        return feature.getVersionedIdentifier().toString().compareTo(notification.getFeature().getVersionedIdentifier().toString());
    }

}
