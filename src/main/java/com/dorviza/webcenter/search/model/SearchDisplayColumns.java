package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchDisplayColumns implements Serializable
{
	
	private static final long serialVersionUID = 1630814466369365474L;
	
	private List<SearchDisplayColumn> displayColumns = new ArrayList<SearchDisplayColumn>();
	
	public List<SearchDisplayColumn> getList()
	{
		return displayColumns;
	}
	
	/**
	 * A new map is built on every call; if two columns share a field id, the later one in the list
	 * wins.
	 */
	public Map<String, SearchDisplayColumn> getDisplayColumnsByName()
	{
		Map<String, SearchDisplayColumn> columnMap = new HashMap<String, SearchDisplayColumn>();
		for(SearchDisplayColumn displayColumn : displayColumns)
		{
			columnMap.put(displayColumn.getFieldId(), displayColumn);
		}
		
		return columnMap;
	}
	
	/**
	 * Sort the list of display columns by sequence (sequence -1 goes last, any other follows normal sequence order).
	 */
	public void sortList()
	{
		sortList(displayColumns);
	}

	/**
	 * Sorts the given display columns the same way.
	 */
	public static void sortList(List<SearchDisplayColumn> displayColumns)
	{
		Collections.sort(displayColumns, new Comparator<SearchDisplayColumn>() {
			@Override
			public int compare(SearchDisplayColumn o1, SearchDisplayColumn o2) {
				if (o1 == o2)
					return 0;

				if (o1.getSequence() == -1 && o2.getSequence() == -1)
					return 0;
				
				if (o1.getSequence() == -1)
					return 1;
				if (o2.getSequence() == -1)
					return -1;
				
				return Integer.compare(o1.getSequence(), o2.getSequence());
			}
		});
	}
	
	/**
	 * Updates the sequence numbers of the columns to match current list order
	 */
	public void updateSequenceNumbers()
	{
		int order = 1;
		for (SearchDisplayColumn column : displayColumns)
		{

			column.setSequence(order);
			++order;
		}
	}
	
	/**
	 * Fixes the sequence order if it had been mixed up.
	 */
	public void fixSequenceNumbers()
	{
		// The copy shares the column objects, so the new numbers land on this list's columns while
		// this list's own order is left unchanged.
		SearchDisplayColumns displayColumnsCopy = new SearchDisplayColumns();
		displayColumnsCopy.getList().addAll(getList());
		// sort the list
		displayColumnsCopy.sortList();
		// update the sequence numbers
		displayColumnsCopy.updateSequenceNumbers();
	}
	
	public void removeAllAvailableColumns()
	{
		// Removal goes through the iterator so the list can shrink while it is being walked.
		Iterator<SearchDisplayColumn> iter = getList().iterator();
		
		while (iter.hasNext())
		{
			SearchDisplayColumn item = iter.next();

			if (SearchDisplayColumn.AVAILABLE.equals(item.getVisibilityMode()))
            {
                // Switching to HIDDEN also disables the column before the emptiness check.
                item.setVisibilityMode(SearchDisplayColumn.HIDDEN);
				// get rid of the column if it is hidden and not editable
				if (item.isEmpty())
				{
					iter.remove();
				}
			}
		}
		
		fixSequenceNumbers();
	}
	
	public void restoreVisibility()
	{
		for (SearchDisplayColumn col : getList())
		{
			if (SearchDisplayColumn.AVAILABLE.equals(col.getVisibilityMode()))
            {
                // The mode stays AVAILABLE; only the enabled flag is cleared.
                col.setEnabled(false);
			}
		}
	}

	public void addByFieldId(String fieldid)
	{
		addByFieldId(fieldid, false);
	}

    /**
     * editable is unboxed into the constructor, so it must not be null. The new column is enabled
     * and therefore VISIBLE.
     */
    public void addByFieldId(String fieldid, Boolean editable) {
        // With sequences 1, 2, 3 in list order, the new column gets sequence 4.
        int nextSequence = 1;
        for (SearchDisplayColumn column : displayColumns) {
            if (column.getSequence() >= nextSequence) {
                nextSequence = column.getSequence() + 1;
            }
        }
        getList().add(new SearchDisplayColumn(fieldid, true, nextSequence, editable));
    }
}
