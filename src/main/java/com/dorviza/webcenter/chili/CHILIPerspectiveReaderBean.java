package com.dorviza.webcenter.chili;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.chili.proxy.ChiliErrorTags;
import com.dorviza.webcenter.doctypes.ChiliPackagePlugin;
import com.dorviza.webcenter.doctypes.ExternalDocTypePlugin;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.FileReaderHelper;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

@Stateful(mappedName = "webcenter/ejb/CHILIPerspectiveReader")
@LocalBean
@Remote(CHILIPerspectiveReader.class)
@TransactionManagement(TransactionManagementType.BEAN)

public class CHILIPerspectiveReaderBean extends FileReaderHelper implements CHILIPerspectiveReader{

	private static final Logger _logger = LogMgr.getLogger(CHILIPerspectiveReaderBean.class);

	private static final String _beanNameOnError = "CHILIPerspectiveReaderBean";	//Bean name passed to the reader helper on read and close
	
	public CHILIPerspectiveReaderBean() {

	}

	@Override
	public String open(String userIdentity, String docVersionId, String projectId, String perspectiveName)
			throws WebCenterRemoteException {

		//!Validate incoming parameters
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		// Continue with basic validations of the document path
		if (!StringUtils.checkForValue(docVersionId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
		}
	
		//!Try to open a connection to the database
		try{
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
		}
		catch(SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		catch(NamingException e){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
		}
		
		try {
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 6);
		}
		catch(WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch(SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}
		
		String retDocPath = null;

		// Initialize local document objects
		Perspective perspective = new Perspective();
		PerspectiveDB perspectiveDB = new PerspectiveDB();

		//!Start a subtransaction for data handling
		boolean doRollback = false;
		SubTransaction tr = null;
		try {	 
			tr = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
			
			boolean applyDeleted = false;
			//!Get the perspective if it exists yet
			perspectiveDB.findByVersionIdAndName(_setupUtil.getWebCenterContext(),docVersionId,perspectiveName,perspective,applyDeleted);
			//!Determine if it exists and if it is deleted or not
			if (!perspective.isLoaded() || (perspective.isLoaded() && perspective.isDeleted())) {
				//!it is deleted or does not exist yet so call to prep a perspective for download
				generateCHILIDocPerspective(_setupUtil.getWebCenterContext(), docVersionId, projectId, perspectiveName, perspective);
			}
			else {	
				//!it is not deleted so call to load existing version
				loadDocPerspective(_setupUtil.getWebCenterContext(), docVersionId, projectId, perspectiveName,perspective);
			}

			//! The perspective is now available so get its file name
			retDocPath = perspective.getFileName();
			tr.commit();
		}
		catch (IllegalArgumentException ex) {
			doRollback = true;
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		// If exception occurs then close the file if it was opened.
		catch (WebCenterRemoteException ex) {
			doRollback = true;
			try {
				if (null != _fileStream) {
					_fileStream.close();
				}
			} catch (Exception ex2) {
				_logger.log(Level.SEVERE, ex2.getMessage());
			}
			throw ex;
		}
		catch (SQLException ex) {
			doRollback = true;
			try {
				if (null != _fileStream) {
					_fileStream.close();
				}
			} catch (Exception ex2) {
				_logger.log(Level.SEVERE, ex2.getMessage());
			}
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {
			doRollback = true;
			try {
				if (null != _fileStream) {
					_fileStream.close();
				}
			} catch (Exception ex2) {
				_logger.log(Level.SEVERE, ex2.getMessage());
			}
			 _logger.log(Level.SEVERE, ex.getMessage());
			 throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} 
		finally {
			// !Release the connections if needed
			try {
				if (tr != null && doRollback) {
					tr.rollback();
				}
				
				_setupUtil.releaseConnections();
			} catch (Exception ex2) {
				_logger.log(Level.SEVERE, ex2.getMessage());
			}
		}
		
		return retDocPath;
	}
	
	@TrackLog("FINER")
	public byte[] read(int numBytesToGet) throws WebCenterRemoteException {
		return read(numBytesToGet, _beanNameOnError);
	}
	
	@Remove
	public void close() throws WebCenterRemoteException {
		close(_beanNameOnError);
	}
	
	/**
	 * Generate or Reproduce the CHILI package and generated download perspective
	 * 
	 * @param ctx
	 * @param docVersionId
	 * @param projectId
	 * @param perspectiveTypeName
	 * @param perspective
	 * @throws WebCenterRemoteException
	 * @throws SQLException
	 * @throws Exception
	 */
	private String generateCHILIDocPerspective(AppContext ctx,
			 String docVersionId, String projectId,
			String perspectiveTypeName, Perspective perspective)
			throws WebCenterRemoteException, SQLException, Exception{
		//Local variables
		String workingDir = null;
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Document doc = new Document();
		DocumentDB docDB = new DocumentDB();
		DocVersion docVersion = new DocVersion();
		DocVersionDB docVersionDB = new DocVersionDB();
		
		//! (re)Load the source document
		docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionId, docVersion);
		if (!docVersion.isLoaded()) {
			_logger.log(Level.SEVERE, "The document version requested could not be found in the database.");
			throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,
							"The document version requested could not be found in the database.");
		}

		//! (re)load the document object
		docDB.load(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(), doc);
		if (!doc.isLoaded()) {
			_logger.log(Level.SEVERE, "The document requested could not be found in the database.");
			throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,
							"The document requested could not be found in the database.");
		}
		
		//! Instantiate the CHILI plug-in
		ChiliPackagePlugin plugin = new ChiliPackagePlugin();
		
		//! Load the projects of the document when no valid project ID was given
		if ((null == projectId) || (16 != projectId.length())) {
			ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
			Vector<ProjectDoc> projectList = new Vector<ProjectDoc>(5, 5);
			pdmdb.loadByDocumentId(_setupUtil.getWebCenterContext(), doc.getObjectID(), projectList);
		} 
		
		String targetPerspectiveFilePath = null;
		//! Utilize the plug in and decide whether the perspective can be generated by the external CHILI server
		if(((ExternalDocTypePlugin) plugin).isPerspectiveGenerationExternal(perspectiveTypeName)) {
			//!The plug in generates the perspective externally and returns the path of the generated file
			targetPerspectiveFilePath = ((ExternalDocTypePlugin) plugin).generatePerspectiveExternal(
				ctx, perspectiveTypeName, docVersion);
			if (StringUtils.checkForValue(targetPerspectiveFilePath)) {
				 _fileStream = new FileInputStream(targetPerspectiveFilePath);
			} 
			else {
				_logger.log(Level.SEVERE, "The external CHILI server did not return a generated perspective file.");
				throw new WebCenterRemoteException(ChiliErrorTags.CHILI_EXT_FORMAT_DOWNLOAD_FAILED);
			}

			File finalFile = new File(targetPerspectiveFilePath);
			
			perspective.setFileName(finalFile.getName());

			perspective.setVersionID(docVersionId);
			
			perspective.setName(perspectiveTypeName);
			if (perspective.isDeleted()) {
				perspective.setDeleted(false);
				perspectiveDB.update(ctx, perspective);
			}
			else {
				String id = ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID());
				perspectiveDB.insert(_setupUtil.getWebCenterContext(), id, perspective);
			}
			perspective.successfulUpdate();
		} 
		else {
			//! CHILI is being requested to download the Native version of the file, which is not supported here
			_logger.log(Level.WARNING, "The requested download perspective cannot be generated via external CHILI server. " +
				"Downloading Native format should go directly from the FileStore.");
			throw new WebCenterRemoteException(ChiliErrorTags.CHILI_EXT_FORMAT_DOWNLOAD_FAILED);
		}
		return workingDir;
	}

	/**
	 * Re/Load a document perspective from the FILESTORE
	 * @param ctx
	 * @param docVersionId
	 * @param projectId
	 * @param perspectiveName
	 * @param perspective
	 * @throws WebCenterRemoteException
	 * @throws SQLException
	 * @throws Exception
	 */
	private void loadDocPerspective(AppContext ctx, String docVersionId, String projectId, 
		String perspectiveName, Perspective perspective) throws WebCenterRemoteException,
		SQLException, Exception {
		
		
		//!since a perspective was already generated and saved to the FileStore the path requested will always
		//!point to that as it will never be dynamically rebuilt from the referenced docVersion again;
		//!but just loaded from disk
		File tmpFile = new File(ctx.getDocumentPerspectivesDir(docVersionId), perspective.getFileName());
		if (tmpFile.exists()) {
			this._fileStream = new FileInputStream(tmpFile);
		}
		else {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, "The referenced document version download perspective file could not be found in the FILESTORE.");
			throw new WebCenterRemoteException(DocumentErrorTags.PERSPECTIVE_DOESNOTEXIST,"The referenced document version download perspective file could not be found in the FILESTORE.");
		}
	}

}
