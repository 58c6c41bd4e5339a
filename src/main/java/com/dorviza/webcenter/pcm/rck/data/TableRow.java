/*
 * Table row that holds only cells and keeps rows with header or footer cells in the matching table
 * section. When such a cell is appended, the row asks the Table two levels up to move it, then
 * flags the cell by the section the row sits in; any other content is handed to the row's parent.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;

import java.util.ArrayList;
import java.util.List;

public class TableRow extends RichContentContainer<TableCell>
{

	private List<TableCell> children = new ArrayList<TableCell>();

	@Override
	public void append(RichContent child)
	{
		if (child instanceof TableCell)
		{

			TableCell cell = (TableCell) child;

			// A cell flagged as both header and footer takes only this branch, so only a move to
			// the header is tried.
			if (cell.isHeader())
			{
				if (!(this.getParent() instanceof TableHeader))
				{
					try
					{
						// Any failure here, such as a grandparent that is not a Table or a missing
						// parent, is swallowed and the row stays where it was.
						Table table = (Table) this.getParent().getParent();
						table.moveRowToHeader(this);
					}
					catch (Exception e)
					{
						// Row could not be moved; it stays in its current container
					}
				}
			}
			else if (cell.isFooter())
			{
				if (!(this.getParent() instanceof TableFooter))
				{
					try
					{
						Table table = (Table) this.getParent().getParent();
						table.moveRowToFooter(this);
					}
					catch (Exception e)
					{
						// Row could not be moved; it stays in its current container
					}
				}
			}
			// The parent is read again after the move attempt, so the flags follow whichever
			// section holds the row at this point.
			if (this.getParent() instanceof TableFooter)
			{
				cell.setFooter(true);
			}
			if (this.getParent() instanceof TableHeader)
			{
				cell.setHeader(true);
			}
			children.add(cell);
			child.setParent(this);
		}
		else
		{
			this.getParent().append(child);
		}
	}

	@Override
	public String getXhtmlTag()
	{
		return "tr";
	}

	@Override
	public List<TableCell> getChildren()
	{
		return children;
	}

	@Override
	public String toIddXml(IddXmlExportProfile profile)
	{
		StringBuilder xml = new StringBuilder();
		// Cells are written back to back with no element for the row itself; an empty row gives an
		// empty string.
		for (TableCell cell : children)
		{
			xml.append(cell.toIddXml(profile));
		}
		return xml.toString();
	}

}
