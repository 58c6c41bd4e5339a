/*
 * Takes one document upload as a stateful session and stores it in a project. open or openForLocal
 * checks the parameters and sets up the environment, keeping project, folder, type and category in
 * fields and creating the temporary file. The write calls pass chunks to the inherited writer, and
 * setDescription, setDocProperties and close(attributes) fill fields that writeInDB reads later.
 * writeInDB, the override of the inherited hook, adds the document in one transaction, retries on
 * deadlock and queues an index update for after the commit. A second pair of calls receives a
 * migration zip into the migration directory's defaults folder and unpacks it there on
 * closeMigrationFile.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.exceptions.DeadlockException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Remote(DocWriter.class)
@Stateful(mappedName="webcenter/ejb/DocWriter")
public class DocWriterBean extends FileWriterHelper implements DocWriter {
	/**
	 * Shared by every bean instance; the inner transaction code and the commit listener also log
	 * through it.
	 */
	private static final Logger log = LogMgr.getLogger(DocWriterBean.class);
	
	//------------------------------------------------------------------------------------------//
	private transient String _projectID = null;
	/**
	 * May be null or not in ID format, in which case the document goes to the project without a
	 * folder check and writeInDB skips the folder copy.
	 */
	private transient String _folderID = null;
	private transient String _docTypeID = null;
	private transient String _docDescription = null;
	private transient String _categoryID = null;
	private transient Operator _operator = null;
	/**
	 * Set only by close(attributes) and handed unchanged to addDocToProject; it stays null if the
	 * plain close is used.
	 */
	private transient AttrValuesContainer _attributes = null;
	/**
	 * Passed as the name argument to the inherited write and close helpers.
	 */
	private transient String _beanNameOnError = "DocWriterBean";
	/**
	 * Stays null until addDocToProject returns; both close methods return this field as it stands.
	 */
	private transient DocVersionPair _dvp = null;
	/**
	 * Defaults to true; only open changes it, so openForLocal keeps the current value.
	 */
	private transient boolean _useArchive = true; 
	/**
	 * When _useArchive is false, writeInDB stores the temp file path into this object before
	 * adding the document.
	 */
	private transient UploadDocProperties _upldocProperties = null;
	@EJB
    private IndexModifierBean indexModifier;
    @EJB
    private EventBusBean eventBusBean;
	
	//------------------------------------------------------------------------------------------//
	public void setDescription(String userIdentity, String description) throws WebCenterRemoteException 	{
		//validate
		UserIdUtils.userIdCheck(userIdentity);
		
		// A null or empty description is ignored and any earlier value is kept, so a description
		// cannot be cleared by this call.
		if(description != null && description.length() > 0) {
			_docDescription = description;
		}
	}
	
	//------------------------------------------------------------------------------------------//
	public void setDocProperties(String userIdentity, UploadDocProperties docProps) throws WebCenterRemoteException 	{
		//validate
		UserIdUtils.userIdCheck(userIdentity);
		
		// A null argument keeps the properties already set.
		if(docProps != null) {
			_upldocProperties = docProps;
		}
	}
	
	//------------------------------------------------------------------------------------------//
	public void open(String userIdentity, String projectID, String folderID, String docTypeID, String categoryID, boolean useArchive) throws WebCenterRemoteException {
		// validate the params
		if ( (null == userIdentity) || (0 == userIdentity.length()) ) {
			log.severe( "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");			 
		}
		
		// Authentication happens before any environment setup, so a failure here leaves no
		// connections to release.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		_operator = new Operator(aco);
		// Must be set before openImpl, because createFile receives this flag.
		_useArchive = useArchive;
		
		// check authorization and permission
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			// The project is always checked first with code 1; the second check uses code 2 on
			// either the folder or the project.
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			
			// A folder is checked only when folderID has ID format; null, empty or other strings
			// fall back to the project check.
			if ((IdGenerator.isIDFormat(folderID))) { //validate acces over subfolder
				_setupUtil.validateFolder(userIdentity, projectID, folderID, (short) 2);
			}
			else { //validate acces over project
				_setupUtil.validateProject(userIdentity, projectID, (short) 2);
			}
			
			openImpl(projectID, folderID, docTypeID, categoryID);
		} catch (WebCenterRemoteException ex) {
			// Rethrown unchanged so its error tag survives; any other exception becomes
			// CONNECTIONFAILURE_TAG.
			throw ex;
		} catch (Exception ex) { 
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} finally { 
			// Connections are released after open succeeds as well; writeInDB works later through
			// the context it is given.
			_setupUtil.releaseConnections(); 
		} 
	}
	
	// for middlware - no check user rights
	//------------------------------------------------------------------------------------------//
	public void openForLocal(String userID, String projectID, String folderID, String docTypeID, String categoryID, File  uploadFile) throws WebCenterRemoteException {
		// No authentication or rights checks here; the user ID is taken as given.
		_operator = new Operator(userID);
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
		}
		catch (Exception ex) { 
			// This first try has no finally, so connections are released by hand before the
			// failure is rethrown.
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);			 
		}
		try{
			// A null uploadFile leaves _file as it was before openImpl creates the file.
			if ( null != uploadFile) {
				_file = uploadFile;
			}
			openImpl(projectID, folderID, docTypeID, categoryID);
		} finally { this._setupUtil.releaseConnections(); }
	}

	/**
	 * Parameters are saved only after both required IDs pass, so a rejected call leaves the
	 * earlier fields untouched.
	 */
	public void openImpl(String projectID, String folderID, String docTypeID, String categoryID) throws WebCenterRemoteException {
		// save the params for later and create the file
		if (null == projectID || 0 == projectID.length()) {
			log.severe("Invalid Project ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,	"Invalid Project ID parameter");
		}
		
		if (null == docTypeID || 0 == docTypeID.length()) {
			log.severe("Invalid doc type parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid doc type parameter");
		}
		
		_projectID = projectID;
		_folderID = folderID;
		_docTypeID = docTypeID;
		_categoryID = categoryID;
		
		try { 
			// An IOException is reported as UNKNOWN_EXCEPTION carrying only its message, not the
			// cause.
			createFile(_useArchive); 
		}
		catch (java.io.IOException ex) { 
			log.logp(Level.SEVERE, "DocWriterBean", "open", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}
	}
	
	//------------------------------------------------------------------------------------------//
	@TrackLog("FINER")
	public void write(byte[] bytesToWrite, int numberOfBytes)
			throws WebCenterRemoteException {
		write(bytesToWrite, numberOfBytes, _beanNameOnError);
	}
	
	//------------------------------------------------------------------------------------------//
	@Override
	protected void writeInDB(final AppContext ctx) throws Exception 
	{
		// All inserts, updates and the upload event run in one transaction on the context's
		// connection; a rollback undoes them together.
		TransactionUtil.withTransaction
			(
				log, ctx.getConnection(),
				new WTCode<Object>()
			 	{
					@Override
					public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException  
					{
						ProjectMgrDB projectMgrDB = new ProjectMgrDB();
						ProjectDB projectDB = new ProjectDB();
					
					    // Upload Document, retrying on deadlock
					    int attempts = 0;
					    // Reset at the top of each pass, so only a caught deadlock leads to
					    // another loop.
					    boolean bResubmit = false;
					    
					    try
					    {						   										   		
					        do
					        {
					 	    	try
						    	{
						    		bResubmit = false; 
						    		// With the archive turned off, the properties point at the
						    		// temp file itself before the document is added.
						    		if (!_useArchive) {
						    			if ((null != _upldocProperties) && (null != _file)) {
						    				_upldocProperties.setDocFileSpec(_file.getAbsolutePath());
						    			}
						    		}
                            		// The returned document/version pair is kept in _dvp; the
                            		// document load and the index update both use its IDs.
                            		_dvp = projectMgrDB.addDocToProject(ctx, _projectID, _folderID, _file.getAbsolutePath(), _docTypeID, _operator, _categoryID, _attributes, _useArchive, _upldocProperties);
                                    projectDB.updateModifiedDate(ctx, _projectID);
                                    
                                    DocumentDB documentDB = new DocumentDB();	
                            		Document doc = new Document();
                            		// The document is reloaded to update its description and to
                            		// get the name used by the folder copy.
                            		documentDB.load(ctx, _dvp.getDocID(), doc);  
                            
                                    if (_docDescription != null && _docDescription.length() > 0) {
                                            doc.setDescription(_docDescription);
                                            documentDB.update(ctx, doc);
                                    }
                            		                                    
                                    Project project = new Project();
                                    projectDB.load(ctx, _projectID, project);
                                    if(_folderID != null){
                                    	Folder folder = new Folder();
                                     	FolderDB folderDB = new FolderDB();
                                     	folderDB.load(ctx, _folderID, folder);
	                                    // The copy to the UNC destination runs only for a loaded,
	                                    // non-deleted folder whose LAN config has a value.
	                                    if (folder.isLoaded() && !folder.isDeleted()){		
	                                    	if (StringUtils.checkForValue(folder.getLanConfig())){
		                                    	DocVersionDB docversionDB = new DocVersionDB();
		                                    	DocVersion docVersion = new DocVersion();
		                                    	docversionDB.load(ctx, _dvp.getVersionID(), docVersion);   
		                                    	projectMgrDB.copyDocumentToDestinationUNC(ctx, _folderID, _projectID,docVersion,doc.getName());
	                                    	}
	                                    }
                                    }
                                                     
                                    // The event is sent inside the open transaction, before the
                                    // commit.
                                    DocumentUploadEvent docUplEvent = new DocumentUploadEvent(ctx, _operator, _projectID, _folderID, doc, _dvp);
		                             eventBusBean.submitEvent(docUplEvent);
						    	} // end try
						    	catch (DeadlockException de)
						    	{
						    		// Rolling back first means a retry starts with none of the
						    		// failed attempt's changes.
						    		t.rollback();
						    		// attempts runs from 0, so the first 10 deadlocks give 0..9 <
						    		// 10 and retry; the eleventh sees 10 and rethrows. That makes
						    		// at most 11 tries, 250 ms apart.
						    		bResubmit = (attempts++ < 10);	// try again 10 times
						    		if (!bResubmit)					// if we did ten times we failed
						    			throw de;					// give up. The user will really have to try again
						    		Thread.sleep(250);
						    	}
						    	catch (Exception ex)
						    	{
						    		// Any other failure also rolls back; the outer catches below
						    		// then rethrow it or wrap it.
						    		t.rollback();
						    		throw ex;
						    	}
					        } while (true == bResubmit);
					        
					    }
					    catch (WebCenterRemoteException wcre) {
					    	throw wcre;
					    }
					    catch (Exception ex) {
					    	// Also wraps an InterruptedException from the retry sleep, with tag
					    	// UNKNOWN_EXCEPTION.
					    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					    }
					    
					    // Added only after an upload succeeds, so a failed upload never queues an
					    // index update.
					    t.addListener(new TransactionEventListener() {
							@Override
							public Type[] interest() {
								return new Type[] { Type.COMMIT };
							}
							@Override
							public void exception(CommitInfo info, Exception e) {
								log.log(Level.SEVERE, "issue reported to commit event listener", e);
							}
							@Override
							public void commitEvent(CommitInfo info) {
								// The index is touched only when the commit info reports a real
								// commit; template projects are skipped.
								if (info.real())
									try {
										TemplateDB templateDB = new TemplateDB();
										if (!templateDB.isProjectTemplate(ctx, _projectID)) {
											indexModifier.updateProject(ctx, _projectID, false, false);
											indexModifier.addDocVersionByIDAndDocumentType(ctx, _docTypeID, _dvp.getVersionID());
										}
									} catch (Exception e) {
										// Index failures are logged and swallowed, so the
										// committed document stays in place.
										log.log(Level.SEVERE, "issue when sending index update", e);
									}
							}					    	
					    });
									  
					    return null;
					}
				}
			);	
	}

	//------------------------------------------------------------------------------------------//
	@Remove
	public DocVersionPair close() throws WebCenterRemoteException {
		
		// The reference is taken before the inherited close runs, so the finally block can still
		// delete that file even if close throws.
		File tempFile = _file;
		
		try
		{
			close(_beanNameOnError);
		}
		finally
		{
			// The file is deleted whether or not close succeeded; its path is not used after this.
			if (tempFile != null && tempFile.exists())
			{
				tempFile.delete();
			}
		}
		
		return _dvp;
	}

	//------------------------------------------------------------------------------------------//
	public DocVersionPair close(AttrValuesContainer attributes) throws WebCenterRemoteException {
		
		File tempFile = _file;
		// Stored before close so writeInDB, which reads _attributes, passes them to
		// addDocToProject.
		_attributes = attributes;
		
		try
		{
			close(_beanNameOnError);
		}
		finally
		{
			if (tempFile != null && tempFile.exists())
			{
				tempFile.delete();
			}
		}
		
		return _dvp;
	}	

	//------------------------------------------------------------------------------------------//
	// migration functions
	//------------------------------------------------------------------------------------------//
	public void openMigrationFile(String userIdentity) throws WebCenterRemoteException 
	{
		// Same identity check as open; the rest of this path needs administrator rights instead of
		// project rights.
		if ( (null == userIdentity) || (0 == userIdentity.length()) ) {
			log.severe( "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		_operator = new Operator(aco);
		
		// check authorization and permission
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		} 
		catch (WebCenterRemoteException ex) {
			// On a failed check connections are released here, since the finally block below
			// belongs only to the file creation.
			_setupUtil.releaseConnections();
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		}
		catch (Exception ex) { 
			_setupUtil.releaseConnections();
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);			 
		}
		
		try {
			String migrationDir = AppConfig.getInstance().getMigrationDir();
			File dir = new File(migrationDir, "defaults");
			// mkdirs creates the defaults folder and any missing parents, so a new migration
			// directory needs no setup.
			if(!dir.exists()) {
				dir.mkdirs();
			}
			// A unique zip name is made in the defaults folder; closeMigrationFile unpacks next to
			// it, in that same folder.
			_file = File.createTempFile("migration", ".zip",  dir);
		}
		catch (IOException ex) {
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex);
		}
		finally { 
			_setupUtil.releaseConnections(); 
		}
	}
	
	//------------------------------------------------------------------------------------------//
	@Remove
	public boolean closeMigrationFile() throws WebCenterRemoteException {
		boolean res = false;
		// Throws a NullPointerException if openMigrationFile did not create _file first.
		String zipFileAbsolutePath = _file.getAbsolutePath();
		String zipFilePath = _file.getParent();
		ZipFile archive = null;
		try {
			// unzip and read zip file
			byte[] buf = new byte[ 64 * 1024 ];
			archive = new ZipFile(zipFileAbsolutePath);
			// The separator at the end stops a sibling such as defaultsX from passing the prefix
			// test as if it were inside defaults.
			String targetDirPath = new File(zipFilePath).getCanonicalPath() + File.separator;
			Enumeration entries = archive.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				String zipEntryName = entry.getName();
				File zipEntryFile = new File(zipFilePath, zipEntryName);		
				// skip entries that would be written outside the migration directory
				if (!zipEntryFile.getCanonicalPath().startsWith(targetDirPath)) {
					continue;
				}
				if (entry.isDirectory()) {
					zipEntryFile.mkdirs();
					continue;
				}
				// Creates the parent folders for entries whose directory entry is missing or comes
				// later in the archive.
				zipEntryFile.getParentFile().mkdirs();
				// createNewFile returns false when the file exists, so an existing file is deleted
				// and created again before it is written.
				if(!zipEntryFile.createNewFile()) {
					zipEntryFile.delete();
					zipEntryFile.createNewFile();
				}
				try (InputStream in = archive.getInputStream(entry);
						OutputStream out = new FileOutputStream(zipEntryFile)) {
					int len;
					// Copies until read returns -1; each pass writes only the len bytes just read.
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				}
			}
			archive.close();
			
			// Reached only when every entry is done; an IOException on any entry makes the method
			// return false, and files written before it remain.
			res = true;
		}
		catch (IOException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			res = false;
		}
		finally {
			if (archive != null) {
				try {
					archive.close();
				} catch (IOException e) {
					log.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			// The uploaded zip is always deleted and _file cleared, so the migration upload cannot
			// be unpacked a second time.
			_file.delete();
			archive = null;
			_file = null;
			_setupUtil.releaseConnections();
		}
		
		return res;
	}
}
