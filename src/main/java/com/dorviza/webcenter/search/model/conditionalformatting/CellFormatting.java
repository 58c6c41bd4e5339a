/*
 * Adds a list of cell field ids to the style formatting. toValueData stores the list as one
 * comma-joined string under the "cells" key, and fromValueData splits that string back into a
 * list.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.Arrays;
import java.util.List;

public class CellFormatting extends Formatting {
	
	private static final long serialVersionUID = 1L;
	
	private List<String> cellFieldIds;
	
	public CellFormatting() {
	}
	
	public List<String> getFieldIds() {
		return cellFieldIds;
	}
	
	public void setFieldIds(List<String> newFieldIds) {
		cellFieldIds = newFieldIds;
	}
	
	public ValueData toValueData() {
		ValueData valueData = super.toValueData();
		StringBuilder cells = new StringBuilder();
		// A null list writes no "cells" entry, while an empty list writes "". For example,
		// ["a","b"] is written as "a,b".
		if(cellFieldIds != null){
			for (int i = 0; i < cellFieldIds.size(); i++) {
				if (i > 0) {
					cells.append(",");
				}
				cells.append(cellFieldIds.get(i));
			}
			valueData.setValue("cells", cells.toString());
		}
		return valueData;
	}
	
	public void fromValueData(ValueData valueData) {
		super.fromValueData(valueData);
		String cells = valueData.getValue("cells");
		if(cells != null){
			// An empty string becomes an empty list, because splitting "" would give [""]. The
			// result of Arrays.asList is fixed-size.
			String[] splitCells = cells.isEmpty() ? new String[0] : cells.split(",");
			cellFieldIds = Arrays.asList(splitCells);
		}
	}
	
}
