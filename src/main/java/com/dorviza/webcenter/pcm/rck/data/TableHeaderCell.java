/*
 * Table cell tagged "th"; both constructors pass their arguments unchanged to the matching
 * TableCell constructors, so it differs from a plain cell only in its tag.
 */
package com.dorviza.webcenter.pcm.rck.data;

public class TableHeaderCell extends TableCell
{

	public TableHeaderCell()
	{
		super();
	}

	public TableHeaderCell(String colSpanStr, String rowSpanStr, boolean isHeader, boolean isFooter)
	{
		super(colSpanStr, rowSpanStr, isHeader, isFooter);
	}

	@Override
	public String getXhtmlTag()
	{
		return "th";
	}

}
