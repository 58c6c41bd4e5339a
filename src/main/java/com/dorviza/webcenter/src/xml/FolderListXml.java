/*
 * Turns a list of folders into one "folder_list" element by appending each folder's element, as
 * built by FolderXml, between a begin tag and an end tag that each end with CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;

/**
 * Wraps each folder's XML in a "folder_list" element; an empty list still yields both tags.
 */
public class FolderListXml {

	public static final String LISTTAG = "folder_list";

	protected FolderXml _folderXml = new FolderXml();

	public String getInXml(List<Folder> list) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(LISTTAG)).append("\r\n");
		// The folders keep the list's order, and an empty list gives just the two wrapper tags. A
		// null list throws NullPointerException here.
		for (Folder folder : list) {
			xmlBuffer.append(_folderXml.getInXml(folder));
		}
		xmlBuffer.append(Xml.getEndTag(LISTTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}
