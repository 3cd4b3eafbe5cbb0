package com.evlavel.eclipse.updatemanager.quicksetup;

import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Quick Setup plugin class.
 */
public class QuickSetupPlugin extends AbstractUIPlugin {

	/** Plugin ID. */
	public static final String PLUGIN_ID =
		"com.evlavel.eclipse.updatemanager.quicksetup";

	// The shared instance.
	private static QuickSetupPlugin plugin;

	/** Plugin's configuration. */
	private Properties configurationProperties = null;

	/**
	 * Constructor.
	 */
	public QuickSetupPlugin() {
		super();
		// The framework creates the activator, and getDefault() hands back this instance from then
		// until stop.
		plugin = this;
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// This is cleared before the superclass stops, so getDefault() returns null afterwards.
		// Any log call made after stop throws a NullPointerException.
		plugin = null;
		super.stop(context);
	}

	/** Returns shared instance of this plugin. */
	public static QuickSetupPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns ImageDescriptor for specified path.
	 * @param path image path
	 * @return  ImageDescriptor for specified path. 
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/** Writes an error message to the Eclipse error log. */
	public static void log(String message) {
		log(message, null);
	}

	/** Writes an error message including the exception to the error log. */
	public static void log(Throwable exception) {
		// The message is empty, so the exception alone carries the details.
		log("", exception);
	}

	/** Writes an error message with the exception to the error log. */
	public static void log(String message, Throwable exception) {
		// Both the severity and the status code are IStatus.ERROR.
		QuickSetupPlugin.log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR,
				message, exception));
	}

	/** Logs an arbitrary status object. */
	public static void log(IStatus status) {
		QuickSetupPlugin.getDefault().getLog().log(status);
	}

}
