package com.dorviza.webcenter.filestore;

import java.io.Serializable;
import java.util.Optional;

/**
 * An annotation file the viewer changed: its name, and the page folder it lies in (a page number
 * below 1, such as the viewer's -1, means the root of the view files).
 */
public class AnnotationFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final int pageNumber;

	public AnnotationFile(String name, int pageNumber) {
		this.name = name;
		this.pageNumber = pageNumber;
	}

	public String name() {
		return name;
	}

	public Optional<Integer> pageNumber() {
		return pageNumber > 0 ? Optional.of(pageNumber) : Optional.empty();
	}
}
