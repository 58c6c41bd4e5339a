/*
 * Treats a byte array as a value only when it is non-null and has at least one byte; checkForValue
 * reports that test and filter wraps it as an Optional.
 */
package com.dorviza.webcenter.dal.workflowtask;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class WorkflowBlob {
	
	public static final Predicate<byte[]> ACCEPT_BLOB = x -> Objects.nonNull(x) && x.length > 0;

	public static boolean checkForValue(byte [] x) {
		return ACCEPT_BLOB.test(x);
	}

	public static Optional<byte[]> filter(byte[] w) {
		return ACCEPT_BLOB.test(w) ? Optional.of(w) : Optional.empty();
	}
	
	private WorkflowBlob() {
	}

}
