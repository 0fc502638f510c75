/*
 * Holds one border width, a border style, four per-side border flags and four padding values for
 * an element, and derives the inset on each side from them. Each of the four difference methods
 * adds the shared border width to the padding on its own side. hasBorder and hasPadding give quick
 * yes or no tests over the same fields.
 */
package com.prinodex.jview;

/**
 * Contains padding and border information for an HTML element
 */
public class BorderAndPadding {
	public BorderAndPadding() {
	}

	/**
	 * Sets only the width, so the style stays NONE and hasBorder still returns false until
	 * setBorderStyle is called.
	 */
	public BorderAndPadding(float aBorderWidth) {
		this();
		borderWidth = aBorderWidth;
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public boolean isRenderBorderLeft() {
		return renderBorderLeft;
	}

	public void setRenderBorderLeft(boolean renderBorderLeft) {
		this.renderBorderLeft = renderBorderLeft;
	}

	public boolean isRenderBorderRight() {
		return renderBorderRight;
	}

	public void setRenderBorderRight(boolean renderBorderRight) {
		this.renderBorderRight = renderBorderRight;
	}

	public boolean isRenderBorderTop() {
		return renderBorderTop;
	}

	public void setRenderBorderTop(boolean renderBorderTop) {
		this.renderBorderTop = renderBorderTop;
	}

	public boolean isRenderBorderBottom() {
		return renderBorderBottom;
	}

	public void setRenderBorderBottom(boolean renderBorderBottom) {
		this.renderBorderBottom = renderBorderBottom;
	}

	public float getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(float paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public float getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(float paddingRight) {
		this.paddingRight = paddingRight;
	}

	public float getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(float paddingTop) {
		this.paddingTop = paddingTop;
	}

	public float getPaddingBottom() {
		return paddingBottom;
	}

	public void setPaddingBottom(float paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	/**
	 * Only strictly positive values count, so zero or negative padding on every side gives false.
	 */
	public boolean hasPadding() {
		return (paddingLeft > 0F || paddingRight > 0F || paddingTop > 0F || paddingBottom > 0F);
	}

	/**
	 * Looks only at the style, not at the width or the per-side flags, so a SOLID border of width
	 * zero still counts as a border.
	 */
	public boolean hasBorder() {
		return (borderStyle != Style.NONE);
	}

	/**
	 * Overwrites any padding set earlier on a single side.
	 */
	public void setPadding(float padding) {
		paddingLeft = paddingRight = paddingTop = paddingBottom = padding;
	}

	public Style getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(Style borderStyle) {
		this.borderStyle = borderStyle;
	}

	/**
	 * Width 1 and right padding 2 give 3, and the width is added even while the style is NONE.
	 */
	public float getRightHandDifference() {
		return borderWidth + paddingRight;
	}

	public float getLeftHandDifference() {
		return borderWidth + paddingLeft;
	}

	public float getTopDifference() {
		return borderWidth + paddingTop;
	}

	public float getBottomDifference() {
		return borderWidth + paddingBottom;
	}

	/**
	 * A single width serves all four sides and enters every difference method.
	 */
	float borderWidth = 0;
	boolean renderBorderLeft = false;
	boolean renderBorderRight = false;
	boolean renderBorderTop = false;
	boolean renderBorderBottom = false;
	float paddingLeft = 0;
	float paddingRight = 0;
	float paddingTop = 0;
	float paddingBottom = 0;

	enum Style {
		NONE, SOLID
	};

	Style borderStyle = Style.NONE;
}
