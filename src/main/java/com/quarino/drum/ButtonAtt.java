/*
 * Plain holder for one button's display attributes: an image resource id, size, top margin, edge,
 * which side it sits on, a tag, its text and text size. All values are set in the constructor and
 * each has a getter and a setter, with no other logic.
 */
package com.quarino.drum;

public class ButtonAtt {

	/**
	 * Capitalised unlike the other fields, so setImageId assigns it without this.
	 */
	private int ImageId;
	private int size;
	private int marginTop;
	private int edge;
	private boolean isLeft;
	private String tag;
	private String text;
	private int textSize;

	public ButtonAtt(int imageId, int size, int marginTop, int edge,
			boolean isLeft, String tag, String text, int textSize) {
		super();
		this.ImageId = imageId;
		this.size = size;
		this.marginTop = marginTop;
		this.edge = edge;
		this.isLeft = isLeft;
		this.tag = tag;
		this.text = text;
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getImageId() {
		return ImageId;
	}

	public void setImageId(int imageId) {
		ImageId = imageId;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public int getEdge() {
		return edge;
	}

	public void setEdge(int edge) {
		this.edge = edge;
	}

	public boolean isLeft() {
		return isLeft;
	}

	/**
	 * The boolean accessors use the isLeft/setLeft naming instead of getIsLeft.
	 */
	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
