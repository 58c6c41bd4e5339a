package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.filestore.iostreams.NullOutputStreamWithHashSaving;
import com.dorviza.webcenter.filestore.iostreams.OutputStreamWithHashSaving;
import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.dorviza.webcenter.history.util.AccessorHumanReadableUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base class of an Accessor object. The Accessor is the bridge to
 * the actual storage medium.
 *
 */
public abstract class Accessor extends BaseObject {

	private static final long serialVersionUID = 1L;

	private final static Logger logger = LogMgr.getLogger(Accessor.class);

	/**
	 * The same key is read from the incoming config and written back by getDBJSON, so the flag
	 * survives storage in the database.
	 */
	static final String READONLY = "readonly";

	protected abstract JSONObject getDBJSONImpl();

	private String name;
	protected final boolean isReadOnly;
	protected final TempAccessor tempAccessor;
	private File tempFolder;
	protected final ViewCacheAccessor viewCacheAccessor;

	protected Accessor(final TempAccessor tempAccessor, final ViewCacheAccessor viewCacheAccessor, JSONObject config) {
		super();
		this.tempAccessor = tempAccessor;
		this.viewCacheAccessor = viewCacheAccessor;
		// A config without the key gives a writable accessor.
		this.isReadOnly = config.optBoolean(READONLY, false);
	}

	/**
	 * The database will get the config of the accessor as a JSON string trough this
	 * method
	 * 
	 * @return The configuration of the accessor, including the readonly flag
	 */
	String getConfig() {
		return getDBJSON().toString();
	}

	/**
	 * The flag is added after the subclass builds its config, so subclasses never store it
	 * themselves. The returned object is changed in place, so getDBJSONImpl should return a new
	 * object and not shared state.
	 */
	final JSONObject getDBJSON() {
		JSONObject dbConfig = getDBJSONImpl();
		dbConfig.put(READONLY, isReadOnly);
		return dbConfig;
	}

	public String getName() {
		return name;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public String getHumanReadableName() {
		return AccessorHumanReadableUtil.useLocalizedDefaultAccessorName(this);
	}

	/**
	 * The accessor is marked modified only when the name actually changes. Setting the same value,
	 * including null twice, does nothing.
	 */
	public void setName(String name) {
		if(Objects.equals(this.name, name))
			return;
		this.name = name;
		_Modified = true;
	}

	/**
	 * Returns the local Temp folder, creating it if it does not exist yet.
	 * 
	 * @return The temp folder of the temp accessor
	 */
	File getTempDir() {
		// The folder is taken from the temp accessor once and then reused. mkdir still runs on
		// every call, so a folder deleted since then is created again. Its result is ignored, so
		// an existing folder is not an error, and only the last path level is created.
		if(tempFolder == null){
			this.tempFolder = this.tempAccessor.getTempDir();
		}
		this.tempFolder.mkdir();
		return this.tempFolder;
	}

	/**
	 * Returns the local location of the ViewCaches folder.
	 * 
	 * @return The view cache folder of the view cache accessor
	 */
	File getViewCacheDir() {
		return viewCacheAccessor.getViewCacheDir();
	}

	/**
	 * Prepares the configuration of this accessor for a migration.
	 */
	public abstract void setupForMigration();

	abstract ResettableInputStreamWithHashSaving read(IPointer fp) throws FileDoesNotExistException;

	/**
	 * If the Accessor was set as readonly it will simply not write anything to the
	 * storage medium.
	 */
	final OutputStreamWithHashSaving open(IPointer fp) {
		// A read-only accessor returns a stream that discards the data, so callers write as usual
		// and get no error.
		if(isReadOnly) {
			logger.log(Level.FINE, "Trying to write to readonly accessor => writing to dev/null");
			return new NullOutputStreamWithHashSaving();
		}else {
			return openImpl(fp);
		}
	}

	abstract OutputStreamWithHashSaving openImpl(IPointer fp);
	abstract boolean exists(IPointer fp);

	/**
	 * If the Accessor was set as readonly it will simply not write anything to the
	 * storage medium.
	 */
	final OutputStreamWithHashSaving openAppendable(IPointer fp) {
		if(isReadOnly) {
			logger.log(Level.FINE, "Trying to write to readonly accessor => writing to dev/null");
			return new NullOutputStreamWithHashSaving();
		}else {
			return openAppendableImpl(fp);
		}
	}

	abstract OutputStreamWithHashSaving openAppendableImpl(IPointer fp);

	abstract String getLocation(String appName, String fileId);

	public abstract Optional<FileAPILink> getLocationFromAbsoluteLocation(String absoluteLocation);

	/**
	 * If the Accessor was set as readonly it will simply not remove anything from
	 * the storage medium.
	 */
	final void delete(IPointer fp) {
		// On a read-only accessor this returns without removing anything and gives no sign to the
		// caller.
		if(!this.isReadOnly) {
			deleteImpl(fp);
		}
	}

	abstract void deleteImpl(IPointer fp);

	abstract long size(IPointer fp) throws FileDoesNotExistException;

	/**
	 * Gives the connection string to the underlying asset.
	 * 
	 * @param filePointer The pointer we need a connection string for
	 * @return The connection string in object form
	 */
	abstract URI getURI(IPointer filePointer) throws FileDoesNotExistException;

	/**
	 * Get a direct download url to a file if its available.
	 * 
	 * @param filePointer containing the name of the file, and the objectID of the file
	 * @return Optional of a direct link to the file
	 */
	abstract Optional<URL> getDirectDownloadableURL(IPointer filePointer, @Nullable String range)
			throws FileDoesNotExistException;

	/**
	 * Get a direct upload url to a file if its available and not read only.
	 * 
	 * @param filePointer containing the name of the file, and the objectID of the file
	 * @return Optional of a direct link to the file
	 */
	final Optional<URL> getUploadURL(IPointer filePointer) {
		// Callers cannot tell a read-only accessor from one that has no upload URL, since both
		// give an empty result.
		if(this.isReadOnly) {
			logger.log(Level.FINE, "Unable to get upload url. Accessor is in read only mode");
			return Optional.empty();
		}

		return getUploadURLImpl(filePointer);
	}

	abstract Optional<URL> getUploadURLImpl(IPointer filePointer);

	public abstract StorageInformation getStorageInformation();

	/**
	 * Takes a database ready config json, as returned from getDBJSONImpl, makes it
	 * readable by humans and returns it.
	 *
	 * @param dbConfig the db configuration
	 * @return readable config json
	 */
	abstract JSONObject sanitizeDBConfig(JSONObject dbConfig);

	abstract boolean baseLocationEquals(Accessor other);

	@Override
	public String toString() {
		return String.format("%s ID: %s Name: %s ReadOnly: %s", this.getClass().getSimpleName(), getObjectID(),
				getName(), isReadOnly);
	}


	/**
	 * The config is passed through sanitizeDBConfig, so this JSON carries the readable form and
	 * not the raw database config.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("id", getObjectID());
		json.put("name", getName());
		json.put("type", AccessorType.getTypeByAccessor(this).getDBCode());
		json.put("config", sanitizeDBConfig(getDBJSON()));
		return json;
	}

	/**
	 * Returns a new accessor with the updated values
	 */
	public Accessor updateFromJSON(JSONObject json) {
		// This accessor is left untouched. A new instance is built and returned, and it takes over
		// this object ID.
		try {
			Accessor accessor = createNewAccessorOfSameType(json.getJSONObject("config").toString());
			// The new accessor always has the same type as this one, so a different "type" in the
			// JSON is rejected here.
			if(json.getInt("type") != AccessorType.getTypeByAccessor(accessor).getDBCode()) {
				throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION,
						"It is not allowed to change the type of the accessor");
			}
			// An accessor that is active for any asset type may not become read-only. An inactive
			// one may.
			if(!AssetType.getAssetTypesForWhichAccessorIsActive(getObjectID()).isEmpty() && accessor.isReadOnly) {
				throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION,
						"It is not allowed to make an active accessor read only");
			}
			// The name and ID are set only after both checks pass.
			accessor.setName(json.getString("name"));
			accessor.setObjectID(this.getObjectID());
			return accessor;
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The Accessor JSON was invalid");
		}
	}


	/**
	 * Will create a new accessor of the same type with the passed config
	 * 
	 * @param config The configuration in the db format
	 * @return a new accessor of the same type with the provided configuration
	 */
	public abstract Accessor createNewAccessorOfSameType(String config);

	/**
	 * will check all config values except for name and readonly
	 * 
	 * @param other The accessor to compare the config with
	 * @return Will return true if all config values except for name and readonly
	 *         are equal
	 */
	public abstract boolean isConfigAuditTrailEqual(Accessor other);

	/**
	 * @param oldAccessorState Accessor in the old configuration (may be null)
	 */
	public abstract AccessorAuditTrailValues getAuditTrailConfigVals(@Nullable Accessor oldAccessorState);

	/**
	 * The pointer must not be null, because its toString is used to build the message.
	 */
	protected void logError(IPointer fp, Exception e) {
		logger.log(Level.SEVERE, String.format("accessor<%s>filePointer<%s>", toString(), fp.toString()), e);
	}

	protected abstract File getViewRootLocation();
	protected abstract File getInProgressDir(String docVersionID);
	/**
	 * Returns the folder containing all view files and data related to this
	 * document version, located below the view cache folder.
	 *
	 * @param docVersionID The document version ID that this folder shall be based on
	 */
	@SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "The incoming docVersionID is sanitized by the IdGenerator.constructFullPathToSubDir method, if it is not a valid ID it would simply retrun the incoming directory. On top of that the incoming variable is typically not directly coming from (end) user input")
	protected File getViewDirectory(String docVersionID) {
		// The result is the folder named after the version ID, placed inside the subfolder built
		// from the view cache path.
		return new File(IdGenerator.constructFullPathToSubDir(getViewCacheDir().getAbsolutePath(), docVersionID), docVersionID);
	}
	protected abstract String getViewRelativeLocation(String docVersionID);
	protected abstract List<ViewFilePointer> getViewFilePointers(String docVersionID);
	abstract boolean shouldPullViewFilesToNTFS();
	/**
	 * In read-only mode the pointer given in is returned unchanged, so the caller cannot tell
	 * whether a move took place.
	 */
	protected final ViewFilePointer moveViewFile(String docVersionID, ViewPage targetPage, ViewFilePointer pointerToMove) {
		if(isReadOnly) {
			logger.log(Level.FINE, "Trying to move a ViewFile in a read only accessor => simply returning incoming ViewFile");
			return pointerToMove;
		}else {
			return moveViewFileImpl(docVersionID, targetPage, pointerToMove);
		}
	}
	protected abstract ViewFilePointer moveViewFileImpl(String docVersionID, ViewPage targetPage, ViewFilePointer pointerToMove);
	/**
	 * Like moveViewFile, in read-only mode this returns the incoming pointer without renaming
	 * anything.
	 */
	protected final ViewFilePointer renameViewFile(String docVersionID, String targetName,
			ViewFilePointer pointerToRename) {
		if(isReadOnly) {
			logger.log(Level.FINE, "Trying to rename a ViewFile in a read only accessor => simply returning incoming ViewFile");
			return pointerToRename;
		}else {
			return renameViewFileImpl(docVersionID, targetName, pointerToRename);
		}
	}
	protected abstract ViewFilePointer renameViewFileImpl(String docVersionID, String targetName,
			ViewFilePointer pointerToRename);
	protected abstract ViewFilePointer createNewViewFilePointer(String docVersionID, @Nullable ViewPage page, String fileName);
}
