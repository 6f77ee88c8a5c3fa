package com.gartetec.ads.common;

/** Size of the screen in pixels. */
public class ScreenMetrics {

	/** width in pixels */
	private final int width;
	/** height in pixels */
	private final int height;

	/**
	 * Constructor
	 * @param width Width in pixels
	 * @param height Height in pixels
	 */
	public ScreenMetrics(int width, int height) {
		// Both values are stored as given; zero or negative sizes are not rejected.
		this.width = width;
		this.height = height;
	}

	/** @return Width in pixels */
	public int getWidth() {
		return width;
	}

	/** @return Height in pixels */
	public int getHeight() {
		return height;
	}

}
