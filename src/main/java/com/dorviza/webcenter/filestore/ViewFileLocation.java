package com.dorviza.webcenter.filestore;

import java.util.Objects;

/**
 * A VIEW_LOCATION row: where the view files (and annotations) of one document version lie, as the
 * accessor that holds them and the location relative to its base.
 */
public class ViewFileLocation extends IPointer {

	private static final long serialVersionUID = 1L;

	private String docVersionID = "";
	private String accessorID = "";
	private String locationRef = "";

	public String getDocVersionID() {
		return docVersionID;
	}

	public void setDocVersionID(String docVersionID) {
		if (!Objects.equals(this.docVersionID, docVersionID)) {
			this.docVersionID = docVersionID;
			setModified(true);
		}
	}

	public String getAccessorID() {
		return accessorID;
	}

	public void setAccessorID(String accessorID) {
		if (!Objects.equals(this.accessorID, accessorID)) {
			this.accessorID = accessorID;
			setModified(true);
		}
	}

	public String getLocationRef() {
		return locationRef;
	}

	public void setLocationRef(String locationRef) {
		if (!Objects.equals(this.locationRef, locationRef)) {
			this.locationRef = locationRef;
			setModified(true);
		}
	}

	@Override
	public String getLocation() {
		return locationRef;
	}

	/** The view files are named after the document version they belong to. */
	@Override
	public String getName() {
		return docVersionID;
	}

	@Override
	public AssetType getAssetType() {
		return AssetType.ViewFiles;
	}
}
