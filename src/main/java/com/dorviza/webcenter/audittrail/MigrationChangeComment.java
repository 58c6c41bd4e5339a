package com.dorviza.webcenter.audittrail;

/**
 * The version comment of changes made by an import (migration) of configuration or projects.
 */
public class MigrationChangeComment extends HistoryVersionComment {

	private static final long serialVersionUID = 1L;

	public MigrationChangeComment(String comment) {
		super(comment);
	}

	/**
	 * The comment of an import started through the SDK.
	 */
	public static MigrationChangeComment createImportedBySDK() {
		return new MigrationChangeComment("Imported by SDK");
	}

	/**
	 * The comment of an import that applies the named configuration with the given key.
	 */
	public static MigrationChangeComment createImportedByNamedConfig(String namedConfigKey) {
		return new MigrationChangeComment("Imported by named configuration " + namedConfigKey);
	}
}
