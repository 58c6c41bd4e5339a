package com.dorviza.webcenter.src.root;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.MFGPlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.document.upload.DocumentUploadWrapper;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.StringHelper;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.apache.commons.io.IOUtils;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Project-level database operations: project documents, URL documents, perspectives, push-through
 * copies to a LAN destination, and check-in.
 */
public class ProjectMgrDB extends BaseMgr
{
    private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);
	
	DocumentDB docDB  = new DocumentDB();

	/**
	 * Links an existing document version to a project folder, using a new project-doc ID from the
	 * site's generator.
	 */
	protected ProjectDoc createAndInsertProjectDoc(AppContext ctx, DocVersionPair docVersionPair, String projectID, String folderID) throws SQLException, NameConflictException, Exception
	{
		ProjectDoc projectDoc = new ProjectDoc();
		projectDoc.setDocumentID(docVersionPair.getDocID());
		projectDoc.setVersionID(docVersionPair.getVersionID());
		projectDoc.setProjectID(projectID);
		projectDoc.setFolderID(folderID);
		new ProjectDocDB().insert(ctx, ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID()), projectDoc);
		return projectDoc;
	}	

	 
	/**
	 * For the three doc type IDs below, when the caller gave no "romd" perspective, user fields of
	 * the working file are copied into attributes before the default perspectives are generated.
	 */
	protected void createAndInsertPerspectives(AppContext ctx, Operator operator, 
                                                    Map<String, RemoteFile> perspectives, 
                                                        Document doc, DocVersion docVersion, AttrValuesContainer attributes)
			throws IOException, ObjectDoesNotExistException, SQLException, Exception
	{
		String docTypeID = docVersion.getDocTypeID();
		boolean docTypeIsArtios = (   (docTypeID.equals("00001_0000000001")) 
                                           || (docTypeID.equals("00001_0000000002"))
                                           || (docTypeID.equals("00001_0000000020"))
					   );
		DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
		
		PerspectiveFileGenerator perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, null);
		if (docTypeIsArtios && !perspectives.containsKey("romd")) {
                    TempFile workingFile = perspFileGen.getWorkingFileForPerspective(null);
			// These doc types need the working file, so its absence fails the whole call.
			if (workingFile == null)
				throw new ObjectDoesNotExistException("working file does not exist");
			// Copy the user fields of the working file into the attributes
			UserDB userDB = new UserDB();
			User user = new User();
			// If the operator's user cannot be loaded, the conversion is skipped without error.
			if ((userDB.load(ctx, operator.getUserID(), user))) 
                        {
				String locationId = user.getLocationID();
                                
				// The casts rely on the plugin registered for these IDs being an ARDPlugin or an
				// MFGPlugin; any other plugin throws ClassCastException.
				if (docTypeID.equals("00001_0000000001") || docTypeID.equals("00001_0000000020"))
                                {
					((ARDPlugin)plugin).convertUserfieldToAttributes(ctx, workingFile, locationId, docTypeID,docVersion,  attributes);
					((ARDPlugin)plugin).convertDesCharsToChars(ctx, workingFile, locationId, docVersion.getDocumentID());
				} 
				else if (docTypeID.equals("00001_0000000002"))
					((MFGPlugin)plugin).convertUserfieldToAttributes(ctx, workingFile, locationId, docTypeID, docVersion, attributes);
			}
		}	
		
		// The caller's map is set before generateDefaultPerspectives runs; addOtherPerspectives
		// then stores whatever names the defaults do not cover.
		perspFileGen.setPerspectiveMapRef(perspectives);
		
		perspFileGen.generateDefaultPerspectives(docVersion);
		
		addOtherPerspectives(ctx, docVersion, perspectives);
	}
	
	/**
	 * Precedence: a "categoryId" attribute overrides the argument. If the result is not a valid
	 * ID, a template document's category is returned as is. Otherwise the category is resolved,
	 * and the copy-source document's category is the last fallback. Empty when nothing valid is
	 * found.
	 */
	protected Optional<String> getDefaultCategoryID(AppContext ctx, String defaultCategoryID, String projectID, String docTypeID, AttrValuesContainer attributes) throws SQLException
	{
		if (attributes.containsProperty("categoryId"))
			defaultCategoryID = attributes.getProperty("categoryId");
		
		// If no categoryID is sent in, take it from the template document or resolve a default one.
		if (!IdGenerator.isIDFormat(defaultCategoryID)) 
                {
			DocumentDB documentDB = new DocumentDB();
			String templateDocumentID = attributes.getProperty("copyAttributesTemplateID");
			if (IdGenerator.isIDFormat(templateDocumentID)) 
                        {
				DocVersion docVersion = new DocVersion();
				documentDB.loadLatestVersion(ctx, templateDocumentID, docVersion);
				return checkIDFormat(docVersion.getAttributeCategoryID());
			}
			
			defaultCategoryID = documentDB.resolveDocumentCategory(ctx, projectID, docTypeID, defaultCategoryID);
			String srcDocId = attributes.getProperty("copyAttributesDocID");
			if (!IdGenerator.isIDFormat(defaultCategoryID) && IdGenerator.isIDFormat(srcDocId)) 
                        {
				DocVersion docVersion = new DocVersion();
				documentDB.loadLatestVersion(ctx, srcDocId, docVersion);
				defaultCategoryID = docVersion.getAttributeCategoryID();
			}
		}
		return checkIDFormat(defaultCategoryID);
	}
	
	private Optional<String> checkIDFormat(String id)
	{
		return IdGenerator.isIDFormat(id) ? Optional.of(id) : Optional.<String>empty();
	}
        
        /**
         * Returns the absolute path of the copy, an empty string when the folder has no active
         * push-through config, or null when the copy fails. Failures are recorded in status
         * fields, not thrown.
         */
        public String copyDocumentToDestinationUNC(AppContext ctx, String folderID, 
                                                          String projectID, DocVersion docVersion, 
                                                              String documentName) throws Exception
	{
		String returnValue = "";
			
		if (IdGenerator.isIDFormat(folderID))
		{
			Folder folder = new Folder();
			FolderDB folderDB = new FolderDB();
			folderDB.load(ctx, folderID, folder);
			
			// Only a loaded, non-deleted folder with a non-empty LAN config takes part.
			if (folder.isLoaded() && !folder.isDeleted() && folder.getLanConfig() != null && folder.getLanConfig().length() > 0)
			{
				PushThroughconfigDB pushThoughDB = new PushThroughconfigDB();
				PushThroughconfig pushThough = new PushThroughconfig();
				pushThoughDB.load(ctx, folder.getLanConfig(), pushThough);
				if (pushThough != null && !pushThough._Deleted && pushThough.isActive())
				{
					String destinationUNC = pushThough.getDestinationUNC();
					RemoteFile dataDoc = ctx.fileAPI().getDocVersionFile(docVersion);
					ProjectDB projDB = new ProjectDB();
					Project project = new Project();
					projDB.load(ctx, projectID, project);
					
					String companyName = null;
					String companyLegalName = null;
					
					if (IdGenerator.isIDFormat(project.getCustomerID()))
					{
						CompanyDB compDB = new CompanyDB();
						Company comp = new Company();
						compDB.load(ctx, project.getCustomerID(), comp);
						companyName = comp.getName();
						companyLegalName = comp.getLegalName();
					}
					
					String final_docname = SmartNameResolver.ResolveSmartName("", project.getName(), companyName,
							companyLegalName, documentName, docVersion.getVersionCounter(), -1L, pushThough.getRenameTo());
	
					// replaces filename special characters.
					final_docname = StringHelper.replaceIllegalChars(final_docname);
					
					try
					{
						// Types 0 and 1 copy straight into the destination. Types 2 and 3 copy
						// into a folder made by createUniqueFolder and put a webcenter.xml beside
						// the file. Any other type copies nothing, still records success and
						// returns an empty string.
						switch (pushThough.getType())
						{
						case 0:
						case 1:
						{
							File targetFile = copyMainFileToDestination(dataDoc, destinationUNC, final_docname);
							returnValue = targetFile.getAbsolutePath();
							break;
						}
						case 2:
						case 3:
						{
							File targetFile = copyMainFileToDestination(dataDoc, FileUtils.createUniqueFolder(destinationUNC, final_docname), final_docname);
							
							Folder lFolder = new Folder();
							FolderDB lFolderDB = new FolderDB();
							lFolderDB.load(ctx, folderID, lFolder);
							
	                        // HashMap order is not fixed, so the order of the child elements in
	                        // webcenter.xml can vary.
	                        HashMap<String, String> lMap = new HashMap<String, String>();
	                        lMap.put("ProjectName", project.getName());
	                        lMap.put("ProjectID", project.getObjectID());
	                        lMap.put("ProjectSubFolder", lFolder.getName());
	                        lMap.put("DocumentName", documentName);

	                        org.w3c.dom.Document lWebCenterXMLDocument = new DocumentImpl();
	                        Element lRoot = lWebCenterXMLDocument.createElement("WebCenter");
	                        
	                        Iterator<String> lMapIterator = lMap.keySet().iterator();
	                        while (lMapIterator.hasNext())
	                        {
	                            String lKey = lMapIterator.next();
	                            String lValue = lMap.get(lKey);
	                            Element lElement = lWebCenterXMLDocument.createElement(lKey);
	                            Node lTextNode = lWebCenterXMLDocument.createTextNode(lValue);
	                            lElement.appendChild(lTextNode);
	                            lRoot.appendChild(lElement);
	                        }
	
	                        lWebCenterXMLDocument.appendChild(lRoot);
							
	                        // The XML is first written to webcenter.xml under the process working
	                        // directory, then copied next to the target file.
	                        File lWebCenterXML = new File("webcenter.xml");
	                        lWebCenterXML.createNewFile();
	                        FileOutputStream lOutputStream = new FileOutputStream(lWebCenterXML);
	
	                        OutputFormat lOutputFormat = new OutputFormat("XML","ISO-8859-1",true);
	                        lOutputFormat.setIndent(1);
	                        lOutputFormat.setIndenting(true);
	                        
	                        XMLSerializer lSerializer = new XMLSerializer(lOutputStream,lOutputFormat);
	                        lSerializer.asDOMSerializer();
	                        lSerializer.serialize(lWebCenterXMLDocument.getDocumentElement());
	                        
	                        // The stream must be closed before the copy so the serialized content
	                        // is complete on disk.
	                        lOutputStream.close();
	                        
	                        // creating destination webcenter.xml
	                        File xmlFile = new File(targetFile.getParent(), "webcenter.xml");
	                        FileUtils.copyFile(lWebCenterXML.getAbsolutePath(), xmlFile.getAbsolutePath());
	                        
							
							returnValue = targetFile.getAbsolutePath();
							break;
						}
						}
						
						// The config is reloaded before its status is written, so the update
						// starts from the stored row rather than the object read earlier.
						pushThoughDB.load(ctx, folder.getLanConfig(), pushThough);
						// On success the config status becomes 0 and the project doc's
						// push-through status becomes 1.
						pushThough.setStatus((short) 0);
						pushThoughDB.update(ctx, pushThough);
						
                                                ProjectDoc projectDoc = new ProjectDoc();
                                                ProjectDocDB projectDocDB = new ProjectDocDB();
                                                projectDocDB.loadByProjectIdAndVersionId(ctx, projectID, docVersion.getObjectID(), projectDoc);
                                            
                                                projectDoc.setPushThroughStatus((short) 1);
                                                projectDocDB.update(ctx, projectDoc);                                         							
					} catch (Exception e)
					{
						// On failure the config status becomes 1 and the project doc's
						// push-through status becomes 2, then null is returned.
						pushThoughDB.load(ctx, folder.getLanConfig(), pushThough);
						pushThough.setStatus((short) 1);
						pushThoughDB.update(ctx, pushThough);
						
                                                ProjectDoc projectDoc = new ProjectDoc();
                                                ProjectDocDB projectDocDB = new ProjectDocDB();
                                                projectDocDB.loadByProjectIdAndVersionId(ctx, projectID, docVersion.getObjectID(), projectDoc);
                                            
                                                projectDoc.setPushThroughStatus((short) 2);
                                                projectDocDB.update(ctx, projectDoc);                                         							
						return null;
					}
				}
			}
		}
		return returnValue;
	}
        
	/**
	 * Overwrites any existing file of that name. An exclusive lock is held on the whole target
	 * while copying. Resources close in reverse order: lock, then output, then input.
	 */
	private File copyMainFileToDestination(RemoteFile sourceDataFile, String destinationFolder, String targetFileName) throws IOException, FileDoesNotExistException
	{
	    File targetFile = new File(destinationFolder,targetFileName);
	    
	    targetFile.createNewFile();
	    
	    try (
	    	  InputStream in = sourceDataFile.openInputStream();
	    	  FileOutputStream out = new FileOutputStream(targetFile);
	    	  FileLock lock = out.getChannel().lock();
	    	  )
	    	{	    		
	    		IOUtils.copyLarge(in, out);
	    	}
	    	
	    return targetFile;
	}

	/**
	 * Adds a URL as a document with one version and links it to the project. Project and author
	 * IDs must be exactly 16 characters after trimming. Throws DocAlreadyExistsInProjectException
	 * when the URL is already linked and not deleted.
	 */
	public DocVersionPair addURLToProject(AppContext ctx, String projectID, String folderID, String url, String authorID, String description) throws SQLException, IllegalArgumentException, Exception
	{
		if (null == ctx) {
			throw new IllegalArgumentException("The app context parameter is invalid. It cannot be null");
		}
		if (null == projectID) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null or an invalid size");
		}
		projectID = projectID.trim();
		if (16 != projectID.length()) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be an invalid size");
		}
		if (null == url) {
			throw new IllegalArgumentException("The url parameter is invalid. It cannot be null");
		}
		url = url.trim();
		if (0 == url.length()) {
			throw new IllegalArgumentException("The url parameter is invalid. It cannot be blank");
		}
		if (null == authorID) {
			throw new IllegalArgumentException("The author id parameter is invalid. It cannot be null");
		}
		authorID = authorID.trim();
		if (16 != authorID.length()) {
			throw new IllegalArgumentException("The author id parameter is invalid. It cannot be an invalid size");
		}
		
		DocVersionPair dvp = new DocVersionPair(); // returning object
		
		boolean add = true;
		
		// Should check if url does already exist in this project
		ProjectDoc projectDoc	= doesDocAlreadyExistInProject(ctx, projectID, url);
		if (projectDoc.isLoaded())
		{
			if(!projectDoc.isDeleted()){
				add = false;
			}
			else{
				// A deleted link for the same URL is revived: this object is reused, undeleted,
				// and inserted under a new ID.
				projectDoc.setDeleted(false);
			}
		}

		if (add)
		{	
			Document doc = new Document();
			DocumentDB docDB = new DocumentDB();
			DocVersion docVersion = new DocVersion();
			DocVersionDB docVersionDB = new DocVersionDB();
			
			// Create "url" document
			doc.setName(url);
			doc.setUrlName(url);
			doc.setIsUrl(true);
			if (StringUtils.checkForValue(description)) {
				doc.setDescription(description);
			}
			// Order matters: each insert sets the object ID that the next record refers to.
			String id = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
			docDB.insert(ctx, id, doc);
			dvp.setDocID(doc.getObjectID());
			
			// Create the "url document version"
			docVersion.setDocumentID(doc.getObjectID());
			docVersion.setEncodedName(doc.getName());
			docVersion.setDocTypeID("00001_0000000005");
			docVersion.setVersionCounter((short)1);
			docVersion.setAuthorID(authorID);
			
			id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
			docVersionDB.insert(ctx, id, docVersion);
			dvp.setVersionID(docVersion.getObjectID());
			
			// Add the url/docVersion to the project (projectDoc)
			projectDoc.setDocumentID(doc.getObjectID());
			projectDoc.setVersionID(docVersion.getObjectID());
			projectDoc.setProjectID(projectID);
			// folderID is optional; after trimming, anything other than 16 characters is ignored
			// and no folder is set.
			if (null != folderID) {
				folderID = folderID.trim();
				if (16 == folderID.length()) {
					projectDoc.setFolderID(folderID);
				}
			}
			id = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
			new ProjectDocDB().insert(ctx, id, projectDoc);
			return dvp;
		}
		
		throw new DocAlreadyExistsInProjectException("The url - " + url + " - already exists in the project.");
	}
	
	/**
	 * Stores every perspective except the five default names (compared ignoring case). Null files
	 * are skipped.
	 */
	protected void addOtherPerspectives(AppContext ctx, DocVersion docVersion, Map<String, RemoteFile> perspectives) throws Exception{
		// Add any other perspectives
		for (String perspectiveName : perspectives.keySet()) {
			if (!perspectiveName.equalsIgnoreCase("thumbnail") &&
				!perspectiveName.equalsIgnoreCase("romd") &&
				!perspectiveName.equalsIgnoreCase("datadoc") && 
				!perspectiveName.equalsIgnoreCase("esvg") &&
				!perspectiveName.equalsIgnoreCase("preview")) {
				RemoteFile perspectiveFile = perspectives.get(perspectiveName);
				if(null!=perspectiveFile){
					addPerspective(ctx, perspectiveName, docVersion.getObjectID(), perspectiveFile);
				}
			}
		}			
	}
	
		
	/**
	 * Deletes every perspective of the non-deleted project documents whose name is the given
	 * file's name with its extension replaced by ".ard". Only the file name part of a3dDocName is
	 * used.
	 */
	public void removeARDDoc3DViewPerspective(AppContext ctx, String projectId, String a3dDocName) throws SQLException, Exception
	{		
		String ardFileName = null;
		String statementString; 
		
		File file    = new File(a3dDocName);
                StringBuffer buf = new StringBuffer();
		buf.append(file.getName());
		String ext = FileUtils.getFileExtension(buf.toString());
		// The extension's length is cut from the end of the name before ".ard" is appended.
		buf.setLength(buf.length()-ext.length());
		ardFileName = buf.toString() + ".ard";
		
		String subSelect = ""; 

		SqlSelectFormatter subFormatter = ctx.getSqlSelectFormatter();
		subFormatter.clear();
		subFormatter.setView("ProjectDocumentQ");
		subFormatter.addResultField("pd_Version_Id");
		subFormatter.addIdWhereField(projectId, "pd_Project_Id", (short) 1);
		subFormatter.addStringWhereField(ardFileName, "D_DocName", (short) 1, (short) 4);
                subFormatter.addBooleanWhereField(false, "pd_Deleted");
		subFormatter.addBooleanWhereField(false, "D_Deleted");
		subSelect = subFormatter.getStatement();
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView("Perspectives");
		statementString = formatter.getDeleteStatement();
		// One statement removes perspectives of all matching versions at once, through the
		// sub-select on version IDs.
		statementString += " WHERE " + "Version_id" + " IN (" + subSelect + ")";
		
		try (Statement s = ctx.getConnection().createStatement();)
		{
			s.executeUpdate(statementString);
			
		} catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "removeARDDoc3DViewPerspective", ex.getMessage());
			throw ex;
		}
		
	}
	
	
	public void addPerspective(AppContext ctx, String name, String versionId, RemoteFile perspectiveFile) throws SQLException, Exception	
	{
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		perspective.setRemoteFile(perspectiveFile);
		perspective.setVersionID(versionId);
		perspective.setName(name);
		String id = ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID());
		perspectiveDB.insert(ctx, id, perspective);
	}
	
	/**
	 * Only changes an existing perspective found by version and name, undeleting it if needed. If
	 * none is found, nothing happens.
	 */
	public void updatePerspective(AppContext ctx, String name, String versionId, RemoteFile perspectiveFile) throws SQLException, Exception	
	{
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		if(perspectiveDB.findByVersionIdAndName(ctx, versionId, name, perspective, false)){
			if(perspective.isDeleted()){
				perspective.setDeleted(false);
			}
			perspective.setRemoteFile(perspectiveFile);
			perspectiveDB.update(ctx, perspective);
		}		
	}
	
	/**
	 * Shortcut with autocheckout false and no attributes.
	 */
	public String checkinDoc(AppContext ctx, Operator operator, String docID, BackendDocArchive docArchive, String comment, boolean raiseRevision, Pattern smartInheritWhiteListPattern) throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception
	{
		return checkinDoc(ctx, operator, docID, docArchive, comment, false, raiseRevision, null, smartInheritWhiteListPattern);
	}
	
	public String checkinDoc(AppContext ctx, Operator operator, String docID, BackendDocArchive docArchive, String comment, boolean autocheckout, boolean raiseRevision, AttrValuesContainer attributes, Pattern smartInheritWhiteListPattern) throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception {
		// The ID format is checked before the archive is wrapped, so an invalid ID fails without
		// touching the upload.
		if (!IdGenerator.isIDFormat(docID)) {
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null or blank.");
		}
		try {
			return checkinDoc(ctx, operator, new DocumentUploadWrapper(docArchive), docID, comment, autocheckout, raiseRevision, attributes, smartInheritWhiteListPattern);
		} catch (Exception e) {
			// Logged here and rethrown unchanged, so callers still see the original exception.
			_logger.log(Level.SEVERE, "ProjectMgrDB::checkinDoc", e);
			throw e;
		}
	}
	
}
