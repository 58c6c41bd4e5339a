package com.dorviza.webcenter.src.viewer;

import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Utility methods for Targa loading.
 */

public class TargaUtils {
	/**
	 * Decodes uncompressed (type 2) or RLE (type 10) true-colour TGA data at 24 or 32 bits per
	 * pixel into an sRGB image. A maxPixels value of 0 or less disables the pixel limit.
	 */
	public static BufferedImage loadTGA(final File inFile, final long maxPixels) throws IOException 
	{
		BufferedImage tgaImage;
		// setup inputstream to read the file
		final FileInputStream fis = new FileInputStream(inFile);
		try {
			final BufferedInputStream bis = new BufferedInputStream(fis, 100000);
			final DataInputStream dis = new DataInputStream(bis);

			// Read header fields
			final short idLength = (short) dis.read();
			final short colorMapType = (short) dis.read();
			final short imageType = (short) dis.read();
			@SuppressWarnings("unused")
			final short cMapStart = flipEndian(dis.readShort());
			@SuppressWarnings("unused")
			final short cMapLength = flipEndian(dis.readShort());
			@SuppressWarnings("unused")
			final short cMapDepth = (short) dis.read();
			@SuppressWarnings("unused")
			final short xOffset = flipEndian(dis.readShort());
			@SuppressWarnings("unused")
			final short yOffset = flipEndian(dis.readShort());
			// Masking with 0xFFFF keeps dimensions up to 65535 positive; a raw 0x8000 gives 32768
			// rather than -32768.
			final int width = flipEndian(dis.readShort()) & 0xFFFF;
			final int height = flipEndian(dis.readShort()) & 0xFFFF;
			final short pixelDepth = (short) dis.read();
			final short imageDescriptor = (short) dis.read();

			final int alphaChannelDepth = imageDescriptor & 0xF;
			// Bits 4-5 of the descriptor give the origin corner. Only 0, meaning bottom-left origin,
			// triggers the vertical mirror at the end.
			final int direction = imageDescriptor >> 4 & 3;

			// Read all of the imageId stuff we don't care about
			if (idLength > 0)
				dis.skip(idLength);

			// Calculate pixel data size in bytes
			final int bytesPerPixel = pixelDepth / 8;
			final long totalPixels = (long) height * width;

			if (imageType != 2 && imageType != 10)
				throw new IOException("loadTGA: Unsupported image type: " + imageType);
			// Check pixel depth
			if (pixelDepth != 24 && pixelDepth != 32)
				throw new IOException("loadTGA: Unsupported pixel depth: " + pixelDepth);
			// Check image size -- If imagesize is greater than
			// our maximum, throw an exception
			if (maxPixels > 0 && totalPixels > maxPixels)
				throw new IOException("loadTGA: Image exceeds maximum size: " + totalPixels + " pixels");
			// This keeps the array size within int range. For example, 32000 x 32000 x 4 bytes is
			// 4,096,000,000, which exceeds Integer.MAX_VALUE - 8 and is rejected before allocation.
			if (totalPixels * bytesPerPixel > Integer.MAX_VALUE - 8)
				throw new IOException("loadTGA: Image exceeds maximum size: " + totalPixels + " pixels");
			final int pixelcount = (int) totalPixels;

			// Create array to hold image data
			final byte[] rawData = new byte[pixelcount * bytesPerPixel];

			if (imageType == 10) {
				int currentpixel = 0;
				int currentbyte = 0;
				final byte[] colorbuffer = new byte[bytesPerPixel];

				// Each RLE packet starts with a header byte. With the high bit clear, (header + 1)
				// literal pixels follow. With it set, one pixel is repeated (header - 127) times, so
				// 0x85 = 133 gives 6 copies. Pixels beyond pixelcount are dropped by the break checks.
				do {
					// Read RLE header
					int chunkheader=0;
					try {
						chunkheader = dis.readByte();
						if (chunkheader < 0) {
							// readByte is signed, so a header of -123 becomes 133 here.
							chunkheader = 256 + chunkheader; // treat the header byte as unsigned
						}
					} catch (IOException e) {
						throw new IOException("loadTGA: Could not read RLE header");
					}

					if (chunkheader < 128) {
						// non-RLE packet
						chunkheader++;
						// Read color values
						for (short counter = 0; counter < chunkheader; counter++) {
							if (currentpixel >= pixelcount)
								break;
							if (dis.read(colorbuffer) != bytesPerPixel)
								throw new IOException("loadTGA: Could not read color values");
							// The file stores pixels as B,G,R(,A). They are reordered to R,G,B(,A) to
							// match the band offsets given to the sample model below.
							rawData[currentbyte++] = colorbuffer[2];// Red
							rawData[currentbyte++] = colorbuffer[1];// Green
							rawData[currentbyte++] = colorbuffer[0];// Blue
							if (bytesPerPixel == 4)
								rawData[currentbyte++] = colorbuffer[3];// Alpha
							currentpixel++;
						}
					} else {
						// RLE packet
						chunkheader -= 127;
						// Read color values
						if (dis.read(colorbuffer) != bytesPerPixel)
							throw new IOException("loadTGA: Could not read color values");
						for (short counter = 0; counter < chunkheader; counter++) {
							if (currentpixel >= pixelcount)
								break;
							rawData[currentbyte++] = colorbuffer[2];// Red
							rawData[currentbyte++] = colorbuffer[1];// Green
							rawData[currentbyte++] = colorbuffer[0];// Blue
							if (bytesPerPixel == 4)
								rawData[currentbyte++] = colorbuffer[3];// Alpha
							currentpixel++;
						}
					}
				} while (currentpixel < pixelcount);
			} else if (imageType == 2) {

				if (pixelDepth == 24) {
					for (int i = 0; i < height; i++)
						for (int j = 0; j < width; j++) {
							final int ofs = (j + (i * width)) * 3;
							rawData[ofs + 2] = dis.readByte();
							rawData[ofs + 1] = dis.readByte();
							rawData[ofs + 0] = dis.readByte();
						}
				} else if (pixelDepth == 32) {
					for (int i = 0; i < height; i++)
						for (int j = 0; j < width; j++) {
							final int ofs = (j + (i * width)) * 4;
							rawData[ofs + 2] = dis.readByte();
							rawData[ofs + 1] = dis.readByte();
							rawData[ofs + 0] = dis.readByte();
							rawData[ofs + 3] = dis.readByte();
						}
				}
			}

			// Finished reading raw data
			// Close input file
			fis.close();

			// Decide if the alpha channel needs to be inverted.
			if (bytesPerPixel == 4) {
				final double thresholdValue = 252.0;
				final double invertedThreshold = 3.0;
				// Calc avg alpha data for the border area and for the center area.
				long border_data = 0;
				long other_data = 0;
				double border_avg, other_avg;
				int currentbyte = 3;

				for (int i = 0; i < height; i++) {
					for (int j = 0; j < width; j++) {
						final int val = rawData[currentbyte] < 0 ? rawData[currentbyte] + 256 : rawData[currentbyte];
						if (i == 0 || i == height - 1 || j == 0 || j == width - 1)
							border_data += val;
						else
							other_data += val;
						currentbyte += 4;
					}
				}

				// The border averages over 2 * (width + height - 2) pixels and the interior over the
				// rest; a 10 x 10 image gives 36 and 64.
				border_avg = (double) border_data / ((width + height - 2) * 2);
				other_avg = (double) other_data / ((width - 2) * (height - 2));

				// determines if the image needs an inverted alpha channel
				final boolean TOTALSOLID = other_avg > thresholdValue;
				final boolean TOTALTRANSPARENT = other_avg < invertedThreshold;
				// For example, an interior average of 100 with a border average of 200 inverts the
				// alpha. An interior average above 252 never inverts it, and one below 3 always does.
				final boolean INVERTEDALPHA = TOTALTRANSPARENT || !TOTALSOLID && border_avg > other_avg;

				// If the center is almost fully transparent, or it is not almost
				// fully opaque and the average alpha of the border is greater than
				// the average alpha of the center, invert the alpha channel.
				if (INVERTEDALPHA) {
					// invert all of the alpha bytes
					currentbyte = 3;// look at the ALPHA bytes (every 4th byte,
					// starting with index 3)
					for (int i = 0; i < height; i++)
						for (int j = 0; j < width; j++) {
							// XOR with -1 gives 255 - v for the unsigned value, so 10 becomes 245.
							rawData[currentbyte] = (byte) (rawData[currentbyte] ^ -1);
							currentbyte += 4;
						}
				}
			}

			// Create new BufferedImage from the data
			final DataBufferByte dataBuffer = new DataBufferByte(rawData, rawData.length);

			// Create New raster for image
			int[] offsets;
			if (pixelDepth == 24)
				offsets = new int[] { 0, 1, 2 };// RGB
			else
				offsets = new int[] { 0, 1, 2, 3 };// RGBA

			// The pixel stride is bytesPerPixel and the row stride is width * bytesPerPixel, matching
			// the tightly packed rawData.
			final PixelInterleavedSampleModel sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, bytesPerPixel, bytesPerPixel * width, offsets);
			final WritableRaster raster = Raster.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
			ColorModel cm;
			if (pixelDepth == 24)
				cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 }, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
			else
				cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8, 8 }, true, false, ComponentColorModel.TRANSLUCENT, DataBuffer.TYPE_BYTE);
			tgaImage = new BufferedImage(cm, raster, false, null);

			// Flip Y Data if necessary
			if (direction == 0) { // Apply VERTICAL Mirror
				// Scaling by -1 and then translating by -height maps row 0 to the last row, turning
				// bottom-up data top-down.
				final AffineTransform tx = AffineTransform.getScaleInstance(1.0, -1.0);
				tx.translate(0, -tgaImage.getHeight(null));
				final AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
				tgaImage = op.filter(tgaImage, null);
			}

			return tgaImage;
		} finally {
			fis.close();
		}
	}

	// Reverses the endian-ness of ANY short
	private static short flipEndian(final short signedShort) {
		final int input = signedShort & 0xFFFF;
		// This swaps the two bytes, so 0x3412 becomes 0x1234; TGA header shorts are little-endian
		// while DataInputStream reads big-endian.
		return (short) (input << 8 | (input & 0xFF00) >>> 8);
	}
}
