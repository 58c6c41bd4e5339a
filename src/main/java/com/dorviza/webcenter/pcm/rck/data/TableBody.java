/*
 * Row container whose XHTML tag, used in ancestor tag paths, is "tbody".
 */
package com.dorviza.webcenter.pcm.rck.data;

public class TableBody extends TableRowContainer
{

	@Override
	public String getXhtmlTag()
	{
		return "tbody";
	}

}
