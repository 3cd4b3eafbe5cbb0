package com.evlavel.eclipse.updatemanager.quicksetup;

import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench from the test thread as a user would: finds shells and controls by their
 * text, clicks them on the UI thread and waits for the result.
 */
public class WorkbenchDriver {

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	@SuppressWarnings("unchecked")
	public static <T> T sync(final Callable<T> call) {
		final Object[] result = new Object[2];
		display().syncExec(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		if (result[1] != null) {
			throw new RuntimeException((Throwable) result[1]);
		}
		return (T) result[0];
	}

	/** Waits up to 60 s for the condition, checked on the UI thread. */
	public static void waitFor(String what, Callable<Boolean> condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			if (Boolean.TRUE.equals(sync(condition))) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public static Shell findShell(String title) {
		return sync(() -> {
			for (Shell shell : display().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					return shell;
				}
			}
			return null;
		});
	}

	public static Shell waitForShell(String title) throws InterruptedException {
		waitFor("shell " + title, () -> findShell(title) != null);
		return findShell(title);
	}

	public static Shell workbenchShell() {
		return sync(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
	}

	/** The first visible control of the type under the parent whose text, without mnemonics, is the given one (any text for null). */
	public static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		return sync(() -> findIn(parent, type, text));
	}

	private static <T extends Control> T findIn(Composite parent, Class<T> type, String text) throws Exception {
		for (Control child : parent.getChildren()) {
			if (!child.isVisible()) {
				continue;
			}
			if (type.isInstance(child) && (text == null || text.equals(textOf(child)))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = findIn((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Widget widget) {
		try {
			return ((String) widget.getClass().getMethod("getText").invoke(widget)).replace("&", "").trim();
		} catch (Exception e) {
			return null;
		}
	}

	/** Clicks the button or item later on the UI thread, so that a dialog it opens does not block the test. */
	public static void click(Widget widget) {
		display().asyncExec(() -> {
			if ((widget.getStyle() & SWT.CHECK) != 0) {
				((Button) widget).setSelection(!((Button) widget).getSelection());
			}
			widget.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Runs the plug-in's start-up hook, as the workbench does at start. */
	public static void runStartupHook() throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			if (QuickSetupStartup.class.getName().equals(element.getAttribute("class"))) {
				((IStartup) element.createExecutableExtension("class")).earlyStartup();
			}
		}
	}

	/** Waits for the update search to end, and for what it posted to the UI thread. */
	public static void waitForUpdateSearch() throws InterruptedException {
		waitFor("the update search", () -> {
			for (Job job : Job.getJobManager().find(null)) {
				if (Messages.QuickSetupService_QuickSetupSearchJob_updatel_name.equals(job.getName())) {
					return false;
				}
			}
			return true;
		});
		sync(() -> null);
	}

	/** Clicks the entry of the workbench window's Help menu. */
	public static void clickHelpMenu(String label) {
		click(sync(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			for (MenuItem item : window.getShell().getMenuBar().getItems()) {
				if ("Help".equals(textOf(item))) {
					Menu menu = item.getMenu();
					menu.notifyListeners(SWT.Show, new Event());
					for (MenuItem entry : menu.getItems()) {
						if (label.equals(textOf(entry))) {
							return entry;
						}
					}
				}
			}
			throw new AssertionError("no Help menu entry " + label);
		}));
	}

	/** Closes every shell but the workbench window's. */
	public static void closeDialogs() {
		sync(() -> {
			for (Shell shell : display().getShells()) {
				if (shell != workbenchShell() && !shell.isDisposed()) {
					shell.close();
				}
			}
			return null;
		});
	}

}
