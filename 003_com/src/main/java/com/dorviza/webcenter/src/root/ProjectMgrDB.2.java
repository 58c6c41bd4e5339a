package com.dorviza.webcenter.src.root;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.doctypes.CapePlugin;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.document.DocumentAutonamingReturnValue;
import com.dorviza.webcenter.document.upload.DocumentUploadWrapper;
import com.dorviza.webcenter.exceptions.ColladaManifestException;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.DocNotLoadedException;
import com.dorviza.webcenter.exceptions.DocVersionNotLoadedException;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.InvalidDocumentUploadParameterException;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.util.TextContentSchemaValidation;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import jakarta.xml.bind.JAXBException;
import org.apache.commons.io.IOUtils;

/**
 * Adds documents to projects: it validates the input, resolves the name, inserts the document,
 * version, project link and perspectives in one sub-transaction, and computes calculated
 * attributes once that transaction really commits.
 */
public class ProjectMgrDB extends BaseMgr
{
    private static final Logger _logger =
        LogMgr.getLogger(ProjectMgrDB.class);

    DocumentDB docDB = new DocumentDB();


    /**
     * Determines if a document with the given documentName is already in a project.
     *
     * @param projectID project to check
     * @param docName document to check
     * @return ProjectDoc, in state fresh if it does not exist in given project
     * @throws IllegalArgumentException if the given projectID is not exactly 16 characters long.
     * @throws IllegalArgumentException if the context parameter (ctx) is null.
     * @throws IllegalArgumentException if the project id parameter (projectID) is null.
     * @throws IllegalArgumentException if the document name parameter (docName) is null.
     * @throws java.sql.SQLException Error selecting from or accessing the database
     */
    
    public ProjectDoc doesDocAlreadyExistInProject (AppContext ctx, String projectID, String docName)
    throws java.sql.SQLException, Exception
    {
        if(null == ctx)
        {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
        if(null == projectID)
        {
            throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null.");
        }
        // The ID is trimmed before the 16-character check, and the trimmed value is used for the
        // lookup. For example, " 00001_0000000001 " passes.
        projectID = projectID.trim();
        if(16 != projectID.length())
        {
            throw new IllegalArgumentException("The project id parameter is invalid. It is an invalid length.");
        }
        if(null == docName)
        {
            throw new IllegalArgumentException("The document name parameter is invalid. It cannot be null.");

        }

        ProjectDocDB _pdDB = new ProjectDocDB();
        ProjectDoc pd = new ProjectDoc();
        // The ProjectDoc is returned whether or not a row matched, so callers must check its state
        // rather than test for null.
        _pdDB.loadByProjectIdAndName(ctx, projectID, docName, pd);
        return pd;
    }

    /**
     * Does nothing unless the doc type is one of the three IDs below and the version's category
     * exists and has calculated attributes.
     */
    public void updateCalculatedAttributes(AppContext ctx, DocVersion docVersion) throws Exception
    {
        String docTypeID = docVersion.getDocTypeID();
        boolean docTypeIsArtios = (docTypeID.equals("00001_0000000001") ||
                                    docTypeID.equals("00001_0000000002") ||
                                    docTypeID.equals("00001_0000000020"));
        if (docTypeIsArtios)
        {
            String categoryID = docVersion.getAttributeCategoryID();
            if (StringUtils.checkForValue(categoryID))
            {
                Category category = CategoryCache.get(ctx, categoryID);
                if ( category != null && category.hasCalculatedAttributes() )
                {
                    PerspectiveFileGenerator perspFileGenerator = null;
                    try
                    {
                        Document doc = new Document();
                        DocumentDB docDB = new DocumentDB();
                        docDB.load(ctx, docVersion.getDocumentID(), doc);
                        if (!doc.isLoaded())
                        {
                            // If the document is not loaded then throw an exception.
                            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
                            _logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
                            throw ex;
                        }
                        DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
                        String workingProjectId = null;
                        ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
                        Vector<ProjectDoc> projectList = new Vector<ProjectDoc>(5, 5);
                        pdmdb.loadByDocumentId(ctx, doc.getObjectID(), projectList);
                        // If the document is linked to several projects, only the first project
                        // returned supplies the managed path.
                        if (projectList.size() > 0)
                            workingProjectId = ((ProjectDoc)projectList.elementAt(0)).getProjectID();

                        String managedPath = null;
                        if (workingProjectId != null)
                        {
                            ProjectDB projDB = new ProjectDB();
                            Project project = new Project();
                            //try to load the project.
                            if (!projDB.load(ctx, workingProjectId, project))
                            {
                                ObjectDoesNotExistException ex = new ObjectDoesNotExistException("The project requested could not be found in the database");
                                _logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
                                throw ex;
                            }
                            // The managed path is built from the project name, document name and
                            // version counter. A document in no project falls back to the working
                            // file from the perspective generator.
                            managedPath = FileUtils.makeProjectContextPath(project.getName(), doc.getName(), null,docVersion.getVersionCounter());
                        }
                        // The generator is created on both paths, and the finally block cleans up
                        // its working environment. A null project ID is passed through when the
                        // document is in no project.
                        perspFileGenerator = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, workingProjectId);
                        AttrValuesContainer calcAttributes;
                        if (managedPath != null)
                            calcAttributes = plugin.evaluateCalculatedAttributesByManagedPath(ctx, managedPath, docVersion, category);
                        else
                        {
                            calcAttributes = plugin.evaluateCalculatedAttributes(ctx, perspFileGenerator.getWorkingFileForPerspective(null), docVersion, category);
                        }
                        if (calcAttributes != null)
                            DocVerAttrMgrDB.setAttributesOnDocVersion(ctx, docVersion, calcAttributes);
                    }
                    catch (Exception ex)
                    {
                        // The error is logged and rethrown unchanged. The cleanup in finally still
                        // runs.
                        _logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
                        throw ex;
                    }
                    finally
                    {
                        // The generator is null only if the failure happened before it was
                        // constructed, so there is nothing to clean up.
                        if (perspFileGenerator != null)
                            perspFileGenerator.cleanWorkingEnv();
                    }
                }
            }
        }
    }

    public DocVersionPair addDocToProject(AppContext ctx, Operator operator, String projectID, String folderID,
        BackendDocArchive archive, String docTypeID, String categoryID, AttrValuesContainer attributes,
        Pattern smartInheritWhiteListPattern)
        throws IllegalArgumentException, SQLException, DocNotLoadedException, DocVersionNotLoadedException,
        DocAlreadyExistsInProjectException, ColladaManifestException,
        NameConflictException, InvalidDocumentUploadParameterException,
        IOException, XMLParserException, InvalidDocumentArchiveException, InvalidFilterParameter,
        ObjectDoesNotExistException, Exception
    {
        // Convenience overload: the revision is not raised and there is no description.
        return addDocToProject(ctx, operator, projectID, folderID, archive, docTypeID, categoryID, false, null, attributes, smartInheritWhiteListPattern);
    }

    /**
     * Add a document to a project.
     *
     * Workflow: The document abstracted from the archive taken as parameter will be stored in the DB as
     * a new document, document version and perspectives are introduced.</br>
     * When document attributes are provided, they will be added to the document version.</br>
     *
     * @param ctx - The application context.
     * @param operator - The operator.
     * @param projectID - The destination project to which the document will be added.
     * @param docArchive - The document archived abstracted in a class.
     * @param docTypeID - The doc type to which the document belongs. (Not null.  This is requested by the system.)
     * @param categoryID - The category with which the document is associated. If null, a default category is determined.
     * @param raiseRevision - flag indication whether the revision of the document should be raised.
     * @param documentDescription - a string representing the document description.
     * @param attributes - attributes to be inserted together with the document.
     * @param smartInheritWhiteListPattern the regular expression (Pattern) the attribute name must fullfill to be
     *                                          inherited in smart inheritance mode.
     * @throws IllegalArgumentException if some of the provided parameters are faulty
     * @throws NameConflictException if the document to add already exists in the system (Name conflict occurs)
     * @throws Exception
     */
    public DocVersionPair addDocToProject(AppContext ctx, Operator operator, String projectID, String folderID,
    		BackendDocArchive docArchive, String docTypeID, String categoryID, boolean raiseRevision, String documentDescription,
    		AttrValuesContainer attributes, Pattern smartInheritWhiteListPattern) throws Exception
    	{
    		// validate parameters
    		if(!IdGenerator.isIDFormat(projectID))
    		{
    			throw new IllegalArgumentException("The project id parameter is invalid. It must be a valid ID.");
    		}
    		if(!IdGenerator.isIDFormat(docTypeID))
    		{
    			throw new IllegalArgumentException("The doc type parameter is invalid. It must be a valid ID.");
    		}
    		if(StringUtils.checkForValue(categoryID) && (!IdGenerator.isIDFormat(categoryID)))
    		{
    			throw new IllegalArgumentException("The category id parameter is invalid. If specified it must be a valid ID.");
    		}
    		if(StringUtils.checkForValue(folderID) && (!IdGenerator.isIDFormat(folderID)))
    		{
    			throw new IllegalArgumentException("The folder id parameter is invalid. If specified it must be a valid ID.");
    		}
    		
    		// the container used to return result
    		DocVersionPair resultingDocVersionPair = new DocVersionPair();
    		// Autonaming writes "userunit" into this container, so it must exist even when the
    		// caller passes none.
    		if(attributes == null)
    		{
    			 attributes = new AttrValuesContainer();
    		}
    		DocumentUploadWrapper uploader = new DocumentUploadWrapper(docArchive);
    		
    		// Autonaming may rename the document. This must run before the uniqueness check so
    		// that the final name is the one checked.
    		handleDocumentAutonamingSettings(ctx, operator, projectID, folderID, docTypeID, uploader.getDocumentName(), uploader.getOriginalDocumentName(), attributes)
    			.ifPresent(returnValue -> {
    				uploader.setDocumentName(returnValue.getCurrentName());
    				resultingDocVersionPair.setDocumentAutonamingSettings(returnValue.getAutonamingSettings().orElse(null));
    			});
    		
    		// This check runs before the sub-transaction is opened, so a name conflict throws with
    		// nothing inserted and no rollback needed.
    		if(!ctx.isAllowDuplicateDocName()
    				&& !new ProjectDocMgrDB().isDocNameUnique(ctx, uploader.getDocumentName())){
    			throw new NameConflictException("A document with the name - " + uploader.getDocumentName() + " - already exists in the system.");
    		}
    		
    		// Every insert below shares this sub-transaction. Any exception rolls all of them
    		// back, and the finally block always closes it.
    		SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
    		try
    		{
    			final Map<String, RemoteFile> perspectives = uploader.getPerspectives();
    			
    			// PCM validation runs before any insert. It may replace the "datadoc" entry in
    			// this map with a rewritten copy, and the perspectives created below come from
    			// this same map.
    			handlePCMValidation(ctx, docTypeID, perspectives, attributes, smartInheritWhiteListPattern);
    			
    			final Document document = createAndInsertDocument(ctx, uploader, documentDescription);
    			resultingDocVersionPair.setDocID(document.getObjectID());
    			
    			// Setup category (determine which category id it will be)
    			categoryID = getDefaultCategoryID(ctx, categoryID, projectID, docTypeID,
    					attributes).orElse(null);
    			
    			final String comment = null; // Initially comment is null.
    			// A newly added document always starts at version counter 1.
    			final short versionNumber = 1;
    			final DocVersion docVersion = createAndInsertDocumentVersion(ctx, operator, uploader, document, versionNumber, docTypeID, raiseRevision, comment, categoryID);
    			
    			// Update the output with the version id
    			resultingDocVersionPair.setVersionID(docVersion.getObjectID());
    			
    			// mapping into a project / folder
    			createAndInsertProjectDoc(ctx, resultingDocVersionPair, projectID, folderID);
    			
    			// store the given attributes on the document version
    			if ((attributes != null) && (attributes.getNrAttributes() > 0))
    			{
    				DocVerAttrMgrDB.setAttributesOnDocVersion(ctx, docVersion, attributes);
    			}
    			// setup perspectives on the document version
    			createAndInsertPerspectives(ctx, operator, perspectives, document, docVersion, attributes);
    			// The listener is registered before commit. It computes calculated attributes only
    			// when the commit is reported as real, and wraps any failure in a
    			// WebCenterRemoteException that keeps the original message.
    			transaction.addListener((info) -> {
    				if (info.real())
    				{
    					try {
    						updateCalculatedAttributes(ctx, docVersion);
						} catch (Exception e) {
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception occured in updateCalculatedAttributesOnCheckin " + e.getMessage());
						}
    				}
    			});

    			transaction.commit();
    			
    			// Runs after commit, so the thumbnail check sees the committed version.
    			ProjectUtils.checkForUpdatingProjectThumbnail(ctx, docVersion, document);
    			
    		}catch(Exception ex)
    		{
    			transaction.rollback();
    			throw ex;
    		}finally{
    			transaction.close();
    		}
    		return resultingDocVersionPair;
    	}

	/**
	 * The unit comes from the user's profile value, then the profile default, and finally "metric"
	 * if both are empty.
	 */
	private String getUnitString(AppContext ctx, Operator operator) throws SQLException
	{
		String unitString = new UserProfileDB().loadUserProfileValueByKey(ctx, "WC_UNIT", operator.getUserID(), true);
		if(!StringUtils.checkForValue(unitString))
		{
			unitString = new ProfileDefaultDB().loadKey(ctx, "WC_UNIT");
		}
	
		if(!StringUtils.checkForValue(unitString))
		{
			// FORCE DEFAULT.
			unitString = "metric";
		}
		return unitString;
	}

    /**
     * Always sets "userunit" as a side effect. Name resolution runs when "copyFromTemplate" is
     * absent, or when "upload_doc_type" equals "doc_source_new" ignoring case. Otherwise it
     * returns empty and the upload name is kept.
     */
    protected Optional<DocumentAutonamingReturnValue> handleDocumentAutonamingSettings(AppContext ctx, Operator operator,
            String projectID, String folderID, String docTypeID, String docName, String diskName, AttrValuesContainer attributes)
            throws IllegalArgumentException, SQLException {
    	
        // set the user's unit
    	attributes.putProperty("userunit", getUnitString(ctx, operator));
        if (!attributes.containsProperty("copyFromTemplate") ||
                (attributes.containsProperty("upload_doc_type") &&
                        attributes.getProperty("upload_doc_type").equalsIgnoreCase("doc_source_new"))) {
            return Optional.of(new DocumentDB().resolveDocumentName(ctx, projectID, folderID,
                    docTypeID, operator.getUserID(), docName, diskName, attributes));
        }
        return Optional.empty();
    }

    /**
     * PCM Server side valiadtion
     * @param ctx
     * @param docTypeID
     * @param perspectives
     * @param attributes
     * @param smartInheritWhiteListPattern - smart inherite white list pattern (can be null)
     * @throws FileDoesNotExistException
     * @throws IOException
     * @throws JAXBException
     * @throws SQLException
     */
    protected void handlePCMValidation(AppContext ctx, String docTypeID, Map<String, RemoteFile> perspectives,
    		AttrValuesContainer attributes, Pattern smartInheritWhiteListPattern) throws FileDoesNotExistException,
            IOException, JAXBException, SQLException {
        // Only doc type "00001_0000000019" with a non-null attribute container is processed. All
        // other uploads pass through untouched.
        if ("00001_0000000019".equals(docTypeID) && attributes != null) {
        	RemoteFile datadoc = perspectives.get("datadoc");
        	// The uploaded data file is schema-validated before any rewrite.
        	TextContentSchemaValidation.validateTextContentAsError(datadoc);

        	// A missing or non-"true" value gives false.
        	boolean isRetainTextContentElementStatus = Boolean.valueOf(attributes.getProperty("textcontent"));
        	String textContentTemplateDocVersionId = attributes.getProperty("textcontent_template_docversionId");
        	String srcDocId = attributes.getProperty("copyAttributesDocID");
        	// Reset happens when no source document is given and "textcontent" is true, or when a
        	// non-empty source document is given and "textcontent" is false. Examples: null source
        	// with "true" resets; source "X" with "textcontent" missing resets; an empty source
        	// never resets.
        	boolean isResetTextContentElementStatus = (srcDocId == null && isRetainTextContentElementStatus)?
        			true
        			: ((null != srcDocId)&& !srcDocId.isEmpty() && !isRetainTextContentElementStatus)?
        					true
        					:false;

        	// When resetting, the copy is rewritten instead of the uploaded file. The copy gets a
        	// random UUID name plus the original extension, and the map entry is replaced so later
        	// steps use it.
        	if(isResetTextContentElementStatus){
        		// Work on a copy of the data file.
        		try (InputStream in = datadoc.openInputStream()) {
        			RemoteFile copy = ctx.fileAPI().saveDocumentVersionFile(docTypeID, in, UUID.randomUUID().toString() + datadoc.getExtensionWithDot());
        			perspectives.put("datadoc", copy);
        			datadoc = copy;
        		}
        	}
        	// This runs even without a reset, because the comment setting and the template copy
        	// still apply.
        	applyTextContentSettings(ctx, datadoc, isResetTextContentElementStatus, textContentTemplateDocVersionId, smartInheritWhiteListPattern);
        }
    }

    /**
     * A three phase operation that resets the status and comments of the textcontent elements and further
     * copies values base on a whiteliste.
     *
     * @param ctx
     * @param file
     * @param isResetTextContentElementStatus
     * @param textContentTemplateDocVersionId
     * @throws IOException
     * @throws FileDoesNotExistException
     * @throws JAXBException
     * @throws SQLException 
     */
    private void applyTextContentSettings(AppContext ctx, RemoteFile file,
        boolean isResetTextContentElementStatus, String textContentTemplateDocVersionId,
        Pattern smartInheritWhiteListPattern)
        throws IOException, FileDoesNotExistException, JAXBException, SQLException
    {
        // The whole file is read into memory. The rewrite below is written from that byte array.
        try (InputStream fileInputStream = file.openInputStream())
        {
            ProfileDefault defaults = new ProfileDefault();
            ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
            defaultsDB.load(ctx, defaults);

            byte[] binaryData = IOUtils.toByteArray(fileInputStream);
            ContentWrapper actualContentWrapper = new ContentWrapper(new ByteArrayInputStream(binaryData));
            Content content = actualContentWrapper.getContent();

            // With no parseable content the file is left unchanged, and the template properties
            // are not copied.
            if (null == content)
            {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "applyTextContentSettings",
                    "Content can not be null while resetting state of elements.");
                return;
            }

            boolean isClearCommentsStatusResetToDraft = false;
            boolean isCommentsClearedAlready = false;

            // The PCM comment setting works as follows: "2" clears comments only as part of a
            // status reset; "3" clears them right away, regardless of reset; "1" or any other
            // value keeps them.
            if (defaults.getPcmClearOrKeepComments().equals("2"))
            {
                isClearCommentsStatusResetToDraft = true;
            }
            else if (defaults.getPcmClearOrKeepComments().equals("3"))
            {
                if (content instanceof TextContent)
                {
                    TextContent sourceTextContent = (TextContent) content;
                    sourceTextContent.clearTextContentElementComments();
                    isCommentsClearedAlready = true;
                }
                else if (content instanceof TableContent)
                {
                    TableContent sourceTableContent = (TableContent) content;
                    sourceTableContent.ClearTableContentComments();
                    isCommentsClearedAlready = true;
                }

            }
            else if (defaults.getPcmClearOrKeepComments().equals("1"))
            {
                // Do nothing.
            }


            if (isResetTextContentElementStatus)
            {
                // If the comments were already cleared under setting "3", the reset must not clear
                // them again.
                isClearCommentsStatusResetToDraft = isCommentsClearedAlready ? false
                    : isClearCommentsStatusResetToDraft;

                if (content instanceof TextContent)
                {
                    TextContent sourceTextContent = (TextContent) content;
                    sourceTextContent.resetTextContentDocumentStatusToDraft(
                                                    isClearCommentsStatusResetToDraft);
                }
                else if (content instanceof TableContent)
                {
                    TableContent sourceTableContent = (TableContent) content;
                    sourceTableContent.resetTableContentDocumentStatusToDraft(
                                                    isClearCommentsStatusResetToDraft);
                }
            }


            // Serialize the content with new values.
            ContentWrapper finalContentWrapper = new ContentWrapper(content);
            // The updated content is serialized and overwrites the same file that was read.
            ByteArrayOutputStream baos = finalContentWrapper.marshallContentObj();
            try (OutputStream fileOutputStream = file.openOutputStream())
            {
                IOUtils.write(baos.toByteArray(), fileOutputStream);
            }

            // Runs after the write so that the template copy works on the rewritten file.
            copyContentPropertiesFromTemplate(ctx, textContentTemplateDocVersionId, file, smartInheritWhiteListPattern);
        }
        catch (SQLException e)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB",
                            "applyTextContentSettings", e.getMessage());
            throw e;
        }
    }

    /**
     * Creates database entry for the document and inserts it in the database.
     * The function expects a {@link DocumentUploadWrapper}, which provides the attributes necessary to create the document.
     *
     * @param ctx - The application context
     * @param uploadType - The object describing the uploaded document
     * @param description The document description. Can be null.
     * @return The database object representing the inserted document.
     * @throws SQLException
     * @throws Exception
     */
    protected Document createAndInsertDocument(AppContext ctx,
        DocumentUploadWrapper uploadType, String description) throws SQLException, Exception
    {
        // The document ID comes from the site's ID generator. The description and thumbnail are
        // set only when supplied.
        final Document document = new Document();
        // setup document info
        document.setName(uploadType.getDocumentName());
        if(description != null)
            document.setDescription(description);
        if(uploadType.getPerspectives().containsKey("thumbnail"))
        	document.setThumbnailFile(uploadType.getPerspectives().get("thumbnail"));
        final String docID = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
        new DocumentDB().insert(ctx, docID, document);
        return document;
    }

    protected DocVersion createAndInsertDocumentVersion(AppContext ctx, Operator operator,
            DocumentUploadWrapper uploadType, Document document,  short versionCounter, String targetDocTypeID,
            boolean raiseRevision, String comment, String categoryID) throws SQLException, Exception{
        final DocVersion docVersion = new DocVersion();
        final RemoteFile mainDataFile = uploadType.getPerspectives().get("datadoc");
        docVersion.setDocumentID(document.getObjectID());
        docVersion.setDocumentDataFile(mainDataFile);
        docVersion.setComments(comment);
		// The stored doc type comes from getDocType using the data file and the requested type.
		// The Cape check below uses this stored value, not targetDocTypeID.
		docVersion.setDocTypeID(getDocType(ctx, mainDataFile, targetDocTypeID));
        /* Add the source file's name corresponding to the OrigFileName column */
        docVersion.setOrigFileName(uploadType.getOriginalDocumentName());
        if(uploadType.getPerspectives().containsKey("romd"))
        	docVersion.setROMDFile(uploadType.getPerspectives().get("romd"));
        docVersion.setAuthorID(operator.getUserID());
        docVersion.setDelegateId(operator.getDelegateID());

        docVersion.setAttributeCategoryID(categoryID);
        docVersion.setVersionCounter(versionCounter);
		// The revision starts from the document's last revision and is raised by one only when
		// raiseRevision is set.
		docVersion.setRevision(document.getLastRevision());
		// This determines whether to increment the revision or not.
		if(raiseRevision){
			docVersion.incrementRevision();
		}
		// for this doc type the file size is determined by the Cape plugin
		double filesize = mainDataFile.size();
		// For this doc type the stored size comes from the Cape plugin instead of the data file's
		// byte size.
		if ("00001_0000000008".equals(docVersion.getDocTypeID())){
			filesize = CapePlugin.getCapeFileSize(ctx, mainDataFile);
		}
		docVersion.setFileSize(filesize);
		final String docVersionID = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
		new DocVersionDB().insert(ctx, docVersionID, docVersion);
		return docVersion;
	}

}
