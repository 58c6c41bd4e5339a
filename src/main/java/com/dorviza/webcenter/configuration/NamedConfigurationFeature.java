package com.dorviza.webcenter.configuration;

/**
 * Each flag is a single bit, so several can be combined in one int.
 */
public enum NamedConfigurationFeature {

	/**
	 * No additional property is set
	 */
	NONE(0),

	/**
	 * For types that can have attached documents, whether to include these documents in the archive
	 */
	INCLUDE_DOCUMENTS(1),

	/**
	 * The target was manually excluded from the configuration: an import keeps it as a boundary
	 */
	EXCLUSION(2);


	private final int flag;

	private NamedConfigurationFeature(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

}
