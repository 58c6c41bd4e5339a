package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.ARD_ROMD;
import com.dorviza.webcenter.doctypes.ARD_ROMDHandler;
import com.dorviza.webcenter.doctypes.MFG_ROMD;
import com.dorviza.webcenter.doctypes.MFG_ROMDHandler;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.xml.DocVersionViewXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName="webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {

    protected EjbSetup _setupUtil = new EjbSetup();
    protected DocVersionDB _docVersionDB = new DocVersionDB();
    protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();
    
    @EJB
    private IndexModifierBean indexModifier;

    private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);
    
    
    /**
     * 
     * <BR>EJB Method:<BR>
     *
     * Migrate a single WCR ROMD document 
     *    
     * @param userIdentity String userName, or userName:domain:intervalminutes
     * @param docVersionId String version id
     * @param attributeOption use strict UF to attributes conversion or not
     * @param migrationGUID migration GUID the ROMD is compared with and updated to
     * @param setAttributeCategory set attribute category or not
     * @param categoryId the category in which the attributes converted from the UF list are put. 
     */
    @Override
    public boolean migrateCadDesignData(String userIdentity, String docVersionId, short attributeOption, String migrationGUID, boolean setAttributeCategory, String categoryId) throws WebCenterRemoteException {
        
        // Check the login parameters
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if ((null == docVersionId) || (0 == docVersionId.length())) {
            throw new InvalidRemoteParameterException("Invalid DocVersion ID parameter");
        }
        
        boolean retval = false;
        boolean doRollback = false;

        try
        {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);

            AppContext ctx = _setupUtil.getWebCenterContext();
            ctx.getConnection().setAutoCommit(false);
            
            DocVersion docVersion = new DocVersion();

            if(!_docVersionDB.load(ctx, docVersionId, docVersion))
                throw new ObjectDoesNotExistException("Document being loaded does not exist");

            // ROMD 1st round
            String romdFileName;
            InputStream romdFinalFileInputStream;
            XMLParser xmlParser;

            romdFileName = getROMDFile(docVersion);
            romdFinalFileInputStream = new FileInputStream(romdFileName);
            xmlParser = new XMLParser();

            String romdMigrationGUID = "";
            String docTypeId = docVersion.getDocTypeID();
            if(docTypeId.compareToIgnoreCase("00001_0000000001") == 0)
            {
                ARD_ROMDHandler handler = new ARD_ROMDHandler();
                ARD_ROMD romd = new ARD_ROMD();
                handler.setROMD(romd);
                xmlParser.parse(romdFinalFileInputStream, handler, false);
                romdMigrationGUID = romd.getMigrationGUID();
            }
            else if(docTypeId.compareToIgnoreCase("00001_0000000002") == 0)
            {
                MFG_ROMDHandler handler = new MFG_ROMDHandler();
                MFG_ROMD romd = new MFG_ROMD();
                handler.setROMD(romd);
                xmlParser.parse(romdFinalFileInputStream, handler, false);
                romdMigrationGUID = romd.getMigrationGUID();
            }
            else
            {
                throw new InvalidRemoteParameterException("Wrong document type");
            }

            // Does the new version of the WCR contain metadata 
            // for which we also have to create UF's?
            Vector metadataUFValueList = null;
            if( romdMigrationGUID == null || !romdMigrationGUID.equals(migrationGUID))
            {
                // migration of UF data from ROMD files is needed
                _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateCadDesignData", "Updating ROMD to latest format...");
                retval = _projectMgrDB.updateROMD(_setupUtil.getWebCenterContext(), docVersion, migrationGUID);
                // commit the transaction before the new ROMD file is read
                _setupUtil.getWebCenterContext().getConnection().commit();


                // get the new updated romd file

                if(!_docVersionDB.load(ctx, docVersionId, docVersion))
                    throw new ObjectDoesNotExistException("Document being loaded does not exist");

                romdFileName = getROMDFile(docVersion);

                romdFinalFileInputStream = new FileInputStream(romdFileName);
                xmlParser = new XMLParser();

                if (docTypeId.compareToIgnoreCase("00001_0000000001") == 0) {
                    ARD_ROMDHandler handler = new ARD_ROMDHandler();
                    ARD_ROMD romd = new ARD_ROMD();
                    handler.setROMD(romd);
                    xmlParser.parse(romdFinalFileInputStream, handler, false);
                    metadataUFValueList = romd.createMetadataUserfieldValueList();
                } 
                else if (docTypeId.compareToIgnoreCase("00001_0000000002") == 0) {
                    MFG_ROMDHandler handler = new MFG_ROMDHandler();
                    MFG_ROMD romd = new MFG_ROMD();
                    handler.setROMD(romd);
                    xmlParser.parse(romdFinalFileInputStream, handler, false);
                    metadataUFValueList = romd.createMetadataUserfieldValueList();
                }

                if ((metadataUFValueList != null) && (metadataUFValueList.size() > 0)) {
                    // convert all UF-vectors to attribute-objects
                    AttributeListDB attributeListDB = new AttributeListDB();
                    String abHost = "";
                    attributeListDB.convertUFsToAttributes(ctx, abHost, docVersion, metadataUFValueList, attributeOption);
                    // set the attribute CATEGORY !!
                    if (setAttributeCategory == true && categoryId != null && categoryId.length() > 0) {
                        _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", "Set attribute category for doc version...");
                        docVersion.setAttributeCategoryID(categoryId);
                        _docVersionDB.update(ctx, docVersion);
                    }

                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateCadDesignData", "commit...");
                    ctx.getConnection().commit();

                    // have the doc version reindexed
                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateCadDesignData", "Inform crawler to do index...");
                    indexModifier.updateDocVersionByIDAndDocumentId(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), 2);

                    ctx.getConnection().commit();
                }
                retval = true;
            }
        }
        // declare different types expected exceptions that may be encountered
        // doing the ejb method that just rethrow their Remote equivalents
        catch(XMLParserException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex.getMessage());
            throw new WebCenterRemoteException("XMLPARSEREXCEPTION_TAG", ex.getMessage());
        }
        catch(IllegalArgumentException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch(SQLException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch(Exception ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        finally
        {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        return retval;
    }
    

    /**
     * <p>This returns a DocVersionView for the correct version of the specified document
     * in the given revision.
     *
     * @param userIdentity string used to identify the user
     * @param projectID id of the desired project
     * @param documentID id of the document we are interested in
     * @param revision desired revision
     * @exception InvalidRemoteParameterException: Invalid document id parameter
     * @exception InvalidRemoteParameterException: Invalid revision parameter
     * @exception WebCenterRemoteException: Error authenticating user from identity parameter
     * @exception WebCenterRemoteException: Internal database error
     * @exception WebCenterRemoteException: There was an internal processor error
     */
    @Override
    public DocVersionView loadDocVersionViewByRevision(String userIdentity, String projectID, String documentID, int revision)
        throws WebCenterRemoteException
    {
        // authenticate the user
        UserIdUtils.userIdCheck( userIdentity );

        if ((null == projectID) || (0 == projectID.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        if ((null == documentID) || (0 == documentID.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        if (revision < 0) {
            throw new InvalidRemoteParameterException("revision parameter");
        }

        try
        {
            _setupUtil.setupWebCenterContext();
            DocVersionView docVersionView = loadDocVersionViewByRevisionImpl(_setupUtil.getWebCenterContext(),
                                                                             projectID, 
                                                                             documentID,
                                                                             revision);
            return docVersionView;
        }
        catch(IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
        }
        catch(RuntimeException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
        }
        catch(SQLException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
        }
        catch(Exception ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }        
    }
    

    /**
     * Same as loadDocVersionViewByRevision, without user authentication.
     * @exception InvalidRemoteParameterException: Invalid document id parameter
     * @exception InvalidRemoteParameterException: Invalid revision parameter
     * @exception WebCenterRemoteException: Internal database error
     * @exception WebCenterRemoteException: There was an internal processor error
     */
    @Override
    public DocVersionView loadDocVersionViewByRevisionLocal(String projectID, String documentID, int revision)
        throws WebCenterRemoteException
    {

        if ((null == projectID) || (0 == projectID.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        if ((null == documentID) || (0 == documentID.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        if (revision < 0) {
            throw new InvalidRemoteParameterException("revision parameter");
        }

        try
        {
            _setupUtil.setupWebCenterContext();
            DocVersionView docVersionView = loadDocVersionViewByRevisionImpl(_setupUtil.getWebCenterContext(),
                                                                             projectID, 
                                                                             documentID,
                                                                             revision);
            return docVersionView;
        }
        catch(IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
        }
        catch(RuntimeException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
        }
        catch(SQLException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
        }
        catch(Exception ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }        
    }


    /**
     * <p>Implementation lookup of a DocVersionView of a particular document in a particular revision.
     * @param ctx context for this call
     * @param projectID id the project
     * @param documentID id of the document
     * @param revision in which revision of the project
     * @return DocVersionView of the document in the revision. NULL when not found.
     * @exception SQLException Internal Database error
     */
    private DocVersionView loadDocVersionViewByRevisionImpl(AppContext ctx,
                                                            String projectID, 
                                                            String documentID,
                                                            int revision)
        throws SQLException
    {
        // for this document id, we first have to retrieve the corresponding
        // version id in this project (if any)
        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
        ProjectDoc projectDoc = new ProjectDoc();
        projectDocMgrDB.load(ctx, projectID, documentID, projectDoc, true);
        String docVersionID = projectDoc.getVersionID();
        
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        docVersionDB.load(ctx, docVersionID, docVersion);
        short versionCounter = docVersion.getVersionCounter();
        
        DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();

        List<DocVersionView> docVersionViews = docVersionMgrDB.loadDocVersionViewListByRevision(ctx, documentID, revision);

        // first view not newer than the project's version
        for(DocVersionView docVersionView : docVersionViews )
        {
            if (docVersionView.getDocVersion().getVersionCounter() <= versionCounter)
                return docVersionView;
        }
        return null;    // doc by revision not found !
    }
    

        
    /**
     *
     * <BR>EJB Method:<BR>
     *
     *
     * Retrieves a modified LIST DOC INFO SET for a given projectID starting from a given modified timestamp and a given visibility.
     * <BR> This method is intended for retrieving the newest attributes delta since a certain modification date
     *      without retrieving the complete ROMD informations.
     *
     * @param paramVersionTableIn [IN] Modified Hashtable contaning docversionId and timestamps
     * @param paramSubVersionTableIn [IN,OPTIONAL] Modified Hashtable contaning docversionId and timestamps
     */
    public String getModifiedDocumentsInfoOnly(String userIdentity, 
                                               String projectId, 
                                               String urlName, 
                                               String docVersionFileName,
                                               Hashtable<String, Timestamp> paramVersionTableIn, 
                                               Hashtable<String, Timestamp> paramSubVersionTableIn,
                                               Hashtable<String, Timestamp> paramVersionDocTableIn)
    throws WebCenterRemoteException {

        // Check the login parameters
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        if ( (null==paramVersionTableIn) || (paramVersionTableIn.isEmpty()))
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid parameters timestamp table");


        Hashtable<String, Timestamp> paramVersionTableBetween;
        paramVersionTableBetween = new Hashtable<String, Timestamp>();

        // Verify the project and the user permissions
        try {
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();
            if (StringUtils.checkForValue(projectId)){
                // when no project id is present, no project check is made
                _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            }

            _logger.log(Level.INFO,"Validating permissions for "+paramVersionTableIn.size()+" documents");

            List<String> allowedVersionIds = DocumentCadSupport.filterDocVersionsWithPermission(userIdentity, _setupUtil, projectId, paramVersionTableIn.keySet(), (short) 1);
            for(String versionId: allowedVersionIds) {
                Timestamp helper = paramVersionTableIn.get(versionId);
                if (helper != null) {
                    paramVersionTableBetween.put(versionId, helper);
                }
            }

        }
        catch(WebCenterRemoteException e)
        {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch(Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
        }

        try
        {
            // Check modification of data matching the paramTable timestamps

            boolean checkSubVersion = _setupUtil.getWebCenterContext().isAllowSubversion() && ((null!=paramSubVersionTableIn) && (!paramSubVersionTableIn.isEmpty()));

            //****************************************
            //Obtain userId for User/Customer BusinessContexts

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String ownerId = aco.getUserId();

            //*****************
            // Get all DocVersions comprised in paramVersionTableBetween
            // so that versions that no longer exist can be detected
            Hashtable<String, DocVersionView> docVersionViewTableIn = DocumentCadSupport.getDocVersionTable(_setupUtil.getWebCenterContext(), paramVersionTableBetween.keySet());

            // get all relevant subversions in table
            Hashtable<String, DocSubVersionStorage> docSubVersionBlobTableIn = new Hashtable<String, DocSubVersionStorage>();

            if (checkSubVersion)
            {
                boolean loadBlob = false;
                // Get all DocSubVersionBlob objects comprised in ParamSubVersionTableIn
                docSubVersionBlobTableIn = DocumentCadSupport.getDocSubVersionBlobTable(_setupUtil.getWebCenterContext(), 
                                                          "00001_0000000002",
                                                          ownerId,
                                                          paramSubVersionTableIn.keySet(),
                                                          loadBlob);
            }

            //*****************
            // Check if DocVersion and/or DocSubVersion is updated
            //

            //----- NEW DATA TO BE RETURNED TO THE CLIENT

            // Updated VersionTable/SubVersionTable: the parameters are the version and
            // the respective new last modified date

            // Hashes
            Hashtable<String, Timestamp> paramVersionTableNew = new Hashtable<String, Timestamp>();
            Hashtable<String, DocVersionView> docVersionViewTableNew = new Hashtable<String, DocVersionView>();
            Set<String> docIDSet = new HashSet<String>();

            // just to be together
            Hashtable<String, Timestamp> paramSubVersionTableNew = new Hashtable<String, Timestamp>();
            Hashtable<String, DocSubVersionStorage> docSubVersionBlobTableNew = new Hashtable<String, DocSubVersionStorage> ();

            //----- END NEW DATA TO BE RETURNED
            Timestamp paramModified;
            Timestamp paramSubVersionModified;
            Timestamp paramDocModified;

            DocVersionView curDocVersionView;
            DocSubVersionStorage curDocSubVersion;

            // Iterate the permitted DocVersion table
            for(String versionID : paramVersionTableBetween.keySet())
            {
                paramSubVersionModified = null;
                // retrieve the initial modified
                paramModified = paramVersionTableBetween.get(versionID);        


                // check if the corresponding docversionview exists now.

                curDocVersionView = docVersionViewTableIn.get(versionID);
                if (curDocVersionView == null){
                    // this record needn't be returned to the caller.
                    _logger.log(Level.WARNING, "docversion " + versionID + " that is not/no longer available ");
                    continue;
                }

                boolean getDetails = false;
                curDocSubVersion = null;
                boolean foundSubversion = false;

                // only look for details in the subversion table
                // if subversioning is allowed

                if (checkSubVersion)
                {
                    // it is possible that the subversion does not exist anymore for a particular version
                    curDocSubVersion = docSubVersionBlobTableIn.get(versionID);


                    if (curDocSubVersion != null && curDocSubVersion.isLoaded() == true)
                    {
                        foundSubversion = true;

                        paramSubVersionModified = paramSubVersionTableIn.get(versionID);

                        getDetails = DocumentCadSupport.isUpdatedCurSubversion(curDocSubVersion, paramSubVersionModified);

                    }
                }

                if (getDetails == false || foundSubversion == false){
                    paramDocModified = null;
                    if (null != paramVersionDocTableIn)
                    {
                        paramDocModified = paramVersionDocTableIn.get(versionID);
                    }


                    // ROMD data
                    getDetails = DocumentCadSupport.isUpdatedCurDocVersion(curDocVersionView, paramModified, paramDocModified);
                }

                if (getDetails)
                {
                    // if something has changed
                    // Add to the new tables
                    paramVersionTableNew.put(versionID, paramModified);
                    docVersionViewTableNew.put(versionID, curDocVersionView );
                    docIDSet.add( curDocVersionView.getDoc().getObjectID() );

                    // just so subversion tables stay together
                    if (foundSubversion == true){
                        paramSubVersionTableNew.put(versionID, paramSubVersionModified);
                        docSubVersionBlobTableNew.put(versionID, curDocSubVersion);
                    }
                }
            } // end iterating table
            // ********************************************************************
            // bulk retrieval of all objects

            // -------- DOCVERSION ATTRIBUTES
            // get the attribute values for all docversions in one go
            Hashtable<String, Vector<DocVerAttrValue>> docVersionAttrTable = DocumentCadSupport.getDocVersionAttrTable(_setupUtil.getWebCenterContext(), paramVersionTableNew.keySet());
            // -------- DOCVERSION CHARACTERISTICS
            // get the document characteristics
            Hashtable<String, Vector<DocumentCharacteristic>> docCharTable = DocumentCadSupport.getDocCharTable(_setupUtil.getWebCenterContext(), docIDSet );

            // -------- SUBVERSION AND SUBVERSION ATTRIBUTES and CHARACTERISTICS
            Hashtable<String, Vector<DocSubVersionAttrValue>> docSubVersionAttrTable = new Hashtable<String, Vector<DocSubVersionAttrValue>>();

            Hashtable<String, Vector<DocSubVersionCharacteristic>> docSubVersionCharTable = new Hashtable<String, Vector<DocSubVersionCharacteristic>>();

            if (checkSubVersion){
                // ********************
                // Collect the data
                // ********************
                // retrieve all attribute values in a single step
                docSubVersionAttrTable = DocumentCadSupport.getDocSubVersionAttrTable(_setupUtil.getWebCenterContext(), ownerId,paramSubVersionTableNew.keySet());

                // retrieve all characteristics values in a single step
                docSubVersionCharTable = DocumentCadSupport.getDocSubVersionCharTable(_setupUtil.getWebCenterContext(),ownerId,paramSubVersionTableNew.keySet());
            }
            // *********************

            // ********************
            // Build the XML 
            // ********************
            StringBuilder xmlOutputString = new StringBuilder();
            xmlOutputString.append(Xml.getBeginTag("doc_version_list"));

            DocVersionViewXml viewXml = new DocVersionViewXml();
            viewXml.setIncludeProjectDetailsXml(false); // because in this method project details always are the same

            // Add Versions
            Enumeration<String> enumVersionTable = paramVersionTableNew.keys();
            while (enumVersionTable.hasMoreElements()) {
                String paramVersionID = enumVersionTable.nextElement();
                paramModified = paramVersionTableNew.get(paramVersionID);

                curDocVersionView = docVersionViewTableNew.get(paramVersionID);

                // retrieve the subversion records as available
                curDocSubVersion = docSubVersionBlobTableNew.get(paramVersionID);

                // When it is present
                // set its attributes and characteristics
                if (curDocSubVersion != null ){
                    Vector<DocSubVersionAttrValue> subAttrValueList = docSubVersionAttrTable.get(paramVersionID);
                    curDocSubVersion.setAttributeList(subAttrValueList);

                    Vector<DocSubVersionCharacteristic> subCharList = docSubVersionCharTable.get(paramVersionID);
                    curDocSubVersion.setCharacteristicList(subCharList);


                    curDocVersionView.setDocSubVersionStorage( curDocSubVersion );
                }

                Vector<DocVerAttrValue> curAttrValueList = docVersionAttrTable.get(paramVersionID);
                curDocVersionView.getDocVersion().setAttributeList(curAttrValueList);

                Vector<DocumentCharacteristic> curCharList = docCharTable.get(curDocVersionView.getDocVersion().getDocumentID());
                curDocVersionView.getDoc().setDocCharList(curCharList);

                DocVersionMgrDB verMgr = new DocVersionMgrDB();
                String romdData = verMgr.getRomdDataStringNoDeclaration(_setupUtil.getWebCenterContext(), curDocVersionView.getDocVersion());
                if (romdData != null && romdData.length() > 0)
                    curDocVersionView.setRomdString(romdData);
                
                xmlOutputString.append(viewXml.getInXml(curDocVersionView));

            }
            xmlOutputString.append(Xml.getEndTag("doc_version_list"));


            String resultXMLString = xmlOutputString.toString();

            return resultXMLString;
        }
        catch(WebCenterRemoteException e)
        {
            throw e;
        }
        catch(IllegalArgumentException ex)
        {
            _logger.log(Level.SEVERE, "exception", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex);
        }
        catch(SQLException ex)
        {
            _logger.log(Level.SEVERE, "exception", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch(Exception ex)
        {
            _logger.log(Level.SEVERE, "exception", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }



} // ejb class
