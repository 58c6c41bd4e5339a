package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchLabelItems implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<SearchLabelItem> labelItems = new ArrayList<SearchLabelItem>();

	/**
	 * Returns the live list, so callers' additions and removals change this object.
	 */
	public List<SearchLabelItem> getList()
	{
		return labelItems;
	}

	/**
	 * A new map is built on every call; if two items share a field id, the later one wins.
	 */
	public Map<String, SearchLabelItem> getLabelItemsById()
	{
		Map<String, SearchLabelItem> map = new HashMap<String, SearchLabelItem>();
		for (SearchLabelItem item : labelItems) {
			map.put(item.getFieldId(), item);
		}
		return map;
	}

	/**
	 * The customized label of the field, or defaultLabel when the search gives it none.
	 */
	public String getCustomizedLabel(String fieldId, String defaultLabel)
	{
		SearchLabelItem item = getLabelItemsById().get(fieldId);
		return item == null || item.isEmpty() ? defaultLabel : item.getLabel();
	}
}
