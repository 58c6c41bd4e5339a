package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.root.BaseObject;

import org.json.JSONObject;

/**
 * Links an accessor to an asset type; the active link decides where new data of that type is
 * stored. Stored by AccessorSetupDB.
 */
public class AccessorSetup extends BaseObject {

	private static final long serialVersionUID = 1L;

	private String accessorID;
	private AssetType assetType;
	private boolean active;

	public AccessorSetup() {
	}

	public AccessorSetup(String accessorID, AssetType assetType, boolean active) {
		this.accessorID = accessorID;
		this.assetType = assetType;
		this.active = active;
	}

	public String getAccessorID() {
		return accessorID;
	}

	public void setAccessorID(String accessorID) {
		this.accessorID = accessorID;
		_Modified = true;
	}

	public AssetType getAssetType() {
		return assetType;
	}

	public void setAssetType(int assetTypeCode) {
		this.assetType = AssetType.getAssetTypeByTypeCode(assetTypeCode);
		_Modified = true;
	}

	public boolean isActive() {
		return active;
	}

	public void setIsActive(boolean active) {
		this.active = active;
		_Modified = true;
	}

	/** The link as listed under its asset type: the accessor and whether the link is active. */
	public JSONObject toJSON() {
		return new JSONObject()
				.put("id", getObjectID())
				.put("accessorID", accessorID)
				.put("active", active);
	}
}
