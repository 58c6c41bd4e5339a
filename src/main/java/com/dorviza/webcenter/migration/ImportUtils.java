/*
 * Turns an uploaded migration file, either a single XML file or a zip of project folders, into an
 * ImportSelfContainedProject, and then writes its contents into the system: saved projects, list
 * source documents in the "ListManager" project, thumbnails, and documents with their attributes,
 * approval rules and BOM settings. Feedback for the user is built up as XML fragments and appended
 * to the container. The HTTP session holds state that spans requests: per-type import counts and
 * the change comment set by handleInitRequest, the parsed container under
 * "projectmigration_object", and the "handledDocs" set of list documents already uploaded.
 * handleInitRequest must run before ImportProjectsIncludingDocsAndThumbnails, because the latter
 * reads the change comment from the session. Cache clearers registered per import type are run
 * afterwards through clearCache or clearAllCaches.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.bom.ProjectBOM;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.cache.AttributeCache;
import com.dorviza.webcenter.cache.CategoryListCache;
import com.dorviza.webcenter.cache.CharacteristicTreeCache;
import com.dorviza.webcenter.cache.ProjectStatusesCache;
import com.dorviza.webcenter.cache.WcStatusCache;
import com.dorviza.webcenter.dashboard.DashboardMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DBUtils;
import com.dorviza.webcenter.jsp.DocStreamMgr;
import com.dorviza.webcenter.jsp.IconsGalleryUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.TempFileMgr;
import com.dorviza.webcenter.jsp.ThumbnailMgr;
import com.dorviza.webcenter.jsp.UploadMgr;
import com.dorviza.webcenter.jsp.helper.actionshelper.impl.ListActionsHelper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.servlets.io.GsonStatusResponse;
import com.dorviza.webcenter.src.migration.MigrationTM;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalTM;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IconsUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.viewer.ViewerTM;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * The public entry points are static; private instance methods such as importThumbnails and
 * importDocument are reached by creating an ImportUtils internally.
 */
public class ImportUtils {


	/**
	 * Used only to log placeholder dashboard failures and icon gallery dump failures.
	 */
	private static final Logger _logger = LogMgr.getLogger(ImportUtils.class);

	/**
	 * handleInitRequest stores a MigrationChangeComment under this key, and
	 * ImportProjectsIncludingDocsAndThumbnails passes it to MigrationTM.importProjects.
	 */
	public static final String CHANGE_COMMENT_SESSION_KEY = "migrationchangecomment";

	//whether we need to give feedback or not
	public static boolean ImportFeedback(HttpServletRequest request) {
		String import_feedbackString = request.getParameter("import_feedback");
		// Only the value "1" turns feedback on; a missing parameter or any other value, such as
		// "true", returns false.
		return import_feedbackString != null && import_feedbackString.equalsIgnoreCase("1");
	}

	//parse the xml file
	public static ImportSelfContainedProject ImportProjectsFromFiles(HttpSession session, File docFile)
			throws IOException, ParserConfigurationException, SAXException, TransformerFactoryConfigurationError, TransformerException, XPathExpressionException, WebCenterRemoteException {
		// Stays empty if the zip holds neither a top-level XML file nor a project folder with
		// metadata, or if the temp directory cannot be created.
		ImportSelfContainedProject selfContainedProjects = new ImportSelfContainedProject();
		ImportProjectXmlSessionHandler handler = new ImportProjectXmlSessionHandler(session);

		if (docFile.getName().toLowerCase().endsWith("zip")) {

			// The temp file is created only to get a unique path; it is deleted and the same path
			// is recreated as a directory for the extracted zip.
			File tempDir = TempFileMgr.getTempFileMgr(session).createTempFile("IMP", "", false);//create a temp dir
			if (!tempDir.delete()) {
				throw new IOException("Could not delete temp file: " + tempDir.getAbsolutePath());
			}

			// If mkdirs fails, extraction is skipped and the empty container is returned without
			// any error.
			if (tempDir.mkdirs()) {

				FileUtils.extractFiles(docFile, tempDir, true);
				File[] files = tempDir.listFiles();
				// A top-level XML file takes precedence, and the project subfolders are scanned
				// only when none is found.
				Optional<File> optionalStandaloneFile = XMLUtils.findFirstXMLFile(files);

				if (optionalStandaloneFile.isPresent()) {
					File standaloneFile = optionalStandaloneFile.get();
					selfContainedProjects = new ImportSelfContainedProjectXmlParser().importSelfContainedProjectXml(standaloneFile, handler, false);
				} else if (files != null) {
					for (File value : files) {
						if (value.isDirectory()) {
							// Each subdirectory must contain .metadata/projectDetails.xml, for
							// example "ProjA/.metadata/projectDetails.xml"; a directory without it
							// is skipped silently.
							String projectXML = value.getAbsolutePath() + File.separator + ".metadata" + File.separator + "projectDetails.xml";
							File file = new File(projectXML);
							if (file.exists()) {
								ImportSelfContainedProject selfContainedProject = new ImportSelfContainedProjectXmlParser().importSelfContainedProjectXml(file, handler, true);
								// Every folder's result is merged into one container, and template
								// projects are moved to the front again after each merge, so the
								// order holds however many folders are read.
								selfContainedProjects.mergeItems(selfContainedProject);
								selfContainedProjects.putTemplateProjectsFirst();
							}
						}
					}
				}
			}
		} else {
			// Files whose names do not end in "zip" (checked case-insensitively, so "a.ZIP" also
			// counts as a zip) are parsed as one XML file.
			selfContainedProjects = new ImportSelfContainedProjectXmlParser().importSelfContainedProjectXml(docFile, handler, false);
		}

		return selfContainedProjects;
	}

	/**
	 * List documents are always handled first. When createProject is true, the projects are saved
	 * and the saved data is copied back into the caller's objects. Each project's thumbnails
	 * and/or documents are then imported into it. All errors are appended to the returned
	 * container's feedback XML instead of being thrown.
	 */
	public static ImportSelfContainedProject ImportProjectsIncludingDocsAndThumbnails(HttpServletResponse response, HttpSession session, ServletContext application, ImportSelfContainedProject selfContainedProjects, MigrationTM migration, ProjectTM projectTM, boolean createProject, boolean includeDocs, File tempDir, int docIndex, DBCredentials dbCredentials) throws IOException {
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		selfContainedProjects.appendFeedbackXML(handleListDocuments(session, response, loginID, tempDir, projectTM, selfContainedProjects.getLists()));
		ImportUtils importUtils = new ImportUtils();
		ImportSelfContainedProject selfContainedProjectAfterSave = selfContainedProjects;
		if ( createProject ) {
			selfContainedProjectAfterSave = migration.importProjects(LoginMgr.getLoginMgr(session).getLoginID(), (MigrationChangeComment) session.getAttribute(CHANGE_COMMENT_SESSION_KEY), dbCredentials, selfContainedProjects);
			if ( selfContainedProjectAfterSave.getProjects() != null ) {
				// Saved projects are keyed by name; Collectors.toMap throws IllegalStateException
				// if two saved projects share a name.
				Map<String, ImportProject> updatedProjectMap = selfContainedProjectAfterSave.getProjects().stream().collect(Collectors.toMap(iProj -> iProj.getProject().getName(), iProj -> iProj));
				// The saved project and tasks (with their new object IDs) are written back into
				// the matching original entries, so the caller's container also reflects what was
				// saved.
				for ( ImportProject oldProject : selfContainedProjects.getProjects() ) {
					if ( updatedProjectMap.containsKey(oldProject.getProject().getName()) ) {
						ImportProject newProject = updatedProjectMap.get(oldProject.getProject().getName());
						oldProject.setProject(newProject.getProject());
						oldProject.setTasks(newProject.getTasks());
					}
				}
			}
		}
		List<ImportProject> projects = selfContainedProjectAfterSave.getProjects();
		if ( projects != null ) {
			for ( ImportProject importProject : projects ) {
				String projectID = null;
				// When createProject is false, the project must already exist under the same name;
				// if it is missing, an error element is added and only that project is skipped.
				if ( ! createProject ) { //importing docs and/or thumbnails into an existing project
					String projectName = importProject.getProject().getName();
					Project project = projectTM.findByName(loginID, projectName);
					if ( project == null ) {
						selfContainedProjectAfterSave.appendFeedbackXML(Xml.getFieldXml("error", "Cannot find the project '" + projectName + "' on the system"));
						continue;
					}
					projectID = project.getObjectID();
					// The found ID is stored on the import object so that later document and
					// thumbnail calls target the existing project.
					importProject.getProject().setObjectID(projectID);
				} else {
					projectID = importProject.getProject().getObjectID();
				}
				// The folder list is used to resolve the folder names of thumbnails and documents
				// into IDs.
				Vector<Folder> folders = projectTM.loadFolders(loginID, projectID);
				if ( createProject ) {
					// Thumbnails are set only on newly created projects, never when importing into
					// existing ones.
					importUtils.importThumbnails(null, session, importProject, folders);
				}
				if ( includeDocs ) {
					// docIndex -1 imports every document of the project; a value of 0 or more
					// imports only that one document.
					String docInfoRetXML = importUtils.importDocumentsInProject(null, session, application, tempDir, importProject, folders, docIndex);
					selfContainedProjectAfterSave.appendFeedbackXML(docInfoRetXML);
				}
			}
		}
		return selfContainedProjectAfterSave;
	}


	/**
	 * Handles the imported list documents. For each list with a source document, create or check-in a new document
	 * version in the ListManager project. Set the appropriate document IDs into the List and create its log document.
	 * @param session
	 * @param response
	 * @param loginID
	 * @param tempDir
	 * @param projectTM
	 * @param lists
	 * @return the feedback XML
	 * @throws IOException
	 */
	private static String handleListDocuments(HttpSession session, HttpServletResponse response,  String loginID, File tempDir, ProjectTM projectTM, List<ImportList> lists) throws IOException {
		// Lists without a source document, or with an invalid table name, have their document data
		// cleared and take no part in the upload.
		ImportUtils importUtils = new ImportUtils();
		StringBuilder sb = new StringBuilder();
		if ( CollectionUtils.checkForValue(lists) ) {
			// Names of list documents uploaded in earlier requests of this session are kept here
			// so that later import requests do not upload them again; the List cache clearer
			// removes this attribute.
			Set<String> alreadyHandledDocs = (Set<String>) session.getAttribute("handledDocs");
			if ( alreadyHandledDocs == null ) {
				alreadyHandledDocs = new HashSet<String>();
			}
			Map<String, ImportDocument> listDocMap = new HashMap<String, ImportDocument>();
			for (ImportList list : lists) {
				if (list.getSourceDocument() != null && list.getList().isValidDatabaseIdTableName()) {
					String docName = list.getSourceDocument().getDocument().getName();
					// Deduplicated by document name, so two lists sharing "codes.xlsx" cause only
					// one upload, taken from the first list that has it.
					if ( !listDocMap.containsKey(docName) && ! alreadyHandledDocs.contains(docName) ) {
						listDocMap.put(docName, list.getSourceDocument());
					}
				} else {
					list.clearDocumentData();
				}
			}
			// All list documents go into the project named "ListManager"; if it is missing or not
			// loaded, the method returns at once without linking any list or storing handledDocs.
			Project lmProject = projectTM.findByName(loginID, "ListManager");
			if ( lmProject == null || ! lmProject.isLoaded() ) {
				sb.append(Xml.getFieldXml("error", "Cannot find the project 'ListManager' on the system"));
				return sb.toString();
			}
			String projectID = lmProject.getObjectID();
			if ( CollectionUtils.checkForValue(listDocMap)) {
				// Existing documents are indexed by name so that a name already in ListManager
				// gets a new checked-in version instead of a second document; if a name appears
				// more than once, the last entry wins.
				List<ProjectDocFolderView> pdfvList = projectTM.loadDocuments(loginID, projectID, null);
				Map<String, Document> documentMap = new HashMap<String, Document>();
				Map<String, Folder> folderMap = new HashMap<String, Folder>();
				if ( pdfvList != null ) {
					for ( ProjectDocFolderView pdfv : pdfvList ) {
						if ( CollectionUtils.checkForValue(pdfv.getDocVersionCheckoutList()) ) {
							for (DocVersionView dvv : pdfv.getDocVersionCheckoutList()) {
								if (dvv.getDoc() != null) {
									documentMap.put(dvv.getDoc().getName(), dvv.getDoc());// mapping document name to document object
								}
							}
						}
						if ( pdfv.getFolder() != null ) {
							folderMap.put(pdfv.getFolder().getName(), pdfv.getFolder());
						}
					}
				}
				Vector<String> projectIDs = new Vector<String>();
				projectIDs.add(projectID);
				for ( ImportDocument importDoc : listDocMap.values() ) {
					String docName = importDoc.getDocument().getName();
					if ( documentMap.containsKey(docName) ) {
						// The folder is matched by exact name; an unknown or missing folder name
						// gives a null folderID.
						Folder folder = folderMap.get(importDoc.getFolder());
						String folderID = folder != null ? folder.getObjectID() : null; //null if no folder is specified
						String docTypeID = importDoc.getDocVersion().getDocTypeID();
						String docDescription = importDoc.getDocument().getDescription();
						Document document = documentMap.get(docName);
						DocStreamMgr streamMgr = new DocStreamMgr(projectID, folderID, docName, docTypeID, docDescription);
						try {
							streamMgr.checkinDocument(response, session, tempDir,
									document.getObjectID(), null, docName,
									"Migration: Import of List Document", importDoc.getDocVersion().getOrigFileName(),
									 null, null, docTypeID, true,
									importDoc.getFileSpec(), projectIDs, false, false, false, null);
						} catch ( WebCenterRemoteException e ) {
							// A check-in failure becomes an error element, and the loop goes on
							// with the next document.
							sb.append(Xml.getFieldXml("error", e.getMessage()));
						}
					} else {
						try {
							sb.append(importUtils.importDocumentsIntoExistingProject(response, session, session.getServletContext(), tempDir, importDoc, lmProject, folderMap));
						} catch ( InvalidParameterException e ) {
							sb.append(Xml.getFieldXml("error", "Issue occurred when searching for document: " + docName));
						}
					}
					// The name is marked as handled even when the check-in or upload failed, so it
					// is not retried later in this session.
					alreadyHandledDocs.add(docName);
				}
			}
			// update the references to the uploaded document and log files for each List object
			List<ProjectDocFolderView> afterUploadPdfvList = projectTM.loadDocuments(loginID, projectID, null);
			if ( afterUploadPdfvList == null ) {
				afterUploadPdfvList = new Vector<ProjectDocFolderView>();
			}
			Map<String, Document> afterUploadDocumentMap = new HashMap<String, Document>();
			Map<String, Folder> afterUploadFolderMap = new HashMap<String, Folder>();
			for ( ProjectDocFolderView pdfv : afterUploadPdfvList ) {
				if ( CollectionUtils.checkForValue(pdfv.getDocVersionCheckoutList()) ) {
					for (DocVersionView dvv : pdfv.getDocVersionCheckoutList()) {
						if (dvv.getDoc() != null) {
							afterUploadDocumentMap.put(dvv.getDoc().getName(), dvv.getDoc());// mapping document name to document object
						}
					}
				}
				if ( pdfv.getFolder() != null ) {
					afterUploadFolderMap.put(pdfv.getFolder().getName(), pdfv.getFolder());
				}
			}
			// This pass runs over every list, including lists whose document was uploaded in an
			// earlier request.
			for (ImportList list : lists) { //create and link the log files
				WcList wcList = list.getList();
				if (list.getSourceDocument() != null) {
					String docName = list.getSourceDocument().getDocument().getName();
					Document doc = afterUploadDocumentMap.get(docName);
					if (doc != null) {
						// If no ListManager document has this name, the list's source document ID
						// is left unchanged.
						wcList.setSourceDocumentId(doc.getObjectID());
					}
				}
				
				if (list.getLogDocument() != null) {
					String logFolderName = list.getLogDocument().getFolder();
					String folderID = null;
					if ( StringUtils.checkForValue(logFolderName) ) {
						// A blank log folder name, or one not found in ListManager, creates the
						// log file with a null folder ID.
						folderID = afterUploadFolderMap.get(logFolderName) != null ? afterUploadFolderMap.get(logFolderName).getObjectID() : null;
					}
					try {
						// A new log file is created for every list that has a log document, each
						// time this method runs.
						wcList.setLogFileDocumentId(ListActionsHelper.createLogFile(session, response, wcList.getName(), folderID));
					} catch ( WebCenterRemoteException e ) {
						sb.append(Xml.getFieldXml("error", e.getMessage()));
					}
				}
			}
			// The updated set is saved only when there were lists and ListManager was found.
			session.setAttribute("handledDocs", alreadyHandledDocs);
		}
		return sb.toString();
	}

	/**
	 * The project thumbnail is set from its file path, or cleared when none is given; folder
	 * thumbnails are keyed by folder name, and a folder name with no match yields an empty folder
	 * ID.
	 */
	private void importThumbnails(HttpServletResponse response, HttpSession session, ImportProject project, Vector<Folder> folders) throws IOException {
		String thumbnail = project.getProjectThumbnail();
		if ( StringUtils.checkForValue(thumbnail) ) {
			ThumbnailMgr.setProjectThumbnail(response, session, project.getProject().getObjectID(), thumbnail, new File(thumbnail));
		} else {
			ThumbnailMgr.clearProjectThumbnail(response, session, project.getProject().getObjectID());
		}
		Hashtable<String, String> folderThumbnails = project.getFolderThumbnails(); //hashtable of folderName, filespec
		if ( folderThumbnails != null ) {
			Enumeration<String> keys = folderThumbnails.keys();
			while ( keys.hasMoreElements() ) {
				String folderName = keys.nextElement();
				String folderID = getFolderID(folders, folderName);
				thumbnail = folderThumbnails.get(folderName);
				ThumbnailMgr.setFolderThumbnail(null, session, project.getProject().getObjectID(), folderID, thumbnail, new File(thumbnail));
			}
		}
	}
	
	/**
	 * The folder is resolved from a name map by exact match (unlike the case-insensitive
	 * getFolderID), and the attribute maps are loaded before delegating to importDocument.
	 */
	private String importDocumentsIntoExistingProject(HttpServletResponse response, HttpSession session, ServletContext application, File tempDir, ImportDocument document, Project project, Map<String, Folder> folderMap) throws IOException {
		Folder folder = folderMap.get(document.getFolder());
		String folderID = folder != null ? folder.getObjectID() : null; //null if no folder is specified
		// The same argument 28 is passed to both attribute-map lookups here and in
		// importDocumentsInProject.
		Hashtable<String, Attribute> attrHashByName = AttributeCache.getAttributesMapByName(response, session, 28);
		Hashtable<String, Attribute> attrHashByID = AttributeCache.getAttributesMap(response, session, 28);
		return importDocument(response, session, application, tempDir, project.getObjectID(), folderID, document, attrHashByName, attrHashByID);
	}

	/**
	 * Returns null when the project has no document list, and an empty string when docIndex is out
	 * of range; for example, with 3 documents and docIndex 5, nothing is imported.
	 */
	private String importDocumentsInProject(HttpServletResponse response, HttpSession session, ServletContext application, File tempDir, ImportProject project, Vector<Folder> folders, int docIndex) throws IOException {
		Vector<ImportDocument> documents = project.getDocuments();
		if ( documents == null ) {
			return null;
		}
		Hashtable<String, Attribute> attrHashByName=null;
		Hashtable<String, Attribute> attrHashByID=null;
		// The attribute maps are loaded once and shared by every document imported in this call.
		attrHashByName = AttributeCache.getAttributesMapByName(response, session, 28);
		attrHashByID = AttributeCache.getAttributesMap(response, session, 28);

		StringBuilder returnVal = new StringBuilder();
		String projectID = project.getProject().getObjectID();
		if ( docIndex > -1 ) {
			if ( docIndex < documents.size() ) {
				ImportDocument importDocument = documents.elementAt(docIndex);
				// Folder names are matched case-insensitively; an unmatched name gives an empty
				// folder ID.
				String folderID = getFolderID(folders, importDocument.getFolder());
				returnVal.append(importDocument(response, session, application, tempDir, projectID, folderID, importDocument, attrHashByName, attrHashByID));
			}
		} else {
			for ( ImportDocument importDocument : documents ) {
				String folderID = getFolderID(folders, importDocument.getFolder());
				returnVal.append(importDocument(response, session, application, tempDir, projectID, folderID, importDocument, attrHashByName, attrHashByID));
			}
		}
		return returnVal.toString();
	}

	private String importDocument(HttpServletResponse response, HttpSession session, ServletContext application, File tempDir, String projectID, String folderID, ImportDocument importDocument, Hashtable<String, Attribute> attrHashByName, Hashtable<String, Attribute> attrHashByID) throws IOException {
		String returnXML = "";
		ViewerTM viewerTM = (ViewerTM) DBTMUtils.findBean(null, null, ViewerTM.class);
		ProjectBOM projectBOM = (ProjectBOM) DBTMUtils.findBean(null, null, ProjectBOM.class);
		ComplexApprovalTM complexApprovalTM= (ComplexApprovalTM) DBTMUtils.findBean(null, null, ComplexApprovalTM.class);
		MigrationTM migrationTM = (MigrationTM) DBTMUtils.findBean(null, null, MigrationTM.class);

		String filespec = importDocument.getFileSpec();
		String docName = importDocument.getDocument().getName();
		String docTypeID = importDocument.getDocVersion().getDocTypeID();
		String description = importDocument.getDocument().getDescription();

		String appSetupXML = importDocument.getApprovalSetupXML();
		AttrValuesContainer attributes = importDocument.getAttributesContainer(CategoryListCache.getCategoriesHashtableByName(response, session), attrHashByName, attrHashByID);
		// Every imported document gets the "autoname" property set to "0".
		attributes.putProperty("autoname", "0");
		
		ProjectDocBOM BOMsettings = importDocument.getBOMSettings();

		returnXML += Xml.getBeginTag("document");
		returnXML += Xml.getFieldXml("name", docName);

		// send the file
		UploadMgr uplMgr = new UploadMgr(tempDir);
		try {
			String docVersionID = uplMgr.UploadDocToProject(response, session, application, filespec, folderID, projectID, description, viewerTM, false, attributes, docName, docTypeID, true);
			// A result that is not in ID format adds an error field, but the following steps still
			// run with that value.
			if ( IdGenerator.isIDFormat(docVersionID) ) {
				returnXML += Xml.getFieldXml("id", docVersionID);
			} else {
				returnXML += Xml.getFieldXml("error", "Failed to add document to the project.");
			}
			DocVersion docVersion = DBUtils.getDocVersion(response, session, null, docVersionID);
			importDocument.setDocVersion(docVersion);
			String loginId = LoginMgr.getLoginMgr(session).getLoginID();
			// Approval failures are caught on their own, so they add only a warning and do not
			// stop the BOM and thumbnail steps.
			if ( appSetupXML != null ) {
				try {
					ComplexApprovalRule appRule = ApprovalUtility.parseXMLString(appSetupXML, false);
					// Approver names from the XML are turned into IDs before the rule is tied to
					// this project, document and version and saved.
					appRule = migrationTM.convertApproverNamesToIDs(loginId, appRule);
					appRule.initialize(projectID, null, docVersion.getDocumentID(), docVersionID);
					complexApprovalTM.saveApprovalSetup(loginId, appRule);
				} catch (Exception e) { //handles Exception caught by xml parsing or approval setup saving
					returnXML += Xml.getFieldXml("warning", "Document " + docName + " approval setup cannot be saved! Details: " + e.getMessage());
				}
			}
			// BOM settings are saved only when the upload returned a valid ID, and are first
			// pointed at this project and document.
			if ( BOMsettings != null && IdGenerator.isIDFormat(docVersionID) ) {
				BOMsettings.setProjectID(projectID);
				BOMsettings.setDocumentID(docVersion.getDocumentID());
				projectBOM.saveProjectDocBOM(loginId, BOMsettings);
			}
			//Document thumbnail file Path in the exported zip structure
			importDocument.getThumbnailFileSpec().ifPresent(thumbnailFilespec ->{
				File	thumbnailFile = new File(thumbnailFilespec);
				try {
					if(IconsUtils.isAllowedImageFile(thumbnailFile,IconsUtils.ImageExtensionType.THUMBNAIL)){
						ThumbnailMgr.setDocumentThumbnail(response, session, docVersion.getDocumentID(), thumbnailFile.getName(), thumbnailFile, false);
					}
					else {
						throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG,"Invalid Document Thumbnail file format. Has to be an Image file.");
					}
				} catch (IOException e1) {
					// The IOException is wrapped because the lambda cannot throw checked
					// exceptions.
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,e1);
				}
			});

		} catch ( Exception e ) {
			returnXML += Xml.getFieldXml("error", e.getMessage());

		}
		returnXML += Xml.getEndTag("document");
		return returnXML;
	}

	/**
	 * Case-insensitive, first match wins; null folders, a null name or no match return an empty
	 * string, for example "Specs" matches a folder named "SPECS".
	 */
	private String getFolderID(Vector<Folder> folders, String folderName) {
		if ( folders != null ) {
			for ( Folder folder : folders ) {
				if ( folder.getName().equalsIgnoreCase(folderName) ) {
					return folder.getObjectID();
				}
			}
		}
		return "";
	}

	public static void handleInitRequest(HttpSession session, Properties requestParams) {
		// Each call stores the count of one import type in the session, so ten types are recorded
		// in total.
		handleImportType(session, requestParams, "List");
		handleImportType(session, requestParams, "Icon");
		handleImportType(session, requestParams, "RestrictedSet");
		handleImportType(session, requestParams, "Group");
		handleImportType(session, requestParams, "Category");
		handleImportType(session, requestParams, "TaskType");
		handleImportType(session, requestParams, "SavedSearch");
		handleImportType(session, requestParams, "Project");
		handleImportType(session, requestParams, "JSAction");
		handleImportType(session, requestParams, "Characteristic");

		// Placeholder dashboards are created before the change comment is stored; a failure there
		// is only logged.
		makeDashboardPlaceholders(session, requestParams);
		// "versioncomment" must be present as a String array, and only its first element is used.
		session.setAttribute(CHANGE_COMMENT_SESSION_KEY, new MigrationChangeComment(((String[])requestParams.get("versioncomment"))[0]));
	}
	
	/*
	 * This methods saves the layout structure
	 */
	public static GsonStatusResponse saveCategoryLayout(HttpServletRequest request, HttpSession session, HttpServletResponse response) throws IOException{
		//get objects of all required classes
		MigrationTM migrationTM = (MigrationTM) DBTMUtils.findBean(response, session, MigrationTM.class);
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		//get values of each parameters
		String categoryID = request.getParameter("categoryID");
		// An invalid ID or an empty layout returns an error response instead of throwing, and
		// nothing is saved.
		if (!IdGenerator.isIDFormat(categoryID)) {
			return GsonStatusResponse.error(GeneralErrorTags.INVALIDPARAMETER_TAG, session, "categoryID must  be a valid ID");
		}
		String layoutXML = request.getParameter("layout");
		if(!StringUtils.checkForValue(layoutXML)) {
			return GsonStatusResponse.error(GeneralErrorTags.INVALIDPARAMETER_TAG, session, "The layout cannot be empty");
		}
		migrationTM.saveCategoryLayout(loginID, categoryID, layoutXML);
		
		return GsonStatusResponse.success(true);

	}
	
	/*
	 * This methods saves the layout structure
	 */
	public static GsonStatusResponse saveTaskTypeLayout(HttpServletRequest request, HttpSession session, HttpServletResponse response) throws IOException{
		//get objects of all required classes
		MigrationTM migrationTM = (MigrationTM) DBTMUtils.findBean(response, session, MigrationTM.class);
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		//get values of each parameters
		String tasktypeID = request.getParameter("tasktypeID");
		// Checked in the same order as in saveCategoryLayout: ID first, then layout.
		if (!IdGenerator.isIDFormat(tasktypeID)) {
			return GsonStatusResponse.error(GeneralErrorTags.INVALIDPARAMETER_TAG, session, "tasktypeID must  be a valid ID");
		}
		String layoutXML = request.getParameter("layout");
		if(!StringUtils.checkForValue(layoutXML)) {
			return GsonStatusResponse.error(GeneralErrorTags.INVALIDPARAMETER_TAG, session, "The layout cannot be empty");
		}
		migrationTM.saveTaskTypeLayout(loginID, tasktypeID, layoutXML);
		
		return GsonStatusResponse.success(true);

	}

	public static String handleFinishedRequest(HttpSession session, HttpServletResponse response, ImportSelfContainedProject projectToImport) throws IOException {
		MigrationTM migrationTM = (MigrationTM) DBTMUtils.findBean(response, session, MigrationTM.class);
		// Returns whatever result string MigrationTM builds for the container's document reference
		// values.
		return migrationTM.handleDocumentReferenceValues(LoginMgr.getLoginMgr(session).getLoginID(), projectToImport);
	}

	private static void makeDashboardPlaceholders(HttpSession session, Properties requestParams) {
		try {
			// Reads the container parsed earlier in the session; without it, or without requested
			// names or imported dashboards, nothing happens.
			ImportSelfContainedProject selfContainedProjects = (ImportSelfContainedProject) session.getAttribute("projectmigration_object");
			// Request parameter keys are lowercase, so the key looked up is "dashboardnames".
			String[] dashboardNames = (String[]) requestParams.get("DashboardNames".toLowerCase());
			if ( dashboardNames != null && selfContainedProjects != null && CollectionUtils.checkForValue(selfContainedProjects.getDashboards()) ) {
				String loginID = LoginMgr.getLoginMgr(session).getLoginID();
				DashboardMgr dashboardMgrTM = (DashboardMgr) DBTMUtils.findBean(null, null, DashboardMgr.class);
				for ( String dashboardName : dashboardNames ) {
					// The outcome of each placeholder creation is recorded on the first imported
					// dashboard with the same name; names with no imported match still get a
					// placeholder.
					boolean phWasCreated = dashboardMgrTM.createPlaceHolderDashboard(loginID, dashboardName);
					selfContainedProjects.getDashboards().stream()
							.filter(impdbrd -> Objects.equals(dashboardName, impdbrd.getName())).findFirst()
							.ifPresent(impDashboard -> impDashboard.setPlaceHolderCreated(phWasCreated));
				}
			}
		} catch (IOException e) {
			// The IOException is logged and not rethrown, so handleInitRequest goes on to store
			// the change comment.
			_logger.log(Level.SEVERE, "Error when importing dashboards while creating placeholders.", e);
		}
	}

	private static void handleImportType(HttpSession session, Properties requestParams, String importType) {
		// The parameter key is the lowercase type, for example "tasktype", while the session key
		// keeps the given case, "TaskType"; a non-numeric value throws NumberFormatException.
		Object counter = requestParams.get(importType.toLowerCase());
		if (counter != null) {
			int amountOfImports = Integer.parseInt(((String[])requestParams.get(importType.toLowerCase()))[0]);
			session.setAttribute(importType, amountOfImports);
		}
	}
	
	//begin reloading caches related to the imported object
	private static final Map<String, CacheClearer> cacheClearers = new ConcurrentHashMap<String, CacheClearer>();

	// the clearers are registered when the class is loaded
	static {
		// Clearers are registered only for List, Icon, Category, SavedSearch, TaskType and
		// Project; clearCache ignores other types such as Group or RestrictedSet.
		cacheClearers.put("List", new CacheClearer("List", true) {
			@Override
			public void clearCacheImpl(HttpSession session) throws WebCenterRemoteException {
				// Removing the set allows a later import in this session to upload list documents
				// again.
				session.removeAttribute("handledDocs");
			}
		});
		cacheClearers.put("Icon", new CacheClearer("Icon", true) {
			@Override
			public void clearCacheImpl(HttpSession session) throws WebCenterRemoteException {
				ProjectStatusesCache.getInstance().clearCache();
				WcStatusCache.getInstance().clearCache();
				try {
					// The icons gallery XML is written again after the status caches are cleared;
					// an IOException is logged and then rethrown wrapped.
					IconsGalleryUtils.dumpIconsGalleryXML(session.getServletContext(), session);
				} catch (IOException e) {
					_logger.log(Level.SEVERE, "ImportUtils:clearCache - Icons", e);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
				}
			}
		});
		cacheClearers.put("Category", new CacheClearer("Category", false) {
			@Override
			public void clearCacheImpl(HttpSession session) throws WebCenterRemoteException {
				CategoryListCache.clearCache();
				AttributeCache.clearCache();
			}
		});
		cacheClearers.put("SavedSearch", new CacheClearer("SavedSearch", false) {
			@Override
			public void clearCacheImpl(HttpSession session) throws WebCenterRemoteException {
				// The saved search XML stored in the session is dropped together with the caches
				// it depends on.
				session.setAttribute("savedSearchesXML", null);
				session.setAttribute("savedSearchesXML_hasDashboardFlag", null);
				session.setAttribute("globalSavedSearchesXML", null);
				CharacteristicTreeCache.getInstance().clearCache();
				ProjectStatusesCache.getInstance().clearCache();
				AttributeCache.clearCache();
			}
		});
		cacheClearers.put("TaskType", new CacheClearer("TaskType", false) {
			@Override
			public void clearCacheImpl(HttpSession session) throws WebCenterRemoteException {
				WcStatusCache.getInstance().clearCache();
				AttributeCache.clearCache();
			}
		});
		cacheClearers.put("Project", new CacheClearer("Project", false) {
			@Override
			public void clearCacheImpl(HttpSession session) throws WebCenterRemoteException {
				CharacteristicTreeCache.getInstance().clearCache();
				ProjectStatusesCache.getInstance().clearCache();
			}
		});
	}

	public static void clearCache(HttpSession session, String importType) {
		// A blank or null type force-clears every registered clearer; otherwise only the clearer
		// for that exact, case-sensitive type runs, so "list" does nothing.
		if ( ! StringUtils.checkForValue(importType) ) {
			for ( String key : cacheClearers.keySet() ) {
				cacheClearers.get(key).forceClearCache(session);
			}
		} else {
			CacheClearer clearer = cacheClearers.get(importType);
			if ( clearer != null ) {
				clearer.clearCache(session);
			}
		}
	}

	/**
	 * Runs clearCacheImmediate on every registered clearer, whatever was imported.
	 */
	public static void clearAllCaches(HttpSession session) {
		for ( String key : cacheClearers.keySet() ) {
			CacheClearer clearer = cacheClearers.get(key);
			if ( clearer != null ) {
				clearer.clearCacheImmediate(session);
			}
		}
	}
}
