/*
 * Serializable holder that carries a group's download permission together with its format and
 * group, so callers pass the three as one object.
 */
package com.dorviza.webcenter.downloadformats.view;

import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadGroupPermission;
import com.dorviza.webcenter.src.root.Group;

import java.io.Serializable;

/**
 * A group's permission for one download format, with the format and the group.
 */
public class DownloadGroupPermissionView implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three fields start null and stay null until set. The setters store what they are given
	 * and do not check that the permission belongs to this format or group.
	 */
	private DownloadFormat _Format = null;
	private Group _Group = null;
	private DownloadGroupPermission _GroupPerm = null;

	public DownloadFormat getFormat() {
		return _Format;
	}

	public void setFormat(DownloadFormat format) {
		_Format = format;
	}

	public Group getGroup() {
		return _Group;
	}

	public void setGroup(Group group) {
		_Group = group;
	}

	public DownloadGroupPermission getGroupPerm() {
		return _GroupPerm;
	}

	public void setGroupPerm(DownloadGroupPermission groupPerm) {
		_GroupPerm = groupPerm;
	}
}
