/*
 * Holds one column-to-attribute link as a mutable bean whose setters raise the inherited _Modified
 * flag only on a real change. setAdditional is the exception and never touches the flag.
 * ColumnToAttributeLinkDB neither reads nor writes the additional value, so it lives only in
 * memory and is false after loading.
 */
package com.dorviza.webcenter.list.cascadingconfig;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * Links one column of a database list to the attribute that a cascading list configuration fills
 * from it (table List_Cascading_Columns). An additional link is one whose attribute is driven by
 * another configuration's main list.
 */
public class ColumnToAttributeLink extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _cascadingID = "";
	protected String _columnName = "";
	protected String _attributeID = "";
	protected boolean _multipleValuesEnabled = false;
	/**
	 * Position among the links of one configuration; CascadingListConfigDB rewrites it from list
	 * position on each save, and the database keeps it as a short.
	 */
	protected int _order = 0;
	protected boolean _additional = false;

	@Override
	public void clear()
	{
		super.clear();
		_cascadingID = "";
		_columnName = "";
		_attributeID = "";
		_multipleValuesEnabled = false;
		_order = 0;
		_additional = false;
	}

	public String getCascadingID()
	{
		return _cascadingID;
	}

	public void setCascadingID(String cascadingID)
	{
		// An equal value returns early, so assigning a link the configuration ID it already has
		// leaves _Modified as it was.
		if (Objects.equals(cascadingID, _cascadingID))
			return;
		_cascadingID = cascadingID;
		_Modified = true;
	}

	public String getColumnName()
	{
		return _columnName;
	}

	public void setColumnName(String columnName)
	{
		if (Objects.equals(columnName, _columnName))
			return;
		_columnName = columnName;
		_Modified = true;
	}

	public String getAttributeID()
	{
		return _attributeID;
	}

	public void setAttributeID(String attributeID)
	{
		if (Objects.equals(attributeID, _attributeID))
			return;
		_attributeID = attributeID;
		_Modified = true;
	}

	public boolean isMultipleValuesEnabled()
	{
		return _multipleValuesEnabled;
	}

	public void setMultipleValuesEnabled(boolean multipleValuesEnabled)
	{
		if (multipleValuesEnabled == _multipleValuesEnabled)
			return;
		_multipleValuesEnabled = multipleValuesEnabled;
		_Modified = true;
	}

	public int getOrder()
	{
		return _order;
	}

	public void setOrder(int order)
	{
		if (order == _order)
			return;
		_order = order;
		_Modified = true;
	}

	public boolean isAdditional()
	{
		return _additional;
	}

	public void setAdditional(boolean additional)
	{
		_additional = additional;
	}
}
