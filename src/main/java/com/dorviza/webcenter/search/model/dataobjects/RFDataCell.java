package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a render framework row: its values, in order, and its metadata (editing flags,
 * editor settings, dropdown groups, ...).
 */
public class RFDataCell implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<RFDataValue> values = new ArrayList<>();
	private final RFDataValue metaData = new RFDataValue();

	/** Appends a new empty value to the cell. */
	public RFDataValue addValue() {
		RFDataValue value = new RFDataValue();
		values.add(value);
		return value;
	}

	/** @return The live list of values, never null */
	public List<RFDataValue> getValues() {
		return values;
	}

	/** @return The metadata, never null */
	public RFDataValue getMetaData() {
		return metaData;
	}

	public String getMetaData(String id) {
		return metaData.getString(id);
	}

	public void putMetaData(String id, String value) {
		metaData.setValue(id, value);
	}
}
