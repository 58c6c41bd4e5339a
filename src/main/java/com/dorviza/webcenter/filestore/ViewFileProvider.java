package com.dorviza.webcenter.filestore;

import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * A place that holds view files of a document version: the whole version (ViewsAPI, ViewsAPILegacy)
 * or one of its pages (ViewPage).
 */
public interface ViewFileProvider {

	ViewFile getViewFile(String filename);

	Stream<ViewFile> getViewFiles();

	Stream<ViewFile> getViewFiles(boolean includeDescendants);

	Stream<ViewFile> getViewFiles(Predicate<ViewFile> filter);

	void deleteViewFile(ViewFile viewFile);
}
