package com.dorviza.webcenter.functional;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * File extensions the program tests names against or appends to them. Matching ignores case.
 */
public enum FileExtension {
	PDF("pdf"),
	ZIP("zip"),
	XLS("xls"),
	XLSX("xlsx"),
	XML("xml");

	private final String extension;

	FileExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * True when the name ends with a dot and this extension, e.g. "a.PDF" for PDF. A null name
	 * gives false.
	 */
	public boolean isExtensionOf(String fileName) {
		return fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith("." + extension);
	}

	/**
	 * Appends the extension unless the name already has it: "a" and "a.pdf" both give "a.pdf".
	 */
	public String appendTo(String fileName) {
		return isExtensionOf(fileName) ? fileName : fileName + "." + extension;
	}

	public static Predicate<String> hasExtension(FileExtension... extensions) {
		return fileName -> Arrays.stream(extensions).anyMatch(ext -> ext.isExtensionOf(fileName));
	}
}
