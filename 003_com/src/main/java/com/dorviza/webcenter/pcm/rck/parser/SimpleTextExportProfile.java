package com.dorviza.webcenter.pcm.rck.parser;

public class SimpleTextExportProfile {

	public String getUnorderedBulletPrefix() {
		return "- ";
	}

	/**
	 * The index is printed as given, so 3 gives "3. ".
	 */
	public String getOrderedBulletPrefix(int index) {
		return index + ". ";
	}
	
}
