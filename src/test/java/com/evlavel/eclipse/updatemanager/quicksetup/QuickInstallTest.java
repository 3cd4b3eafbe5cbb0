/*
 * Opens the Quick Install wizard from the Help menu against temporary update sites built by
 * TestSite, and steps through it as a user would. One test picks both categories, checks that
 * their features come pre-checked, finishes and declines the restart, then checks the install and
 * the preferences. The other walks the refusals: an unparseable URL, a site with no features, and
 * Next with no category chosen. Each test ends with every dialog closed.
 */
package com.evlavel.eclipse.updatemanager.quicksetup;

import static com.evlavel.eclipse.updatemanager.quicksetup.WorkbenchDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlavel.eclipse.updatemanager.quicksetup.preferences.QuickSetupPreferenceConstants;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.AutomaticUpdateComposite;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.SelectCategoriesComposite;
import com.evlavel.eclipse.updatemanager.quicksetup.ui.SelectSiteComposite;
import com.evlavel.eclipse.updatemanager.quicksetup.util.QuickSetupUtilService;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

public class QuickInstallTest {

	@After
	public void closeWizard() {
		closeDialogs();
	}

	/**
	 * The menu click is queued on the UI thread, so the shell is waited for before the site is
	 * typed into the first page.
	 */
	private static Shell openWizard(String url) throws Exception {
		clickHelpMenu("Quick Install...");
		Shell shell = waitForShell(Messages.QuickInstallWizardDialog_window_title);
		enterSite(shell, url);
		return shell;
	}

	/**
	 * A JFace window stores itself as its shell's data, which leads here to the dialog and its
	 * current page.
	 */
	private static Object page(Shell shell) {
		return sync(() -> ((WizardDialog) shell.getData()).getCurrentPage());
	}

	/**
	 * The page is captured before the click so that the wait can end on either a change of page,
	 * compared by identity, or one of the two refusal messages. Without the message checks, the
	 * refusal steps would time out after 60 s.
	 */
	private static void next(Shell shell) throws Exception {
		Object page = page(shell);
		click(find(shell, Button.class, "Next >"));
		waitFor("the next page or an error", () -> page(shell) != page || shows(shell, Messages.ApplicationManager_next_pressed_empty_or_invalid_site)
				|| shows(shell, Messages.ApplicationManager_next_pressed_empty_categories_selection));
	}

	private static boolean shows(Shell shell, String text) {
		return find(shell, Control.class, text) != null;
	}

	private static void enterSite(Shell shell, String url) {
		sync(() -> {
			// The site page's first visible Text field, whatever it holds, takes the URL.
			find((Composite) ((WizardPage) page(shell)).getControl(), Text.class, null).setText(url);
			return null;
		});
	}

	@Test
	public void installsTheChosenCategoriesFeaturesAndAsksForARestart() throws Exception {
		// Each argument is "id:version:category", so this site has one feature in each of two
		// categories.
		String url = TestSite.create("qs.alpha:1.0.0:tools", "qs.beta:1.0.0:docs");
		Shell shell = openWizard(url);
		next(shell);
		assertTrue(page(shell) instanceof SelectCategoriesComposite);
		// Passing the site page is expected to store the URL in the install-site preference.
		assertEquals(url, QuickSetupUtilService.getStringPreferenceValue(QuickSetupPreferenceConstants.P_INSTALLSITE_URL));
		sync(() -> {
			Tree tree = find(shell, Tree.class, null);
			// A category item reads as its label, a newline and its description; sets are compared
			// so that the item order does not matter.
			assertEquals(new HashSet<String>(Arrays.asList("tools\nAll of tools", "docs\nAll of docs")),
					new HashSet<String>(Arrays.asList(tree.getItem(0).getText(), tree.getItem(1).getText())));
			// Selecting items in code sends no event, so a Selection event is sent by hand.
			tree.setSelection(tree.getItems());
			Event event = new Event();
			event.item = tree.getItem(0);
			tree.notifyListeners(org.eclipse.swt.SWT.Selection, event);
			return null;
		});
		next(shell);
		assertTrue(page(shell) instanceof AutomaticUpdateComposite);
		sync(() -> {
			TreeItem[] items = find(shell, Tree.class, null).getItems();
			assertEquals(2, items.length);
			// Choosing both categories checks both features, which alone makes Finish available.
			assertTrue(items[0].getChecked() && items[1].getChecked());
			assertTrue(((WizardPage) page(shell)).isPageComplete());
			assertTrue(find(shell, Button.class, "Finish").isEnabled());
			return null;
		});

		click(find(shell, Button.class, "Finish"));
		// Answering No at the restart prompt keeps the test workbench running.
		Shell restart = waitForShell("Install/Update");
		click(find(restart, Button.class, "No"));
		waitFor("the wizard to close", () -> shell.isDisposed());
		assertTrue(TestSite.isConfigured("qs.alpha", "1.0.0"));
		assertTrue(TestSite.isConfigured("qs.beta", "1.0.0"));
		assertFalse(QuickSetupUtilService.getBooleanPreferenceValue(QuickSetupPreferenceConstants.P_ACTIVATE_ONSTARTUP));
	}

	@Test
	public void refusesAUrlThatDoesNotParseASiteWithNothingAndNoCategory() throws Exception {
		// A string that is not a URL is refused on the page itself, with Next disabled.
		Shell shell = openWizard("no url");
		assertEquals(Messages.SelectSiteComposite_error_message, sync(() -> ((SelectSiteComposite) page(shell)).getErrorMessage()));
		assertFalse(sync(() -> find(shell, Button.class, "Next >").isEnabled()));

		// With no arguments, create gives a site with no features and no categories.
		enterSite(shell, TestSite.create());
		next(shell);
		assertTrue(page(shell) instanceof SelectSiteComposite);
		assertTrue(shows(shell, Messages.ApplicationManager_next_pressed_empty_or_invalid_site));

		enterSite(shell, TestSite.create("qs.delta:1.0.0:tools"));
		next(shell);
		assertTrue(page(shell) instanceof SelectCategoriesComposite);
		next(shell);
		assertTrue(page(shell) instanceof SelectCategoriesComposite);
		assertTrue(shows(shell, Messages.ApplicationManager_next_pressed_empty_categories_selection));
	}

}
