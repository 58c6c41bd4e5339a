package com.dorviza.webcenter.servlets;

public class ContentExtractionCallbackServletConsts {

	/**
	 * Both values are compile-time constants, so code that uses them keeps the old text until it
	 * is recompiled.
	 */
	public static final String NAME = "ContentExtractionCallback.wcr";
	public static final String TOPIC = "content-extraction-callback-";

	/**
	 * Private Constructor -- this is a pure static class
	 */
	private ContentExtractionCallbackServletConsts() {
	}
}
