/*
 * Holds one cascading list configuration as a mutable bean: its stored settings, column links that
 * may or may not be loaded, and a set of driving attributes kept only in memory. Each setter of a
 * stored field raises the inherited _Modified flag only when the value really changes, and the
 * driving attribute methods never touch it. getJSON turns the whole state into one JSON object,
 * with the links included only when they are present.
 */
package com.dorviza.webcenter.list.cascadingconfig;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A cascading dropdown configuration on a database list (table List_Cascading): which list
 * columns fill which attributes, and how invalid, other and matching values are handled. The
 * column links are absent until they are loaded or set. The driving attributes are worked out
 * from a category's setup and are not stored.
 */
public class CascadingListConfig extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _name = "";
	protected String _description = "";
	protected String _listID = "";
	protected boolean _correctWhenInvalid = false;
	protected boolean _allowOtherVals = false;
	protected boolean _autoselectMatchingVals = false;
	/**
	 * Null means the links were not loaded, which differs from an empty list: an empty list is
	 * saved and leaves the configuration with no stored links.
	 */
	protected List<ColumnToAttributeLink> _columnToAttrLinks = null;
	/**
	 * A LinkedHashSet keeps attributes in the order they were first added and drops repeats, and
	 * getJSON writes them in that order.
	 */
	protected Set<String> _drivingAttributes = new LinkedHashSet<String>();

	@Override
	public void clear()
	{
		// Links go back to null rather than to an empty list, so a cleared object again counts as
		// having no links loaded.
		super.clear();
		_name = "";
		_description = "";
		_listID = "";
		_correctWhenInvalid = false;
		_allowOtherVals = false;
		_autoselectMatchingVals = false;
		_columnToAttrLinks = null;
		_drivingAttributes = new LinkedHashSet<String>();
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		// An equal value returns early and leaves _Modified untouched, so setting the same name
		// again does not mark the object changed; Objects.equals also copes with null on either
		// side.
		if (Objects.equals(name, _name))
			return;
		_name = name;
		_Modified = true;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		if (Objects.equals(description, _description))
			return;
		_description = description;
		_Modified = true;
	}

	public String getListID()
	{
		return _listID;
	}

	public void setWcListID(String listID)
	{
		if (Objects.equals(listID, _listID))
			return;
		_listID = listID;
		_Modified = true;
	}

	public boolean doCorrectWhenInvalid()
	{
		return _correctWhenInvalid;
	}

	public void setCorrectWhenInvalid(boolean correctWhenInvalid)
	{
		if (correctWhenInvalid == _correctWhenInvalid)
			return;
		_correctWhenInvalid = correctWhenInvalid;
		_Modified = true;
	}

	public boolean doAllowOtherVals()
	{
		return _allowOtherVals;
	}

	public void setAllowOtherVals(boolean allowOtherVals)
	{
		if (allowOtherVals == _allowOtherVals)
			return;
		_allowOtherVals = allowOtherVals;
		_Modified = true;
	}

	public boolean doAutoselectMatchingVals()
	{
		return _autoselectMatchingVals;
	}

	public void setAutoselectMatchingVals(boolean autoselectMatchingVals)
	{
		if (autoselectMatchingVals == _autoselectMatchingVals)
			return;
		_autoselectMatchingVals = autoselectMatchingVals;
		_Modified = true;
	}

	public Optional<List<ColumnToAttributeLink>> getColumnToAttrLinks()
	{
		return Optional.ofNullable(_columnToAttrLinks);
	}

	/**
	 * Copies the given list, so later changes to the caller's list do not reach the configuration;
	 * the flag is raised even when the new links equal the old ones.
	 */
	public void setColumnToAttrLinks(List<ColumnToAttributeLink> links)
	{
		_columnToAttrLinks = null == links ? null : new ArrayList<ColumnToAttributeLink>(links);
		_Modified = true;
	}

	public Set<String> getDrivingAttributes()
	{
		// Returns the live set, so changes made through it alter the configuration directly.
		return _drivingAttributes;
	}

	public void setDrivingAttributes(Set<String> drivingAttributes)
	{
		// A null argument throws NullPointerException from the LinkedHashSet constructor;
		// _Modified stays as it is because driving attributes are not saved.
		_drivingAttributes = new LinkedHashSet<String>(drivingAttributes);
	}

	public void addDrivingAttribute(String attributeID)
	{
		_drivingAttributes.add(attributeID);
	}

	/**
	 * The configuration with its column links (when loaded) and driving attributes as JSON.
	 */
	public JSONObject getJSON()
	{
		JSONObject json = new JSONObject();
		json.put("id", getObjectID());
		json.put("name", _name);
		json.put("description", _description);
		json.put("listID", _listID);
		json.put("correctWhenInvalid", _correctWhenInvalid);
		json.put("allowOtherVals", _allowOtherVals);
		json.put("autoselectMatchingVals", _autoselectMatchingVals);
		// When links were not loaded, the columnToAttrLinks key is left out entirely, while an
		// empty loaded list gives an empty array.
		if (_columnToAttrLinks != null)
		{
			JSONArray links = new JSONArray();
			for (ColumnToAttributeLink link : _columnToAttrLinks)
			{
				JSONObject linkJson = new JSONObject();
				linkJson.put("columnName", link.getColumnName());
				linkJson.put("attributeID", link.getAttributeID());
				linkJson.put("multipleValuesEnabled", link.isMultipleValuesEnabled());
				linkJson.put("order", link.getOrder());
				linkJson.put("additional", link.isAdditional());
				links.put(linkJson);
			}
			json.put("columnToAttrLinks", links);
		}
		json.put("drivingAttributes", new JSONArray(_drivingAttributes));
		return json;
	}
}
