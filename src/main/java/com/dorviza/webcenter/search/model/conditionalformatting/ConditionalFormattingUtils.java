package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

public class ConditionalFormattingUtils {

	private ConditionalFormattingUtils() {
	}

	/**
	 * Reads the formatting of a rule. Rules on "cells" format the cells they name; rules on
	 * "rows" format the whole row.
	 */
	public static Formatting valueDataToFormatting(ValueData data, String type) {
		Formatting formatting = "cells".equals(type) ? new CellFormatting() : new Formatting();
		formatting.fromValueData(data);
		return formatting;
	}
}
