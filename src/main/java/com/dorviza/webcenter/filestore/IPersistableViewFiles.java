package com.dorviza.webcenter.filestore;

import java.io.File;

/**
 * View files written on this machine that are to be stored as the view files of a document
 * version: the files directly in the directory go to the root, those in a page folder ("1", "2",
 * ...) to that page.
 */
public interface IPersistableViewFiles {

	File getDirectory();

	/** Whether the file is to be stored. */
	boolean accept(File file);
}
