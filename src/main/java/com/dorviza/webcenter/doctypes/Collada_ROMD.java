package com.dorviza.webcenter.doctypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the ROMD of a COLLADA document holds: the values of the asset header (author, authoring
 * tool, dates, title, subject, keywords, unit, up axis) and the names of the geometries, materials
 * and images the document defines.
 */
public class Collada_ROMD {

	private final Map<String, String> assetValues = new LinkedHashMap<>();
	private final List<String> geometries = new ArrayList<>();
	private final List<String> materials = new ArrayList<>();
	private final List<String> images = new ArrayList<>();

	/** The asset values by their COLLADA element name, in document order. */
	public Map<String, String> getAssetValues() {
		return assetValues;
	}

	public List<String> getGeometries() {
		return geometries;
	}

	public List<String> getMaterials() {
		return materials;
	}

	/** The file references (init_from) of the images. */
	public List<String> getImages() {
		return images;
	}
}
