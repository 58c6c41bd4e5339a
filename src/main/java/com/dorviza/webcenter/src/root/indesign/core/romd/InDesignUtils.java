/*
 * Turns an image file into a square JPEG thumbnail held in memory. The picture is scaled so its
 * longer side matches the requested size, keeping its aspect ratio, and is then centred on a white
 * square canvas of that size.
 */
package com.dorviza.webcenter.src.root.indesign.core.romd;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class InDesignUtils {

	private InDesignUtils() {
	}

	public static InputStream resizeThumbnailTo(int size, File input) throws IOException {
		final BufferedImage inputImage = ImageIO.read(input);
		// ImageIO returns null rather than throwing when no installed reader recognises the file.
		if (inputImage == null) {
			throw new IOException("Unsupported image format: " + input);
		}
		final int width = inputImage.getWidth();
		final int height = inputImage.getHeight();
		final int maxDim = (width >= height ? width : height);
		// Example: a 400x200 image with size 100 gives scale 0.25, so the scaled picture is 100x50
		// and is drawn at x 0, y 25, with white bands above and below.
		final float scale = (float) size / maxDim;
		final int newWidth = Math.round(width * scale);
		final int newHeight = Math.round(height * scale);
		final Image scaledImage = inputImage.getScaledInstance(newWidth, newHeight, Image.SCALE_DEFAULT);
		final BufferedImage outputImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		final Graphics graphics = outputImage.getGraphics();
		try {
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, size, size);
			final int x = (size - newWidth) / 2;
			final int y = (size - newHeight) / 2;
			graphics.drawImage(scaledImage, x, y, null);
		} finally {
			graphics.dispose();
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		ImageIO.write(outputImage, "jpeg", os);
		return new ByteArrayInputStream(os.toByteArray());
	}

}
