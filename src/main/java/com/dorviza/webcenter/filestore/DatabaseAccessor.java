/*
 * Stands in as the accessor for assets whose content lives entirely in the database, so no storage
 * medium sits behind it. Almost every content, location and view-file operation throws
 * UnsupportedOperationException. The base-class wrappers open, openAppendable, delete and
 * getUploadURL check the readonly flag first, so on a readonly instance they return a null stream,
 * do nothing or return empty, and never reach the throwing Impl methods. The configuration carries
 * only the readonly flag, and any two database accessors count as equal for location and audit
 * purposes.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.filestore.iostreams.OutputStreamWithHashSaving;
import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * This accessor is a placeholder accessor used when an asset has all of its
 * content stored in the database. Any system level attempt at reading/writing
 * from the database accessor will result in a Runtime exception.
 *
 * */
class DatabaseAccessor extends Accessor {
	private static final long serialVersionUID = 1L;
	/**
	 * One shared message for every operation that is not supported, so all failures from this
	 * accessor read the same.
	 */
	static final String UNSUPPORTED_MSG = "Database accessor does not support reading or writing content";

	DatabaseAccessor(final TempAccessor tempAccessor, final ViewCacheAccessor viewCacheAccessor, JSONObject config) {
		super(tempAccessor, viewCacheAccessor, config);
	}

	@Override
	protected JSONObject getDBJSONImpl() {
		// Has no settings of its own; the base getDBJSON then adds the readonly flag, so the
		// stored config is, for example, {"readonly":false}.
		return new JSONObject();
	}

	@Override
	public void setupForMigration() {
		// Nothing to be done for now.
	}

	@Override
	ResettableInputStreamWithHashSaving read(IPointer fp) throws FileDoesNotExistException {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	OutputStreamWithHashSaving openImpl(IPointer fp) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	boolean exists(IPointer fp) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	OutputStreamWithHashSaving openAppendableImpl(IPointer fp) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	String getLocation(String appName, String fileId) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	public Optional<FileAPILink> getLocationFromAbsoluteLocation(String absoluteLocation) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	void deleteImpl(IPointer fp) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	long size(IPointer fp) throws FileDoesNotExistException {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	URI getURI(IPointer filePointer) throws FileDoesNotExistException {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	Optional<URL> getDirectDownloadableURL(IPointer filePointer, String range) throws FileDoesNotExistException {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	Optional<URL> getUploadURLImpl(IPointer filePointer) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	public StorageInformation getStorageInformation() {
		// Returns fixed values that do not depend on any content, because this accessor has no
		// medium to measure.
		return new StorageInformation(true, 0L, 0L);
	}

	@Override
	JSONObject sanitizeDBConfig(JSONObject dbConfig) {
		// Returns the same object unchanged, so toJSON shows only the readonly flag.
		return dbConfig;
	}

	@Override
	boolean baseLocationEquals(Accessor other) {
		// Any other DatabaseAccessor shares the same base location; a null argument fails
		// instanceof and yields false.
		if(other instanceof DatabaseAccessor) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public Accessor createNewAccessorOfSameType(String config) {
		// Builds the new accessor through the DATABASE type, so the type check in the base
		// updateFromJSON always matches for this class.
		return AccessorType.DATABASE.getAccessor(config);
	}

	@Override
	public boolean isConfigAuditTrailEqual(Accessor other) {
		// There is no config beyond name and readonly, both of which this comparison excludes, so
		// every database accessor matches.
		return other instanceof DatabaseAccessor;
	}

	@Override
	public AccessorAuditTrailValues getAuditTrailConfigVals(@Nullable Accessor oldAccessorState) {
		// Empty values, since there is no config to record in an audit trail.
		return new AccessorAuditTrailValues();
	}

	@Override
	protected File getViewRootLocation() {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	protected File getInProgressDir(String docVersionID) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	protected String getViewRelativeLocation(String docVersionID) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	protected List<ViewFilePointer> getViewFilePointers(String docVersionID) {
		// Returns an empty list instead of throwing, so callers that loop over view files simply
		// find none.
		return Collections.emptyList();
	}

	@Override
	boolean shouldPullViewFilesToNTFS() {
		// False, because there are no view files to pull.
		return false;
	}

	@Override
	protected ViewFilePointer moveViewFileImpl(String docVersionID, ViewPage targetPage,
			ViewFilePointer pointerToMove) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	protected ViewFilePointer renameViewFileImpl(String docVersionID, String targetName,
			ViewFilePointer pointerToRename) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}

	@Override
	protected ViewFilePointer createNewViewFilePointer(String docVersionID, ViewPage page, String fileName) {
		throw new UnsupportedOperationException(UNSUPPORTED_MSG);
	}
}
