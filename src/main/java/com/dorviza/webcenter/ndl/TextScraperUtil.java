package com.dorviza.webcenter.ndl;

import org.apache.commons.io.FilenameUtils;

/**
 * What the text scraper reads and writes: the file types it scrapes and the extension of the text
 * files it makes.
 */
public class TextScraperUtil {

	/** The extension of the text scraper's output files (ViewFilePredicates.textScraperFileExtension). */
	public static final String TSfileExtension = ".tsvg";

	/** The types the text scraper reads, the PDF-based ones the viewer shows as vector pages. */
	private static final String[] SUPPORTED_EXTENSIONS = { "pdf", "grs", "ap", "ai" };

	protected TextScraperUtil() {
	}

	/** Whether the file name has one of the types the text scraper reads, ignoring case. */
	public static boolean supportedFileType(String fileName) {
		return fileName != null && FilenameUtils.isExtension(fileName.toLowerCase(), SUPPORTED_EXTENSIONS);
	}

	/** How many text scrapes run at the same time: one for each processor. */
	protected static int getExecCount() {
		return Runtime.getRuntime().availableProcessors();
	}
}
