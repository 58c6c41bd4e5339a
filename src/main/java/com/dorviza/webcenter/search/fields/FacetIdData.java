package com.dorviza.webcenter.search.fields;

import java.io.Serializable;

/**
 * The parts of a facet id: the field id, the optional sub facet suffix (such as "days") and the
 * optional variation (such as "past"). SearchFields joins them to, and splits them from, the
 * facet id string.
 */
public class FacetIdData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actualFieldId;
	private String optSubFacetSuffix;
	private String optVariation;

	public FacetIdData(String actualFieldId) {
		this(actualFieldId, null, null);
	}

	public FacetIdData(String actualFieldId, String optSubFacetSuffix, String optVariation) {
		this.actualFieldId = actualFieldId;
		this.optSubFacetSuffix = optSubFacetSuffix;
		this.optVariation = optVariation;
	}

	public String getActualFieldId() {
		return actualFieldId;
	}

	public void setActualFieldId(String actualFieldId) {
		this.actualFieldId = actualFieldId;
	}

	public String getOptSubFacetSuffix() {
		return optSubFacetSuffix;
	}

	public void setOptSubFacetSuffix(String optSubFacetSuffix) {
		this.optSubFacetSuffix = optSubFacetSuffix;
	}

	public String getOptVariation() {
		return optVariation;
	}

	public void setOptVariation(String optVariation) {
		this.optVariation = optVariation;
	}

	/**
	 * The field id with its sub facet, without the variation: the facets that differ only in
	 * their variation read the same index values.
	 */
	public String getSubFacetId() {
		return optSubFacetSuffix == null ? actualFieldId : actualFieldId + SearchFields.FACETID_SEPARATOR + optSubFacetSuffix;
	}
}
