/*
 * Error tags for file storage operations, each built by makeErrorTag from a key and a default
 * message and exposed as a shared constant. AssetType's lookups by doctype ID, type code and label
 * throw UNSUPPORTED_OPERATION, and FileAPILink wraps its database failures in general tags.
 */
package com.dorviza.webcenter.filestore;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;

public class FileAPIErrorTags extends ErrorTag {
	private static final long serialVersionUID = 1L;

	public static final ErrorTag UNSUPPORTED_OPERATION = makeErrorTag("UNSUPPORTED_OPERATION", "The current operation is not supported");
	public static final ErrorTag FILE_DOES_NOT_EXISTS = makeErrorTag("FILE_DOES_NOT_EXISTS", "The file does not exist");
	/**
	 * Reuses the general IO tag rather than defining a new key, so IO failures from file storage
	 * carry the same tag as elsewhere.
	 */
	public static final ErrorTag UNKNOWNIOEXCEPTION_TAG = GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG;
	/**
	 * Raised when leftovers from an earlier migration conflict with a new one; the message directs
	 * the user to run the cleanup first.
	 */
	public static final ErrorTag ACCESSOR_MIGRATION_IMPOSSIBLE = makeErrorTag("ACCESSOR_MIGRATION_IMPOSSIBLE", "It is currently not possible to migrate data to a new location due to conflicting data from a previous migration. Please run the migration cleanup and try again.");
	public static final ErrorTag ACCESSOR_MIGRATION_CANCELLED = makeErrorTag("ACCESSOR_MIGRATION_CANCELLED", "User cancelled the migration to the new location.");
	public static final ErrorTag NTFS_BASEDIR_CANNOT_BE_RELATIVE = makeErrorTag("NTFS_BASEDIR_CANNOT_BE_RELATIVE", "The base directory of an NTFS storage location cannot be relative.");
	public static final ErrorTag TEMPORARY_LOCATION_INACCESSIBLE = makeErrorTag("TEMPORARY_LOCATION_INACCESSIBLE", "It is not possible to change the temporary files location to an inaccessible UNC path.");
	public static final ErrorTag JDFHOTFOLDER_LOCATION_INACCESSIBLE = makeErrorTag("JDFHOTFOLDER_LOCATION_INACCESSIBLE", "It is not possible to change the JDF Hotfolder work files location to an inaccessible UNC path.");
	public static final ErrorTag VIEW_CACHE_LOCATION_INACCESSIBLE = makeErrorTag("VIEW_CACHE_LOCATION_INACCESSIBLE", "It is not possible to change the view files cache location to an inaccessible UNC path.");
	/**
	 * The {0} placeholder takes the number of files that failed; the next tag uses the same
	 * convention.
	 */
	public static final ErrorTag MISSING_FILES_DURING_MIGRATION = makeErrorTag("MISSING_FILES_DURING_MIGRATION", "Failed to migrate {0} files, the files could not be found in the FileStore.");
	public static final ErrorTag CHECKSUM_VALIDATION_FAILED_DURING_MIGRATION = makeErrorTag("CHECKSUM_VALIDATION_FAILED_DURING_MIGRATION", "Failed to migrate {0} files, the checksum validation failed.");
	public static final ErrorTag UNABLE_TO_PARSE_ZIP_FILE = makeErrorTag("UNABLE_TO_PARSE_ZIP_FILE", "Failed to parse zip file");
}
