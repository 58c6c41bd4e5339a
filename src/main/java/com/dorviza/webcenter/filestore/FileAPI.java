package com.dorviza.webcenter.filestore;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.filestore.viewscache.ViewFileNTFSCache;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.dorviza.webcenter.src.root.Avatar;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Entry point of the file store for one AppContext: finds the file pointer of a stored asset and
 * the accessor that holds its data, and hands both out as a RemoteFile.
 */
public class FileAPI {

	/**
	 * The accessors of this machine's temporary and view cache folders, shared by every accessor
	 * that is built; read from the database on the first file lookup, and replaced when an
	 * administrator changes them.
	 */
	static TempAccessor tempAccessor = null;
	static ViewCacheAccessor viewCacheAccessor = null;
	private static JDFHotfolderAccessor jdfHotfolderAccessor = null;
	private static boolean initialized = false;

	/** The sub folders of the document folder that hold dictionaries, prompts and report logos. */
	private static final String DICTIONARIES = "Dictionaries";
	private static final String PROMPTS = "Prompts";
	private static final String REPORT_LOGOS = "ReportLogos";

	private final AppContext ctx;
	private final FilePointerDB filePointerDB = new FilePointerDB();
	private final AccessorDB accessorDB = new AccessorDB();

	/**
	 * The context is not yet connected when this runs; the database is only reached on the first
	 * file lookup.
	 */
	public FileAPI(AppContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * The configured root directory of the document data.
	 */
	public String getDocumentDir() {
		return AppConfig.getInstance().getDocumentDir();
	}

	public String getWcStatusesDir() {
		return AppConfig.getInstance().getWcstatusesDir();
	}

	public File getJDFHotfolderDir() {
		initialize();
		return jdfHotfolderAccessor.getJDFHotfolderDir();
	}

	public void setTempAccessor(Accessor accessor) {
		tempAccessor = (TempAccessor) accessor;
	}

	public void setViewCacheAccessor(Accessor accessor) {
		viewCacheAccessor = (ViewCacheAccessor) accessor;
		if (viewCacheAccessor.getMaxCacheSize() > 0) {
			ViewFileNTFSCache.get().updateMaxWeight(viewCacheAccessor.getMaxCacheSize() * 1024 * 1024 * 1024);
		}
	}

	public void setJDFHotfolderAccessor(Accessor accessor) {
		jdfHotfolderAccessor = (JDFHotfolderAccessor) accessor;
	}

	/**
	 * On the first lookup of this process: the accessors of the configured folders are stored if
	 * missing, the active accessor of each asset type is read, and the shared accessors are
	 * loaded.
	 */
	private void initialize() {
		synchronized (FileAPI.class) {
			if (initialized) {
				return;
			}
			tempAccessor = LegacyAccessor.getTempAccessor();
			viewCacheAccessor = LegacyAccessor.getViewCacheAccessor();
			final AccessorDB db = new AccessorDB();
			db.insertLegacyAndDefaultAccessors(ctx);
			AssetType.loadFromDB(ctx);
			setTempAccessor(db.load(ctx, "00001_0000000007"));
			setViewCacheAccessor(db.load(ctx, "00001_0000000011"));
			setJDFHotfolderAccessor(db.load(ctx, JDFHotfolderAccessor.JDF_HOTFOLDER_ACCESSOR_ID));
			initialized = true;
		}
	}

	public ViewsAPI views(DocVersion docVersion) {
		return views(docVersion.getObjectID());
	}

	/**
	 * The view files of the version on the accessor its VIEW_LOCATION row names. Without a row,
	 * view files that the legacy view folder holds stay there and that folder is stored as their
	 * location (an accessor migration moves them on later); otherwise the version's view files go
	 * to the active accessor of view files, whose location is stored when they are persisted.
	 */
	public ViewsAPI views(String docVersionID) {
		initialize();
		try {
			final ViewLocationDB viewLocationDB = new ViewLocationDB();
			final Optional<ViewFileLocation> location = viewLocationDB.loadViewFilesLocation(ctx, docVersionID);
			if (location.isPresent()) {
				return new ViewsAPI(ctx, accessorDB.load(ctx, location.get().getAccessorID()), docVersionID);
			}
			final ViewsAPI legacyViews = new ViewsAPI(ctx, accessorDB.load(ctx, AssetType.ViewFiles.getLegacyAccessorID()), docVersionID);
			if (legacyViews.exists()) {
				legacyViews.storeLocationInDB();
				return legacyViews;
			}
			return new ViewsAPI(ctx, accessorDB.load(ctx, AssetType.ViewFiles.getActiveAccessorID()), docVersionID);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	public InstantUploadAPI instantUpload() {
		return new InstantUploadAPI(ctx);
	}

	public RemoteFile getDocVersionFile(DocVersion docVersion) throws FileDoesNotExistException {
		return getRemoteFile(docVersion.getDocumentDataRemoteID());
	}

	public RemoteFile getDocVersionROMDFile(DocVersion docVersion) throws FileDoesNotExistException {
		return getRemoteFile(docVersion.getROMDRemoteID());
	}

	/**
	 * A document without a stored thumbnail pointer, or whose pointer no longer exists, gives
	 * empty.
	 */
	public Optional<RemoteFile> getDocumentThumbnailFile(Document document) {
		try {
			return Optional.of(getRemoteFile(document.getThumbnailRemoteID()));
		} catch (FileDoesNotExistException e) {
			return Optional.empty();
		}
	}

	/**
	 * The file the perspective was loaded with; a perspective without one has no file.
	 */
	public RemoteFile getPerspectiveFile(Perspective perspective) throws FileDoesNotExistException {
		if (perspective.getRemoteFile() == null) {
			throw new FileDoesNotExistException("No file for perspective " + perspective.getName() + " of version " + perspective.getVersionID());
		}
		return perspective.getRemoteFile();
	}

	/**
	 * A temporary file named fileName, alone in a new folder of the temp accessor, so that
	 * deleteTempFolderAndFiles removes only what belongs to it.
	 */
	public TempFile createTempDocVersionFile(String fileName) {
		return new TempFile(newTempFolder(), fileName);
	}

	/** A new, empty temporary file with a unique name of prefix and suffix, in a new folder. */
	public TempFile createTempDocVersionFile(String prefix, String suffix) {
		return new TempFile(newTempFolder(), prefix, suffix);
	}

	private File newTempFolder() {
		initialize();
		return tempAccessor.getTempDir();
	}

	/**
	 * A new, still empty file of document data of the doc type, registered on the active accessor
	 * of its asset type.
	 */
	public RemoteFile createBlankDocumentVersion(String docTypeID, String fileName) {
		return createBlank(AssetType.getAssetTypeFromDocTypeID(docTypeID), fileName);
	}

	/** Stores the stream as new document data of the doc type. */
	public RemoteFile saveDocumentVersionFile(String docTypeID, InputStream input, String fileName) {
		return write(createBlankDocumentVersion(docTypeID, fileName), input);
	}

	/** Stores the stream as a new perspective file. */
	public RemoteFile savePerspectiveFile(InputStream input, String fileName) {
		return write(createBlank(AssetType.Perspective, fileName), input);
	}

	/**
	 * Registers a file of the legacy folder layout where it lies: a new file pointer of the asset
	 * type on the legacy accessor, at the location of name in the folder of fallbackID, handed to
	 * onRegistered. The data is neither copied nor moved.
	 */
	public void handleLegacy(Accessor accessor, AssetType assetType, String fallbackID, String name, Consumer<RemoteFile> onRegistered) {
		initialize();
		final FilePointer filePointer = filePointerDB.createNewFilePointer(ctx, accessor, assetType, name);
		filePointer.setLocation(accessor.getLocation(fallbackID, name));
		try {
			filePointerDB.insert(ctx, filePointer.getObjectID(), filePointer);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		onRegistered.accept(new RemoteFile(accessor, filePointer));
	}

	/** Stores the stream as a new ROMD file. */
	public RemoteFile saveROMDFile(InputStream input, String fileName) {
		return write(createBlank(AssetType.ROMD, fileName), input);
	}

	/** Stores the stream as a new document thumbnail. */
	public RemoteFile saveDocumentThumbnail(InputStream input, String fileName) {
		return write(createBlank(AssetType.DocumentThumbnail, fileName), input);
	}

	/** Stores the stream as a new document thumbnail named prefix, a unique part and suffix. */
	public RemoteFile saveDocumentThumbnail(InputStream input, String prefix, String suffix) {
		return saveDocumentThumbnail(input, prefix + UUID.randomUUID() + suffix);
	}

	/** A new, still empty document thumbnail named prefix, a unique part and suffix. */
	public RemoteFile createBlankDocumentThumbnail(String prefix, String suffix) {
		return createBlank(AssetType.DocumentThumbnail, prefix + UUID.randomUUID() + suffix);
	}

	/** A new, still empty avatar file named prefix, a unique part and suffix. */
	public RemoteFile createBlankAvatar(String prefix, String suffix) {
		return createBlank(AssetType.AVATAR, prefix + UUID.randomUUID() + suffix);
	}

	/** A new, still empty project thumbnail named prefix, a unique part and suffix. */
	public RemoteFile createBlankProjectThumbnail(String prefix, String suffix) {
		return createBlank(AssetType.ProjectThumbnail, prefix + UUID.randomUUID() + suffix);
	}

	/** A new, still empty folder thumbnail named prefix, a unique part and suffix. */
	public RemoteFile createBlankFolderThumbnail(String prefix, String suffix) {
		return createBlank(AssetType.FolderThumbnail, prefix + UUID.randomUUID() + suffix);
	}

	/** A new, still empty file for the workflow definition or report of a task. */
	public RemoteFile createBlankWorkflowBlob() {
		return createBlank(AssetType.WORKFLOW_BLOB_STORAGE, UUID.randomUUID() + ".xml");
	}

	/** A new, still empty file for a content stream of a document version. */
	public RemoteFile createBlankContentStream() {
		return createBlank(AssetType.DocumentData, UUID.randomUUID().toString());
	}

	/**
	 * A project without a stored thumbnail pointer gives empty; one whose pointer no longer exists
	 * throws.
	 */
	public Optional<RemoteFile> getProjectThumbnailFile(Project project) throws FileDoesNotExistException {
		if (!IdGenerator.isIDFormat(project.getThumbnailRemoteID())) {
			return Optional.empty();
		}
		return Optional.of(getRemoteFile(project.getThumbnailRemoteID()));
	}

	/**
	 * A folder without a stored thumbnail pointer gives empty; one whose pointer no longer exists
	 * throws.
	 */
	public Optional<RemoteFile> getFolderThumbnailFile(Folder folder) throws FileDoesNotExistException {
		if (!IdGenerator.isIDFormat(folder.getThumbnailRemoteID())) {
			return Optional.empty();
		}
		return Optional.of(getRemoteFile(folder.getThumbnailRemoteID()));
	}

	/**
	 * Empties the view file cache folder of this machine; the failed deletions are handed to the
	 * cache's figures.
	 */
	public FileUtils.DirectoryDeletionFeedback clearViewFileCacheDirectory() throws IOException {
		initialize();
		FileUtils.DirectoryDeletionFeedback feedback = FileUtils.deleteDirectory(viewCacheAccessor.getViewCacheDir().getPath(), true);
		ViewFileNTFSCache.get().updateFailedDeletions(feedback);
		return feedback;
	}

	// Files of the data folder: spell check dictionaries, AI prompts and report logos ////////

	private static File dataDir(String name) {
		return new File(AppConfig.getInstance().getDocumentDir(), name);
	}

	private static Optional<File> existingFile(File file) {
		return file.isFile() ? Optional.of(file) : Optional.empty();
	}

	/** The dictionary file at path below the dictionary folder, if it exists. */
	public Optional<File> getDictionary(String path) {
		return existingFile(new File(dataDir(DICTIONARIES), path));
	}

	/**
	 * A new, empty dictionary file at path below the dictionary folder; an existing one is kept.
	 * Empty when the file cannot be made.
	 */
	public Optional<File> createDictionary(String path) {
		File file = new File(dataDir(DICTIONARIES), path);
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			return Optional.empty();
		}
		return existingFile(file);
	}

	/** The files of the dictionary folder at path; empty when there is no such folder. */
	public Optional<List<File>> getAllDictionaryFiles(String path) {
		File[] files = new File(dataDir(DICTIONARIES), path).listFiles(File::isFile);
		return files == null ? Optional.empty() : Optional.of(new ArrayList<File>(Arrays.asList(files)));
	}

	/** The prompt file of that name, if it exists. */
	public Optional<File> getPrompt(String name) {
		return existingFile(new File(getPromptRootDir(), name));
	}

	public File getPromptRootDir() {
		return dataDir(PROMPTS);
	}

	/**
	 * Stores a report logo under filename; an earlier logo of the same base name with another
	 * extension is removed, so that getReportLogo finds this one.
	 */
	public void saveLogoFile(byte[] data, String filename) throws IOException {
		File dir = dataDir(REPORT_LOGOS);
		dir.mkdirs();
		for (File old : getLogoFiles(dir, baseName(filename))) {
			Files.delete(old.toPath());
		}
		Files.write(new File(dir, filename).toPath(), data);
	}

	/** The report logo whose name without its extension is baseName, if there is one. */
	public Optional<File> getReportLogo(String baseName) {
		List<File> logos = getLogoFiles(dataDir(REPORT_LOGOS), baseName);
		return logos.isEmpty() ? Optional.empty() : Optional.of(logos.get(0));
	}

	private static List<File> getLogoFiles(File dir, String baseName) {
		File[] files = dir.listFiles(file -> file.isFile() && baseName(file.getName()).equals(baseName));
		return files == null ? new ArrayList<File>() : Arrays.asList(files);
	}

	private static String baseName(String filename) {
		int dot = filename.lastIndexOf('.');
		return dot < 0 ? filename : filename.substring(0, dot);
	}

	public RemoteFile createBlankIcon(String fileName) {
		return createBlank(AssetType.Icon, fileName);
	}

	/**
	 * An avatar without a stored file pointer, or whose pointer no longer exists, gives empty.
	 */
	public Optional<RemoteFile> getAvatarFile(Avatar avatar) {
		if (avatar == null || !IdGenerator.isIDFormat(avatar.getFilePointerId())) {
			return Optional.empty();
		}
		try {
			return Optional.of(getRemoteFile(avatar.getFilePointerId()));
		} catch (FileDoesNotExistException e) {
			return Optional.empty();
		}
	}

	private RemoteFile createBlank(AssetType assetType, String fileName) {
		initialize();
		return new RemoteFileDB().createRemoteFileOfType(ctx, assetType, fileName);
	}

	/** Stores the temporary file as a new perspective file of the same name. */
	public RemoteFile savePerspectiveFile(TempFile file) {
		return savePerspectiveFile(file, file.getFileName());
	}

	/** Stores the temporary file as a new perspective file named prefix, a unique part and suffix. */
	public RemoteFile savePerspectiveFile(TempFile file, String prefix, String suffix) {
		return savePerspectiveFile(file, prefix + UUID.randomUUID() + suffix);
	}

	private RemoteFile savePerspectiveFile(TempFile file, String fileName) {
		try (InputStream input = file.openInputStream()) {
			return savePerspectiveFile(input, fileName);
		} catch (IOException | FileDoesNotExistException e) {
			throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}

	private RemoteFile write(RemoteFile file, InputStream input) {
		try (OutputStream out = file.openOutputStream()) {
			input.transferTo(out);
		} catch (IOException e) {
			throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
		return file;
	}

	/**
	 * An icon without a stored file pointer, or whose pointer no longer exists, gives empty.
	 */
	public Optional<RemoteFile> getIconFile(Icon icon) {
		if (!IdGenerator.isIDFormat(icon.getFilePointerID())) {
			return Optional.empty();
		}
		try {
			return Optional.of(getRemoteFile(icon.getFilePointerID()));
		} catch (FileDoesNotExistException e) {
			return Optional.empty();
		}
	}

	/**
	 * A data store entry is addressed by the ID of its file pointer; an unknown ID is an illegal
	 * state.
	 */
	public RemoteFile getDataStoreEntry(String filePointerID) {
		try {
			return getRemoteFile(filePointerID);
		} catch (FileDoesNotExistException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, e);
		}
	}

	public RemoteFile getContentStream(DocVersionContentStream contentStream) throws FileDoesNotExistException {
		return getRemoteFile(contentStream.filePointerID());
	}

	private RemoteFile getRemoteFile(String filePointerID) throws FileDoesNotExistException {
		initialize();
		final FilePointer filePointer = new FilePointer();
		try {
			if (!IdGenerator.isIDFormat(filePointerID) || !filePointerDB.load(ctx, filePointerID, filePointer)) {
				throw new FileDoesNotExistException("No file pointer with ID " + filePointerID);
			}
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		return new RemoteFile(accessorDB.load(ctx, filePointer.getAccessorID()), filePointer);
	}
}
