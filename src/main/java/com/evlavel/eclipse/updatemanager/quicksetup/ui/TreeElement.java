package com.evlavel.eclipse.updatemanager.quicksetup.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Node of the categories and features trees: the text shown, the category or feature it stands
 * for, its image, and its place in the tree.
 */
public class TreeElement {

	private String text;

	private Object value;

	private Image image;

	private TreeElement parent;

	private List<TreeElement> children = new ArrayList<TreeElement>();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public TreeElement getParent() {
		return parent;
	}

	public List<TreeElement> getChildren() {
		return children;
	}

}
