package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.update.core.IFeature;

/**
 * Interface for Update UI notification requests. 
 */
public interface IQuickUpdateNotification extends Comparable<IQuickUpdateNotification>{

    /**
     * Returns the notification description.
     */
    public String getDescription() ;
    
	/**
	 * Returns the notification label.
	 * 
	 */
	public String getLabel() ;
	
	/**
	 * Returns the overlay image.
	 * @return Image the overlay image
	 */
	public Image getOverlayIcon();
    
    /**
     * Returns the update feature
     */
    public IFeature getFeature();
}
