package com.dorviza.webcenter.search.model.dataobjects.functionvalues;

import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;

/**
 * The stream url of a user's avatar, by the avatar's file name.
 */
public class FunctionValueUserAvatar implements FunctionValue {

	private static final long serialVersionUID = 1L;

	public final String filename;

	private FunctionValueUserAvatar(String filename) {
		this.filename = filename;
	}

	public static FunctionValueUserAvatar convertToStream(String filename) {
		return new FunctionValueUserAvatar(filename);
	}
}
