package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.PerspectiveFileGeneratorException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateful WebCenter implementation of a document perspective reader.
 * 
    <p>
    &nbsp;<br>
    Call open with a document version and perspective name, then call read
    to get the file in chunks of the requested size, and finally call close when finished.
    When no stored perspective is found for the document version, the perspective is generated
    and, if it can be buffered, recorded in the perspective database for later use.

    @see com.dorviza.webcenter.src.root.DefaultPerspectiveReader
 */
@Stateful(mappedName = "webcenter/ejb/ArtiosPerspectiveReader")
@LocalBean()
@Remote({DefaultPerspectiveReader.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class DefaultPerspectiveReaderBean extends FileReaderHelper implements DefaultPerspectiveReader
{
	// Passed to the inherited read and close helpers and used as the source name in this bean's
	// log entries.
	private static final String _beanNameOnError = "DefaultPerspectiveReaderBean"; 
	// Set only when a generated perspective is not recorded in the database, so close removes the
	// file once the stream is closed.
	private boolean _deleteFileAfterClose = false;
	// Assigned only in generateDocPerspective, before _deleteFileAfterClose can be set, so it is
	// non-null whenever close deletes it.
	private File _perspectiveFile = null;

    /**
     * The open method for reading the file.
     *
     * @return The filename of the perspective.
     */
    public  String  open(String userIdentity,       // User identity
            String docVersionId, 					// The versionID of the document
            String projectId,                       // The project Id for the project document.
            String perspectiveName
            )
    throws WebCenterRemoteException                  
    {
		// Only the identity and the version ID must be non-empty; projectId and perspectiveName
		// are not checked here.
		if(null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		if(null == docVersionId || 0 == docVersionId.length())
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Document Version ID parameter");
		
		String retDocName = null;
		try
		{
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			
			{
				// Check if we can use any of the folders the document is in.
				if(projectId != null && projectId.length() > 0)
				{
					// The project check runs only when a project ID is given; the document version
					// check below always runs.
					_setupUtil.validateProject(userIdentity, projectId, (short) 1);
				}
				_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
			}
		}
		catch (WebCenterRemoteException ex)
		{
			// A failed direct validation is not final: access is still granted if the user may use
			// any folder holding this document version. Every failure in this fallback releases
			// the connections before the exception leaves open.
			try
			{
				// Get the list of folders this document version belongs to.
				ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
				Vector<ProjectDoc> folderList = new Vector<ProjectDoc>();
				boolean found = false;
				// A false result from the folder lookup is treated as no access, the same as
				// finding no usable folder.
				if(false == projDocDB.loadFoldersByDocVersion(_setupUtil.getWebCenterContext(), docVersionId, projectId, folderList))
				{
				    throw new WebCenterRemoteException("PERMISSION_DENIED_TAG", "");
				}
				// Check if the user has access rights to any of these folders.
				for(int i=0; i<folderList.size(); i++)
				{
					ProjectDoc projDoc = folderList.elementAt(i);
					if(_setupUtil.isValidFolder(userIdentity, projDoc.getProjectID(), projDoc.getFolderID(), (short) 1))
					{
						found  = true;
						break;
					}
				}
				// With no valid folder, the caller sees PERMISSION_DENIED_TAG rather than the
				// original validation error.
				if(!found)
				{
		            throw new WebCenterRemoteException("PERMISSION_DENIED_TAG", "");
				}
			}
			catch (SQLException x)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", x.getMessage());
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", x.getMessage());
	            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", x.getMessage());
			}
		}
		catch (Exception ex)
		{
			// Any error other than WebCenterRemoteException during setup or validation is reported
			// as a connection failure.
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
        
		Perspective perspective = new Perspective();
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		String workingDir = null;
		boolean doRollback = false;
		try
		{
			_isFileBlob = _setupUtil.getWebCenterContext().isFileBlob();
			// Auto-commit is off so that the record insert or update done during generation and
			// the commit below form one unit; any failure sets doRollback and the finally block
			// rolls it back.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			
			boolean applyDeleted = false;
			perspectiveDB.findByVersionIdAndName(_setupUtil.getWebCenterContext(), docVersionId, perspectiveName, perspective, applyDeleted);
			
			// A missing record and a record marked deleted both lead to regeneration; in the
			// deleted case the existing record is revived rather than a second one inserted.
			if(false == perspective.isLoaded() || (perspective.isLoaded() && perspective.isDeleted()))
			{
				generateDocPerspective(_setupUtil.getWebCenterContext(), docVersionId, projectId, perspectiveName, perspective);
			}
			else
			{
				loadDocPerspective(_setupUtil.getWebCenterContext(), docVersionId, projectId, perspectiveName, perspective);
			}
			// Only the file name is returned; the file lives in the perspectives directory of the
			// document version.
			retDocName = perspective.getFileName();
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch(IllegalArgumentException ex)
		{
			doRollback = true;
	        try
	        {
	        	if(null != _fileStream)
	        		_fileStream.close();
	        } catch (Exception ex2)
	        {
	            LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveReaderBean", "open", ex2.getMessage());
	        }
			LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveReaderBean", "open", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch(WebCenterRemoteException ex)
		{
			// The stream that generate or load may already have opened is closed here, so a failed
			// open leaves no file handle behind.
			doRollback = true;
	        try
	        {
	        	if(null != _fileStream)
	        		_fileStream.close();
	        } catch (Exception ex2)
	        {
	            LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveReaderBean", "open", ex2.getMessage());
	        }
			throw ex;
		}
		catch(SQLException ex)
		{
			doRollback = true;
	        try
	        {
	        	if(null != _fileStream)
	        		_fileStream.close();
	        } catch (Exception ex2)
	        {
	            LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveReaderBean", "open", ex2.getMessage());
	        }
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch(Exception ex)
		{
			doRollback = true;
	        try
	        {
	        	if(null != _fileStream)
	        		_fileStream.close();
	        } catch (Exception ex2)
	        {
	            LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveReaderBean", "open", ex2.getMessage());
	        }
	        LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveReaderBean", "open", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			try
			{
		        if(null != workingDir)
		        {
		        	File file = new File(workingDir);
		        	if(null != file)
		        		if(file.exists())
		        			FileUtils.deleteDirectory(file);
		        }
		        // Rollback runs before the connections are released. Errors in this cleanup are
		        // only logged, so they never replace the exception already being thrown.
		        if(doRollback)
		        	_setupUtil.getWebCenterContext().getConnection().rollback();
				_setupUtil.releaseConnections();
			}
			catch (Exception ex2)
			{
	            LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveReaderBean", "open", ex2.getMessage());
			}
		}
        return retDocName;
    }
    
    /**
     * The read method for reading the file. 
     * @param numBytesToGet -- the number of bytes to read
     * @return The bytes of the document.
     */    
    @TrackLog(value="FINER") public byte[] read(
            int numBytesToGet      // choose how many bytes to get
           )
    throws WebCenterRemoteException
    {
    	return read(numBytesToGet, _beanNameOnError);
    }
    
    /**
     * The close method for EJB. Must be called by client when helper finished.
     */
    @Remove() public void close()
    throws WebCenterRemoteException
    {
    	// The inherited close runs first so the stream is closed before the file is deleted.
    	close(_beanNameOnError);
    	if (_deleteFileAfterClose)
    	{
    		_perspectiveFile.delete();
    	}
    }
    
    /**
     * Generates the perspective file, opens the file stream on it and records the perspective
     * in the database when it can be buffered.
     * */
    private void generateDocPerspective(AppContext ctx, String docVersionId, String projectId, String perspectiveName, Perspective perspective)
    throws WebCenterRemoteException, SQLException, Exception 
    {
    	// Declared outside the try so the finally block can clean the generator's working
    	// environment even when generation throws.
    	PerspectiveFileGenerator pfg = null;
		Document doc = new Document();
		DocumentDB docDB = new DocumentDB();
		DocVersion docVersion = new DocVersion();
		DocVersionDB docVersionDB = new DocVersionDB();
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		try
		{
			// Now get the document record.
			docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionId, docVersion);
			if(false == docVersion.isLoaded())
			{
				LogMgr.getLogger().logp(Level.SEVERE, "DefaultPerspectiveReaderBean", "open", "INVALIDDOCUMENTVERSION_TAG: The document version requested could not be found in the database.");
				throw new WebCenterRemoteException("INVALIDDOCUMENTVERSION_TAG", "The document version requested could not be found in the database.");
			}
			
			// Now get the document object.
			docDB.load(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(), doc);
			if(false == doc.isLoaded())
			{
				LogMgr.getLogger().logp(Level.SEVERE, "DefaultPerspectiveReaderBean", "open", "INVALIDDOCUMENT_TAG: The document requested could not be found in the database.");
				throw new WebCenterRemoteException("INVALIDDOCUMENT_TAG", "The document requested could not be found in the database.");
			}

			DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docVersion.getDocTypeID());  //Get the plugin for the specified doc type version ID
			if (plugin == null)
			{
				LogMgr.getLogger().logp(Level.WARNING, "DefaultPerspectiveReaderBean", "open", "PERSPECTIVE_DOESNOTEXIST_TAG: The perspective requested could not be found in the database.");
				throw new WebCenterRemoteException("PERSPECTIVE_DOESNOTEXIST_TAG", "The perspective is not in the database.");
			}
			
			// A project ID that is absent or not 16 characters long is replaced by the first
			// project holding the document. If there is none, it stays as given, for example an
			// empty string.
			if(null == projectId || 16 != projectId.length())
			{
				ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
				Vector<ProjectDoc> projectList = new Vector<ProjectDoc>(5,5);
				pdmdb.loadByDocumentId(_setupUtil.getWebCenterContext(), doc.getObjectID(), projectList);
				if(projectList.size() > 0)
				{
					ProjectDoc projectDoc = projectList.elementAt(0); // use the first one
					projectId = projectDoc.getProjectID();
				}
			}
			
			String managedPath = null;
		    // A managed path is built only for a 16-character project ID and only when the plugin
		    // asks for one for this perspective; otherwise null goes to the generator.
		    if ((projectId != null) && (16 == projectId.length()) && plugin.isManagedPathNeeded(perspectiveName))
	        {
		        ProjectDB projDB = new ProjectDB();
		        Project project = new Project();
		        if(false == projDB.load(ctx, projectId, project))
		    	{
		    		LogMgr.getLogger(DefaultPerspectiveReader.class).logp(Level.SEVERE, "DefaultPerspectiveReaderBean", "open", "INVALIDPARAMETER_TAG: The project requested could not be found in the database.");
		    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The project requested could not be found in the database.");
		    	}
		    	managedPath = FileUtils.makeProjectContextPath(project.getName(), doc.getName(), null, docVersion.getVersionCounter());
	        }
			
			// Create the perspective file generator
			pfg = new PerspectiveFileGenerator(_setupUtil.getWebCenterContext(), plugin, doc, docVersion, projectId);
			
			// And generate the perspective in there
			File finalFile = null;
			try
			{
				finalFile = pfg.generateCustomPerspective(perspectiveName, managedPath);
			} catch (PerspectiveFileGeneratorException e)
			{
				// A specific tag from the generator is passed through unchanged; only a missing or
				// unknown tag is mapped to a perspective error, and CAPE_REPORT gets its own tag.
				if (e.getTag() != null && !e.getTag().equals(GeneralErrorTags.UNKNOWN_EXCEPTION))
					throw new WebCenterRemoteException (e.getTag(), e);
                else if ("CAPE_REPORT".equals(perspectiveName))
                {
                    throw new WebCenterRemoteException(DocumentErrorTags.NO_CAPEREPORT_PERSPECTIVE_EXCEPTION);
                }
				else
				{
					throw new WebCenterRemoteException (DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION, "Could not generate " + perspectiveName + " perspective for document with version ID: " + docVersion.getObjectID(), e);
				}
			}

			if (null != finalFile)
			{
				// The stream opens the file by name inside the version's perspectives directory,
				// not finalFile itself. If the file is not there, the open fails and surfaces as
				// UNKNOWNEXCEPTION_TAG.
				_perspectiveFile = new File(_setupUtil.getWebCenterContext().getDocumentPerspectivesDir(docVersionId), finalFile.getName());
				_fileStream = new FileInputStream(_perspectiveFile);
				perspective.setFileName(finalFile.getName());
				perspective.setVersionID(docVersionId);
				perspective.setName(perspectiveName);
				// Only perspectives that can be buffered get a database record; the others are
				// served once and removed on close.
				if (plugin.canPerspectiveBeBuffered(ctx, perspectiveName, docVersion.getDocTypeID()))
				{
					if (perspective.isDeleted())
					{
						perspective.setDeleted(false);
						perspectiveDB.update(ctx, perspective);
					}
					else
					{
						// A new perspective ID is drawn for this site before inserting.
						String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextPerspectiveID(_setupUtil.getWebCenterContext().getSiteID());
						perspectiveDB.insert(_setupUtil.getWebCenterContext(), id, perspective);
					}
					// We committed to the database, so let's commit what we did to the file system..
					perspective.successfulUpdate();
				}
				else
				{
					_deleteFileAfterClose = true;  // the file is deleted in close, after the file stream is closed
				}
			}
		}
		finally
		{
			// Runs on success and failure. The perspective file opened above is not removed here.
			if(null != pfg)
				pfg.cleanWorkingEnv();
		}
    }
    
    /**
     * Open the file stream on the stored perspective file, restoring it from the
     * database blob when the file is missing.
     * @see open
     */
    private void loadDocPerspective(AppContext ctx, String docVersionId, String projectId, String perspectiveName, Perspective perspective)
    throws WebCenterRemoteException, SQLException, Exception 
    {
    	DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
    	DocVersionStorage docVersionStorage = null;
		
		// The cached copy is looked up under the version's perspectives directory by the stored
		// file name.
		File tmpFile = new File(_setupUtil.getWebCenterContext().getDocumentPerspectivesDir(docVersionId), perspective.getFileName());
		if(tmpFile.exists())
		{
    		_fileStream = new FileInputStream(tmpFile);
		}
		else
		{
			// Now we need to check the document version storage to see if the actual file blob exists.
			if(false == _isFileBlob)
			{
				// Without file blobs, a file missing on disk cannot be restored, so the
				// perspective counts as absent.
				LogMgr.getLogger().logp(Level.WARNING, "DefaultPerspectiveReaderBean", "open", "PERSPECTIVE_DOESNOTEXIST_TAG: The actual version file could not be found in the database.");
				throw new WebCenterRemoteException("PERSPECTIVE_DOESNOTEXIST_TAG", "The actual version file could not be found in the database." );
			}
			// The blob is found by version and perspective type; the type ID is resolved from the
			// perspective name.
			String perspectiveTypeID = PerspectiveTypeDB.getPerspectiveTypeIDByName(_setupUtil.getWebCenterContext(), perspectiveName);
			docVersionStorage = dvStoreDB.findByVersionIDPerspectiveTypeID(_setupUtil.getWebCenterContext(), docVersionId, perspectiveTypeID, false);
			
			if(false == docVersionStorage.isLoaded())
			{
				LogMgr.getLogger().logp(Level.WARNING, "DefaultPerspectiveReaderBean", "open", "PERSPECTIVE_DOESNOTEXIST_TAG: The actual version file could not be found in the database.");
				throw new WebCenterRemoteException("PERSPECTIVE_DOESNOTEXIST_TAG", "The actual version file could not be found in the database." );
			}
			// The blob is written to the same path that was missing, so later opens find the file
			// on disk.
			dvStoreDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob", docVersionStorage.getObjectID(), tmpFile.getAbsolutePath());
    		_fileStream = new FileInputStream(tmpFile.getAbsolutePath());
		}
    }
}
