/*
 * Streams the content of a document version, a stored subversion, a file under the temp directory
 * or an export to one client session. The open methods check permission (openLocal checks none,
 * and openFile limits non-admins to the temp directory), then openImpl picks the file: the
 * caller's stored subversion when subversions are allowed and the caller holds the checkout,
 * otherwise the version's own file. docFile, docVersionID and pipe carry state between calls.
 * getInputStream reads docFile, falls back to a cloud download stream when that file is missing,
 * and otherwise reads the pipe that getModifiedDocuments fills.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.io.BytePipe;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudDownloadStreamUtil;
import com.dorviza.webcenter.src.root.DocSubVersionStorage;
import com.dorviza.webcenter.src.root.DocSubVersionStorageDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCadSupport;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The bean is stateful, so the fields below keep one client's source between the open call and the
 * reads, until close or 240 seconds of idleness.
 */
@Stateful(name="DocReader")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)
@LocalBean
@Remote(DocReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocReaderBean extends GenericReaderBean implements DocReader
{
	private static final Logger _logger = LogMgr.getLogger(DocReaderBean.class);

    /**
     * Block time handed to BytePipe together with the buffer size: one minute, which is 60000 ms.
     */
    private static final long MAX_BLOCK_TIME_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Pipe buffer of 1048576 bytes.
     */
    private static final int PIPE_SIZE = 1024*1024;

	/**
	 * Used only by getModifiedDocuments, which starts the export task through
	 * asyncExecInContextDaemon.
	 */
	@EJB
	private ContextPoviderBean cp;
	/**
	 * Set by openImpl; getInputStream passes it to the cloud download helper when docFile cannot
	 * be opened.
	 */
	private String docVersionID;
	/**
	 * Set by openImpl and openFile; getInputStream tries it before any other source.
	 */
	private WCRFile docFile;
	/**
	 * Created by getInputStream only on the missing-file fallback, and closed in freeResources.
	 */
	private EskoCloudDownloadStreamUtil _eskoCloudStreamUtil;

    /**
     * Created by getModifiedDocuments; getInputStream returns its read side only when docFile is
     * null.
     */
    private BytePipe pipe;

    /** open method when the download is NOT in a project **/
    @WCRUser
	public DownloadConfiguration open(String userIdentity, DownloadConfiguration config) {
        return EjbSetup.withContext((ctx, setupUtil) -> {
            // Starts at DOWNLOAD; only versions whose doc type id equals the fixed id below drop
            // to VIEW.
            short permission = Permission.DOWNLOAD;
            DocVersion docVersion = new DocVersion();
            Document doc = new Document();
            new DocVersionDB().load(ctx, config.getVersion().getObjectID(), docVersion);
            // A missing or deleted version or document is rejected before any permission check,
            // with a translated not-found message.
            if (!BaseObjectPredicates.loadedNotDeleted.test(docVersion)) {
                throw WebCenterRemoteException.translate(GeneralErrorTags.UNKNOWN_EXCEPTION, "DBERR_DOCVERSION_NOT_FOUND");
            }
            new DocumentDB().load(ctx, docVersion.getDocumentID(), doc);
            if (!BaseObjectPredicates.loadedNotDeleted.test(doc)) {
                throw WebCenterRemoteException.translate(GeneralErrorTags.UNKNOWN_EXCEPTION, "DBERR_DOC_NOT_FOUND");
            }
            // The result is a clone built from the loaded version and document, not the caller's
            // object; openImpl then sets its content length.
            DownloadConfiguration result = config.clone(docVersion,doc);
            
            if (Objects.equals("00001_0000000019", docVersion.getDocTypeID())) {
                permission = Permission.VIEW;
            }

            // check the right to  access the doc version
            setupUtil.validateDocVersionCombined(userIdentity, config.getVersion().getObjectID(), permission);
            // openImpl needs the resolved user id, not the identity string, so it can compare it
            // with the checkout owner.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String userID = aco.getUserId();
            // open the Doc version to get the file
            openImpl(ctx, userID, result);
            return result;
        });
    }
    
    @WCRUser
	public void open(String userIdentity, String docVersionId) throws WebCenterRemoteException
	{
	    // A malformed id is rejected before any context is set up.
	    if (!IdGenerator.isIDFormat(docVersionId)) { 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
	    }
	    
	    EjbSetup.withContextNoReturn((ctx, setupUtil) -> {
            short permission = Permission.DOWNLOAD;
            // get the doc version
            DocVersion docVersion = new DocVersion();
            // The version is loaded only to choose the permission; if it is not found, the
            // permission stays DOWNLOAD and validateDocVersionCombined decides.
            new DocVersionDB().load(ctx, docVersionId, docVersion);
            if (docVersion.isLoaded() && Objects.equals("00001_0000000019", docVersion.getDocTypeID())) {
                permission = Permission.VIEW;
            }

            // check the right to  access the doc version
            setupUtil.validateDocVersionCombined(userIdentity, docVersionId, permission);
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String userID = aco.getUserId();

            // open the Doc version to get the file
            openImpl(ctx, userID, docVersionId);
        });
	}

	/***
	 * Opens the document version for preview, requiring only view permission.
	 * @param userIdentity identity of the calling user
	 * @param docVersionId ID of the document version to open
	 * @throws WebCenterRemoteException if the ID is invalid or access is denied
	 */
	@WCRUser
	public void openForPreview(String userIdentity, String docVersionId) throws WebCenterRemoteException
    {
        if (!IdGenerator.isIDFormat(docVersionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
        }

        // VIEW is required whatever the doc type, unlike open, which asks for DOWNLOAD for most
        // types.
        EjbSetup.withContextNoReturn((ctx, setupUtil) -> {
            // check the right to  access the doc version
            setupUtil.validateDocVersionCombined(userIdentity, docVersionId, Permission.VIEW);
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String userID = aco.getUserId();
            // open the Doc version to get the file
            openImpl(ctx, userID, docVersionId);
        });
    }
    

	//no permission check for internal call
    public void openLocal(String userID, String docVersionId) throws WebCenterRemoteException
    {
        if (!IdGenerator.isIDFormat(docVersionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
        }

        // No permission is checked; the given user id is used as it stands for the checkout
        // comparison in openImpl.
        EjbSetup.withContextNoReturn(ctx -> openImpl(ctx, userID, docVersionId));
    }

	/**
	 * Builds a DownloadConfiguration from the stored version and its document, then delegates to
	 * the overload below, whose content length setting is not returned to the caller.
	 */
	private void openImpl(AppContext ctx, String userID,String docVersionId) {
        WebCenterRemoteException.wrapNoReturn(()->{
            // get the doc version
            DocVersion dv = new DocVersion();
            new DocVersionDB().load(ctx, docVersionId, dv );
            // get the doc
            Document doc = new Document();
            new DocumentDB().load(ctx,dv.getDocumentID(),doc);

            DownloadConfiguration downloadConfig = new DownloadConfiguration(dv, doc);

            openImpl(ctx, userID, downloadConfig);
        });
    }

    private void openImpl(AppContext ctx, String userID, DownloadConfiguration config) {
        try {
            // release the stream and file of an earlier open, so reads start at this version
            super.close();
            // Cleared so that when no subversion applies, the version file is chosen further down.
            docFile = null;
            docVersionID = config.getVersion().getObjectID();
            boolean isAllowSubversion = ctx.isAllowSubversion();

            // if Allow Check-out/Check-in as Sub Version is true
            if(isAllowSubversion){
                // The subversion is used only when the checkout owner is a well-formed id equal to
                // this user; other users get the checked-in version file.
                String lockOwnerID = config.getDocument().getCheckedOwnerID();

                // the doc version is checked out by the user
                if(IdGenerator.isIDFormat(lockOwnerID) && Objects.equals(lockOwnerID, userID)){
                    // load the subversion storage
                    DocSubVersionStorageDB dvSubStoreDB = new DocSubVersionStorageDB();
                    // The storage record is looked up first; the blob is copied into a temp file
                    // only if that record is found and loaded.
                    DocSubVersionStorage subVersionStorage = dvSubStoreDB.findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(ctx,config.getVersion().getObjectID(),
                                    "00001_0000000002",
                                    lockOwnerID,
                                    false);
                    // if the subversion is already generated
                    if(subVersionStorage != null && subVersionStorage.isLoaded()){
                        // byte to temp file
                        TempFile tempFile = ctx.fileAPI().createTempDocVersionFile("tmp",
                                        FileUtils.getFileExtension(config.getVersion().getEncodedName()));
                        // Copies the blob column into a temp file whose extension matches the
                        // version's encoded name; the content length then comes from the temp
                        // file's size, not the version record.
                        dvSubStoreDB.loadBlobIntoFile(ctx,
                                        "Doc_SubVersion_Storage",
                                        "File_Blob",
                                        subVersionStorage.getObjectID(),
                                        tempFile);
                        docFile = tempFile;
                        config.setContentLength(tempFile.size());
                    }
                }
            }

            // Reached when subversions are off, the user does not hold the checkout, or no
            // subversion is stored; the length comes from the version's recorded file size.
            if (docFile == null) {
                docFile = ctx.fileAPI().getDocVersionFile(config.getVersion());
                config.setContentLength((long)config.getVersion().getFileSize());
            }
        } catch (IllegalArgumentException ex) {
            // Exceptions are mapped by type: IllegalArgumentException and SQLException get their
            // own tags, and anything else becomes UNKNOWN_EXCEPTION.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "DocReaderBean::openImpl", ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "DocReaderBean::openImpl", ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "DocReaderBean::openImpl", ex);
        }
    }

	@WCRUser
	public void openFile(String userIdentity, String fileSpec) throws WebCenterRemoteException {
	    // A null or empty fileSpec is rejected before any path is built.
	    if(!StringUtils.checkForValue(fileSpec)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid fileSpec parameter");
	    }
	    // Normalizing removes ".." segments before the prefix test, so tempDir/a/../../x resolves
	    // outside the temp directory and is refused for non-admins.
	    final Path path = Paths.get(fileSpec).toAbsolutePath().normalize();
	    // Outside the temp directory, only admins may open a path; both paths are compared in
	    // absolute, normalized form.
	    if (!path.startsWith(Paths.get(AppConfig.getInstance().getTempDir()).toAbsolutePath().normalize())
	            && !EjbSetup.getAccessControlObject(userIdentity).isAdmin()) {
	        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid fileSpec parameter");
	    }
	    super.close(); // release any previously opened stream
	    // Any path that passes the check becomes the stream source, wrapped as a TempFile.
	    docFile = TempFile.getTempFile(path.toFile());
	}

    @WCRUser
    public void getModifiedDocuments (
            String userIdentity,
            String projectId,
            String perspectiveTypeId,
            String urlName,
            String docVersionFileName,
            Hashtable<String, Timestamp> paramVersionTableIn ,
            Hashtable<String, Timestamp> paramSubVersionTable,
            boolean includeThumbnail) throws WebCenterRemoteException{

        // The perspective type id must be well formed; a project id is optional.
        if(!IdGenerator.isIDFormat(perspectiveTypeId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Perspective type ID parameter");
        }	  

        // A null or empty timestamp table is rejected before any context is set up.
        if(!CollectionUtils.checkForValue(paramVersionTableIn)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parameters timestamp table");
        }	          

        EjbSetup.withContextNoReturn ((ctx,setupUtil) -> {
            //check permission
            if(IdGenerator.isIDFormat(projectId))
            {
                // The project is checked only when a well-formed project id is given.
                setupUtil.validateProject(userIdentity, projectId, Permission.VIEW);
            }

            // Of the requested versions, only those the user may DOWNLOAD survive.
            List<String> allowedVersionID = DocumentCadSupport.filterDocVersionsWithPermission(
                    userIdentity,
                    setupUtil,
                    projectId,
                    null,
                    paramVersionTableIn.keySet(),
                    Permission.DOWNLOAD);
            Hashtable<String, Timestamp> paramVersionTable = new Hashtable<>();

            // Keeps the caller's timestamp for each allowed id; for example, input {A, B} with
            // only A allowed gives {A}. Ids missing from the input are skipped.
            for(String versionID : allowedVersionID)
            {
                Timestamp helper = paramVersionTableIn.get(versionID);
                if(helper != null) {
                    paramVersionTable.put(versionID ,  helper);
                }
            }       

            // The export task is given this pipe; getInputStream returns the pipe's input stream
            // while docFile is null.
            pipe = new BytePipe(PIPE_SIZE, MAX_BLOCK_TIME_MS);
            cp.asyncExecInContextDaemon (DocumentCadSupport.getModifiedDocuments (
                    userIdentity, projectId, perspectiveTypeId, urlName, docVersionFileName, paramVersionTable,paramSubVersionTable, pipe, includeThumbnail));	
        });
    }

	/**
	 * Returns available() of a newly opened stream: the bytes readable without blocking, which can
	 * be less than the file size. Any failure is logged and gives 0.
	 */
	public int getFileStreamSize() {
		try {
			InputStream in = getInputStream();
			try {
				return in.available();
			} finally {
				// When docFile is set, the opened file or cloud stream is closed; the pipe's
				// stream is left open.
				if (docFile != null)
					in.close();
			}
		} catch(Exception e){
			_logger.log(Level.SEVERE, "DocReaderBean::getFileStreamSize", e);
			return 0;
		}
	}

	@Override
	protected void freeResources() throws IOException {
		// Releases the cloud helper and the pipe, if either was created.
		if(_eskoCloudStreamUtil != null)
			_eskoCloudStreamUtil.close();
        if (pipe != null)
            pipe.close();
	}

	@Override
	protected InputStream getInputStream() throws IOException, FileDoesNotExistException {
		InputStream fileStream = null;
        try {
            if(docFile != null)
            {
                // A docFile source is returned as soon as it opens; the pipe is not consulted.
                fileStream = docFile.openInputStream();
                return fileStream;
            }
        } catch (FileDoesNotExistException e) {

			// A docFile whose stored file is missing falls back to a cloud download stream for
			// docVersionID; the helper is kept so freeResources can close it.
			_eskoCloudStreamUtil = EjbSetup.withContext(ctx -> new EskoCloudDownloadStreamUtil(ctx, docVersionID));
			return _eskoCloudStreamUtil.getStream();
        }

        // Reached only when docFile is null.
        if (pipe != null){
            return pipe.getInputStream();
        }


		// Neither a file nor a pipe is set, for example when no open has succeeded.
		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "DocReaderBean unable to get the input stream");
	}

    @Override
    @Remove
	public void close() throws WebCenterRemoteException
	{
		// The container removes this stateful instance once close returns.
		super.close();
	}
}
