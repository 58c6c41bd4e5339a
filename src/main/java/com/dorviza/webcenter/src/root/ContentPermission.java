package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.textcontent.TextContentPermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named global permission set of the content manager (table Content_Permission): its text
 * content permissions are stored together in the TCP column.
 */
public class ContentPermission extends BaseObject implements Serializable {

	protected String _Name = "";
	protected List<TextContentPermission> _TCP = new ArrayList<TextContentPermission>();

	public ContentPermission() {
	}

	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_TCP = new ArrayList<TextContentPermission>();
	}

	public String getName() {
		return _Name;
	}

	public void setName(String name) {
		_Name = name;
		_Modified = true;
	}

	public List<TextContentPermission> getTCP() {
		return _TCP;
	}

	public void setTCP(List<TextContentPermission> tcp) {
		_TCP = tcp == null ? new ArrayList<TextContentPermission>() : tcp;
		_Modified = true;
	}
}
