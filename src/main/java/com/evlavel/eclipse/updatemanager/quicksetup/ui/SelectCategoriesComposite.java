/*
 * Wizard page that shows the categories from the ApplicationManager as a tree and copies the tree
 * selection into the manager's selected-categories collection. The roots come from an array cached
 * at construction and replaced by refreshData, while children and parents are read from each
 * TreeElement. Each tree item is drawn by hand: its text is split at the first newline, with the
 * first line drawn bold and the second drawn italic beneath it. The page is complete from the
 * start and can always move on, so choosing no category is allowed.
 */
package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import com.evlavel.eclipse.updatemanager.quicksetup.Messages;
import com.evlavel.eclipse.updatemanager.quicksetup.manager.ApplicationManager;

import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class SelectCategoriesComposite extends QuickSetupComposite {

	private TreeViewer categoriesTreeViewer;
	/**
	 * Roots shown by the tree; getElements returns this array and refreshData replaces it.
	 */
	private TreeElement[] categories;

	public SelectCategoriesComposite(String moduleId_p, ImageDescriptor descriptor_p, ApplicationManager applicationManager_p) {
		super(Messages.SelectCategoriesComposite_name, moduleId_p, descriptor_p, applicationManager_p);
		// Read once here; later changes in the manager show only after refreshData.
		this.categories = applicationManager_p.getCategoriesTreeElements();
	}

	/**
	 * (non-Javadoc) Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createCheckboxTree(composite);

		setControl(composite);

		// Marked complete at once, because selecting no category is allowed.
		setPageComplete(true);
		setMessage(Messages.SelectCategoriesComposite_message);
	}

	/**
	 * This page can always go to the next page.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}

	@Override
	public void onClose() {

	}

	/*
	 * Create the tree viewer that contains the categories.
	 */
	private void createCheckboxTree(Composite parent_p) {
		// MULTI lets the user select several categories at once, and each one is copied into the
		// manager.
		categoriesTreeViewer = new TreeViewer(parent_p, SWT.MULTI);
		categoriesTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		categoriesTreeViewer.setContentProvider(new TreeContentProvider());
		categoriesTreeViewer.setLabelProvider(new TreeLabelProvider());
		// getElements ignores the input and returns the categories array, so this value itself is
		// never read.
		categoriesTreeViewer.setInput("root"); //$NON-NLS-1$

		categoriesTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event_p) {
				// The collection is emptied and refilled on every change, so it always equals the
				// current selection; an empty selection leaves it empty.
				applicationManager.getSelectedCategories().clear();
				if (event_p.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection ss = (IStructuredSelection) event_p.getSelection();
					for (Iterator iter = ss.iterator(); iter.hasNext();) {
						// The cast holds because the content provider only hands out TreeElement
						// objects.
						TreeElement element = (TreeElement) iter.next();
						applicationManager.getSelectedCategories().add(element);
					}
				}
			}
		});

		// draws the item text as a bold first line and an italic second line
		Listener paintListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				// textExtent counts line delimiters, so the measured height covers both lines of a
				// two-line label; the row height only grows and never drops below its default.
				case SWT.MeasureItem: {
					TreeItem item = (TreeItem) event.item;
					String text = item.getText(event.index);
					Point size = event.gc.textExtent(text);
					event.width = size.x;
					event.height = Math.max(event.height, size.y);
					break;
				}
				case SWT.PaintItem: {
					TreeItem item = (TreeItem) event.item;

					int contentHeight = event.gc.getFontMetrics().getHeight();
					event.height = contentHeight;

					Image image = item.getImage(event.index);
					Rectangle imageRect = new Rectangle(0, 0, 0, 0);
					if (image != null) {
						imageRect = image.getBounds();
					}
					Rectangle itemRect = item.getImageBounds(event.index);

					// Column 0 text starts 2 pixels past the image, so a 16-pixel image gives x =
					// 18; other columns start at 2.
					int x = 0;
					if (event.index == 0) {
						x += imageRect.width + 2;
					} else {
						x += 2;
					}

					int y = 0;

					Font originalFont = event.gc.getFont();

					String text = item.getText(event.index);
					// Only the first two newline-separated pieces are drawn. A text with no token,
					// empty or only newlines, makes the first nextToken throw
					// NoSuchElementException.
					StringTokenizer treeText = new StringTokenizer(text, "\n"); //$NON-NLS-1$
					FontData[] fontDatas = originalFont.getFontData();

					// Every FontData entry gets the style, so fonts described by several entries
					// change as a whole.
					for (int i = 0; i < fontDatas.length; i++) {
						fontDatas[i].setStyle(SWT.BOLD);
					}
					// A new font is made on each paint, and it is disposed once drawing with it is
					// done.
					Font newFont = new Font(event.display, fontDatas);
					event.gc.setFont(newFont);

					String token1 = treeText.nextToken();

					event.gc.drawText(token1, event.x + x, event.y + y, true);

					String token2 = ""; //$NON-NLS-1$
					// A missing second line is drawn as an empty string.
					if (treeText.hasMoreElements()) {
						token2 = treeText.nextToken();
					}

					for (int i = 0; i < fontDatas.length; i++) {
						fontDatas[i].setStyle(SWT.ITALIC);
					}
					// The bold font is disposed only after the GC has switched to the italic font,
					// so it is never freed while in use.
					Font boldFont = newFont;
					newFont = new Font(event.display, fontDatas);
					event.gc.setFont(newFont);
					boldFont.dispose();
					// The second line sits one italic line height below the first.
					event.gc.drawText(token2, event.x + x, event.y + y + event.gc.getFontMetrics().getHeight(), true);
					// Both fonts are made for this item only; the cell's font is put back first.
					event.gc.setFont(originalFont);
					newFont.dispose();
					if (image != null) {
						// the image is drawn at the top left of the cell.
						// offset the image so it is centered relative to the first line of text.
						int imageOffset = Math.max(0, (event.height - imageRect.height) / 2);
						event.gc.drawImage(item.getImage(), itemRect.x, event.y + imageOffset);
					}

					break;
				}
				case SWT.EraseItem: {
					// Clearing FOREGROUND stops the native text drawing, so only the custom
					// two-line text shows; the background and selection are still drawn.
					event.detail &= ~SWT.FOREGROUND;
					break;
				}
				}
			}
		};
		
		// One listener handles all three owner-draw events and tells them apart by event type.
		categoriesTreeViewer.getTree().addListener(SWT.MeasureItem, paintListener);
		categoriesTreeViewer.getTree().addListener(SWT.PaintItem, paintListener);
		categoriesTreeViewer.getTree().addListener(SWT.EraseItem, paintListener);

	}

	public void refreshData() {
		// The old selection points at elements that may no longer exist, so it is dropped before
		// the roots are reloaded.
		applicationManager.getSelectedCategories().clear();
		this.categories = applicationManager.getCategoriesTreeElements();
		// refresh makes the viewer call getElements again, which picks up the new array.
		categoriesTreeViewer.refresh();
	}

	/*
	 * Content provider for the categories tree.
	 */
	private class TreeContentProvider implements ITreeContentProvider {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement_p) {
			// Each call builds a new array from the element's child collection.
			return ((TreeElement) parentElement_p).getChildren().toArray();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			return ((TreeElement) element).getParent();
		}

		public boolean hasChildren(Object element) {
			// Reports true only when the element has at least one child.
			if (getChildren(element) == null || getChildren(element).length <= 0)
				return false;
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// Returns the cached roots whatever the input is.
			return categories;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/*
	 * Label provider for the categories tree.
	 */
	private class TreeLabelProvider implements ILabelProvider {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		public Image getImage(Object element) {
			return ((TreeElement) element).getImage();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			return ((TreeElement) element).getText();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			// No property change ever causes a label update.
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose() {
		}

	}

}
