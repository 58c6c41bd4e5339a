package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions: the container starts none for these methods, so any transaction is
 * handled inside the code called here.
 */
@Stateless(mappedName="webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable
{
    /**
     * The container gives a stateless instance one call at a time, so the context held in
     * _setupUtil is never shared between concurrent calls.
     */
    protected EjbSetup                      _setupUtil = new EjbSetup();
    protected DocVersionDB           		_docVersionDB = new DocVersionDB();
    protected ProjectDB _projectDB = new ProjectDB();

    private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);

    public Vector<DocVersionCheckoutView> getMyCheckoutsDocList(String userIdentity, String userId)
    throws WebCenterRemoteException
    {
        // Identity must be non-empty; ids are accepted only at exactly 16 characters, so a 15 or
        // 17 character id is rejected before any connection is opened.
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == userId || 16 != userId.length())
            throw new InvalidRemoteParameterException("Invalid user id parameter");

        // Initialize the object.
        Vector<DocVersionCheckoutView> list = new Vector<DocVersionCheckoutView>(5,5);

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateUserDetails(userIdentity, userId);
        }
        catch (WebCenterRemoteException e) {
            // The finally below only covers the loading step, so setup and validation failures
            // release connections here.
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (SQLException e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }

        DocumentMgrDB dmDB = new DocumentMgrDB();

        // Load the checked out documents of the user.
        try {
            String id = userId;
            if (null == id || 16 != id.length())
            {
                AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                id = aco.getUserId();
            }
            dmDB.getMyCheckoutsDocList(_setupUtil.getWebCenterContext(), id, list);
        }
        catch (IllegalArgumentException e) {
            // IllegalArgumentException gets its own tag; it must stay before the general Exception
            // catch to be reached.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            // Connections are released whether loading succeeds or fails.
            _setupUtil.releaseConnections();
        }
        return list;
    }


   public Vector<DocVersionCheckoutView> getCheckoutsDocList( String userIdentity, Vector<Criteria> filterList)
   throws WebCenterRemoteException
   {
       if (null == userIdentity || 0 == userIdentity.length())
           throw new InvalidRemoteParameterException("Invalid user Identity parameter");

       // Initialize the object.
       Vector<DocVersionCheckoutView> list = new Vector<DocVersionCheckoutView>(5,5);

       // Initialize the Webcenter context.
       try {
           // Set Context
           _setupUtil.setupWebCenterContext();
           // Validate user
           _setupUtil.validateUser(userIdentity, (short) 5, (short) 1);
       }
       catch (WebCenterRemoteException e) {
           _setupUtil.releaseConnections();
           throw e;
       }
       catch (SQLException e) {
           _setupUtil.releaseConnections();
           throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
       }


       DocumentMgrDB dmDB = new DocumentMgrDB();

       // Load the checked out documents matching the filter.
       try {
    	      // filterList is passed through unchecked; any handling of null or empty filters is
    	      // left to the call.
    	      dmDB.getCheckoutsDocList(_setupUtil.getWebCenterContext(), list, filterList);
       }
       catch (IllegalArgumentException e) {
           throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
       }
       catch (Exception e) {
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
       }
       finally {
           _setupUtil.releaseConnections();
       }
       return list;
   }


    public Vector<AttributeValueView> loadAttributeViewByCategory(String userIdentity, String
    docId, String versionId, Vector<Criteria> filterList) throws
            WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");

               // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);

        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
            // Every failure other than WebCenterRemoteException during setup or validation is
            // reported as a connection failure.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }

        // Connections from validation are not released here on success; the call below reuses that
        // context and releases them in its finally.
        return loadAttributeViewByCategoryImpl(docId, versionId, filterList);
    }
    
    /**
     * {@inheritDoc}
     */   
    public Vector<AttributeValueView> loadAttributeByAttributeIDs(String userIdentity,String versionId, Collection<String> attrIDs ) throws WebCenterRemoteException
    {

    	
    	if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");

        // The version id is checked with IdGenerator.isIDFormat here, not with the 16 character
        // length test used by the other methods.
        if (!IdGenerator.isIDFormat(versionId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid doc version ID parameter");

   	 try
   	 {
   		_setupUtil.setupWebCenterContext();
   		// Validate user, user needs read access on the doc
   		_setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);

   		DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();   		
   		Hashtable<String, BaseAttrValue> attributeValues = docVerAttrValueDB.findDocVersionAttributeByAttIDs(_setupUtil.getWebCenterContext(),versionId,attrIDs);
   		return BackEndAttributeUtil.convertValuesToList(attributeValues, attrIDs);
   		} catch (WebCenterRemoteException e)
        {
        	      // Validation failures are logged as SEVERE too, then rethrown unchanged.
        	      _logger.log(Level.SEVERE, "Failed to load the attributes of doc version " + versionId + ": " + e.getMessage(),e);
        	      throw e;  
        }
          catch (Exception e) {  
        	  _logger.log(Level.SEVERE, "Failed to load the attributes of doc version " + versionId + ": " + e.getMessage(),e);
        	  // Any other exception, including ones from the conversion, is reported as a
        	  // connection failure.
        	  throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
          }
          finally {
              // Runs on every path, including the return above.
              _setupUtil.releaseConnections();
          }

	
    }

    /**
     * Checks only the ids; no user validation or context setup happens before the shared
     * implementation runs.
     */
    public Vector<AttributeValueView> loadAttributeViewByCategoryLocal(String docId, String versionId, Vector<Criteria> filterList) throws
            WebCenterRemoteException
    {
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        return loadAttributeViewByCategoryImpl( docId, versionId,  filterList);        
    }

    /**
     * Relies on the WebCenter context already set up by the caller. Connections are always
     * released on the way out, whether it returns or throws.
     */
    private Vector<AttributeValueView> loadAttributeViewByCategoryImpl(String docId, String versionId,
            Vector<Criteria> filterList) throws
            WebCenterRemoteException
    {    	
        Vector<AttributeValueView> list = new Vector<AttributeValueView>();

        try {
            // Fills list in place; an empty vector is returned when nothing is loaded.
            _docVersionDB.loadAttributeViewByCategory(_setupUtil.getWebCenterContext(),docId,versionId,list, filterList);
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e) {
            // SQL failures keep their own tag, separate from the generic unknown exception below.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        return list;       
    
    }    


    public Vector loadDocumentTemplateAttributeViewByCategory(String userIdentity, String projectId,
                                                                   String docId, String versionId, Vector<Criteria> filterList) throws
            WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == projectId || 16 != projectId.length())
            throw new InvalidRemoteParameterException("Invalid project id parameter");
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");

        Vector list = new Vector();

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            // Get "document template" project id
            Project project = new Project();
            _projectDB.load(_setupUtil.getWebCenterContext(), projectId, project);

            String docTemplateProjectId = project.getDocTemplateLibraryID();
            // The library reference must be exactly 16 characters; a null or shorter id means the
            // project has none.
            if (null == docTemplateProjectId || 16 != docTemplateProjectId.length())
            {
                // Either catch below releases the connections before this leaves the method.
                throw new InvalidRemoteParameterException("Project does not have a document template library reference");
            }

            ProjectDocDB projectDocDB = new ProjectDocDB();
            // Only the boolean result matters; the loaded ProjectDoc is discarded. The version
            // must belong to the library, but docId itself is not matched against it.
            if (!projectDocDB.loadByProjectIdAndVersionId(_setupUtil.getWebCenterContext(), docTemplateProjectId, versionId, new ProjectDoc()))
            	throw new InvalidRemoteParameterException("Referred document version not found in the document template library");
        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
        	_setupUtil.releaseConnections();
        	throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }

        try
        {
            _docVersionDB.loadAttributeViewByCategory(_setupUtil.getWebCenterContext(), docId, versionId, list, filterList);
        }
        catch (IllegalArgumentException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    public Vector<DocVerAttrValue> loadAttributeByCategory(String userIdentity, String docId, String versionId) throws
            WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);

        }
        catch (WebCenterRemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        // The finally above has already released the validation connections; the call below sets
        // up its own context and releases it again.
        return loadAttributeByCategoryImpl(docId, versionId);
    }

    /**
     * Local variant: no user validation, only the id checks; the implementation sets up its own
     * context.
     */
    public Vector<DocVerAttrValue> loadAttributeByCategoryLocal(String docId, String versionId) throws
            WebCenterRemoteException
    {
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        return loadAttributeByCategoryImpl(docId, versionId);
    }
    
    private Vector<DocVerAttrValue> loadAttributeByCategoryImpl(String docId, String versionId) throws WebCenterRemoteException
    {
        Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        try {
            // The returned vector replaces the empty one created above.
            list = _docVersionDB.loadAttributeByCategory(_setupUtil.getWebCenterContext(), docId, versionId);
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */

    public Vector<DocVerAttrValue> loadAttributeValues(String userIdentity, String docId, String versionId) throws
            WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();
        list.removeAllElements();

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);
        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        try {
            // Fills list in place; the caller gets an empty vector when the version has no values.
            _docVersionDB.loadAttributeValues(_setupUtil.getWebCenterContext(), docId, versionId, list);
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */

    public Vector<DocVerAttrValue> loadAttributeValuesLocal(String docId, String versionId) throws
            WebCenterRemoteException
    {
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();
        list.removeAllElements();

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        try {
            _docVersionDB.loadAttributeValues(_setupUtil.getWebCenterContext(), docId, versionId, list);
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

   /**
    * {@inheritDoc}
    */
   public Vector<DocVerAttrValue> loadDocumentTemplateAttributeValues(String userIdentity, String projectId,
                                                              String docId, String versionId) throws
           WebCenterRemoteException
   {
       if (null == userIdentity || 0 == userIdentity.length())
           throw new InvalidRemoteParameterException("Invalid user Identity parameter");
       if (null == projectId || 16 != projectId.length())
           throw new InvalidRemoteParameterException("Invalid project id parameter");
       if (null == docId || 16 != docId.length())
           throw new InvalidRemoteParameterException("Invalid document id parameter");
       if (null == versionId || 16 != versionId.length())
           throw new InvalidRemoteParameterException("Invalid version id parameter");
       Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();

       // Initialize the Webcenter context.
       try {
           // Set Context
           _setupUtil.setupWebCenterContext();
           // Validate user
           _setupUtil.validateProject(userIdentity, projectId, (short) 1);
           // Get "document template" project id
           Project project = new Project();
           _projectDB.load(_setupUtil.getWebCenterContext(), projectId, project);

           String docTemplateProjectId = project.getDocTemplateLibraryID();
           // Same rule as the template view method, but the format is checked with
           // IdGenerator.isIDFormat instead of a length test.
           if (!IdGenerator.isIDFormat(docTemplateProjectId))
           {
              throw new InvalidRemoteParameterException("Project does not have a document template library reference");
           }

           ProjectDocDB projectDocDB = new ProjectDocDB();
           // Only the returned boolean is used; the ProjectDoc filled here is thrown away.
           if (!projectDocDB.loadByProjectIdAndVersionId(_setupUtil.getWebCenterContext(), docTemplateProjectId, versionId, new ProjectDoc()))
           	throw new InvalidRemoteParameterException("Referred document version not found in the document template library");

       }
       catch (WebCenterRemoteException e) {
           _setupUtil.releaseConnections();
           throw e;
       }
       catch (Exception e) {
           _setupUtil.releaseConnections();
           throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
       }

       try {
           _docVersionDB.loadAttributeValues(_setupUtil.getWebCenterContext(), docId, versionId, list);
       }
       catch (IllegalArgumentException e) {
           throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
       }
       catch (java.sql.SQLException e) {
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
       }
       catch (Exception e) {
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
       }
       finally {
           _setupUtil.releaseConnections();
       }
       return list;
   }

    /**
     * {@inheritDoc}
     */
    public void changeDocCategory( String userIdentity, String versionID, String newCategoryID )
        throws WebCenterRemoteException
    {
        // Both upload flags false means access right 3 is required, with no fallback to right 5.
        this.changeDocCategory(userIdentity, versionID, newCategoryID, false, false);
    }
    
    /**
     * {@inheritDoc}
     */
    public void changeDocCategory( String userIdentity, String versionID, String newCategoryID, 
    		boolean uploadNewDocumentAction, boolean uploadNewVersionAction )
        throws WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if( null == versionID || 16 != versionID.length() )
            throw new InvalidRemoteParameterException("Invalid version id parameter");

        //Get the operator's details
        Operator operator = new Operator("00001_0000000001"); //By default
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

        if( null != aco )
            operator = new Operator(aco);

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            if(uploadNewDocumentAction) {
            	_setupUtil.validateDocVersionCombined(userIdentity, versionID, (short) 2);
            } else {
            	_setupUtil.validateDocVersionCombined(userIdentity, versionID, (short) 3);
            }
        }
        catch (WebCenterRemoteException e) {
            // This inner try is needed because an exception thrown from a catch block is not
            // caught by its sibling catch blocks. The rethrow of e below and any failure of the
            // second check would otherwise leave without releasing connections.
            try{
            	// For the upload of a new version, validate again with another access right;
            	// otherwise rethrow the validation failure
            	if(uploadNewVersionAction) {
            		_setupUtil.validateDocVersionCombined(userIdentity, versionID, (short) 5);
            	} else {
            		throw e;
            	}
            } catch(WebCenterRemoteException we) {
            	_setupUtil.releaseConnections();
                throw we;
            } catch (Exception ex) {
               _setupUtil.releaseConnections();
               throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
        }
        catch (Exception e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
        }// End test users valid right
        
        // On success the connections set up above are still held when this is called; only the
        // failure paths above release them.
        changeDocCategoryImpl(operator, versionID, newCategoryID, uploadNewDocumentAction, uploadNewVersionAction);
    }

    /**
     * {@inheritDoc}
     */
    public void changeDocCategoryLocal(Operator operator, String versionID, String newCategoryID,
    		boolean uploadNewDocumentAction, boolean uploadNewVersionAction)
        throws WebCenterRemoteException
    {
    	// No parameter check, context setup or access check is done here; the caller supplies the
    	// operator and must have validated the request.
    	changeDocCategoryImpl(operator, versionID, newCategoryID, uploadNewDocumentAction, uploadNewVersionAction);
    }

}
