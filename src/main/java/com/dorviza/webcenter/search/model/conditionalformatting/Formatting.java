/*
 * Holds one style string and writes it to, or reads it from, a ValueData under the "style" key.
 * CellFormatting calls both methods first and then adds its own key.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

public class Formatting implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String style;
	
	public Formatting() {
	}
	
	public ValueData toValueData() {
		ValueData valueData = new ValueData();
		valueData.setValue("style", getStyle());
		return valueData;
	}
	
	public void fromValueData(ValueData valueData) {
		this.style = valueData.getValue("style");
	}
	
	public String getStyle() {
		return style;
	}

	public void setStyle(String newStyle) {
		this.style = newStyle;
	}
	
}
