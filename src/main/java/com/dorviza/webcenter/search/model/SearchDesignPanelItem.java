/*
 * Holds one field's place on a design panel grid: its row, column, optional label and two
 * visibility values, the one it started with and the current one. Both visibilities pass through
 * setters that reject null, so a constructed item never has either one null. isEmpty reads only
 * the original visibility, and clone gives a field-by-field copy.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;

public class SearchDesignPanelItem implements Serializable, Cloneable
{
	
	private static final long serialVersionUID = 7291712280491181922L;
	
	private String fieldId;
	private int row;
	private int column;
	private String label;
	/**
	 * restoreVisibility in SearchDesignPanelItems resets the current visibility from this value,
	 * and sort orders items by it first.
	 */
	private SearchDesignPanelItemVisibility originalVisibility;
	private SearchDesignPanelItemVisibility visibility;
	
	public SearchDesignPanelItem(String fieldId, int row, int column, SearchDesignPanelItemVisibility originalVisibility, SearchDesignPanelItemVisibility visibility)
	{
		this.fieldId = fieldId;
		// Going through the setters means a null visibility throws IllegalArgumentException from
		// the constructor itself.
		this.setRow(row);
		this.setColumn(column);
		this.setOriginalVisibility(originalVisibility);
		this.setVisibility(visibility);
	}

	/**
	 * An item with the label the design panel shows for it.
	 */
	public SearchDesignPanelItem(String fieldId, int row, int column, String label, SearchDesignPanelItemVisibility originalVisibility, SearchDesignPanelItemVisibility visibility)
	{
		this(fieldId, row, column, originalVisibility, visibility);
		// The label is set after delegating, since the five-argument constructor leaves it null.
		this.label = label;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public String getFieldId()
	{
		return fieldId;
	}
	
	public void setFieldId(String fieldId)
	{
		this.fieldId = fieldId;
	}
	
	public int getRow()
	{
		return row;
	}
	
	public int getColumn()
	{
		return column;
	}
	
	public void setRow(int row)
	{
		this.row = row;
	}
	
	public void setColumn(int column)
	{
		this.column = column;
	}

	public SearchDesignPanelItemVisibility getOriginalVisibility()
	{
		return originalVisibility;
	}

	public void setOriginalVisibility(SearchDesignPanelItemVisibility originalVisibility)
	{
		if (originalVisibility == null)
		{
			throw new IllegalArgumentException("The design panel item visibility should not be null.");
		}

		this.originalVisibility = originalVisibility;
	}
	
	public SearchDesignPanelItemVisibility getVisibility()
	{
		return visibility;
	}

	public void setVisibility(SearchDesignPanelItemVisibility visibility)
	{
		if (visibility == null)
		{
			throw new IllegalArgumentException("The design panel item visibility should not be null.");
		}

		this.visibility = visibility;
	}
	
	/**
	 * An item counts as empty when it started hidden, whatever its current visibility; original
	 * HIDDEN with current VISIBLE still returns true.
	 */
	public boolean isEmpty()
	{
		return originalVisibility == SearchDesignPanelItemVisibility.HIDDEN;
	}
	
	@Override
	public SearchDesignPanelItem clone()
	{
		SearchDesignPanelItem result = null;
		
		try
		{
			// Object.clone copies each field, so row and column change independently in the copy
			// while the field id, label and visibility references are shared.
			result = (SearchDesignPanelItem) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// cannot happen, the class implements Cloneable
		}
		
		// Null only if the catch ran.
		return result;
	}
}
