package com.dorviza.webcenter.filestore;

/**
 * A view file location together with the accessor that holds its files, as
 * ViewLocationDB.loadLocationWrapperByID reads them from one joined row.
 */
public class ViewFileLocationWrapper {

	final Accessor accessor;
	final ViewFileLocation location;

	public ViewFileLocationWrapper(Accessor accessor, ViewFileLocation location) {
		this.accessor = accessor;
		this.location = location;
	}
}
