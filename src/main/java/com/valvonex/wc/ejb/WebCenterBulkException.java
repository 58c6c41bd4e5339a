/*
 * Gathers the WebCenterRemoteExceptions from a bulk operation into a deque, whose order is set by
 * appending or prepending. A bare ErrorTag is first wrapped in a new exception, and hasExceptions
 * reports whether anything was collected.
 */
package com.valvonex.wc.ejb;

import com.dorviza.util.CollectionUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import jakarta.ejb.ApplicationException;

/**
 * In cases where a bulk operation on several elements fails, this exception is
 * <br>
 * thrown.
 * <br>
 * It collects several WebCenterRemoteExceptions
 */
@ApplicationException(inherited = true)
public class WebCenterBulkException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * getExceptions hands out this deque itself, so a caller's changes alter this exception's
	 * contents.
	 */
	private Deque<WebCenterRemoteException> errorTags;

	public WebCenterBulkException() {
		errorTags = new ArrayDeque<>();
	}

	public void appendWebCenterRemoteException(WebCenterRemoteException exception) {
		errorTags.addLast(exception);
	}

	public void prependWebCenterRemoteException(WebCenterRemoteException exception) {
		errorTags.addFirst(exception);
	}

	public void appendErrorTag(ErrorTag tag) {
		appendWebCenterRemoteException(new WebCenterRemoteException(tag));
	}

	public void prependErrorTag(ErrorTag tag) {
		prependWebCenterRemoteException(new WebCenterRemoteException(tag));
	}

	public boolean hasExceptions() {
		return CollectionUtils.checkForValue(errorTags);
	}

	public List<ErrorTag> getErrorTags() {
		// Tags are listed in deque order, from first to last.
		return errorTags.stream().map(ex -> ex.getTag()).collect(Collectors.toList());
	}

	public Deque<WebCenterRemoteException> getExceptions() {
		return errorTags;
	}

}
