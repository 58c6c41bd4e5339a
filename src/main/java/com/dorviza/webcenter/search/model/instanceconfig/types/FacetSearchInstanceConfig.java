/*
 * Holds a facet's settings (facet ids, value count, two flags and predefined values) and converts
 * them to and from a ValueData. toValueData writes one "facet" item per id, then the count and the
 * flags as strings, then one "predefined" item per value, each in list order. fromValueData reads
 * the same keys back and replaces the contents of both lists. Both lists are returned live, so
 * callers edit them in place, and visit sends the instance to visitFacetSearchInstanceConfig.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a facet in a search: the facet ids it shows, how many values, whether the
 * values are ordered as requested, and whether it shows only a list of predefined values.
 */
public class FacetSearchInstanceConfig extends SearchInstanceConfig {

	private static final long serialVersionUID = 1L;

	/** A value the facet always offers, with an optional color and label. */
	public static class PredefinedValue implements Serializable {
		private static final long serialVersionUID = 1L;
		private String value;
		/**
		 * Color and label are final, so after construction only the value can change, through
		 * setValue.
		 */
		private final String color;
		private final String label;

		public PredefinedValue(String value, String color, String label) {
			this.value = value;
			this.color = color;
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getColor() {
			return color;
		}

		public String getLabel() {
			return label;
		}
	}

	private List<String> facetsIds = new ArrayList<String>();
	private List<PredefinedValue> predefinedFacetValues = new ArrayList<PredefinedValue>();
	/**
	 * Starts at 10, the same number that fromValueData passes to getValue as the fallback for
	 * "numberofvalues".
	 */
	private int numberOfFacetValues = 10;
	private boolean enableSpecificValues = false;
	private boolean requestOrder = false;

	public FacetSearchInstanceConfig(String fieldId) {
		super(fieldId);
	}

	/** The live list of facet ids. */
	public List<String> getFacetsIds() {
		return facetsIds;
	}

	/** The live list of predefined values. */
	public List<PredefinedValue> getPredefinedFacetValues() {
		return predefinedFacetValues;
	}

	public int getNumberOfFacetValues() {
		return numberOfFacetValues;
	}

	public boolean isEnableSpecificValues() {
		return enableSpecificValues;
	}

	public void setEnableSpecificValues(boolean enableSpecificValues) {
		this.enableSpecificValues = enableSpecificValues;
	}

	public boolean isRequestOrder() {
		return requestOrder;
	}

	public void setRequestOrder(boolean requestOrder) {
		this.requestOrder = requestOrder;
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		for (String facetId : facetsIds) {
			data.addNewItemToList("facet").setValue("id", facetId);
		}
		data.setValue("numberofvalues", String.valueOf(numberOfFacetValues));
		// Flags are stored as "1" or "0". fromValueData compares with "1", so a missing or other
		// value reads back as false.
		data.setValue("specificvalues", enableSpecificValues ? "1" : "0");
		data.setValue("requestorder", requestOrder ? "1" : "0");
		for (PredefinedValue predefined : predefinedFacetValues) {
			ValueData item = data.addNewItemToList("predefined");
			item.setValue("value", predefined.getValue());
			item.setValue("color", predefined.getColor());
			item.setValue("label", predefined.getLabel());
		}
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		// Both lists are cleared rather than replaced, so lists already handed out by the getters
		// stay valid and see the new contents. A missing "facet" sub-list leaves the ids empty.
		facetsIds.clear();
		List<ValueData> facets = data.getSubList("facet");
		if (facets != null) {
			for (ValueData facet : facets) {
				facetsIds.add(facet.getValue("id"));
			}
		}
		// A stored count that is not an integer, such as "ten", makes parseInt throw
		// NumberFormatException and stops the read.
		numberOfFacetValues = Integer.parseInt(data.getValue("numberofvalues", "10"));
		enableSpecificValues = "1".equals(data.getValue("specificvalues"));
		requestOrder = "1".equals(data.getValue("requestorder"));
		predefinedFacetValues.clear();
		List<ValueData> predefined = data.getSubList("predefined");
		if (predefined != null) {
			for (ValueData item : predefined) {
				predefinedFacetValues.add(new PredefinedValue(item.getValue("value"), item.getValue("color"), item.getValue("label")));
			}
		}
	}

	/**
	 * Constructor reference that turns a field id into a new config holding the default values.
	 */
	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = FacetSearchInstanceConfig::new;

	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitFacetSearchInstanceConfig(this, data);
	}
}
