/*
 * Static helpers that load plug-in icons and read or write string and boolean settings in the
 * QuickSetupPlugin preference store.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.util;

import com.evlavel.eclipse.updatemanager.quicksetup.QuickSetupPlugin;

import org.eclipse.swt.graphics.Image;

public class QuickSetupUtilService {
    
	
	/**
	 * Each call creates a new Image from the descriptor, which the caller must dispose.
	 */
	public static Image getIcon(String fileName)
	{
		return QuickSetupPlugin.getImageDescriptor(fileName).createImage();
	}
	
	
	/**
	 * Reads go through getDefault, so the plug-in must already be running.
	 */
	public static String getStringPreferenceValue(String key)
	{
		return QuickSetupPlugin.getDefault().getPreferenceStore().getString(key);
	}
	
	public static void setStringPreferenceValue(String key, String value)
	{
		QuickSetupPlugin.getDefault().getPreferenceStore().setValue(key, value);
	}
	
	public static boolean getBooleanPreferenceValue(String key)
	{
		return QuickSetupPlugin.getDefault().getPreferenceStore().getBoolean(key);
	}
	
	public static void setBooleanPreferenceValue(String key, boolean value)
	{
		QuickSetupPlugin.getDefault().getPreferenceStore().setValue(key, value);
	}

	
}
