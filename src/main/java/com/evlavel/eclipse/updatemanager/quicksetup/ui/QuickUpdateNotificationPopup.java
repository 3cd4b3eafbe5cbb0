/*
 * Shows a small borderless, always-on-top popup that summarizes pending update notifications and
 * opens the update wizard from a link. The caller passes the list through setContents before the
 * popup builds its contents, because createDialogArea reads that list directly. createContents
 * paints the shell gray and delegates to createDialogArea. That method gives the first
 * notification a full row and collapses the rest into one "more" link. It then packs the form, and
 * initializeBounds uses the packed form bounds to size the shell and place it in the display's
 * bottom-right corner.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;

import java.util.List;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.update.internal.ui.UpdateUI;
import org.eclipse.update.internal.ui.UpdateUIImages;

public class QuickUpdateNotificationPopup extends PopupDialog {

	/**
	 * Only this many notifications get an icon, label and description row; any beyond it are
	 * summed up by a single "more" link.
	 */
	private static final int NUM_NOTIFICATIONS_TO_DISPLAY = 1;

	/**
	 * Set by setContents and iterated without a null check while the contents are built, so it
	 * must be non-null before the popup opens.
	 */
	private List<IQuickUpdateNotification> notifications;

	/**
	 * Created per popup in createDialogArea and disposed when the form is disposed.
	 */
	private FormToolkit toolkit;

	private Form form;
	
	private Composite sectionClient;
	
	/**
	 * Filled from the packed form in restoreBounds and adjusted in place there before being handed
	 * to the shell.
	 */
	private Rectangle bounds;

	public QuickUpdateNotificationPopup(Shell parent_p) {
		// The shell gets no trim and stays on top, and all four boolean flags are off, with no
		// title or info text.
		super(parent_p, SWT.ON_TOP | SWT.NO_TRIM, false, false, false, false, null, null);

	}

	/**
	 * Must be called before the popup opens, since the rows are built from this list.
	 */
	public void setContents(List<IQuickUpdateNotification> list) {
		this.notifications = list;
	}

	/**
	 * @see org.eclipse.jface.dialogs.PopupDialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent_p) {
		// The shell background is set before the dialog area is built on top of it.
		getShell().setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY));
		return createDialogArea(parent_p);
	}

	/**
	 * @see org.eclipse.jface.dialogs.PopupDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected final Control createDialogArea(Composite parent_p) {

		getShell().setText(Messages.QuickUpdateNotificationPopup_shell_text);
		toolkit = new FormToolkit(parent_p.getDisplay());
		form = toolkit.createForm(parent_p);
		// The toolkit's colors and fonts go with the popup's widgets.
		form.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		form.getBody().setLayout(new GridLayout());

		Section section = toolkit.createSection(form.getBody(), ExpandableComposite.TITLE_BAR);
		section.setText(Messages.QuickUpdateNotificationPopup_dialog_section_text);
		section.setLayout(new GridLayout());

		sectionClient = toolkit.createComposite(section);
		// Two columns hold the icon and the label or link; the description and the "more" link
		// each span both columns to take a row of their own.
		sectionClient.setLayout(new GridLayout(2, false));

		// create a row for the first updates, then a link for the remaining ones
		int count = 0;
		// With three notifications, the first pass builds a row and count becomes 1; the second
		// pass takes the else branch, makes a link reading 2 plus the message, and breaks.
		for (final IQuickUpdateNotification notification : notifications) {
			if (count < NUM_NOTIFICATIONS_TO_DISPLAY) {
				toolkit.createLabel(sectionClient, "").setImage(notification.getOverlayIcon()); //$NON-NLS-1$

				// With several notifications the first one is plain text and only the "more" link
				// opens the wizard; a lone notification becomes the link itself.
				if (notifications.size() > 1) {
					toolkit.createLabel(sectionClient, notification.getLabel());
				} else {
					ImageHyperlink ihl = toolkit.createImageHyperlink(sectionClient, 65);
					ihl.setText(notification.getLabel());
					ihl.addHyperlinkListener(new HyperlinkAdapter() {
						public void linkActivated(HyperlinkEvent e) {
							ApplicationManager updateManager = ApplicationManager.getApplicationUpdateManager();
							// If there is no active workbench window or it has no shell,
							// activating the link does nothing.
							IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (workbenchWindow != null) {
								Shell shell = workbenchWindow.getShell();
								if (shell != null) {
									// The workbench shell is maximized and brought up first, so
									// the wizard opens over it as its parent.
									shell.setMaximized(true);
									shell.open();
									updateManager.openUpdateWizard(shell);
								}
							}
						}
					});
				}

				// only add the description if there is one, shortened if it is too long
				String key = null;
				// A description longer than 40 characters is cut to its first 35 plus "...", so 50
				// characters become 38; descriptions of 40 or fewer are kept whole.
				if (notification.getDescription() != null && notification.getDescription().length() > 40) {
					key = notification.getDescription().substring(0, 35);
					key += "..."; //$NON-NLS-1$
				} else if (notification.getDescription() != null) {
					key = notification.getDescription();
				}

				if (key != null) {
					Label l = toolkit.createLabel(sectionClient, key);
					// Spanning two columns puts the description on its own row under the icon and
					// label.
					GridDataFactory.fillDefaults().span(2, SWT.DEFAULT).applyTo(l);
				}

				count++;
			} else {
				// create a 'More updates'.. hyperlink
				int remaining = notifications.size() - count;
				// The count is joined straight to the message text, with nothing inserted between
				// them.
				Hyperlink link = toolkit.createHyperlink(sectionClient, remaining + Messages.QuickUpdateNotificationPopup_dialog_more_updates, SWT.NONE);
				GridDataFactory.fillDefaults().span(2, SWT.DEFAULT).applyTo(link);
				link.addHyperlinkListener(new HyperlinkAdapter() {
					public void linkActivated(HyperlinkEvent e) {
						ApplicationManager updateManager = ApplicationManager.getApplicationUpdateManager();
						IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (workbenchWindow != null) {
							Shell shell = workbenchWindow.getShell();
							if (shell != null) {
								shell.setMaximized(true);
								shell.open();
								updateManager.openUpdateWizard(shell);
							}
						}
					}
				});

				// Only one "more" link is ever made; the remaining notifications get no rows.
				break;
			}
		}

		section.setClient(sectionClient);

		// add a close hyperlink to the section title
		Composite container = toolkit.createComposite(section);
		// The close link is placed in the section's title bar as its text client rather than in
		// the body.
		section.setTextClient(container);
		container.setLayout(new RowLayout());
		container.setBackground(section.getTitleBarBackground());

		ImageHyperlink ihl = toolkit.createImageHyperlink(container, SWT.NONE);
		ihl.setBackground(section.getTitleBarBackground());
		ihl.setImage(UpdateUI.getDefault().getLabelProvider().get(UpdateUIImages.DESC_UPDATES_OBJ));
		ihl.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				close();
			}

		});

		// Packing sets the form to its preferred size, which restoreBounds reads as the popup
		// size.
		form.pack();

		return parent_p;
	}

	/**
	 * @see org.eclipse.jface.dialogs.PopupDialog#initializeBounds()
	 */
	public void initializeBounds() {
		// Replaces the default PopupDialog bounds with the size and corner position worked out
		// from the packed form.
		getShell().setBounds(restoreBounds());
	}

	private Rectangle restoreBounds() {
		// The form's own rectangle is reused and changed in place as the shell bounds.
		bounds = form.getBounds();

		Rectangle displayBounds = null;
		// Compute the display bounds
		if (getShell() != null && !getShell().isDisposed())
			displayBounds = getShell().getDisplay().getClientArea();
		else {
			Display display = Display.getCurrent();
			if (display == null)
				display = Display.getDefault();
			if (display != null && !display.isDisposed())
				displayBounds = display.getBounds();
		}

		// constrain bounds to live within the Display bounds
		if (bounds.width > -1 && bounds.height > -1) {
			if (displayBounds != null) {
				bounds.width = Math.min(bounds.width, displayBounds.width);
				bounds.height = Math.min(bounds.height, displayBounds.height);
			}

			// enforce a minimum size
			bounds.width = Math.max(bounds.width, 30);
			bounds.height = Math.max(bounds.height, 30);
		}
		// Placement runs only when both coordinates are non-negative and display bounds were
		// found.
		if (bounds.x > -1 && bounds.y > -1) {
			if (displayBounds != null) {
				// Ensure top left corner is visible
				bounds.x = Math.max(bounds.x, displayBounds.x);
				bounds.y = Math.max(bounds.y, displayBounds.y);

				if (bounds.width > -1 && bounds.height > -1) {
					// Move the popup to the bottom right corner of the display
					bounds.x = displayBounds.width - bounds.width;
					bounds.y = displayBounds.height - bounds.height;
				}
			}
		}

		return bounds;
	}

}
