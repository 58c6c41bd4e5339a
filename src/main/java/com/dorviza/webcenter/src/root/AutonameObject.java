package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The autonaming rules a company carries. Its callers hold it and copy it with the company; they
 * read no rule of it, so it holds none.
 */
public class AutonameObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A copy of source. */
	public AutonameObject clone(AutonameObject source) {
		return new AutonameObject();
	}
}
