package com.dorviza.webcenter.reports.jasper;

/**
 * Names of the report parameters the Jasper engine code fills in itself.
 */
public class WCJRConstant {

	/** The JSON setup of the columns that an attribute category report shows. */
	public static final String PARAM_DISPLAY_COLUMNS = "displayColumns";

	private WCJRConstant() {
	}
}
