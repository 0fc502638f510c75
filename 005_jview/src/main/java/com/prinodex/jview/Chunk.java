package com.prinodex.jview;

/**
 * Represents a small piece of text that might correspond to a HTML fragment
 * with the same style attributes.
 */
public abstract class Chunk {
	String text;
	float width = -1F;
	float height = -1F;

	public Chunk(String text) {
		this.text = text;
	}

	public float getHeight(ContentByteWrapper cb) {
		if (height < 0) {
			height = calculateHeight(cb);
		}
		return height;
	}

	protected abstract float calculateHeight(ContentByteWrapper cb);

	public float getWidth(ContentByteWrapper cb) {
		if (width < 0) {
			width = calculateWidth(cb);
		}
		return width;
	}

	protected abstract float calculateWidth(ContentByteWrapper cb);
	
	public String getText() {
		return text;
	}

	/**
	 * Draws the underlying text at the specified location.
	 * 
	 * @param cb
	 * @param x
	 * @param y
	 */
	public abstract void draw(ContentByteWrapper cb, float x, float y);

}
