package com.dorviza.webcenter.filestore;

import java.util.List;

/**
 * The failures of one migration step, each with the migration type and the file pointers it
 * concerns.
 */
public class MigrationActionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient List<MigrationAction.ExceptionWrapper> exceptions;

	public MigrationActionException(final List<MigrationAction.ExceptionWrapper> exceptions) {
		super("Migration step failed for " + exceptions.size() + " file(s)");
		this.exceptions = exceptions;
	}

	public List<MigrationAction.ExceptionWrapper> getExceptions() {
		return exceptions;
	}
}
