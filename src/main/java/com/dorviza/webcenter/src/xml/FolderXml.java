/*
 * Serializes one folder as a "folder" element that carries the folder's object ID as an attribute.
 * Inside it come the base object fields, then the folder's own fields, and the element closes with
 * CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes a project folder as a "folder" element with its ID attribute.
 */
public class FolderXml extends BaseObjectXml {

	public static final String XMLTAG = "folder";
	public static final String XMLDESCRIPTIONTAG = "description";
	public static final String XMLPROJECTIDTAG = "project_id";
	public static final String XMLTHUMBNAILURLTAG = "thumbnail_url";
	public static final String XMLLANFOLDERTAG = "lan_folder";
	public static final String XMLTOTALDOCSTAG = "total_docs";

	public String getInXml(Folder folder) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, folder.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(folder));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, folder.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, folder.getDescription()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJECTIDTAG, folder.getProjectID()));
		// The thumbnail element is added only when StringUtils.checkForValue accepts the encoded
		// URL, so a folder without one has no thumbnail_url element at all. The other folder
		// fields are passed to getFieldXml unconditionally.
		if (StringUtils.checkForValue(folder.getEncodedThumbnailUrl()))
			xmlBuffer.append(Xml.getFieldXml(XMLTHUMBNAILURLTAG, folder.getEncodedThumbnailUrl()));
		xmlBuffer.append(Xml.getFieldXml(XMLLANFOLDERTAG, folder.getLanFolder()));
		xmlBuffer.append(Xml.getFieldXml(XMLTOTALDOCSTAG, folder.getTotalDocs()));
		// Only the closing tag is followed by CRLF, so each folder ends its own line when
		// FolderListXml concatenates them.
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}
