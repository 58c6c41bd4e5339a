/*
 * Turns a Collada_ROMD into two XML strings. getInXml builds a COLLADA-shaped skeleton named with
 * the constants of Collada_ROMDHandler, so that handler can read the string back into an equal
 * Collada_ROMD. getInLuceneXml builds a flat document with one field per value for the search
 * index. Every value goes through XMLUtils.encodeXml before it is inserted.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;

import java.util.List;
import java.util.Map;

/**
 * Writes a Collada_ROMD as ROMD XML (a COLLADA skeleton that Collada_ROMDHandler reads back) and
 * as the text of the search index (one element per value).
 */
public class Collada_ROMDXml {

	public String getInXml(Collada_ROMD romd) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append(Xml.getBeginTag("COLLADA"));
		xml.append(Xml.getBeginTag(Collada_ROMDHandler.ASSET));
		for (Map.Entry<String, String> value : romd.getAssetValues().entrySet()) {
			// The unit is written back as a name attribute holding the whole stored string, so the
			// handler reads it with no meter and keeps it unchanged, e.g. "meter (1)" returns as
			// "meter (1)".
			if (Collada_ROMDHandler.UNIT.equals(value.getKey())) {
				xml.append(Xml.getStartOfElement(Collada_ROMDHandler.UNIT)).append(Xml.getAttributeXml("name", XMLUtils.encodeXml(value.getValue()))).append("/>");
			} else {
				xml.append(Xml.getFieldXml(value.getKey(), XMLUtils.encodeXml(value.getValue())));
			}
		}
		xml.append(Xml.getEndTag(Collada_ROMDHandler.ASSET));
		// Each geometry and material becomes an empty element carrying only a name, which the
		// handler's add picks up; the library element is written even when the list is empty.
		appendNamed(xml, "library_geometries", Collada_ROMDHandler.GEOMETRY, romd.getGeometries());
		appendNamed(xml, "library_materials", Collada_ROMDHandler.MATERIAL, romd.getMaterials());
		xml.append(Xml.getBeginTag("library_images"));
		for (String image : romd.getImages()) {
			xml.append(Xml.getBeginTag(Collada_ROMDHandler.IMAGE));
			// Images use the COLLADA 1.4 form, init_from directly inside image, which the handler
			// reads while inside an image.
			xml.append(Xml.getFieldXml(Collada_ROMDHandler.INIT_FROM, XMLUtils.encodeXml(image)));
			xml.append(Xml.getEndTag(Collada_ROMDHandler.IMAGE));
		}
		xml.append(Xml.getEndTag("library_images"));
		xml.append(Xml.getEndTag("COLLADA"));
		return xml.toString();
	}

	public String getInLuceneXml(Collada_ROMD romd) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append(Xml.getBeginTag("document"));
		for (Map.Entry<String, String> value : romd.getAssetValues().entrySet()) {
			xml.append(Xml.getFieldXml(value.getKey(), XMLUtils.encodeXml(value.getValue())));
		}
		appendValues(xml, Collada_ROMDHandler.GEOMETRY, romd.getGeometries());
		appendValues(xml, Collada_ROMDHandler.MATERIAL, romd.getMaterials());
		appendValues(xml, Collada_ROMDHandler.IMAGE, romd.getImages());
		xml.append(Xml.getEndTag("document"));
		return xml.toString();
	}

	private static void appendNamed(StringBuilder xml, String library, String tag, List<String> names) {
		xml.append(Xml.getBeginTag(library));
		for (String name : names) {
			xml.append(Xml.getStartOfElement(tag)).append(Xml.getAttributeXml("name", XMLUtils.encodeXml(name))).append("/>");
		}
		xml.append(Xml.getEndTag(library));
	}

	private static void appendValues(StringBuilder xml, String tag, List<String> values) {
		for (String value : values) {
			xml.append(Xml.getFieldXml(tag, XMLUtils.encodeXml(value)));
		}
	}
}
