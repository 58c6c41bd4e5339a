package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.TempFileUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.util.ZipFileUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.doctypes.GraphicXmp;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.pagelist.PageListJDFUtils;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewFilePredicates;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

@Stateless(mappedName = "webcenter/ejb/OptimizedDocWriter")
@LocalBean
@Remote(OptimizedDocWriter.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class OptimizedDocWriterBean implements OptimizedDocWriter {

    private static final Logger log = LogMgr.getLogger(OptimizedDocWriterBean.class);

    public static final long serialVersionUID = 1L;

    private static final Pattern PAGE_DIR_PATTERN = Pattern.compile("\\p{Digit}+");

    private static final Set<String> FILTERED_EXT;
    static {
        HashSet<String> helper = new HashSet<String>();
        for (String s : new String[] { ".jpg", ".xfdf", ".xml", ".pdf", ".log", ".metadata", ".jdf", ".doc", ".docx",
                ".ppt", ".pptx" }) {
            helper.add(s);
        }
        FILTERED_EXT = Collections.unmodifiableSet(helper);
    }

    private boolean _isFileBlob = false;
    
    protected String _projectID = null;

    protected String _folderID = null;

    protected String _docTypeID = null;

    protected String _identity = null;
    
    protected String _categoryID = null;
    
    @EJB private ApprovalCycleUtilsBean approvalCycleUtils;
    @EJB private IndexModifierBean indexModifier; 
    @EJB private EventBusBean eventBusBean;

    private static final Logger _logger;

    protected static String dummyString;

    protected EjbSetup _setupUtil=new EjbSetup();
    static {
        _logger = LogMgr.getLogger(OptimizedDocWriterBean.class);
        dummyString = new String(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><x:xmpmeta xmlns:x='adobe:ns:meta/' x:='XMP toolkit 2.9-9, framework 1.6'><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:iX='http://ns.adobe.com/iX/1.0/'><rdf:Description rdf:about=''  xmlns:pdf='http://ns.adobe.com/pdf/1.3/'></rdf:Description></rdf:RDF> </x:xmpmeta>");

    }

    @PostConstruct
	public void ejbCreate() throws CreateException {
        try {
        	_setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new jakarta.ejb.CreateException(ex.getMessage());
        }
    }

    public Properties GetPageListSizes(String docVersionId, int pageno) {
        Properties props = null;
        String xmlFile = null;

        String viewDirectory = AppConfig.getInstance().getViewerDataLocation(docVersionId);
        if (pageno > 0) {
            String dirSpec = viewDirectory + File.separator + docVersionId + File.separator + pageno;
            xmlFile = FileUtils.locateFileWithExtension(dirSpec, "xml");
        }
        if (xmlFile == null) {
            String dirSpec = viewDirectory + File.separator + docVersionId;
            xmlFile = FileUtils.locateFileWithExtension(dirSpec, "xml");
        }
        if (xmlFile != null) {
            props = PageListJDFUtils.parseROMDXML(xmlFile, pageno);
        }
        return props;
    }

    public Boolean CheckAccessibility(Vector<String> FileUNCs) {

        Boolean BResult = new Boolean(true); // true is returned if all files could be accessed
                                             // correctly
        if ((FileUNCs == null) || (FileUNCs.size() == 0)) {
            BResult = new Boolean(false);
        } else {
            int i = 0;
            while ((i < FileUNCs.size()) && (BResult.booleanValue() == true)) {
                String FileURL = FileUNCs.elementAt(i);
                try {

                    FileInputStream fis = new FileInputStream(FileURL);

                    if (fis != null) {
                        fis.close();
                        i++;
                    } else {
                        BResult = new Boolean(false);
                        break;
                    }

                } catch (java.io.FileNotFoundException e) {
                    System.out.println("File " + FileURL + " not found - file is not accessible ");
                    BResult = new Boolean(false);
                    break;
                } catch (IOException e) {
                    System.out
                            .println("IO exception occured when closing the file " + FileURL);
                    BResult = new Boolean(false);
                    break;
                }
            }

        }

        return BResult;
    }

    public Boolean CheckAccessibilityDirectory(String directoryUNC) {
        Boolean BResult = new Boolean(true); // true is returned if the directory could be accessed
                                             // correctly
        if (directoryUNC == null || directoryUNC.length() == 0) {
            BResult = new Boolean(false);
        } else {
            try {
                File dir = new File(directoryUNC);
                if (dir == null || dir.exists() == false) {
                    BResult = new Boolean(false);
                } else {
                    // list the contents to check access
                    dir.list();
                }
            } catch (Exception e) {
                BResult = new Boolean(false);
            }
        }

        return BResult;
    }

  
    
    /**Registers a file from the server filesystem in the project, as a new document or as a
     *  new version of an existing document.
     */
    public String RegisterDocument(String userIdentity, String projectID, String folderID,
            String DocumentID, String docTypeID, String categoryID, String DocumentName,
            String InputFileUrl, String viewLocation, String comment, String sourceID,
            boolean isPDFforProofing, boolean pushThrough, AttrValuesContainer attributes,
            boolean raiseRevision) throws WebCenterRemoteException {

        _logger.finest("OptimizedDocWriterBean - RegisterDocument");
        if ((userIdentity == null) || (userIdentity.length() == 0)) {
            _logger.severe("Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        }
        _logger.finest("OptimizedDocWriterBean - Checking params");
        if ((projectID == null) || (projectID.length() == 0)) {
            _logger.severe("Invalid Project ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Project ID parameter");
        }

        if ((docTypeID == null) || (docTypeID.length() == 0)) {
            _logger.severe("Invalid doc type parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid doc type parameter");
        }

        // determine if we have a file as input ...
        boolean viewOnly = false;
        if ((InputFileUrl == null) || (InputFileUrl.length() == 0)) {
            // ... if no, we have only digital film material and a location where to retreive the
            // file
            if (viewLocation == null || viewLocation.length() == 0) {
                _logger.severe("Invalid FileURL");
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                        "Invalid file URL");
            } else {
                // raise flag of viewonly
                viewOnly = true;
            }
        }

        // initialize :

        _projectID = projectID; // if it is not a valid id, we have no idea unless
        // we go to database
        _folderID = folderID;
        _docTypeID = docTypeID;
        _identity = userIdentity;
        
        _categoryID=categoryID;

        _logger.finest("OptimizedDocWriterBean - Project ID : " + _projectID);
        _logger.finest("OptimizedDocWriterBean - Folder ID  : " + _folderID);
        _logger.finest("OptimizedDocWriterBean - Doctype ID : " + _docTypeID);
        _logger.finest("OptimizedDocWriterBean - User ID    : " + _identity);
        _logger.finest("OptimizedDocWriterBean - Category ID : " + _categoryID);

        EjbSetup setupUtil = new EjbSetup();
        DocVersionPair dvp = null;
        String DocVersionID = null;
        try {
            setupUtil.setupEnvironment();
            setupUtil.setupWebCenterContext();
            _isFileBlob = setupUtil.getWebCenterContext().isFileBlob();            
            setupUtil.validateProject(userIdentity, projectID, (short) 1);
            if (IdGenerator.isIDFormat(folderID)) {
                if (DocumentID == null) {
                    setupUtil.validateFolder(userIdentity, projectID, folderID,
                            (short) 2);
                } else {
                    setupUtil.validateFolder(userIdentity, projectID, folderID,
                            (short) 3);
                }
            } else {
                if (DocumentID == null) {
                    setupUtil.validateProject(userIdentity, projectID,
                            (short) 2);
                } else {
                    setupUtil.validateProject(userIdentity, projectID,
                            (short) 3);
                }
            }
        } catch (WebCenterRemoteException ex) {
            setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex
                    .getMessage());
        }

        
        
        DocArchive archiveFileSpec = null;
        try {

            // validate temp dir first :
            String TempDirectory = AppConfig.getInstance().getTempDir();
            File dir = new File(TempDirectory);
            if (dir.exists() == false) {
                dir.mkdirs();
            }

            boolean digFilm = IsDigitalFilm(InputFileUrl, viewLocation);
            
            //checking there are PDF annotations
            int nrOfPDFNotes=getNrOfNotes(setupUtil.getWebCenterContext(), InputFileUrl, viewLocation);
            
            boolean multi_page = false;
            int nr_pages = 1;
            int startLogPage = 1;

            _logger.finest("OptimizedDocWriterBean - the file to register is a digital film ? "
                    + digFilm);

            if (digFilm == true) {
                _docTypeID = "00001_0000000007";
            }

            Properties props = IsMultiPageFile(InputFileUrl, viewLocation);
            if (props != null) {
                String nr_pagesstr = (String) props.get("nrPages");
                if (nr_pagesstr != null && nr_pagesstr.length() > 0) {
                    nr_pages = new Integer(nr_pagesstr);
                    if (nr_pages > 0) {
                        multi_page = true;
                        String startLogPageStr = (String) props.get("startLogPage");
                        if (startLogPageStr != null && startLogPageStr.length() > 0) {
                            startLogPage = new Integer((String) props.get("startLogPage"));
                        }
                    }

                }
            }

            // check if page file (.jdf)
            if (isPageFile(InputFileUrl)) {
                _docTypeID = "00001_0000000014";
            }

            if (_docTypeID.equalsIgnoreCase("00001_0000000013")) {
                _docTypeID = getGraphicDocType(InputFileUrl, viewLocation);
            }

            archiveFileSpec = createArchiveFile(DocumentName, InputFileUrl, viewLocation);
            _logger.finest("OptimizedDocWriterBean - archive filespec : " + archiveFileSpec);
            if (archiveFileSpec == null) {
                _logger
                        .finest("OptimizedDocWriterBean - RegisterDocument : failed to create archive file");
                setupUtil.releaseConnections();
                throw new Exception("failed to create archive file");
            }

            ProjectMgrDB projectMgrDB = new ProjectMgrDB();

            // get the AccessControlObject
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(_identity);
            
            Operator operator = new Operator(aco);
            DocVersion docVersion = new DocVersion();
            DocVersionDB docVersionDB = new DocVersionDB();
            if (DocumentID == null || DocumentID.length() == 0) {

                dvp = projectMgrDB.addDocToProject(
                        setupUtil.getWebCenterContext()
                        , _projectID
                        , _folderID
                        , null
                        , archiveFileSpec
                        , _docTypeID
                        , operator
                        , _categoryID
                        , raiseRevision
                        , comment
                        , attributes
                        , true
                        , null
                        );
                if (dvp != null) {
                    DocVersionID = dvp.getVersionID();

                    DocumentDB documentDB = new DocumentDB();
                    Document document = new Document();
                    
					documentDB.load(setupUtil.getWebCenterContext(), dvp.getDocID(), document);
					eventBusBean.submitEvent(new DocumentUploadEvent(setupUtil.getWebCenterContext(), operator, _projectID, _folderID, document, DocVersionID, false));
                    
                    
                    // retrieve docVersion
                    docVersionDB.load(setupUtil.getWebCenterContext(), DocVersionID, docVersion);
                } else {
                    _logger
                            .finest("OptimizedDocWriterBean - adding doc to project was not successful");
                }

            } else {
                DocVersionID = projectMgrDB.checkinDoc(setupUtil.getWebCenterContext(),
                        operator, DocumentID, null, archiveFileSpec, comment, raiseRevision);
                // retrieve DocVer
                docVersionDB.load(setupUtil.getWebCenterContext(), DocVersionID, docVersion);
                DocVerAttrMgrDB.setAttributesOnDocVersion(setupUtil.getWebCenterContext(), docVersion, attributes);
                ProjectUtils.checkForUpdatingProjectThumbnail(setupUtil.getWebCenterContext(), docVersion);
            }
            
            
        	DocVersionApprovalInfoMgr.copyApprovalRuleFromPreviousVersion(setupUtil.getWebCenterContext(), docVersion);
            
            // retrieve DocVer
            docVersionDB.load(setupUtil.getWebCenterContext(), DocVersionID, docVersion);
            if (docVersion != null) {
                if (sourceID != null) {
                    docVersion.setSourceID(sourceID);
                }
                if (docVersion.getDocTypeID().equals("00001_0000000014")) {
                    if(!isPDFforProofing){
                        docVersion.setPDFForProofing((short) 2);// disable proofing
                    }
                    else
                        docVersion.setPDFForProofing((short) 1);
                } else if (GraphicFileAssets.isGraphicFileType(docVersion.getDocTypeID())) {
                    if (viewOnly) {
                        docVersion.setPDFForProofing((short) 2);
                    } else if (isPDFforProofing) {
                        docVersion.setPDFForProofing((short) 1);
                    } 
                    else{
                    //if no notes are found set it to 0, else set it to on request
                    if(nrOfPDFNotes ==0)
                        docVersion.setPDFForProofing((short) 0);
                    else
                        docVersion.setPDFForProofing((short) 3);// on request
                    }

                }
                docVersionDB.update(setupUtil.getWebCenterContext(), docVersion);
            }

            if (viewLocation != null && viewLocation.length() > 0) {
                // copy the view data files to the view data storage
                _logger.fine("Trying to locate the view data files and copy them to WebCenter");
                _logger.fine("View location is " + viewLocation);
                CopyViewDataFiles(DocVersionID, DocumentName, viewLocation, multi_page, nr_pages,
                        startLogPage);

            }

            if (IdGenerator.isIDFormat(_folderID) && pushThrough) {
                // copy the document to the destination of the folder
                projectMgrDB.copyDocumentToDestinationUNC(setupUtil.getWebCenterContext(), _folderID, _projectID,
                        docVersion, DocumentName);
            }

            // update the search index when this is not a template project
            TemplateDB templateDB = new TemplateDB();
            if (!templateDB.isProjectTemplate(setupUtil.getWebCenterContext(), _projectID)) {
                indexModifier.updateProject(setupUtil.getWebCenterContext(), _projectID, false, false);
                indexModifier.addDocVersionByIDAndDocumentType(setupUtil.getWebCenterContext(), _docTypeID, DocVersionID);
            }

            // update modified date of the parent project
            ProjectDB projectDB = new ProjectDB();
            projectDB.updateModifiedDate(setupUtil.getWebCenterContext(), _projectID);

            // stop the ongoing stage of all other versions (if any) with an active approval cycle,
            // so that no other version remains in ongoing or pending state.
            Vector<DocVersion> versionList = new Vector<DocVersion>();
            DocumentDB documentDB = new DocumentDB();
            documentDB.loadVersionsList(setupUtil.getWebCenterContext(),
                    docVersion.getDocumentID(), versionList);
            if (versionList != null) {
                for (int i = 0; i < versionList.size(); i++) {
                    final DocVersion docVersionTemp = versionList.elementAt(i);
                    if ((!docVersionTemp.getObjectID().equalsIgnoreCase(docVersion.getObjectID()))
                            && (docVersionTemp.getApprovalCycle() == 1)) {
                        final AppContext ctx = setupUtil.getWebCenterContext();
                        TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Object>(){
                            @Override
                            public Object exec(SubTransaction t) throws SQLException,
                                    WebCenterRemoteException {
                                // reset the approval status to stopped.
                                approvalCycleUtils.stopOngoingStageAndNotify(ctx, _identity, docVersionTemp);
                                t.commit();
                                return null;
                            }});
                    }
                }
            }

        } catch (DocAlreadyExistsInProjectException ex) {
            // rollback the transaction
            try {
                setupUtil.getWebCenterContext().getConnection().rollback();
                setupUtil.releaseConnections();               
            } catch (Exception ex2) {
                _logger.logp(Level.SEVERE, "OptimizedDocWriterBean", "close", ex2.getMessage());
            }

            setupUtil.releaseConnections();
            throw new WebCenterRemoteException("DOCALREADYEXISTSEXCEPTION_TAG" + ex.getMessage(), ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            setupUtil.releaseConnections();
            _logger.logp(Level.SEVERE, "OptimizedDocWriterBean", "", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            setupUtil.releaseConnections();
        }
        return DocVersionID;

    }

    public int CopyViewDataFiles(String DocVersionID, String DocumentName, String ViewLocation,
            boolean multi_page, int nr_pages, int startLogPage) {

        int nr_files_copied = 0;

        String viewDataStorage = AppConfig.getInstance().getViewerDataLocation(DocVersionID);
        String bitmapViewDataStorage = viewDataStorage + "\\" + DocVersionID;

        _logger.log(Level.FINEST, "CopyViewDataFiles ( DocVersionID :" + DocVersionID + ", doc name :"
                + DocumentName);
        _logger.log(Level.FINEST, "Storage for bitmap views " + bitmapViewDataStorage);

        if (multi_page == true && nr_pages > 1) {
            for (int i = 0; i < nr_pages; i++) {

                String sourceDir = ViewLocation + "\\" + (i + 1);
                String destDir = bitmapViewDataStorage + "\\" + (i + 1);
                int nr_files_copied_page = CopyViewFilesInDirectory(DocumentName, sourceDir, destDir);
                if (nr_files_copied_page == 0) {
                    // no directory, look in viewloc for files
                    nr_files_copied_page = CopyViewFilesInDirectory(DocumentName, ViewLocation,
                            bitmapViewDataStorage);
                    nr_files_copied += nr_files_copied_page;
                    break; // get out of the for loop.
                } else {
                    _logger.log(Level.FINEST, "Number of View Files copied for page " + (i + 1)
                            + " " + nr_files_copied_page);
                }

                nr_files_copied += nr_files_copied_page;
            }
        } else {

            nr_files_copied = CopyViewFilesInDirectory(DocumentName, ViewLocation,bitmapViewDataStorage);

        }

        if (nr_files_copied > 0) {
            EjbSetup setupUtil = new EjbSetup();
            try {
                String tempDir = AppConfig.getInstance().getTempDir();
                TempFileUtils tmpMgr = new TempFileUtils(tempDir, tempDir);
                ZipFileUtils zipMgr = new ZipFileUtils(tmpMgr, "UTF-8");
                // zip ...
                zipMgr.zipDir(bitmapViewDataStorage);
                setupUtil.setupEnvironment();
                setupUtil.setupWebCenterContext();
                _isFileBlob = setupUtil.getWebCenterContext().isFileBlob();
                if(_isFileBlob)
                    updateBlobPerspective(setupUtil.getWebCenterContext(),DocVersionID, zipMgr.getInputStream());
            } catch (FileNotFoundException x) {
                return nr_files_copied;
            } catch (IOException x) {
                return nr_files_copied;
            } catch (SQLException x) {
                return nr_files_copied;
            } catch (Exception x) {
                return nr_files_copied;
            } finally{
                setupUtil.releaseConnections();
            }
        }

        return nr_files_copied;

    }
    
    private void updateBlobPerspective(AppContext ctx, String versionId,InputStream inToBlob) throws SQLException, Exception {
        //check if we need a blob        
        
        boolean isFileNeedsBlobbing = ctx.isFileBlob();
        
        if(!isFileNeedsBlobbing)
            return;
        
        if(inToBlob !=null){
            try {
            DocVersionStorageDB versionStorageDB = new DocVersionStorageDB(); 
            DocVersionStorage versionStorage = versionStorageDB.findByVersionIDPerspectiveTypeID(ctx, versionId, "00001_0000000013",false);
            if(versionStorage != null){
                if(versionStorage.isDeleted()){
                  //the stored version is marked deleted: destroy it, and insert a new one                  
                    BaseObjectDB.destroy(ctx, versionStorage.getObjectID(), "Doc_Version_Storage");
                  //and insert a new doc_version_store
                    String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
                    versionStorageDB.insertImage(ctx,"Doc_Version_Storage","Doc_version_id",docVersionStoreID,
                            versionId, "00001_0000000013", inToBlob);
                }
                else
                    versionStorageDB.updateImage(ctx,  "Doc_Version_Storage", "File_Blob", versionStorage.getObjectID(), inToBlob);
            }
            else{
                //insert blob
                String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
                versionStorageDB.insertImage(ctx,"Doc_Version_Storage","Doc_version_id",docVersionStoreID,
                        versionId, "00001_0000000013", inToBlob);
            }
            
            } finally {
                inToBlob.close();
            }
            
        }
        
    }

    public int CopyViewFilesInDirectory(String DocumentName, String sourceDir, String destDir) {
        int nr_files_copied = 0;
        // now sourceDir and destDir are full directory specs, so do create
        // if the dir of the document storage doesn't exist, create it

        File viewDataDir = new File(destDir);
        viewDataDir.mkdirs();
        // get the files of this directory
        File directory = new File(sourceDir);

        String[] filenames = directory.list();
        if (filenames == null) {
            return 0;
        }
        for (int i = 0; i < filenames.length; i++) {
            _logger.finest("Copying the view data file " + filenames[i] + " to the filestore");
            String SourceFile = sourceDir + "\\" + filenames[i];
            // the file keeps its own name (filenames[i]) rather than DocumentName.
            String DestinationFile = destDir + "\\" + filenames[i];
            // try to copy the file manually
            CopyFile(SourceFile, DestinationFile, true);
            nr_files_copied++;
        }

        return nr_files_copied;

    }

    /**
     * gets the XML containing resolution data. With this data we can the set the right doctypeID
     * 00001_0000000009 = Generic image file
     * 00001_0000000012 = Digital image file
     */
    public String getGraphicDocType(String dataURL, String viewLocation) {

        if (viewLocation == null) {
            return "00001_0000000013";
        }

        if (IsResolutionFieldAvailable(dataURL, viewLocation)) {
            return "00001_0000000012";
        }

        return "00001_0000000009";

    }

    /**
     * checks if vresolution excists in the xml this indicates that it's a
     * Digital Image File
     * 
     * @param String dataURL 		 - DatURL xml file
     * @param String viewLocation - location of the xml file
     * @return boolean true  -> file is an digitalImageFile
     *                 false -> otherwise
     */
    public boolean IsResolutionFieldAvailable(String dataURL, String viewLocation) {

        String XMLFileSpec;
        if(dataURL!=null)
            XMLFileSpec = GraphicFileAssets.FindFileWithExtension(viewLocation+"\\"+dataURL, viewLocation, "xml");
        else
            XMLFileSpec = GraphicFileAssets.FindFileWithExtension(null, viewLocation, "xml");
        
        if (XMLFileSpec == null) {
            return false;
        }
        File XmlFile = new File(XMLFileSpec);
        FileInputStream finputstream = null;
        if (XmlFile.exists() == true) {
            try {
                byte[] buf = new byte[1024];
                finputstream = new FileInputStream(XmlFile);
                int nr_read = finputstream.read(buf);
                if (nr_read > 0) {
                    String content = new String(buf);
                    if (content.contains("egGr:vresolution") == true) {
                        return true;
                    }
                }
            } catch (SecurityException e) {
                return false;
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if (finputstream != null) {
                    try {
                        finputstream.close();
                    } catch (IOException e) {
                        _logger.log(Level.WARNING, "Couldnt close FileInputStream");
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    /**
     * check if this file is a pagelist
     * 
     * @param dataURL
     * @return
     */
    private boolean isPageFile(String dataURL) {
        if (dataURL == null) {
            return false;
        }
        boolean isPageList = false;
        if (dataURL.toLowerCase().endsWith(".jdf")) {
            Vector pagelist = PageListJDFUtils.parseJDF(new File(dataURL));
            Vector pages = (Vector) pagelist.get(1);
            if (pages != null && pages.size() > 0) {
                isPageList = true;
            }
        }
        return isPageList;
    }

    /**
     * checks if a file uploaded is a digital film
     * 
     * @param String dataURL 		- file path to xml file
     * @param String viewLocation 	- xml location
     * @return boolean is digital film -> true else false 
     */
    public boolean IsDigitalFilm(String dataURL, String viewLocation) {
        // list files in view location
        // get the .xml file
        // check the content for key words that indicate digital film
        if (viewLocation == null) {
            return false;
        }

        String XMLFileSpec;
        if(dataURL!=null)
            XMLFileSpec = GraphicFileAssets.FindFileWithExtension(viewLocation+"\\"+dataURL, viewLocation, "xml");
        else
            XMLFileSpec = GraphicFileAssets.FindFileWithExtension(null, viewLocation, "xml");
        
        if ((XMLFileSpec == null) || (XMLFileSpec.length() == 0)) {
            return false;
        }

        File XmlFile = new File(XMLFileSpec);
        FileInputStream finputstream = null;
        if (XmlFile.exists() == true) {
            try {
                byte[] buf = new byte[1024];
                finputstream = new FileInputStream(XmlFile);
                int nr_read = finputstream.read(buf);
                if (nr_read > 0) {
                    String content = new String(buf);
                    if (content.contains("egDigFilm:version") == true) {
                        return true;
                    }
                }
            } catch (SecurityException e) {
                return false;
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if (finputstream != null) {
                    try {
                        finputstream.close();
                    } catch (IOException e) {
                        _logger.log(Level.WARNING, "Couldnt close FileInputStream");
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }
    
    /**
     * returns the number of PDF annotations
     * @param dataURL
     * @param viewLocation
     * @return
     */
    private int getNrOfNotes(AppContext appContext,String dataURL, String viewLocation) throws Exception {
    	// if the show PDF annotation system setting is off, return 0
    	if(GraphicFileAssets.getShowPDFWithAnnotations(appContext) == 0)
    		return 0;
        if (viewLocation == null) {
            return 0;
        }

        String XMLFileSpec;
        if(dataURL!=null)
            XMLFileSpec = GraphicFileAssets.FindFileWithExtension(viewLocation+"\\"+dataURL, viewLocation, "xml");
        else
            XMLFileSpec = GraphicFileAssets.FindFileWithExtension(null, viewLocation, "xml");

        if ((XMLFileSpec == null) || (XMLFileSpec.length() == 0)) {
            return 0;
        }

        GraphicXmp graphicXmp=new GraphicXmp(XMLFileSpec);
        return graphicXmp.getNotes();
    }

    public Properties IsMultiPageFile(String dataURL, String viewLocation) {
        // list files in view location
        // get the .xml file
        // check the content for key words that indicate multi page file
        if (viewLocation == null) {
            return null;
        }

        String XMLFileSpec;
        if(dataURL!=null)
            XMLFileSpec = GraphicFileAssets.FindFileWithExtension(viewLocation+"\\"+dataURL, viewLocation, "xml");
        else
            XMLFileSpec = GraphicFileAssets.FindFileWithExtension(null, viewLocation, "xml");
        
        StringBuffer strBuf = new StringBuffer();

        if ((XMLFileSpec == null) || (XMLFileSpec.length() == 0)) {
            return new Properties();
        }

        File XmlFile = new File(XMLFileSpec);
        FileInputStream finputstream = null;
        if (XmlFile.exists() == true) {
            try {
                byte[] buf = new byte[1024];
                finputstream = new FileInputStream(XmlFile);
                int nr_read = 0;
                do {
                    nr_read = finputstream.read(buf);
                    if (nr_read > 0) {
                        String content = new String(buf);
                        strBuf.append(content);
                    }
                } while (nr_read > 0);

            } catch (SecurityException e) {
                return null;
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            } finally {
                if (finputstream != null) {
                    try {
                        finputstream.close();
                    } catch (IOException e) {
                        _logger.log(Level.WARNING, "Couldnt close FileInputStream");
                        e.printStackTrace();
                    }
                }
            }
        }
        Properties props = new Properties();
        String nrPageStr = GetElementValue(strBuf.toString(), "<egGr:nrpages>",
                "</egGr:nrpages>");
        if (nrPageStr != null && nrPageStr.length() > 0) {
            props.put("nrPages", nrPageStr);
        }

        String strLogPageStr = GetElementValue(strBuf.toString(), "<egGr:startlogpage>",
                "</egGr:startlogpage>");
        if (strLogPageStr != null && strLogPageStr.length() > 0) {
            props.put("startLogPage", strLogPageStr);
        }

        return props;
    }


    public String LocateFileExcludeExtension(String viewLocation, String[] extensions) {

        File dir = new File(viewLocation);
        if (dir == null || dir.exists() == false) {
            return "";
        } else {
            // Get the list of files that dir contains
            String[] filenames = dir.list();
            if (filenames.length <= 0) {
                return "";
            }
            // now search for file name that doesn't ends with one of the extensions
            int j = 0;
            boolean extension_found = false;
            String filename;
            do {
                filename = filenames[j];
                extension_found = false;
                for (int i = 0; i < extensions.length; i++) {
                    if (filename.toLowerCase().endsWith(extensions[i])) {
                        extension_found = true;
                        i = extensions.length; // get out of the for loop
                    }
                }

                j++;

            } while (j < filenames.length && extension_found);
            if (!extension_found) {
                return filenames[j - 1];
            } else {
                return "";
            }
        }

    }

    public DocArchive createArchiveFile(String docName, String InputFileURL, String viewLocation) {
        try {
            _logger.log(Level.FINEST, "OptimizedDocWriterBean.createArchiveFile");
            _logger.log(Level.FINEST, "Document name  :" + docName);
            _logger.log(Level.FINEST, "Input File URL :" + InputFileURL);
            _logger.log(Level.FINEST, "View Location  :" + viewLocation);
            
            DocArchive archivedefinition = new DocArchive();
            String tempViewLoc = viewLocation;

            if(InputFileURL != null)
                tempViewLoc += "\\" + InputFileURL;
            
            String jpgFileUnc = GraphicFileAssets.FindFileWithExtension(tempViewLoc,
                    viewLocation, "jpg");
            
            _logger.log(Level.INFO, "jpgFileUnc " + jpgFileUnc);
            
            String xmlFileUnc = GraphicFileAssets.FindFileWithExtension(tempViewLoc, viewLocation, "xml");
            
            AppConfig.getInstance().getTempDir();

            if ((InputFileURL != null) && (InputFileURL.length() != 0)) {
                // container of the data document is the data Doc (mostly)
                archivedefinition.setDataDoc(InputFileURL, docName);
                archivedefinition.setOriginalDiskName(FileUtils.getFileName(InputFileURL));
            } else {
                archivedefinition.setDataDoc(jpgFileUnc, docName);
            }
            // check if xml and jpg file may be set
            if ((jpgFileUnc != null) && (jpgFileUnc.length() != 0)) {
                // JPG file is available -> is used as thumbnail image
                archivedefinition.setThumbnailDoc(jpgFileUnc);
            }

            if ((xmlFileUnc != null) && (xmlFileUnc.length() != 0)) {
                // XML file is available -> is used as ROMD document
                archivedefinition.setRomdDoc(xmlFileUnc);
            }
            // return the archive file.
            return archivedefinition.clone();
        } catch (Exception e) { // any failure results in null
            return null;
        }
    }

    public int CopyFile(String docUNC, String destUNC, boolean overwrite) {
        try {
            File intFile = new File(docUNC);
            if (intFile.exists() == false) {
                /* input file doesn't exists */
                return -1;
            }
            // check, remove the destination first
            File outFile = new File(destUNC);
            if (outFile.exists() == true) {
                if (overwrite == false) {
                    return -1;
                }
                outFile.delete();
                outFile.createNewFile();
            }
            long begin_time = System.currentTimeMillis();
            FileUtils.copyFile(docUNC, destUNC);
            long end_time = System.currentTimeMillis();
            _logger.log(Level.FINEST, " Copy " + docUNC + " to " + destUNC + " (" + (end_time - begin_time) + " ms) ");
        } catch (FileNotFoundException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        }
        /* on succes */
        return 0;
    }


    private String GetExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int indexExt = filename.lastIndexOf(".");
        if (indexExt < 1) {
            return null; // dind't have an extension, or wierd filename
        }
        return filename.substring(indexExt + 1); // get extension without "."
    }


    private String GetElementValue(String XMLString, String beginTag, String endTag) {

        String return_value = "";

        // !!! ISSUE : when begin tag occurs also inside of an element, this generates into scating
        // and crashing
        // e.g <bla> </bla> <bla.. foo=""/>
        // So we have to make sure to search for tag close signs, and take the first occurance after
        // the endtag. (better)

        int start_index = XMLString.indexOf(beginTag);
        int end_index = XMLString.indexOf(endTag);

        if (start_index > 0 && end_index > 0 && end_index > start_index) {
            return_value = XMLString.substring(start_index + beginTag.length(), end_index);
        }
        return return_value;
    }


    /**
     * retrieve docs that have annotations from a vector of docs related to one docID or an
     * assembly. The check is done in method FileUtils.locateFileWithExtension.
     * 
     * @param docVersionViewList
     *            vector contains all doc versions
     * @return the doc versions that have annotations, or null for an empty list
     * 
     * @throw WebCenterRemoteException
     */
	public Vector<DocVersionView> getDocsWithAnnotations(Vector<DocVersionView> docVersionViewList) throws WebCenterRemoteException {
		if (docVersionViewList == null || docVersionViewList.size() == 0) {
			return null;
		}

		Vector<DocVersionView> finalList = new Vector<DocVersionView>();
		for (int j = 0; j < docVersionViewList.size(); j++) {
			final DocVersionView docVersionView = docVersionViewList.elementAt(j);

			String viewDataDir = AppConfig.getInstance().getViewerDataLocation(docVersionView.getDocVersion().getObjectID());
			String directory = viewDataDir + "\\" + docVersionView.getDocVersion().getObjectID();
			String xFDF = FileUtils.locateFileWithExtension(directory, "xfdf", true);
			if (xFDF != null && xFDF.length() > 0) {
				finalList.add(docVersionView);
			}
		}

		return finalList;
	}

    /**
     * return the FileSpec of annotations for a doc version.
     * 
     * @param docVersionId
     * @param pageNr
     *            is relative to the screen page number (value range is from 1 to n)
     * @return FileSpec of annotations for doc version
     * @throw WebCenterRemoteException
     */

    public String getAnnotationFileSpec(String docVersionId, int pageNr) throws WebCenterRemoteException {
        return AnnotationUtils.getAnnotationFileSpecBackendOnly(docVersionId, pageNr);       
    }
    
    public String getLogOrMonFileSpec(String userIdentity,String type, String filename) throws WebCenterRemoteException{
        if ((null == userIdentity) || (0 == userIdentity.length()))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
        }
        AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
        if (aco == null)
        {
        	throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        }
        
        if (!aco.isAdmin()){
        	 throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY, "You need to be an administrator for executing this functionality.");
        }
        if("appmon".equals(type))
            return ProjectCenter.MonitoringHelper.getMonitoringFile(filename).getPath();
        
        File jbossRoot = new File("..");
        File logDir = new File(jbossRoot, "server\\default\\log");
        File logFile = new File(jbossRoot,"server\\default\\log\\"+filename);
        try {
            if (!isInsideDirectory(logDir, logFile))
                return null;
        } catch (IOException e) {
            return null;
        }
        if(logFile.exists())
            return logFile.getAbsolutePath();
        else
            return null;
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (path.length() <= base.length() || !path.startsWith(base)) {
            return false;
        }
        char next = path.charAt(base.length());
        return next == File.separatorChar || next == '\\';
    }

    /**
     * Get a relative view data URL for the given document version
     * 
     * @param docVersionID
     *            The ID of the document version for which the URL will be returned.
     * @return A relative URL for the document version, or null if no view data is available
     */
	public String GetSingleRelativeViewDataURL(String docVersionID) {
        Map<String, int[]> map = new HashMap<String, int[]>();
        map.put(docVersionID, null);
        Map<String, ArrayList<String>> resultMap = GetViewDataURLs(map, true, true);
        ArrayList<String> result = resultMap.get(docVersionID);
        if (result.size() > 0)
            return result.get(0);
        else
            return null;
    }
    
    /**
     * Get a relative view data URL for the page of the given document version
     * 
     * @param docVersionID
     *            The ID of the document version for which the URL will be returned.
     * @param pageNo
     *            The page number (1-based) for which the URL will be returned.
     * @return A relative URL for the page of the document version, or null if no view data is available
     */
    public String GetRelativeViewDataURL(String docVersionID, int pageNo) {
        Map<String, int[]> map = new HashMap<String, int[]>();
        int[] pages = { pageNo };
        map.put(docVersionID, pages);
        Map<String, ArrayList<String>> resultMap = GetViewDataURLs(map, true, false);
        ArrayList<String> result = resultMap.get(docVersionID);
        if (result.size() > 0)
            return result.get(0);
        else
            return null;
    }

    /**
     * Returns a list of relative view data URLs, containing all view data of the given document
     * version and all of its pages.
     * 
     * @param docVersionID
     *            The ID of the document version for which the URLs will be returned.
     * @return A list of relative URLs for all pages of the document version.
     */
    public ArrayList<String> GetRelativeViewDataURL(String docVersionID) {
        return GetViewDataURL(docVersionID, true);
    }

    /**
     * Returns a list of full view data URLs, containing all view data of the given document version
     * and all of its pages.
     * 
     * @param docVersionID
     *            The ID of the document version for which the URLs will be returned.
     * @return A list of full URLs for all pages of the document version.
     */
    public ArrayList<String> GetViewDataURL(String docVersionID) {
        return GetViewDataURL(docVersionID, false);
    }

    private ArrayList<String> GetViewDataURL(String docVersionID, boolean relativePaths) {
        Map<String, int[]> map = new HashMap<String, int[]>();
        map.put(docVersionID, null);
        Map<String, ArrayList<String>> resultMap = GetViewDataURLs(map, relativePaths, false);
        return resultMap.get(docVersionID);
    }
    
    public Map<String, ArrayList<String>> GetRelativeViewDataURLs(ArrayList<String> docVersionIDs) {
        return GetViewDataURLs(docVersionIDs, true);
    }

    public Map<String, ArrayList<String>> GetViewDataURLs(ArrayList<String> docVersionIDs) {
        return GetViewDataURLs(docVersionIDs, false);
    }

    /**
     * Returns a list of view data URLs, containing all view data of the given document versions
     * and all of their pages.
     * 
     * @param docVersionIDs
     *            The IDs of the document versions for which the URLs will be returned.
     * @return A list of URLs for all pages of the document versions.
     */
    private Map<String, ArrayList<String>> GetViewDataURLs(ArrayList<String> docVersionIDs,
            boolean relativePaths) {
        Map<String, int[]> map = new HashMap<String, int[]>();
        for (String docVersionID : docVersionIDs)
            map.put(docVersionID, null);
        Map<String, ArrayList<String>> resultMap = GetViewDataURLs(map, relativePaths, false);
        return resultMap;
    }

    /**
     * Returns a filtered list of view data URLs, containing some or all view data of the given
     * document versions and some or all of the pages of each.
     * 
     * @param docVersionIDPageMap
     *            A Map with the IDs of the document versions for which the URLs will be returned,
     *            and a list of page numbers (one-based) for each document version. Specify null to
     *            get all available previews for a document version, an empty collection to omit
     *            the results for a document version, or a list of specific pages to include the
     *            best preview for each specific document version page in the results.
     * @param relativePaths
     *            Set to true to return relative paths, false to return full paths.
     * @param stopAfterFirstResult
     *            Set to true to return only one result (the first one in the list of matching
     *            data files).
     * @return A list of URLs for the specified pages of the specified document versions.
     */
    private Map<String, ArrayList<String>> GetViewDataURLs(
            Map<String, int[]> docVersionIDPageMap,
            boolean relativePaths, boolean stopAfterFirstResult) {
        HashMap<String, ArrayList<String>> viewDataURLMap = new HashMap<String, ArrayList<String>>();
        if (docVersionIDPageMap == null) {
            String msg="requested id's cannot be null";
        	log.severe(msg+", will throw IllegalArgumentException");
            throw new IllegalArgumentException(msg);
        }
        Set<String> DocVersionIDs = docVersionIDPageMap.keySet();
        String viewFilesDir = AppConfig.getInstance().getViewerDataLocation(null);
        for (String docVersionID : DocVersionIDs) {
            viewDataURLMap.put(docVersionID, new ArrayList<String>());
        }
        if (DocVersionIDs.size() == 0) // Return empty results for an empty list of document
                                       // versions.
            return viewDataURLMap;
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            ArrayList<DocVersion> docVersions = new ArrayList<DocVersion>();
            new DocVersionMgrDB().loadListByIds(ctx, DocVersionIDs, docVersions);
            for (DocVersion docVersion : docVersions) {
                ArrayList<String> viewDataURLs = viewDataURLMap.get(docVersion.getObjectID());
                // Set the view data directory for the document version.
                String viewDataDirRoot = AppConfig.getInstance().getViewerDataLocation(
                        docVersion.getObjectID())
                        + File.separator
                        + docVersion.getObjectID();
                // Build a list of only the actually requested page directories, or, if no pages
                // are specified, a single "" entry for the catch-all (document) directory.
                int[] pages = docVersionIDPageMap.get(docVersion.getObjectID());
                boolean recursive;
                String[] pageSubDirs;
                if(pages == null) {
                    recursive = true;
                    pageSubDirs = new String[1];
                    pageSubDirs[0]= "";
                } else {
                    recursive = false;
                    pageSubDirs = new String[pages.length];
                    int index = 0;
                    for (int page : pages)
                        pageSubDirs[index++]= File.separator + page;
                }
                for(String pageSubDir : pageSubDirs) {
                    String viewDataDir = viewDataDirRoot + pageSubDir;
                    File dir = new File(viewDataDir);
                    // Only retrieve the view data URL when the directory exists.
                    if (FileUtils.lazyFileExist(dir)) {
                        // Choose esvg.xml first
                        if (pageSubDir.isEmpty()){
                            File esvg=new File(dir,"esvg.xml");
                            if (FileUtils.lazyFileExist(esvg)) {
                                viewDataURLs.add(relativePaths ? esvg.getPath().substring(
                                        viewFilesDir.length() + 1) : esvg.getPath());
                                if (stopAfterFirstResult)
                                    return viewDataURLMap;
                                continue;
                            }
                        }
                        // Then use the version name as filename
                    	String svgFileName=FileUtils.safeExtensionConCat(FileUtils.getFileShortName(docVersion.getEncodedName()), 
									"svg");
                        File viewFile = new File(dir, svgFileName);
                        if (FileUtils.lazyFileExist(viewFile)) {
                            viewDataURLs.add(relativePaths ? viewFile.getPath().substring(
                                    viewFilesDir.length() + 1) : viewFile.getPath());
                            if (stopAfterFirstResult)
                                return viewDataURLMap;
                        } else {
                            // Else, try to retrieve page 0
							String viewFileName=FileUtils.safeExtensionConCat(FileUtils.getFileShortName(docVersion.getEncodedName()), "0");
                            viewFile = new File(dir, viewFileName);
                            if (FileUtils.lazyFileExist(viewFile)) {
                                viewDataURLs.add(relativePaths ? viewFile.getPath().substring(
                                        viewFilesDir.length() + 1) : viewFile.getPath());
                                if (stopAfterFirstResult)
                                    return viewDataURLMap;
                            } else {
                                // Lastly, add all files in the directory
                                // For the catch-all entry, first look in the page subdirectories.
                                if (recursive) {
                                    boolean addedSomething = false;
                                    File[] subdirs = dir.listFiles(new FileFilter() {
                                        @Override
                                        public boolean accept(File pathname) {
                                            return pathname.isDirectory()
                                                    && PAGE_DIR_PATTERN.matcher(
                                                            pathname.getName()).matches();
                                        }
                                    });
                                    if (subdirs != null) {
                                        Arrays.sort(subdirs, new Comparator<File>()
                                        {
                                            @Override
                                            public int compare(File o1, File o2)
                                            {
                                                try {
                                                    return Integer.parseInt(o1.getName())
                                                            - Integer.parseInt(o2.getName());
                                                } catch (NumberFormatException e) {
                                                    return 0;
                                                }
                                            }
                                        });
                                        for (File pagedir : subdirs) {
                                            File pageViewFile = new File(pagedir, svgFileName);
                                            if (FileUtils.lazyFileExist(pageViewFile)) {
                                                viewDataURLs.add(relativePaths ? pageViewFile
                                                        .getPath().substring(
                                                                viewFilesDir.length() + 1)
                                                        : pageViewFile.getPath());
                                                if (stopAfterFirstResult)
                                                    return viewDataURLMap;
                                                addedSomething = true;
                                            } else {
                                                // Try if we can find the file without page number
                                                pageViewFile = new File(pagedir, viewFileName);
                                                if (FileUtils.lazyFileExist(pageViewFile)) {
                                                    viewDataURLs
                                                            .add(relativePaths ? pageViewFile
                                                                    .getPath().substring(
                                                                            viewFilesDir.length() + 1)
                                                                    : pageViewFile.getPath());
                                                    if (stopAfterFirstResult)
                                                        return viewDataURLMap;
                                                    addedSomething = true;
                                                }
                                            }
                                        }
                                        if (addedSomething)
                                            continue;
                                    }
                                }
                                File[] subdirs = dir.listFiles();
                                Arrays.sort(subdirs, new Comparator<File>()
                                {
                                    @Override
                                    public int compare(File o1, File o2)
                                    {
                                        try {
                                            if (PAGE_DIR_PATTERN.matcher(o1.getName()).matches()
                                                    && PAGE_DIR_PATTERN.matcher(o2.getName())
                                                            .matches())
                                                return Integer.parseInt(o1.getName())
                                                        - Integer.parseInt(o2.getName());
                                            else if (PAGE_DIR_PATTERN.matcher(o1.getName())
                                                    .matches())
                                                return 1;
                                            else if (PAGE_DIR_PATTERN.matcher(o2.getName())
                                                    .matches())
                                                return -1;
                                            else
                                                return 0;
                                        } catch (NumberFormatException e) {
                                            return 0;
                                        }
                                    }
                                });
                                for (File file : subdirs) {
                                    if (file.isDirectory()) {
                                        // Check if it is a page directory.
                                        if (recursive && PAGE_DIR_PATTERN.matcher(file.getName())
                                                .matches()) {
                                            // Add the first file in the page directory, except for
                                            // the ones listed in FILTERED_EXT
                                            for (File subFile : file.listFiles()) {
                                                if (subFile.isFile()) {
                                                    String ext = FileUtils.getFileExtension(subFile)
                                                            .trim().toLowerCase();
                                                    if (!FILTERED_EXT.contains(ext)) {
                                                        // View file found that is not in the
                                                        // filtered list; add it and continue with
                                                        // the next page.
                                                        viewDataURLs.add(relativePaths ? subFile
                                                                .getPath().substring(
                                                                        viewFilesDir.length() + 1)
                                                                : subFile.getPath());
                                                        if (stopAfterFirstResult)
                                                            return viewDataURLMap;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Add file, except for the ones listed in FILTERED_EXT
                                        String ext = FileUtils.getFileExtension(file)
                                                .trim().toLowerCase();
                                        if (!FILTERED_EXT.contains(ext)) {
                                            // View file found that is not in the filtered list; add
                                            // it and stop searching.
                                            viewDataURLs.add(relativePaths ? file.getPath()
                                                    .substring(viewFilesDir.length() + 1) : file
                                                    .getPath());
                                            if (stopAfterFirstResult)
                                                return viewDataURLMap;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return viewDataURLMap;
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Issue while building list off view url's, will return incomplete list",e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return viewDataURLMap;
    }
    
    private static Map<String, List<String>> getDocVersionAnnotationFiles(String docVersionID) {
        Map<String, List<String>> pageNoAnnotationFileMap = new HashMap<String, List<String>>();
        String viewDataDirRoot = AppConfig.getInstance().getViewerDataLocation(docVersionID) + File.separator + docVersionID;

        List<Path> annotationFiles = FileUtils.locateAllFilesWithExtensionRecursiveNIO(viewDataDirRoot, ".xfdf");
        if(!VectorUtils.isEmptyOrNull(annotationFiles)) {
            for (Path file : annotationFiles) {
                Path parent = file.getParent();
                String folder;
                if(viewDataDirRoot.equals(parent.toString())) {
                    folder = "ROOT";
                } else {
                    folder = parent.getFileName().toString();
                }

                List<String> list = pageNoAnnotationFileMap.get(folder);
                if (list == null) {
                    list = new ArrayList<String>();
                    pageNoAnnotationFileMap.put(folder, list);
                }
                // Note: we deliberately use toString, because in the local FS, this will be an
                // absolute file path, since viewDataDirRoot is absolute
                list.add(file.toString());
            }
        }

        return pageNoAnnotationFileMap;
    }

    /**
     * Get all document version annotation files, grouped by page folder.
     * 
     * @param userIdentity
     *            The sessionID, user must have at least VIEW rights on the document version to be
     *            successful.
     * @param docVersionID
     *            The document version ID of the document version to get the XFDF files for.
     * @return A map from page folder name ("ROOT" for the document version directory) to the
     *         XFDF files in it
     * @throw WebCenterRemoteException
     */
    public Map<String, List<String>> getDocVersionAnnotationFiles(String userIdentity,
            String docVersionID) {
        EjbSetup setupUtil = new EjbSetup();

        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.severe("Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(docVersionID)) {
        	_logger.severe("Invalid DocVersionID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
        }

        try {
            setupUtil.setupEnvironment();
            setupUtil.setupWebCenterContext();
            setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
        } catch (Exception ex) {
        	_logger.logp(Level.SEVERE, "OptimizedDocWriterBean", "", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }

        Map<String, List<String>> pageNoAnnotationFileMap;
        pageNoAnnotationFileMap = getDocVersionAnnotationFiles(docVersionID);

        return pageNoAnnotationFileMap;
    }

    public static void main(String[] args) throws FileNotFoundException, TransformerException, IOException {
        java.text.DecimalFormat formatter = new DecimalFormat("##0.0######");
        Double d = new Double(20819283);
        System.out.println(formatter.format(d));

        // Test optimized bean
        System.out.println("Test optimized bean");
        TransformerFactory tFactory = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
        Source xmlSource = new StreamSource(new File("D:\\share\\myko2.xml"));
        Source xslSource = new StreamSource(
                new File(
                        "Z:\\LUD_WebCenter\\ProjectCenter\\WebRoot\\xsl\\xsltransforms\\graphicsearchdata.xsl"));
        Transformer transformer = tFactory.newTransformer(xslSource);
        File output = File.createTempFile("temp_", ".xml", new File("c:\\temp"));
        FileOutputStream fos = new FileOutputStream(output);
        transformer.transform(xmlSource, new StreamResult(fos));
        fos.close();
    }


    /**
     * The text scraper files in the view files of each document version, pages included, by
     * version ID; a version without any has no entry.
     */
    public Map<String, List<ViewFile>> GetTextScraperFilesURLs(AppContext ctx, Collection<DocVersion> docVersions) {
        Map<String, List<ViewFile>> textScraperFiles = new HashMap<String, List<ViewFile>>();
        for (DocVersion docVersion : docVersions) {
            List<ViewFile> files = ctx.fileAPI().views(docVersion).getViewFiles(true)
                    .filter(ViewFilePredicates.textScraperFileExtension).collect(Collectors.toList());
            if (!files.isEmpty()) {
                textScraperFiles.put(docVersion.getObjectID(), files);
            }
        }
        return textScraperFiles;
    }
}
