/*
 * Renders one page of the connection's open document to a JPEG snapshot file and returns its
 * bytes. getView builds the script arguments, runs the SNAPSHOT script, waits for the script
 * result and then for the file, and passes the file to upscaleIfNeeded. A resized image is
 * re-encoded as JPEG; otherwise the file's bytes are returned unchanged. Each phase is timed by
 * its own sub-metric, and cleanupView receives the snapshot file on every exit path.
 */
package com.dorviza.webcenter.src.root.indesign.core;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.indesign.InDesignServerMetric;
import com.dorviza.webcenter.indesign.InDesignServerViewRequest;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.indesign.core.scripts.InDesignServerScripts;
import com.dorviza.webcenter.src.root.indesign.workspace.InDesignWorkspace;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.IOUtils;

public class InDesignSnapshotViewProviderImpl implements InDesignViewProvider {

	private static final Logger logger = LogMgr.getLogger(InDesignSnapshotViewProviderImpl.class);

	@Override
	public byte[] getView(InDesignServerConnection connection, InDesignServerViewRequest viewRequest, InDesignServerMetric metric) {

		// Declared outside the try so the finally block can hand it to cleanupView; it is still
		// null there if the workspace lookup or path building throws.
		File snapshotFile = null;
		
		try {
			InDesignWorkspace workspace = connection.getWorkspace();
			String logFilePath = workspace.getLogFile().getCanonicalPath();
			// The JPEG sits beside the workspace's view data file and is named after the request
			// hash, so hash abc gives abc.jpg.
			snapshotFile = FileUtils.safeConcat(workspace.getViewDataFile().getParentFile(), viewRequest.getHash() + ".jpg");
			String snapshotFilePath = snapshotFile.getCanonicalPath();

			InDesignScriptArgsBuilder arguments = 
					new InDesignScriptArgsBuilder()
							.docId(connection.getServerDocId())
							.pageNum(viewRequest.getPageNum())
							.resolution(300)
							.viewRequest(viewRequest.toXml())
							.outputFilePath(snapshotFilePath)
							.logFilePath(logFilePath);

			Future<InDesignScriptResponse> result = connection.runScript(InDesignServerScripts.InDesignScript.SNAPSHOT, arguments, metric);
			// Blocks on the script result with a limit of 30, in the units resultWithTimeout uses;
			// the file wait below starts only after this, so the worst case is the sum of both
			// waits.
			InDesignServerConnection.resultWithTimeout(result, 30L);
	
			try (InDesignServerMetric ignored = metric.startSubMetric("GET_SNAPSHOT_FILE")) {
				// A finished script is not taken as proof that the output exists, so this waits up
				// to 30 seconds for the file to appear before it is read.
				FileUtils.waitForFileToAppear(snapshotFile, TimeUnit.SECONDS, 30L);
			}
			Optional<BufferedImage> scaledImage = upscaleIfNeeded(snapshotFile, viewRequest, metric);
			if (scaledImage.isPresent()) {
				try (InDesignServerMetric ignored = metric.startSubMetric("READ_SCALED_SNAPSHOT_FILE");
						ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
					ImageIO.write(scaledImage.get(), "jpg", baos);
					baos.flush();
					return baos.toByteArray();
				}
			}
			try (InDesignServerMetric ignored = metric.startSubMetric("READ_SNAPSHOT_FILE");
					BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(snapshotFile), 32768)) {
				return IOUtils.toByteArray(inputStream);
			} catch (FileNotFoundException e) {
				throw new WebCenterRemoteException(InDesignServerErrorTag.VIEW_FAILED, "Unable to find the returned view data file.", e);
			}
		} catch (InterruptedException ex) {
			// Restores the interrupt flag cleared by the blocking wait, so callers further up can
			// still see the interruption.
			Thread.currentThread().interrupt();
			throw new WebCenterRemoteException(InDesignServerErrorTag.VIEW_FAILED, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(InDesignServerErrorTag.VIEW_FAILED, ex);
		} finally {
			connection.cleanupView(snapshotFile);
		}
	}

	@Override
	public void resetState() {
		// Nothing to reset
	}

	/**
	 * Returns a resized image only when the rounded scale factor is above 6 and the snapshot is
	 * smaller than the requested size in width or height; an empty result makes getView serve the
	 * raw file bytes instead.
	 */
	private Optional<BufferedImage> upscaleIfNeeded(File imageFile, InDesignServerViewRequest viewRequest, InDesignServerMetric metric) throws IOException {
		// Rounding sets the cut-off: 6.4 rounds to 6 and skips resizing, while 6.5 rounds to 7 and
		// goes on to the size check.
		if (Math.round(viewRequest.getScaleFactor()) <= 6) {
			return Optional.empty();
		}
		ImageReader reader = null;
		Graphics2D graphics2D = null;
		int[] size = viewRequest.getSize();
		try {
			Optional<BufferedImage> optional = Optional.empty();
			try (ImageInputStream imageIS = ImageIO.createImageInputStream(imageFile)) {
				Iterator<ImageReader> readers = ImageIO.getImageReaders(imageIS);
				if (!readers.hasNext()) {
					logger.warning(() -> "Unable to find image reader for " + imageFile.getPath());
					return optional;
				}

				reader = readers.next();
				reader.setInput(imageIS);
				// Only the dimensions of image 0 are read here, so the full decode below runs only
				// when a resize is needed.
				int imageWidth = reader.getWidth(0);
				int imageHeight = reader.getHeight(0);

				if (size[0] <= imageWidth && size[1] <= imageHeight) {
					// No need to upscale because image is already big enough
					return optional;
				}
				try (InDesignServerMetric ignored = metric.startSubMetric("UPSCALE_SNAPSHOT_FILE")) {
					BufferedImage image = reader.read(0);
					// The output is exactly size[0] by size[1], whatever the aspect ratio: a
					// 2480x3508 snapshot with requested size 4000x3000 is widened to 4000 and cut
					// down to 3000 high.
					BufferedImage scaledImage = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
					graphics2D = scaledImage.createGraphics();
					graphics2D.drawImage(image.getScaledInstance(size[0], size[1], Image.SCALE_SMOOTH), 0, 0, null);
					graphics2D.dispose();
					optional = Optional.of(scaledImage);
				}
			}
			return optional;
		} finally {
			if (reader != null) {
				reader.dispose();
			}
			if (graphics2D != null) {
				graphics2D.dispose();
			}
		}
	}
}
