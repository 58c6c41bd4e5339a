package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Optional;

/**
 * A format a document of one document type can be downloaded in (a row of DOWNLOAD_FORMATS): its
 * full and short name, whether it is offered, whether its files are cached, and the download
 * preset that produces it, if any.
 */
public class DownloadFormat extends BaseObject implements Serializable {

	protected String _Name = "";
	protected String _ShortName = "";
	protected String _DocTypeID = "";
	protected boolean _Enabled = false;
	protected boolean _CachingEnabled = true;
	protected String _PresetId = null;

	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_ShortName = "";
		_DocTypeID = "";
		_Enabled = false;
		_CachingEnabled = true;
		_PresetId = null;
	}

	public String getName() {
		return _Name;
	}

	public void setName(String name) {
		_Name = name;
		_Modified = true;
	}

	public String getShortName() {
		return _ShortName;
	}

	public void setShortName(String shortName) {
		_ShortName = shortName;
		_Modified = true;
	}

	public String getDocTypeID() {
		return _DocTypeID;
	}

	public void setDocTypeID(String docTypeID) {
		_DocTypeID = docTypeID;
		_Modified = true;
	}

	public boolean isEnabled() {
		return _Enabled;
	}

	public void setEnabled(boolean enabled) {
		_Enabled = enabled;
		_Modified = true;
	}

	public boolean isCachingEnabled() {
		return _CachingEnabled;
	}

	public void setCachingEnabled(boolean cachingEnabled) {
		_CachingEnabled = cachingEnabled;
		_Modified = true;
	}

	/**
	 * Empty for a format without a download preset.
	 */
	public Optional<String> getPresetId() {
		return Optional.ofNullable(_PresetId).filter(id -> !id.isEmpty());
	}

	public void setPresetId(String presetId) {
		_PresetId = presetId;
		_Modified = true;
	}
}
