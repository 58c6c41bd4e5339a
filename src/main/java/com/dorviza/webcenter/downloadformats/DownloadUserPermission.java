/*
 * Holds one user's granted flag for one download format, with change tracking through the
 * inherited _Modified flag. The ID setters ignore null and unchanged values, so _Modified marks
 * only real changes, while setGranted always marks the object modified.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

public class DownloadUserPermission extends BaseObject implements Serializable {

	protected String _User_ID = "";
	protected String _Download_ID = "";
	protected boolean _Granted = false;

	public boolean compareTo(DownloadUserPermission format) {
		boolean retval = false;

		retval = super.compareTo(format);
		// The field comparison runs only when the base comparison has already matched, and it uses
		// compareTo, so a null ID in the argument throws.
		if (retval) {
			retval = 0 == _User_ID.compareTo(format.getUserID()) 
				&& 0 == _Download_ID.compareTo(format.getDownloadID())
				&& _Granted == format.isGranted();
		}
		return retval;
	}

	@Override
	public void clear() {
		super.clear();

		_User_ID = "";
		_Download_ID = "";
		_Granted = false;
	}

	public String getDownloadID() {
		return this._Download_ID;
	}

	public boolean isGranted() {
		return this._Granted;
	}
	
	public String getUserID() {
		return this._User_ID;
	}

	public void setDownloadID(String newID) {
		if (null != newID && 0 != newID.compareTo(_Download_ID)) {
			_Download_ID = newID;
			_Modified = true;
		}
	}

	public void setGranted(boolean b) {
		_Granted = b; _Modified = true;
	}
	
	public void setUserID(String newID) {
		if (null != newID && 0 != newID.compareTo(_User_ID)) {
			_User_ID = newID;
			_Modified = true;
		}
	}
}
