package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.QuickSetupPlugin;

import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A class that contains all the Images used during the install.
 */
public class TUMImages {

    // base location of the icons directory relative to the plugin root directory
    public static final String ICONS_PATH = "icons/"; //$NON-NLS-1$

    /** Update Icon */
    public static final ImageDescriptor DESC_UPDATE_WIZ = create(ICONS_PATH, "update_wiz.gif"); //$NON-NLS-1$

    public static final ImageDescriptor DESC_BUTTON_QUEUE = create(ICONS_PATH, "button-queue.gif"); //$NON-NLS-1$


    /**
     * Runs during class initialization, so the plug-in default instance must already exist.
     */
    private static ImageDescriptor create(String path, String name) {
        return ImageDescriptor.createFromURL(makeImageURL(path, name));
    }

    private static URL makeImageURL(String path, String name) {
        // The "$nl$" prefix lets Platform.find try locale-specific folders first. The result is
        // null when no file matches.
        String fullPath = "$nl$/" + path + name; //$NON-NLS-1$
        return Platform.find(QuickSetupPlugin.getDefault().getBundle(), new Path(fullPath));
    }
}
