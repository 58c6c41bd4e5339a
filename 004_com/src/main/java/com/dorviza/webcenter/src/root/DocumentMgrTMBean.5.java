package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.ArchiveGenerator;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Class Document Manager
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {

	///////////////////////////////////////////////////////////////////////////
	//// Field Members //////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	/** A utility to assist in setting up the context for processing */
	protected EjbSetup _setupUtil = new EjbSetup();

	private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);


	/**
	 * Copies the document into the given project or folder
	 */
	private DocVersionPair copyDoc(String userID, Document doc, DocVersion docVersion, String projectId,
			String folderId, AttrValuesContainer attributes, boolean uploadnewversion, String newversiondoc,
			String newversionpreviousdocversionid, String comment, boolean copyViewerAnnotations, boolean newrevision,
			Operator operator)
					throws SQLException, Exception {
		DocVersionPair dvp = null;
		
		String origDocId = doc.getObjectID();
		String origVersionId = docVersion.getObjectID();
		String origDocTypeId = docVersion.getDocTypeID();
		String origCategoryId = docVersion.getAttributeCategoryID();
		PerspectiveMgrDB perspectiveMgrDB = new PerspectiveMgrDB();

		AppContext ctx = _setupUtil.getWebCenterContext();
		if(docVersion.isPageListDocument())
			throw new WebCenterRemoteException(DocumentErrorTags.PAGE_LIST_CANNOT_COPY, "Pagelist document: " + doc.getName()); 

		if(attributes == null)
			attributes = new AttrValuesContainer();

		if ((attributes.getProperty("upload_doc_type") == null) ||
				(!attributes.getProperty("upload_doc_type").equalsIgnoreCase("doc_source_new"))) {
			attributes.putProperty("copyAttributesDocID", origDocId);
		}
		
		boolean isFileBlob = ctx.isFileBlob();
		boolean runStandard = false;
		boolean isCreatedFromDocTemplate = false;
		if(operator == null) {
			operator = Operator.getOperatorFromUserAndDelegateId(docVersion.getAuthorID(), docVersion.getDelegateID());
		}
		//if the source is url, we just need to create it
		//if not url, then package each file (data, thumbnail and romd disk files) up into an archive
		if (!doc.isUrl()) {
			File docFile = ctx.getDocVersionFile(docVersion);
			if(!docFile.exists() && isFileBlob) {
				DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
				DocVersionStorage storageObject = dvStoreDB.findByVersionIDPerspectiveTypeID(ctx, 
						docVersion.getObjectID(), "00001_0000000002", false);
				dvStoreDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob", storageObject.getObjectID(), docFile.getAbsolutePath());
			}
			
			DocArchive archive = new DocArchive();
			if (docVersion.getDocTypeID().equalsIgnoreCase("00001_0000000001") &&
					TaskManagementLicense.hasTaskManagementLicense()) {
				if ((attributes != null) && attributes.containsProperty("upload_doc_type") &&
						(attributes.getProperty("upload_doc_type").equalsIgnoreCase(
								"doc_source_new")))
					isCreatedFromDocTemplate = true;
				int docLibType = 2; // default when none is set in the attributes
				if (attributes != null) {
					docLibType = attributes.getPropertyInt("document_template_library_type", docLibType);
				}
				if (docLibType == 0) {
					runStandard = true;
				}

				else if (docLibType == 1) {
					// check to see what kind of standard we are dealing with.
					Attribute isStandardAttr = new Attribute();
					if (new AttributeDB().loadByName(ctx, "ISSTANDARD", isStandardAttr, false)) {
						if ((attributes != null) && (attributes.containsAttrValue(isStandardAttr.getObjectID())))
							runStandard = attributes.getAttrStringValue(isStandardAttr.getObjectID()).equalsIgnoreCase("yes");
						else {
							boolean lookupAttCaseSensitive=false;
							String attValue = DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, "ISSTANDARD", lookupAttCaseSensitive);
							if (attValue != null) {
								if (attValue.equalsIgnoreCase("yes"))
									runStandard = true;
							}
						}
					}
				}
				
				if(runStandard) {
					if(isCreatedFromDocTemplate) {
						attributes.putProperty("userid", userID);
						String newDocName = doc.getName();
						if(!newDocName.toLowerCase().endsWith(".ard")) newDocName = newDocName + ".ard";
						doc.setName(newDocName);
						ARDPlugin ardPlugin = new ARDPlugin();
						String outputFile = ardPlugin.runStandard(ctx, docVersion, doc, attributes);
						archive.setDataDoc(outputFile, doc.getName());
						archive.setOriginalDiskName(doc.getName());
						
						ArchiveGenerator ag = new ArchiveGenerator();
						ag.setArchiveDir(ctx.getTempDir());
						String archiveFile = ag.generate(archive);
						
						try{
							_logger.logp(Level.INFO, "DocumentMgrTMBean", "copyDoc", "Document to be put in the project is "+outputFile);
							_logger.logp(Level.INFO, "DocumentMgrTMBean", "copyDoc", "Archive file  "+archiveFile);
							ProjectMgrDB pmdb = new ProjectMgrDB();
							dvp = pmdb.addDocToProject(ctx, projectId, folderId, archiveFile, 
									docVersion.getDocTypeID(), operator, origCategoryId, attributes, true, null);
						}finally {
							if (archiveFile != null) {
								File temp = new File(archiveFile);
								if (temp.exists())
									temp.delete();
							}
							File temp = new File(outputFile);
							if (temp.exists())
								temp.delete();
						}
					}
				}
			}
			if(dvp == null) {
				archive.setDataDoc(docFile.getAbsolutePath(), doc.getName());
				archive.setOriginalDiskName(docVersion.getOrigFileName());
				
				if (0 != doc.getEncodedThumbnailUrl().length()) {
					File thumbFile = ctx.getDocumentThumbnailFile(doc);
					if(!thumbFile.exists() && isFileBlob) {
						DocumentStorageDB dStoreDB = new DocumentStorageDB();
						DocumentStorage thumbObject = dStoreDB.findByDocIDPerspectiveTypeID(ctx, 
								doc.getObjectID(), "00001_0000000001", false);
						dStoreDB.loadBlobIntoFile(ctx, "Document_Storage", "File_Blob", thumbObject.getObjectID(), thumbFile.getAbsolutePath());
					}
					archive.setThumbnailDoc(thumbFile.getAbsolutePath());
				}
				
				if (0 != docVersion.getROMD().length()) {
					File romdFile = ctx.getDocVersionROMDFile(docVersion);
					if(!romdFile.exists() && isFileBlob) {
						DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
						DocVersionStorage romdObject = dvStoreDB.findByVersionIDPerspectiveTypeID(ctx, 
								docVersion.getObjectID(), "00001_0000000008", false);
						dvStoreDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob", romdObject.getObjectID(), romdFile.getAbsolutePath());
					}
					archive.setRomdDoc(romdFile.getAbsolutePath());
				}
				
				// add the version's perspectives into the archive
				perspectiveMgrDB.addPerspectivesIntoArchive(ctx, origDocTypeId, origVersionId, archive);

				// Archive the doc
				ArchiveGenerator ag = new ArchiveGenerator();
				ag.setArchiveDir(ctx.getTempDir());
				String archiveFile = ag.generate(archive);

				// Add the new doc to the project
				try {
					// check if we need to upload a new version or a brand new doc
					ProjectMgrDB pmdb = new ProjectMgrDB();
					if (uploadnewversion) {
						String versionid = pmdb.checkinDoc(ctx, operator, newversiondoc, archiveFile, comment,
								true, newrevision, true, null);
						pmdb.updateProjectDocToVersion(ctx, projectId, newversiondoc, newversionpreviousdocversionid,
								versionid);
						dvp = new DocVersionPair();
						dvp.setDocID(newversiondoc);
						dvp.setVersionID(versionid);
					} else
						dvp = pmdb.addDocToProject(ctx, projectId, folderId, archiveFile, docVersion.getDocTypeID(),
								operator, null, attributes, true, null);
				} finally {
					// no matter what, delete the archive
					if (archiveFile != null) {
						File temp = new File(archiveFile);
						if (temp.exists())
							temp.delete();
					}
				}
			}
		} else {
			// otherwise, simply clone the document.
			ProjectMgrDB pmdb = new ProjectMgrDB();
			dvp = pmdb.addURLToProject(ctx, projectId, folderId, doc.getName(), docVersion.getAuthorID(), doc.getDescription());
		}

		if (null != dvp)
		{
			//update description in the new document
			DocumentDB docDB = new DocumentDB();
			Document doc2 = new Document();
			docDB.load(ctx, dvp.getDocID(), doc2);
			if (doc2.isLoaded()) {
				doc2.setDescription(doc.getDescription());
				docDB.update(ctx, doc2);
			}

			String newDocId = dvp.getDocID();
			String newVersionId = dvp.getVersionID();

			// copy some attributes over
			DocVerAttrMgrDB.copyDocAttributesNoOverwrite(ctx, origDocId, origVersionId, newDocId, newVersionId,attributes);

			// also copy some doc properties over
			copyDocCharacteristics(ctx, origDocId, newDocId);

			// copy over viewer data files if applicable
			if(!runStandard || !isCreatedFromDocTemplate) {
				boolean viewableDocType = DocTypeIdUtils.isViewableDocType(docVersion.getDocTypeID(),doc.getName());
				TemplateDB.copyViewDataFiles(ctx, origVersionId, newVersionId, viewableDocType, copyViewerAnnotations);
			}

			// move the document to destination automatically in folder
			if (folderId != null
					&& folderId.length() != 0
					&& !doc.isUrl())
				pushDocumentToDestination(ctx, projectId, folderId, newVersionId);

			// force setting the thumbnail file to the project
			Document newDoc = new Document();
			DocVersion newDocVer = new DocVersion();
			docDB.load(ctx, newDocId, newDoc);
			docDB.loadLatestVersion(ctx, newDocId, newDocVer);

			String thumbFileName = newDoc.getEncodedThumbnailUrl();
			ProjectUtils.checkForUpdatingProjectThumbnail(ctx, newVersionId, thumbFileName);

			//copy document dam link
			DocumentDAMLinkDB documentDAMLinkDB = new DocumentDAMLinkDB();
			DocumentDAMLink dAMLink = documentDAMLinkDB.findLatestDAMLinkByDocVerId(ctx, docVersion.getObjectID());
			if (dAMLink != null)
			{
				dAMLink.setDocVerId(newDocVer.getObjectID());
				String id = ctx.getIdGenerator().getNextDocumentDAMLinkIndex(ctx.getSiteID());
				documentDAMLinkDB.insert(ctx, id, dAMLink);
			}
		}
		return dvp;
	}




	public DocVersionPair copyDocToProject(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			boolean copyViewerAnnotations,
			boolean isRetainTextContentState
			)
					throws WebCenterRemoteException {
		AttrValuesContainer attributes = new AttrValuesContainer();
		if (newDocName == null)
			attributes.putProperty("editfield", "");
		else
			attributes.putProperty("editfield", newDocName);

		if (isRetainTextContentState) {
			attributes.putProperty("textcontent", "true");
		}

		return copyDocToProject(userIdentity, projectId, folderId, docId, versionId, newDocName, newDocDescription, attributes, copyViewerAnnotations);
	}

	 
	public DocVersionPair copyDocToProject(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes) throws WebCenterRemoteException {
		return copyDocToProject(userIdentity, projectId, folderId, docId, versionId, newDocName, newDocDescription, attributes, false);
	}
	
	
	
	 
	public DocVersionPair copyDocToProject(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean copyViewerAnnotations) {
		validatePreCopyDoc(userIdentity, projectId, folderId, docId, versionId);
		String operatorId = "00001_0000000001"; //assume that it was administrator that created it
		Operator operator = new Operator(operatorId);
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) operator = new Operator(aco);

		//regardless of the operator, we assume the operator can copy the doc
		DocVersionPair dvp = copyDocToProject(_setupUtil.getWebCenterContext(), operator, projectId, folderId, docId, versionId, newDocName, newDocDescription, attributes, copyViewerAnnotations);
		return dvp;
	}

	 
	public DocVersionPair copyDocToProjectSDK(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean copyViewerAnnotations,
			boolean raiseDocVersion,
			boolean raiseDocRevision) {
		validatePreCopyDoc(userIdentity, projectId, folderId, docId, versionId);
		String operatorId = "00001_0000000001"; //assume that it was administrator that created it
		Operator operator = new Operator(operatorId);
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) operator = new Operator(aco);

		//regardless of the operator, we assume the operator can copy the doc
		DocVersionPair dvp = copyDocToProject(_setupUtil.getWebCenterContext(), operator, projectId, folderId, docId, versionId, newDocName,
				newDocDescription, attributes, copyViewerAnnotations, raiseDocVersion, raiseDocRevision, null);
		return dvp;
	}
	
	
	private void validatePreCopyDoc(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId) throws WebCenterRemoteException {
		//make sure the user identity parameter is valid
		if ((null == userIdentity)
				|| (0 == userIdentity.length()))
		{
			throw new InvalidRemoteParameterException(
					"Invalid user Identity parameter");
		}

		//make sure the that project id parameter is valid
		if (!IdGenerator.isIDFormat(projectId))
			throw new InvalidRemoteParameterException("Invalid project id parameter");

		//make sure that document id is valid
		if (!IdGenerator.isIDFormat(docId))
			throw new InvalidRemoteParameterException("Invalid document id");

		if (!IdGenerator.isIDFormat(versionId))
			throw new InvalidRemoteParameterException("Invalid document version id");

		try {
			_setupUtil.setupWebCenterContext(); // we need that!
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		//check access on document
		try {
			_setupUtil.validateDocCombined(userIdentity, docId, (short) 6);
		}
		catch (WebCenterRemoteException ex) {
			boolean doPass = false;
			try {
				Project destProject = new Project();
				ProjectDB projDB = new  ProjectDB();
				if (projDB.load(_setupUtil.getWebCenterContext(), projectId, destProject)) {
					String docTemplateLibraryProjID = destProject.getDocTemplateLibraryID();
					if (StringUtils.checkForValue(docTemplateLibraryProjID)) {
						// pass if the doc version belongs to the project's document template library
						ProjectDocDB projDocDB = new ProjectDocDB();
						ProjectDoc projDoc = new ProjectDoc();
						if (projDocDB.loadByProjectIdAndVersionId(_setupUtil.getWebCenterContext(), docTemplateLibraryProjID, versionId, projDoc)) {
							doPass = true;
						}
					}
				}
			}
			catch (Exception ex2) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex2);
			}

			if (!doPass) {
				_setupUtil.releaseConnections();
				throw ex;
			}

		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			if (IdGenerator.isIDFormat(folderId)) {
				_setupUtil.validateFolder(userIdentity, projectId, folderId, (short) 2);
			} else {
				_setupUtil.validateProject(userIdentity, projectId, (short) 2);
			}
		}
		catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
	}

	 

	public DocVersionPair copyDocToProjectAsAdmin(
			String projectId,
			String folderId,
			String docId,
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean newversionifexists,			
			boolean newrevisionifexists,
			boolean copyAnnotations,
			String comment) throws WebCenterRemoteException {

		try {
			_setupUtil.setupWebCenterContext(); // we need that!
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		//regardless of the operator, we assume the operator can copy the doc
		DocVersionPair dvp = copyDocToProject(
				_setupUtil.getWebCenterContext(),
				new Operator("00001_0000000001"), 
				projectId,
				folderId,
				docId,
				versionId,
				newDocName,
				newDocDescription,
				attributes,
				copyAnnotations,
				newversionifexists,
				newrevisionifexists,
				comment
				);

		return dvp;
	}

	




	private DocVersionPair copyDocToProject(
			AppContext ctx,
			Operator operator,
			String projectId,
			String folderId,
			String docId,
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean copyViewerAnnotations) throws WebCenterRemoteException {

		return copyDocToProject(
				ctx, 
				operator, 
				projectId, 
				folderId, 
				docId, 
				versionId, 
				newDocName, 
				newDocDescription, 
				attributes, 
				copyViewerAnnotations, 
				false, 
				false, 
				null
				);
	}
	
	
	


}
