package com.dorviza.webcenter.doctypes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a COLLADA document, or the ROMD that Collada_ROMDXml writes from one (it keeps the
 * COLLADA element names), into a Collada_ROMD.
 */
public class Collada_ROMDHandler extends DefaultHandler {

	static final String ASSET = "asset";
	static final String GEOMETRY = "geometry";
	static final String MATERIAL = "material";
	static final String IMAGE = "image";
	static final String INIT_FROM = "init_from";
	static final String REF = "ref";
	static final String UNIT = "unit";
	/** The text elements of the asset header that are kept. */
	static final Set<String> ASSET_TEXT = new HashSet<>(Arrays.asList("author", "authoring_tool", "created", "modified",
			"title", "subject", "keywords", "up_axis"));

	private Collada_ROMD romd = new Collada_ROMD();
	private final StringBuilder text = new StringBuilder();
	private boolean inAsset;
	private boolean inImage;

	public void setROMD(Collada_ROMD romd) {
		this.romd = romd;
	}

	public Collada_ROMD getROMD() {
		return romd;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String name = localName(qName);
		text.setLength(0);
		if (ASSET.equals(name)) {
			inAsset = true;
		} else if (inAsset && UNIT.equals(name)) {
			// The unit is written as its name, e.g. "meter", with the meter factor when given.
			String unit = atts.getValue("name");
			String meter = atts.getValue("meter");
			romd.getAssetValues().put(UNIT, unit == null ? meter : (meter == null ? unit : unit + " (" + meter + ")"));
		} else if (GEOMETRY.equals(name)) {
			add(romd.getGeometries(), atts);
		} else if (MATERIAL.equals(name)) {
			add(romd.getMaterials(), atts);
		} else if (IMAGE.equals(name)) {
			inImage = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName(qName);
		String value = text.toString().trim();
		if (ASSET.equals(name)) {
			inAsset = false;
		} else if (inAsset && ASSET_TEXT.contains(name) && !value.isEmpty()) {
			romd.getAssetValues().put(name, value);
		} else if (inImage && (INIT_FROM.equals(name) || REF.equals(name)) && !value.isEmpty()) {
			// COLLADA 1.4 holds the file in init_from, 1.5 in a ref element inside it.
			romd.getImages().add(value);
		} else if (IMAGE.equals(name)) {
			inImage = false;
		}
		text.setLength(0);
	}

	/** The name, else the id, of a geometry or material. */
	private static void add(List<String> names, Attributes atts) {
		String name = atts.getValue("name") != null ? atts.getValue("name") : atts.getValue("id");
		if (name != null) {
			names.add(name);
		}
	}

	private static String localName(String qName) {
		int colon = qName.indexOf(':');
		return colon < 0 ? qName : qName.substring(colon + 1);
	}
}
