package com.dorviza.webcenter.search.fields;

import java.io.Serializable;

/**
 * The units of a numeric field: the unit its values are indexed in, and the units a user of the
 * metric or the imperial system sees them in.
 */
public class SearchFieldUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum UseLocation {
		UNIT_INDEX,
		UNIT_USER_METRIC,
		UNIT_USER_IMPERIAL
	}

	private final String indexUnit;
	private final String metricUnit;
	private final String imperialUnit;

	public SearchFieldUnit(String indexUnit, String metricUnit, String imperialUnit) {
		this.indexUnit = indexUnit;
		this.metricUnit = metricUnit;
		this.imperialUnit = imperialUnit;
	}

	public String getUnit(UseLocation location) {
		switch (location) {
			case UNIT_USER_METRIC:
				return metricUnit;
			case UNIT_USER_IMPERIAL:
				return imperialUnit;
			default:
				return indexUnit;
		}
	}
}
