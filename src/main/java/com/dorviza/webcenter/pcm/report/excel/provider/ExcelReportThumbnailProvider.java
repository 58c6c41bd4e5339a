package com.dorviza.webcenter.pcm.report.excel.provider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Gives the thumbnail (PNG bytes) shown for a referenced document in the Excel report.
 */
public abstract class ExcelReportThumbnailProvider {

	private static final int DEFAULT_SIZE = 200;

	public abstract byte[] getThumbnail(String docVerId);

	/**
	 * A blank (white) square, for documents without a thumbnail.
	 */
	protected byte[] getDefaultThumbnail() {
		BufferedImage image = new BufferedImage(DEFAULT_SIZE, DEFAULT_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, DEFAULT_SIZE, DEFAULT_SIZE);
		graphics.dispose();
		return toPng(image);
	}

	/**
	 * Scales the image down, keeping its proportions, to fit the given box; a smaller image is kept
	 * as it is. Data that is no readable image is returned unchanged.
	 */
	protected byte[] resize(byte[] data, int maxWidth, int maxHeight) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image == null) {
				return data;
			}
			double scale = Math.min(1.0, Math.min((double) maxWidth / image.getWidth(), (double) maxHeight / image.getHeight()));
			int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
			int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
			BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = scaled.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.drawImage(image, 0, 0, width, height, null);
			graphics.dispose();
			return toPng(scaled);
		} catch (IOException e) {
			return data;
		}
	}

	private static byte[] toPng(BufferedImage image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
