package com.dorviza.webcenter.jsp.docreference;

import com.valvonex.wc.ejb.ErrorTag;

import java.util.Collection;
import java.util.Vector;

/**
 * The errors the submitted attribute values of one form gave, gathered for the page to show.
 */
public class AttrValuesErrorsContainer {

	private final Vector<ErrorTag> errors = new Vector<>();

	public void addErrors(Collection<ErrorTag> newErrors) {
		errors.addAll(newErrors);
	}

	public Vector<ErrorTag> getErrors() {
		return errors;
	}
}
