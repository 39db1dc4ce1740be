package bralaRio;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Implements an AdditiveColorFilter used when colorizing an image for viewing
 * 
 */

public class AdditiveColorFilter extends RGBImageFilter {

	private Color targetColor;
	private int targetRed;
	private int targetGreen;
	private int targetBlue;

	/**
	 * constructor that automatically sets canFilterIndexColorModel to true
	 */
	public AdditiveColorFilter(Color target) {
		super();
		targetColor = target;
		canFilterIndexColorModel = true;
		targetRed = targetColor.getRed() << 16;
		targetGreen = targetColor.getGreen() << 8;
		targetBlue = targetColor.getBlue();
	}

	/**
	 * filter a given pixel
	 */
	public int filterRGB(int x, int y, int rgb) {
		return (rgb & 0xff000000)
				| Math.min((rgb & 0x00ff0000) + targetRed, 0x00FF0000)
				| Math.min((rgb & 0x0000ff00) + targetGreen, 0x0000ff00)
				| Math.min((rgb & 0x000000ff) + targetBlue, 0x000000ff);
	}

}
