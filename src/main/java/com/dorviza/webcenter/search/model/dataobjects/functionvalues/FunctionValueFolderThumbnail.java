/*
 * Wraps a Folder, held by reference as passed, in a function value whose thumbnail url a resolver
 * works out later.
 */
package com.dorviza.webcenter.search.model.dataobjects.functionvalues;

import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;
import com.dorviza.webcenter.src.root.Folder;

/**
 * The thumbnail url of a project folder.
 */
public class FunctionValueFolderThumbnail implements FunctionValue {

	private static final long serialVersionUID = 1L;

	/**
	 * This is serialized with the value, so serializing it needs Folder to be serializable.
	 */
	public final Folder folder;

	private FunctionValueFolderThumbnail(Folder folder) {
		this.folder = folder;
	}

	public static FunctionValueFolderThumbnail generate(Folder folder) {
		return new FunctionValueFolderThumbnail(folder);
	}
}
