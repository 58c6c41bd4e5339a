package com.dorviza.webcenter.search.model.dataobjects.functionvalues;

import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;

/**
 * The url, width and height of an image of the web application, by its name.
 */
public class FunctionValueImageMetadata implements FunctionValue {

	private static final long serialVersionUID = 1L;

	public final String imgName;

	private FunctionValueImageMetadata(String imgName) {
		this.imgName = imgName;
	}

	public static FunctionValueImageMetadata byName(String imgName) {
		return new FunctionValueImageMetadata(imgName);
	}
}
