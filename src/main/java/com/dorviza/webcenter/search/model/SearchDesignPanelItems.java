/*
 * Keeps a design panel's items in one list that getList hands out directly, so callers add and
 * remove through it. restoreVisibility sets each item's current visibility back from its original,
 * and sort orders items by original visibility, then row, then column.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchDesignPanelItems implements Serializable
{
	
	private static final long serialVersionUID = 4900215305152750119L;
	
	private List<SearchDesignPanelItem>designPanelItems = new ArrayList<SearchDesignPanelItem>();
	
	public List<SearchDesignPanelItem> getList()
	{
		return designPanelItems;
	}
	
	public void restoreVisibility()
	{
		for (SearchDesignPanelItem designPanelItem : designPanelItems)
		{
			// VISIBLE and AVAILABLE originals are copied over; any other original value ends up
			// HIDDEN.
			if(designPanelItem.getOriginalVisibility() == SearchDesignPanelItemVisibility.VISIBLE)
			{
				designPanelItem.setVisibility(SearchDesignPanelItemVisibility.VISIBLE);
			}
			else if(designPanelItem.getOriginalVisibility() == SearchDesignPanelItemVisibility.AVAILABLE)
			{
				designPanelItem.setVisibility(SearchDesignPanelItemVisibility.AVAILABLE);
			}
			else
			{
				designPanelItem.setVisibility(SearchDesignPanelItemVisibility.HIDDEN);
			}
		}
	}

	public void sort()
	{
		Collections.sort(designPanelItems, new Comparator<SearchDesignPanelItem>() {
			@Override
			public int compare(SearchDesignPanelItem o1, SearchDesignPanelItem o2)
			{
				// Compares the XML value strings and negates the result, so the larger string
				// sorts first; ties fall back to row, then column, both ascending, so two items
				// with equal visibility at rows 2 and 1 put row 1 first.
				int result = o1.getOriginalVisibility().getXmlValue().compareTo(o2.getOriginalVisibility().getXmlValue());
				
				if (result != 0)
				{
					return -result;
				}
				else
				{
					result = o1.getRow() - o2.getRow();
					
					if (result != 0)
					{
						return result;
					}
					else
					{
						return o1.getColumn() - o2.getColumn();
					}
				}
			}
		});
	}
}
