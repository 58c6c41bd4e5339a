package com.dorviza.webcenter.pcm.rck.parser;

public class SimpleTextExportProfile {

	private boolean replaceNonBreakingSpace = true;

	/**
	 * Whether non-breaking spaces are written as plain spaces.
	 */
	public boolean doReplaceNonBreakingSpace() {
		return replaceNonBreakingSpace;
	}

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
