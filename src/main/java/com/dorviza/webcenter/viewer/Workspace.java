package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A named viewer workspace: the layout and settings of the viewer, kept as its JSON configuration
 * text.
 */
public class Workspace extends BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String _Name = "";
	protected String _Configuration = "";

	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_Configuration = "";
	}

	public String getName() {
		return _Name;
	}

	public void setName(String name) {
		_Name = name;
		_Modified = true;
	}

	public String getConfiguration() {
		return _Configuration;
	}

	public void setConfiguration(String configuration) {
		_Configuration = configuration;
		_Modified = true;
	}

	/**
	 * The workspace as the viewer reads it: its id, its name and its configuration (a JSON object,
	 * empty when none is kept).
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("id", getObjectID());
		json.put("name", _Name);
		json.put("configuration", _Configuration.isEmpty() ? new JSONObject() : new JSONObject(_Configuration));
		return json;
	}
}
