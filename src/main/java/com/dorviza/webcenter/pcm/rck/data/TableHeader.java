/*
 * Row container tagged "thead"; rows placed under it mark each appended cell as a header cell.
 */
package com.dorviza.webcenter.pcm.rck.data;

public class TableHeader extends TableRowContainer
{

	@Override
	public String getXhtmlTag()
	{
		return "thead";
	}

}
