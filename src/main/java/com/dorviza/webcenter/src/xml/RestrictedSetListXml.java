/*
 * Streams restricted sets to a Writer instead of building one string: the list's begin tag, then
 * each set as RestrictedSetXml produces it, then the end tag.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes restricted sets in a "restricted_set_list" element straight to a writer.
 */
public class RestrictedSetListXml {

	public static final String LISTTAG = "restricted_set_list";

	protected RestrictedSetXml _restrictedSetXml = new RestrictedSetXml();

	public void getInXml(List<RestrictedSet> list, Writer xmlWriterStream) throws IOException, XmlException, InvalidParameterException {
		xmlWriterStream.write(Xml.getBeginTag(LISTTAG) + "\r\n");
		// Each set's XML already ends with CRLF, so no separator is added here; if a write or a
		// set fails, whatever was written before stays in the writer.
		for (RestrictedSet restrictedSet : list) {
			xmlWriterStream.write(_restrictedSetXml.getInXml(restrictedSet));
		}
		xmlWriterStream.write(Xml.getEndTag(LISTTAG) + "\r\n");
	}
}
