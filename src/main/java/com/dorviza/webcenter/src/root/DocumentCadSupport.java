/*
 * Builds an incremental sync download and filters document versions by permission. Each requested
 * version carries the client's last-known timestamp. Version views and sub-version storage rows
 * are loaded in batches of 1000, and each version is checked for a newer file or sub-version blob.
 * Newer content goes into zip entries through CopyMachine objects, which open their streams only
 * when copied. An XML manifest is collected in a StringBuilder as the loop runs and written as the
 * last zip entry, so every content entry comes before it. The permission filter queues folder or
 * project checks on a FetchHandler, then runs per-version checks for IDs that had no
 * project-document row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.io.BytePipe;
import com.dorviza.webcenter.doctypes.CapePlugin;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class DocumentCadSupport {
	private static final Logger log = LogMgr.getLogger(DocumentCadSupport.class);

	static final String XML_LIST_TAG = "doc_version_list";
	protected static final String XML_VERSION_TAG = "doc_version";
	protected static final String XML_MODIFIED_TAG = "modified";
	protected static final String XML_THUMBNAIL_NAME_TAG = "thumbnail_file";
	protected static final String XML_DOCID_TAG = "doc_id";
	protected static final String XML_SUBVERSION_MODIFIED_TAG = "sub_version_modified";
	protected static final String XML_SUBVERSION_DELETED_TAG = "doc_sub_version_deleted";
	static final long ZeroTime = 0L;

	/**
	 * Deferred content source that pairs a modification time with a stream opened only when copy
	 * runs, so the decision that content is newer can be made before any file or blob is read; the
	 * caller opens and closes the zip entry around copy.
	 */
	private static abstract class CopyMachine {
		void copy(AppContext ctx, OutputStream target) throws IOException, SQLException {
			try {
				// Only the source stream is closed here; target is the shared zip stream, which
				// must stay open for the entries that follow.
				try (InputStream in = stream(ctx)) {
					IOUtils.copy(in, target);
				}
			} catch (Exception e) { //NOSONAR intentionally most broad catch to get exception in log
				log.log(Level.SEVERE, "issue when copying stream", e);
				throw e;
			}
		}
		abstract InputStream stream(AppContext ctx) throws IOException, SQLException;
		abstract long getModified();
	}
	
	/**
	* load the DocVersionViews from DocVersionMgrDB with the batch_size limit 1000
	*/
	static Hashtable<String, DocVersionView> getDocVersionTable(AppContext ctx, Collection<String> versionIDs)	throws Exception
	{
		// Keyed by the version's object ID; IDs with no loaded view get no entry, so callers see
		// null for them.
		Hashtable<String, DocVersionView> docVersionViewTable = new Hashtable<>();
		DocVersionMgrDB docVerMgrDB = new DocVersionMgrDB();
		// For 2500 IDs this yields chunks of 1000, 1000 and 500, so three loads run against the
		// database.
		List<List<String>> batches = CollectionUtils.batch(versionIDs, 1000);
		
		for(List<String> idBatch : batches) {
			ArrayList<DocVersionView> resultsList = new ArrayList<>();
			docVerMgrDB.loadDocVersionViewListByIds(ctx, idBatch, resultsList);
		
			for(DocVersionView dvv : resultsList) {
				// If two views share an object ID, the later one replaces the earlier.
				docVersionViewTable.put(dvv.getDocVersion().getObjectID(),dvv);
			}
		}
		return docVersionViewTable;
	}
	
	
	/**
	* load the characteristics with DocumentCharacteristic from DocumentCharacteristicMgrDB with the batch_size limit 1000
	*/
	static Hashtable<String, Vector<DocumentCharacteristic>> getDocCharTable(AppContext ctx, Collection<String> documentIds) throws Exception
	{
		Hashtable<String, Vector<DocumentCharacteristic>> docCharTable = new Hashtable<>();
		DocumentCharacteristicMgrDB charMgrDB = new DocumentCharacteristicMgrDB();
		List<List<String>> batches = CollectionUtils.batch(documentIds, 1000);
		for (List<String> idBatch : batches) {
			// Each batch fills its own table, which is then merged; a key returned by two batches
			// keeps the later batch's vector rather than a combined one.
			Hashtable<String, Vector<DocumentCharacteristic>> curTable = new Hashtable<>();
			charMgrDB.loadDocCharacteristicsByDocIds(ctx, idBatch, curTable);
			docCharTable.putAll(curTable);
		}
		return docCharTable;
	}
	
	/**
	* load the attributes with DocSubVersionAttrValue from DocSubVersionAttrValueDB with the batch_size limit 1000
	*/
	static Hashtable<String, Vector<DocSubVersionAttrValue>> getDocSubVersionAttrTable(AppContext ctx, String ownerId, Collection<String> versionIds) throws Exception
	{
		Hashtable<String, Vector<DocSubVersionAttrValue>> docAttrTable = new Hashtable<>();
		DocSubVersionAttrValueDB attrMgrDB = new DocSubVersionAttrValueDB();
		List<List<String>> batches = CollectionUtils.batch(versionIds, 1000);
		for(List<String> idBatch : batches) {
			Hashtable<String, Vector<DocSubVersionAttrValue>> curTable = new Hashtable<>();
			// ownerId is passed unchanged to every batch load, so all rows are fetched for the
			// same owner.
			attrMgrDB.loadDocSubVersionAttributesByCategoryAndIds(ctx, idBatch, ownerId, curTable);
			docAttrTable.putAll(curTable);
		}
		return docAttrTable;
	}	
	/**
	 * load the characteristics with DocSubVersionCharacteristic from DocSubVersionCharacteristicMgrDB with the batch_size limit 1000
	 */
	static Hashtable<String, Vector<DocSubVersionCharacteristic>> getDocSubVersionCharTable(AppContext ctx, String ownerId,
			Collection<String> versionIds) throws Exception {
		Hashtable<String, Vector<DocSubVersionCharacteristic>> docCharTable = new Hashtable<>();
		DocSubVersionCharacteristicMgrDB charMgrDB = new DocSubVersionCharacteristicMgrDB();
		List<List<String>> batches = CollectionUtils.batch(versionIds, 1000);
		for (List<String> idBatch : batches) {
			Hashtable<String, Vector<DocSubVersionCharacteristic>> curTable = new Hashtable<>();
			charMgrDB.loadDocSubVersionCharacteristicsByVersionIds(ctx, idBatch, ownerId, curTable);
			docCharTable.putAll(curTable);
		}
		return docCharTable;
	}

	/**
	* load the blobs with DocSubVersionStorage from DocSubVersionStorageDB with the batch_size limit 1000
	*/
	static Hashtable<String, DocSubVersionStorage> getDocSubVersionBlobTable(AppContext ctx, String perspectiveTypeId, String ownerId, Collection<String> versionIds, boolean loadBlob) throws Exception
	{
		DocSubVersionStorageDB dvStoreDB = new DocSubVersionStorageDB();
		Hashtable<String, DocSubVersionStorage> docSubVersionStorageTable = new Hashtable<>();
		List<List<String>> batches = CollectionUtils.batch(versionIds, 1000);
		
		for(List<String> idBatch : batches) {
			Hashtable<String, DocSubVersionStorage> curTable = new Hashtable<>();
			// With loadBlob false, as getModifiedDocumentsInZip passes, only storage metadata is
			// loaded and the blob itself is read later by the sub-version CopyMachine.
			dvStoreDB.loadDocSubVersionBlobListByIds(ctx, idBatch, perspectiveTypeId, ownerId, curTable, loadBlob);
			docSubVersionStorageTable.putAll(curTable);
		}
		return docSubVersionStorageTable;
	}
	
	/**
	* load the attributes with DocVerAttrValue from DocVerAttrMgrDB with the batch_size limit 1000
	*/
	static Hashtable<String, Vector<DocVerAttrValue>> getDocVersionAttrTable(AppContext ctx, Collection<String> versionIds) throws Exception
	{
		Hashtable<String, Vector<DocVerAttrValue>> docAttrTable = new Hashtable<>();
		DocVerAttrMgrDB attrMgrDB = new DocVerAttrMgrDB();
		List<List<String>> bathes = CollectionUtils.batch(versionIds, 1000);
		for(List<String> batch : bathes) {
			Hashtable<String, Vector<DocVerAttrValue>> curTable = new Hashtable<>();
			attrMgrDB.loadDocVersionAttributesByCategoryAndIds(ctx, batch, curTable);
			docAttrTable.putAll(curTable);
		}
		return docAttrTable;
	}
	
	/**
	 * compare the current DocVersion with passed Timestamp
	 */
	static boolean isUpdatedCurDocVersion(DocVersionView curDocVersionView,
			Timestamp docVersionModified, Timestamp docVersionDocModified)
	{
		// True when the stored version timestamp is newer than docVersionModified, otherwise when
		// the stored document timestamp is newer than docVersionDocModified; any null timestamp
		// counts as 0.
		boolean getDetails = false;
		long docVersionModifiedTime = 0;
		if(docVersionModified != null)
			docVersionModifiedTime = docVersionModified.getTime();
		
		long docVersionViewModifiedTime = 0;
		Timestamp docVersionViewModified = curDocVersionView.getDocVersion().getModTimeStamp();
		if(docVersionViewModified != null)
			docVersionViewModifiedTime = docVersionViewModified.getTime();
		
		if (docVersionViewModifiedTime > docVersionModifiedTime) {
               getDetails = true;
		}
		else
		{	
			long docModifiedTime = 0;
			if(docVersionDocModified != null) {
				docModifiedTime = docVersionDocModified.getTime();
			}
			else {
                // With no document timestamp passed, the version timestamp is the baseline: params
                // 1000 and null, with stored version 900 and stored document 1500, give 1500 >
                // 1000, so true.
                docModifiedTime = docVersionModifiedTime;
			}
				
			long docViewModifiedTime = 0;
			Timestamp docViewModified = curDocVersionView.getDoc().getModTimeStamp();
			if(docViewModified != null)
				docViewModifiedTime = docViewModified.getTime();
			
			if (docViewModifiedTime > docModifiedTime) {
				getDetails = true;
			}
		}
		return getDetails;
	}
	
	/**
	 * compare the current sub-version with passed Timestamp
	 */
	static boolean isUpdatedCurSubversion(DocSubVersionStorage curDocSubVersion, Timestamp paramSubVersionModified) {
		// Strictly newer counts as updated; a null parameter counts as 0, so any stored timestamp
		// after the epoch is reported as updated, and equal times are not.
		boolean getDetails = false;
		
		Timestamp subversionModified = curDocSubVersion.getModTimeStamp();
		long subversionModifiedTime = 0;
		if(subversionModified != null)
			subversionModifiedTime = subversionModified.getTime();
		
		long paramSubVersionModifiedTime = 0;
		if(paramSubVersionModified != null)
			paramSubVersionModifiedTime = paramSubVersionModified.getTime();
		
		if(subversionModifiedTime > paramSubVersionModifiedTime) {
			getDetails = true;
		}
		
		return getDetails;
	}
	
	public static ContextPoviderBean.InContextExec<Void> getModifiedDocuments(String userIdentity,
			String projectId, String perspectiveTypeId, String urlName, String docVersionFileName,
			Hashtable<String, Timestamp> paramVersionTable, Hashtable<String, Timestamp> paramSubVersionTable,
			BytePipe pipe,
			boolean _isIncludeThumbnail) {
		// Nothing runs until exec is called with an AppContext; all output goes to the pipe's
		// output stream for whoever reads the pipe.
		return new ContextPoviderBean.InContextExec<Void>() {
			@Override
			public Void exec(AppContext ctx) throws Exception {
				ZipOutputStream zout = null;
				BytePipe.BytePipeOutputStream pout = pipe.getOutputStream();
				try {
					// Entry names and the zip comment are encoded in UTF-8.
					zout = new ZipOutputStream(pout, FileUtils.UTF8_C);
					
					// The authenticated user's ID becomes the owner for the sub-version storage
					// lookups.
					AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
					String ownerId = aco.getUserId();
					StringBuilder xmlOutputString = new StringBuilder();
					xmlOutputString.append(Xml.getBeginTag(XML_LIST_TAG));
					
					// Content entries are written here, so the manifest entry added afterwards is
					// the last one in the zip.
					getModifiedDocumentsInZip(ctx, zout, projectId, perspectiveTypeId, ownerId, 
							paramVersionTable, paramSubVersionTable,
							_isIncludeThumbnail, xmlOutputString);
					
					xmlOutputString.append(Xml.getEndTag(XML_LIST_TAG));
					
					zout.putNextEntry(new ZipEntry(docVersionFileName));
					zout.write(xmlOutputString.toString().getBytes(FileUtils.UTF8_C));
					zout.closeEntry();
				} catch(IOException ex) {
					log.log(Level.SEVERE, "failed to write build cad zip, IOException", ex);
					pout.submitException(ex);
				} catch(Exception ex) {
					log.log(Level.SEVERE, "failed to write build cad zip, general exception", ex);
					pout.submitException(new IOException("problem while building zip file", ex));
				} finally {
					// Closing the zip stream also closes pout beneath it; pout is closed directly
					// only when the zip stream was never created, so the pipe output is closed on
					// both paths.
					try {
						if(zout != null) {
							zout.close();
						} else {
							pout.close();
						}
					} catch (IOException ex) {
						log.log(Level.SEVERE, "failed to write close cad zip", ex);
					}
				}
				return null;
			}
		};
	}
	
	private static void getModifiedDocumentsInZip(AppContext ctx, ZipOutputStream zout,
			String projectId, String perspectiveTypeId, String ownerId, 
			Hashtable<String, Timestamp> paramVersionTable,
			Hashtable<String, Timestamp> paramSubVersionTable,
			boolean _isIncludeThumbnail, StringBuilder xmlOutputString) throws Exception {
		// When the context disallows sub-versions, no sub-version entries or flags are written at
		// all.
		boolean _isAllowSubversion = ctx.isAllowSubversion();
		
		Hashtable<String, DocVersionView> docVersionViewTable = getDocVersionTable(ctx, paramVersionTable.keySet());
		
		Hashtable<String, DocSubVersionStorage> docSubVersionBlobTable = new Hashtable<>();
		boolean analyzeSubVersion = false;
		// The storage table stays empty unless sub-versions are allowed and the client sent
		// sub-version timestamps.
		if (_isAllowSubversion && paramSubVersionTable != null && !paramSubVersionTable.isEmpty()) {
			analyzeSubVersion = true;
			boolean loadBlob = false;
			docSubVersionBlobTable = getDocSubVersionBlobTable(ctx, perspectiveTypeId, 
					ownerId, paramSubVersionTable.keySet(), loadBlob);
		}
		
		// Hashtable enumeration order is unspecified, so zip entries and manifest elements need
		// not follow the client's order.
		Enumeration<String> enumVersionTable = paramVersionTable.keys();
		while (enumVersionTable.hasMoreElements()) {
			CopyMachine versionCopy = null;
			CopyMachine subVersionCopy = null;
			boolean isSubVersionDeleted = false;
			String paramVersionID = enumVersionTable.nextElement();
			Timestamp paramModifiedTimestamp = paramVersionTable.get(paramVersionID);

			DocVersionView versionView = docVersionViewTable.get(paramVersionID);
			// docID stays null when no view was loaded for the requested ID.
			String docID = versionView != null ? versionView.getDocVersion().getDocumentID() : null;
			
			long paramModifiedTime = 0;
			long subVersionModifiedTime = 0;
			
			// Null when the view is missing or not loaded, the file is absent, or the file is not
			// newer than the client's timestamp.
			versionCopy = analyzeCurFileTimestamp(ctx, paramVersionID, versionView, paramModifiedTimestamp);
			if(versionCopy != null) {
				paramModifiedTime = versionCopy.getModified();
			}

			if (analyzeSubVersion) {

				// The sub-version table is keyed by version ID, the same key as paramVersionTable.
				DocSubVersionStorage subVersion = docSubVersionBlobTable.get(paramVersionID);

				// Only keys of paramSubVersionTable were queried, so a version listed only in
				// paramVersionTable also has no storage here and takes the deleted branch below.
				if ((subVersion != null) && subVersion.isLoaded()) {

					Timestamp paramSubVersionModifiedTimestamp = paramSubVersionTable.get(paramVersionID);					
						subVersionCopy = analyzeCurSubversionTimestamp(ctx, subVersion, versionView, paramSubVersionModifiedTimestamp);
						if (subVersionCopy != null) {
							subVersionModifiedTime = subVersionCopy.getModified();
						}
				} else{
					isSubVersionDeleted = true;
				}
			}
			// A version produces a manifest element only when it has new file content, new
			// sub-version content or a deleted flag.
			boolean somethingToWrite = versionCopy != null || subVersionCopy != null || isSubVersionDeleted;

			if (somethingToWrite) {
				xmlOutputString.append(Xml.getBeginTagWithIdAttribute(XML_VERSION_TAG, paramVersionID));
				// When no new file is written, paramModifiedTime is still 0 and the element
				// carries Timestamp(0).
				xmlOutputString.append(Xml.getFieldXml(XML_MODIFIED_TAG, new Timestamp(paramModifiedTime)));
				if (versionView != null) {
					if (versionView.getDocVersion() != null) {
						// For versions with this fixed doc type ID, both copies are wrapped so the
						// content is passed through CapePlugin at copy time, keeping the original
						// modification times.
						if ("00001_0000000008".equals(versionView.getDocVersion().getDocTypeID())) {
							if (subVersionCopy != null) {
								subVersionCopy = unzipZcpCapeFromBlob(ctx, subVersionCopy, ctx.getTempDir());
							}
							if (versionCopy != null) {
								versionCopy = unzipZcpCapeFromBlob(ctx, versionCopy, ctx.getTempDir());
							}
						}
					}
				}
				if (versionCopy != null) {
					// File content is stored under the bare version ID, sub-version content under
					// "sub_" plus the ID, and thumbnails under "thumb_" plus the ID.
					zout.putNextEntry(new ZipEntry(paramVersionID));

					versionCopy.copy(ctx, zout);

					zout.closeEntry();
					// doc_id is written only with a file entry, so sub-version-only elements lack
					// it.
					xmlOutputString.append(Xml.getFieldXml(XML_DOCID_TAG, docID));
					if(_isIncludeThumbnail) {
						// A null or empty name means no thumbnail entry was added, and the
						// manifest then omits the thumbnail tag.
						String thumbnailFileName = addTumbnailIntoZip(ctx, zout, versionView);
						if(thumbnailFileName != null && thumbnailFileName.length() > 0) {
							xmlOutputString.append(Xml.getFieldXml(XML_THUMBNAIL_NAME_TAG, thumbnailFileName));
						}
					}
				}

				if (subVersionCopy != null) {//remember je v uvodnim ifu s rozumem pustil zapis xml subversionModifiedTime i kdyz je 0 je tam protoze pokud neni updated tak se nedostal do vetve

					zout.putNextEntry(new ZipEntry("sub_" + paramVersionID));

					subVersionCopy.copy(ctx, zout);

					zout.closeEntry();
					// subVersionModifiedTime here is the stored timestamp that made the copy
					// newer.
					xmlOutputString.append(Xml.getFieldXml(XML_SUBVERSION_MODIFIED_TAG, new Timestamp(subVersionModifiedTime)));
				} else if (isSubVersionDeleted) {
					// Deleted is reported only when no sub-version content was written for this
					// version.
					xmlOutputString.append(Xml.getFieldXml(XML_SUBVERSION_DELETED_TAG, true));
				}

				xmlOutputString.append(Xml.getEndTag(XML_VERSION_TAG));

			}
		}
	}
	/*
	* add document thumbnail into ZipOutputStream
	* the thumbnail file name use the docVersionID as the file name
	*/
	private static String addTumbnailIntoZip(AppContext ctx, ZipOutputStream zout,
			DocVersionView versionView) throws FileNotFoundException, IOException, SQLException, Exception {
		// Returns null without touching the zip when the document has no usable thumbnail;
		// otherwise the entry name is "thumb_" plus the version object ID, joined with the
		// thumbnail file's extension by FileUtils.safeExtensionConCat.
		File thumbFile = getDocThumbnailFile(ctx, versionView.getDoc());
		if(thumbFile == null) {
			return null;
		}
		String entryName = FileUtils.safeExtensionConCat("thumb_" + versionView.getDocVersion().getObjectID(),
				FileUtils.getFileExtension(thumbFile.getName()));
		try (FileInputStream fin = new FileInputStream(thumbFile)) {
			zout.putNextEntry(new ZipEntry(entryName));
			IOUtils.copy(fin, zout);
			zout.closeEntry();
		}
		return entryName;
	}

	/**
	 * Compares the file system's last-modified time, not a database timestamp, with the client's
	 * value: for a client time of 5000, a file at 5000 yields null and one at 6000 yields a copy
	 * reporting 6000, which becomes the manifest's modified value.
	 */
	private static CopyMachine analyzeCurFileTimestamp(AppContext ctx, String paramVersionID, DocVersionView versionView, Timestamp paramModifiedTimestamp) throws FileNotFoundException, Exception  {
		if (versionView != null) {
			if (versionView.getDocVersion().isLoaded()) {
				long paramModifiedTime = 0;
				if (paramModifiedTimestamp != null) {
					paramModifiedTime = paramModifiedTimestamp.getTime();
				}
				DocVersion dv = versionView.getDocVersion();
				// The file is captured for the returned CopyMachine, which opens it only when copy
				// runs.
				final File tmpFile = ctx.getDocVersionFile(dv);

				if (!FileUtils.lazyFileExist(tmpFile)) {
					return null;
				}

				long fileModifiedTime = FileUtils.lazyFileLastModified(tmpFile);

				if (fileModifiedTime <= paramModifiedTime) {
					return null;
				} else {
					return new CopyMachine() {
						@Override
						public long getModified() {
							return fileModifiedTime;
						}

						@Override
						InputStream stream(AppContext ctx) throws IOException, SQLException {
							return new FileInputStream(tmpFile);
						}
					};
				}
			}
		}
		return null;
	}

	/**
	 * Compares the stored sub-version timestamp with the client's: stored 8000 against client 8000
	 * yields null, and against a null client value (treated as 0) yields a copy reporting 8000.
	 */
	private static CopyMachine analyzeCurSubversionTimestamp(AppContext ctx, final DocSubVersionStorage subVersion, DocVersionView versionView, Timestamp paramSubVersionModified) throws FileNotFoundException, Exception  {
		long subVersionModifiedTime = 0;
		final Timestamp subVerTimestamp = subVersion.getModTimeStamp();
		
		if (subVerTimestamp == null) { // subversion has no timestamp => skip
			return null;
		}

		final long subVerTime = subVerTimestamp.getTime();

		if (paramSubVersionModified != null) {
			subVersionModifiedTime = paramSubVersionModified.getTime();
		}

		if(subVerTime <= subVersionModifiedTime) {
			return null;
		} else {
			return new CopyMachine() {
				@Override
				public long getModified() {
					return subVerTime;
				}

				@Override
				InputStream stream(AppContext ctx) throws IOException, SQLException { 
					// The blob is read from the File_Blob column of Doc_SubVersion_Storage only at
					// copy time, since the storage rows were loaded without blobs.
					InputStream out = BaseObjectDB.loadBlobAsStream(ctx, "Doc_SubVersion_Storage", "File_Blob", subVersion.getObjectID());
					
					if(out == null) {// blob is null
						// This unchecked exception passes through CopyMachine.copy's log and
						// rethrow, then reaches exec's general catch and is submitted to the pipe.
						throw new IllegalStateException("tried to fetch blob that doesn't exist");
					}

					return out;
				}
			};
		}
	}

	
	/**
	 * Wraps a CopyMachine so its modification time is kept while its stream is produced by
	 * CapePlugin from the original's stream, which is opened lazily through the provider.
	 */
	private static CopyMachine unzipZcpCapeFromBlob(final AppContext ctx, final CopyMachine copyOriginal, final String tempDir) {
		return new CopyMachine() {
			@Override
			public long getModified() {
				return copyOriginal.getModified();
			}

			@Override
			InputStream stream(final AppContext inCtx) throws IOException, SQLException {
				// Adapts the original CopyMachine to the provider interface CapePlugin expects,
				// passing along whatever context the plugin supplies.
				CapePlugin.InputStreamProvider provider = new CapePlugin.InputStreamProvider() {
					public InputStream stream(AppContext ctx) throws IOException, SQLException {
						return copyOriginal.stream(ctx);
					}
				};

				try {
					return CapePlugin.getDirectNativeClfStream(inCtx, provider);
				} catch (FileDoesNotExistException e) {
					throw e.getAsWCRRemote();
				}
			}
		};
	}

	/**
	 * A thumbnail file is returned only when the document is loaded, has a non-empty encoded
	 * thumbnail URL and the file exists; otherwise null.
	 */
	protected static File getDocThumbnailFile(AppContext ctx, Document doc) {
		if (doc.isLoaded() && StringUtils.checkForValue(doc.getEncodedThumbnailUrl())) {
			File tmpFile = ctx.getDocumentThumbnailFile(doc);
			if (FileUtils.lazyFileExist(tmpFile)) {
				return tmpFile;
			}
		}
		return null;
	}
		
	static List<String> filterDocVersionsWithPermission(final String userIdentity,
			final EjbSetup ejbContext, final String projectID,
			final Collection<String> versionIds, final short permission) throws SQLException, Exception {
		// Delegates with a null criteria list, so no filter is applied beyond the version IDs.
		return filterDocVersionsWithPermission(userIdentity, ejbContext, projectID, null, versionIds, permission);
	}

	/**
	 * The same, for the versions that also match filterList (all when null).
	 */
	public static List<String> filterDocVersionsWithPermission(final String userIdentity,
			final EjbSetup ejbContext, final String projectID, final List<Criteria> filterList,
			final Collection<String> versionIds, final short permission) throws SQLException, Exception {
		// A copy of the requested IDs tracks which versions had no project-document row; a null
		// input skips the second pass entirely.
		HashSet<String> versionIdSet = versionIds != null ? new HashSet<String>(versionIds) : null;
		ProjectDB pdb = new ProjectDB();
		// Loads the project-document rows for the requested versions that also match filterList.
		List<ProjectDoc> projdocs = pdb.loadDocumentProjInfo(ejbContext.getWebCenterContext(), projectID, filterList, versionIds);
		
		final List<String> out = new ArrayList<String>(); //versionIds disappearing because of further error or filtering aren't added, so we can use the out itself + versionIdSet afterwards
		//XXX only those with matching permissions and existing are gonna be returned
		//WARNING returns only partial list without notice
		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();
		FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
		for (final ProjectDoc pd : projdocs) {
			FetchResult<Void> permissionCheck;
			
			// A folder ID in ID format means folder-level permission is checked; otherwise the
			// project-level permission decides.
			if (IdGenerator.isIDFormat(pd.getFolderID())) {
				permissionCheck = ejbContext.validateFolder(fh, userIdentity, pd.getProjectID(), pd.getFolderID(), permission);
			} else {
				permissionCheck = ejbContext.validateProject(fh, userIdentity, pd.getProjectID(), permission);
			}
			
			// A slot is reserved per row so versions that pass are added to out in row order, even
			// though the checks only complete during the batched load below.
			final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
			// A failed check is passed on to fetchResult rather than skipped, unlike the second
			// pass, which skips failures per slot.
			permissionCheck.errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
				@Override public void withResult(Void item) throws Exception {
					inOrder.add(out, pd.getVersionID(), fetchResult);
				}
			});
			
			// Removed whatever the check's outcome, so a version with a project-document row that
			// fails permission is not tried again in the second pass.
			if (versionIdSet != null) {
				versionIdSet.remove(pd.getVersionID());
			}
		}
		// The queued checks run here, and their consumers fill out.
		fh.loadAllAndGet(fetchResult);
		
		if (versionIdSet != null) {//for the docs without projdoc
			FetchHandler fh1 = new FetchHandler();
			final FetchResult<Void> fetchResult1 = FetchResult.nop();
			FetchSideEffectOrder loopOrder1 = new FetchSideEffectOrder();
			
			for (final String versionID : versionIdSet) {
				FetchSideEffectOrder.InOrder inOrder = loopOrder1.next();
				
				// Each remaining version is checked on its own; a failing check skips only its own
				// slot, so that version is silently left out.
				ejbContext.validateDocVersionCombined(fh1, userIdentity, versionID, permission)
						.errorsSkip(inOrder)
						.consume(new FetchConsumer<Void>() {
							@Override public void withResult(Void item) throws Exception {
								inOrder.add(out, versionID, fetchResult1);
							}
						});
			}
			
			fh1.loadAllAndGet(fetchResult1);
		}
		
		// The list can be shorter than versionIds; first-pass matches come before second-pass
		// matches because each batch runs in turn.
		return out;
	}

}
