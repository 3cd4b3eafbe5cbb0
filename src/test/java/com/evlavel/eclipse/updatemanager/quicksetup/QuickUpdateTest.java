/*
 * Exercises the update search against temporary sites built by TestSite. Features are installed
 * into the local site from one site, and a second site with newer versions is remembered for the
 * search. The tests cover the wizard opened from the Help menu, the start-up search that stays
 * silent when nothing is newer, and the start-up popup whose link opens the update wizard.
 */
package com.evlavel.eclipse.updatemanager.quicksetup;

import static com.evlavel.eclipse.updatemanager.quicksetup.WorkbenchDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.After;
import org.junit.Test;

public class QuickUpdateTest {

	@After
	public void closeWizard() {
		closeDialogs();
	}

	@Test
	public void menuSearchOffersOnlyTheUpdateAndFinishInstallsIt() throws Exception {
		TestSite.install(TestSite.create("qs.gamma:1.0.0:tools"));
		// qs.epsilon is not installed, so it is new rather than an update and the wizard is
		// expected to leave it out.
		TestSite.rememberForUpdates(TestSite.create("qs.gamma:1.1.0:tools", "qs.epsilon:1.0.0:tools"));
		clickHelpMenu("Quick Update...");
		Shell shell = waitForShell(Messages.QuickUpdateWizardDialog_window_title);
		sync(() -> {
			Tree tree = find(shell, Tree.class, null);
			assertEquals(1, tree.getItemCount());
			TreeItem item = tree.getItem(0);
			// An update item reads as its id, a space and the new version.
			assertEquals("qs.gamma 1.1.0", item.getText());
			item.setChecked(true);
			Event event = new Event();
			// Checking an item in code sends no event, so a Selection event with detail CHECK is
			// sent, as a user's tick would send.
			event.detail = SWT.CHECK;
			event.item = item;
			tree.notifyListeners(SWT.Selection, event);
			return null;
		});
		click(find(shell, Button.class, "Finish"));
		Shell restart = waitForShell("Install/Update");
		click(find(restart, Button.class, "No"));
		assertTrue(TestSite.isConfigured("qs.gamma", "1.1.0"));
	}

	@Test
	public void searchWithNothingNewerSaysSoFromTheMenuButNotAtStartup() throws Exception {
		String url = TestSite.create("qs.zeta:1.0.0:tools");
		TestSite.install(url);
		TestSite.rememberForUpdates(url);
		// The start-up hook sets start-up mode, so a search that finds nothing newer should open
		// no dialog.
		runStartupHook();
		// Waits until no job with the update search's name is left and the UI queue has run, so
		// that a missing dialog really means none was posted.
		waitForUpdateSearch();
		assertNull(findShell(Messages.QuickSetupService_UpdateSearchJobChangeListener_messagedialog_title));

		clickHelpMenu("Quick Update...");
		Shell shell = waitForShell(Messages.QuickSetupService_UpdateSearchJobChangeListener_messagedialog_title);
		assertNotNull(find(shell, Label.class, Messages.QuickSetupService_UpdateSearchJobChangeListener_messagedialog_message));
	}

	@Test
	public void startupSearchShowsThePopupWhoseLinkOpensTheUpdateWizard() throws Exception {
		TestSite.install(TestSite.create("qs.eta:1.0.0:tools", "qs.theta:1.0.0:docs"));
		TestSite.rememberForUpdates(TestSite.create("qs.eta:1.1.0:tools", "qs.theta:1.1.0:docs"));
		runStartupHook();
		Shell popup = waitForShell(Messages.QuickUpdateNotificationPopup_shell_text);
		// The link text is the count "1" followed by the message, trimmed, because find compares
		// trimmed text.
		Hyperlink more = find(popup, Hyperlink.class, ("1" + Messages.QuickUpdateNotificationPopup_dialog_more_updates).trim());
		assertNotNull(more);
		// Enter on a hyperlink activates it; the key event is queued so that the wizard it opens
		// does not block the test thread.
		display().asyncExec(() -> {
			Event enter = new Event();
			enter.character = '\r';
			more.notifyListeners(SWT.KeyDown, enter);
		});
		Shell shell = waitForShell(Messages.QuickUpdateWizardDialog_window_title);
		// Both remembered updates are expected in the wizard opened from the popup.
		assertEquals(2, (int) sync(() -> find(shell, Tree.class, null).getItemCount()));
	}

}
