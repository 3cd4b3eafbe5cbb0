/*
 * Holds the keys under which this plug-in stores its settings: start-up activation, an identifier,
 * and the install site URL.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class QuickSetupPreferenceConstants {
    
    public static final String P_ACTIVATE_ONSTARTUP = "P_ACTIVATE_ONSTARTUP"; 
    public static final String P_MYECLIPSE_IDENTIFIER = "P_MYECLIPSE_IDENTIFIER";
    public static final String P_INSTALLSITE_URL = "P_INSTALLSITE_URL";
}
