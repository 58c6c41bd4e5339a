package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

/**
 * One group's granted flag for one download format.
 */
public class DownloadGroupPermission extends BaseObject implements Serializable {

	protected String _Group_ID = "";
	protected String _Download_ID = "";
	protected boolean _Granted = false;

	/**
	 * Returns true when the objects are equal, not an ordering. Base fields are compared first,
	 * then group, format and granted.
	 */
	public boolean compareTo(DownloadGroupPermission format) {
		boolean retval = false;

		retval = super.compareTo(format);
		if (retval) {
			retval = 0 == _Group_ID.compareTo(format.getGroupID()) 
				&& 0 == _Download_ID.compareTo(format.getDownloadID())
				&& _Granted == format.isGranted();
		}
		return retval;
	}

	@Override
	public void clear() {
		super.clear();

		_Group_ID = "";
		_Download_ID = "";
		_Granted = false;
	}

	public String getDownloadID() {
		return this._Download_ID;
	}

	public boolean isGranted() {
		return this._Granted;
	}
	
	public String getGroupID() {
		return this._Group_ID;
	}

	public void setDownloadID(String newID) {
		// Null or unchanged IDs are ignored so _Modified only reflects real changes. setGranted,
		// by contrast, always sets _Modified.
		if (null != newID && 0 != newID.compareTo(_Download_ID)) {
			_Download_ID = newID;
			_Modified = true;
		}
	}

	public void setGranted(boolean b) {
		_Granted = b; _Modified = true;
	}
	
	public void setGroupID(String newID) {
		if (null != newID && 0 != newID.compareTo(_Group_ID)) {
			_Group_ID = newID;
			_Modified = true;
		}
	}
}
