/*
 * Supplies the localized texts used by the quick setup wizards, service jobs, dialogs and
 * preference page. When the class is first loaded, the static initializer has NLS read the
 * messages bundle and assign each public static String field the value whose key equals the field
 * name. The fields therefore hold their text before any other code reads them.
 */
package com.evlavel.eclipse.updatemanager.quicksetup;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name that NLS resolves through the class loader, so moving or renaming the properties
	 * file requires changing this value too.
	 */
	private static final String BUNDLE_NAME = "com.evlavel.eclipse.updatemanager.quicksetup.messages"; //$NON-NLS-1$
	/**
	 * Field names are the bundle keys: renaming a field without renaming its key in the properties
	 * file loses that text.
	 */
	public static String AutomaticUpdateComposite_checkbox_activate_on_startup_text;
	public static String AutomaticUpdateComposite_install_message;
	public static String AutomaticUpdateComposite_name;
	public static String AutomaticUpdateComposite_update_message;

	public static String QuickSetupService_QuickSetupJob_install_name;
	public static String QuickSetupService_QuickSetupJob_monitor_install_task_name;
	public static String QuickSetupService_QuickSetupJob_monitor_update_task_name;

	public static String QuickSetupService_QuickSetupJob_update_name;

	public static String QuickSetupService_QuickSetupSearchJob_update_site_name;

	public static String QuickSetupService_QuickSetupSearchJob_updatel_name;

	public static String QuickUpdateNotificationPopup_dialog_more_updates;

	public static String SelectCategoriesComposite_name;

	public static String SelectCategoriesComposite_message;

	public static String SelectSiteComposite_checkbox_activate_on_startup_text;
	public static String SelectSiteComposite_error_message;
	public static String SelectSiteComposite_install_site_label;
	public static String SelectSiteComposite_message;

	public static String SelectSiteComposite_name;

	public static String QuickInstallLayout_pages_title;

	public static String QuickInstallWizardDialog_error;
	public static String QuickInstallWizardDialog_window_title;
	public static String QuickUpdateLayout_page_title;
	public static String QuickUpdateWizardDialog_error;
	public static String QuickUpdateWizardDialog_window_title;
	public static String QuickSetupService_UpdateSearchJobChangeListener_messagedialog_message;
	public static String QuickSetupService_UpdateSearchJobChangeListener_messagedialog_title;
	/**
	 * Returned by ApplicationManager.finishPressed when an install ends with a setup status other
	 * than Status.OK_STATUS.
	 */
	public static String ApplicationManager_finish_pressed_install_error;
	public static String QuickUpdateNotificationPopup_shell_text;

	public static String QuickUpdateNotificationPopup_dialog_section_text;
	public static String QuickSetupPreferencePage_checkbox_text;
	public static String QuickSetupService_QuickSetupJob_validate_setup_status_duplicate_error;
	public static String QuickSetupService_error;

	public static String QuickSetupService_QuickSetupSearchJob_install_name;

	public static String QuickSetupService_QuickSetupSearchJob_monitor_update_task_name;

	public static String QuickSetupService_QuickSetupSearchJob_monitor_install_task_name;

	/**
	 * Returned by ApplicationManager.nextPressed when the install search on the site page does not
	 * succeed.
	 */
	public static String ApplicationManager_next_pressed_empty_or_invalid_site;
	public static String ApplicationManager_next_pressed_empty_categories_selection;
	public static String ApplicationManager_finish_pressed_empty_categories_selection;
	public static String QuickSetupService_CloseJob_name;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class cannot be instantiated from outside; it only holds static fields.
	 */
	private Messages() {
	}

}
