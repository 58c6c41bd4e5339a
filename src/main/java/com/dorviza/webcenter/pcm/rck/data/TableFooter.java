/*
 * Row container tagged "tfoot"; rows placed under it mark each appended cell as a footer cell.
 */
package com.dorviza.webcenter.pcm.rck.data;

public class TableFooter extends TableRowContainer
{

	@Override
	public String getXhtmlTag()
	{
		return "tfoot";
	}

}
