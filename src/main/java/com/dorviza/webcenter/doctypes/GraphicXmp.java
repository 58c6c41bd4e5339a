package com.dorviza.webcenter.doctypes;

import com.dorviza.util.StringUtils;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The graphic information of a view XML (the XMP written beside the view files), read from its
 * egGr: fields as the view writers store them (egGr:nrpages, egGr:startlogpage, ...).
 */
public class GraphicXmp {

	private static final String NOTES = "egGr:notes";
	private static final String LIST_ITEM = "rdf:li";

	private final Document _xmp;

	/**
	 * Reads the view XML at xmlFileSpec.
	 */
	public GraphicXmp(String xmlFileSpec) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		_xmp = factory.newDocumentBuilder().parse(new File(xmlFileSpec));
	}

	/**
	 * The number of PDF notes (annotations) of the graphic: the items of egGr:notes when it holds
	 * a list, else its value as a number; 0 when the field is absent or empty.
	 */
	public int getNotes() {
		NodeList notesFields = _xmp.getElementsByTagName(NOTES);
		if (notesFields.getLength() == 0) {
			return 0;
		}
		Element notes = (Element) notesFields.item(0);
		int items = notes.getElementsByTagName(LIST_ITEM).getLength();
		if (items > 0) {
			return items;
		}
		String value = notes.getTextContent().trim();
		return StringUtils.checkForValue(value) ? Integer.parseInt(value) : 0;
	}
}
