package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.exceptions.CheckoutException;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.exceptions.UrlCheckoutException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

@Stateless(mappedName="webcenter/ejb/DocumentMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN) // we handle the transactions ourself
@Remote(com.dorviza.webcenter.src.root.DocumentMgrTM.class)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable
{

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.src.root.DocumentMgrTM#checkout(java.lang.String, java.lang.String)
	 */
	public void checkout(String userIdentity, String documentId) throws com.valvonex.wc.ejb.WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if(null == documentId || 16 != documentId.length())
		{
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		}
		
		boolean rollback = false;

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocCombined(userIdentity, documentId, (short) 5);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try
		{
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			DocumentDB docDB = new DocumentDB();
			AccessControlObject aco = _setupUtil.getAccessControlObject(userIdentity);
			docDB.checkOut(_setupUtil.getWebCenterContext(), documentId, aco.getUserId());
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException e)
		{
			rollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (UrlCheckoutException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.URLCHECKOUTEXCEPTION_TAG, e);
		}
		catch (CheckoutException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.CHECKOUTFAILEDEXCEPTION_TAG, e);
		}
		catch (ObjectDoesNotExistException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.DOCCHECKEDOUTDOESNOTEXISTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", sqle.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally
		{
			if(rollback)
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ee)
				{
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", ee.getMessage());
				}
			_setupUtil.releaseConnections();
		}
	}

	public boolean existDocNameInProject(String userIdentity, String projectId, String docName) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if(null == projectId || 16 != projectId.length())
		{
			throw new InvalidRemoteParameterException("Invalid document project id parameter");
		}
		
		if(null == docName || 0 == docName.length())
		{
			throw new InvalidRemoteParameterException("Invalid document name parameter");
		}
		
		ProjectDoc object = new ProjectDoc();
		boolean existDoc = false;

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try
		{
			ProjectDocDB projDocDB = new ProjectDocDB();
			projDocDB.loadByProjectIdAndName(_setupUtil.getWebCenterContext(), projectId, docName, object);

			if(object.isLoaded())
			{
				existDoc = true;
			}
		}
		catch (IllegalArgumentException e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}finally
		{
			_setupUtil.releaseConnections();
		}

		return existDoc;
	}
	
	public ProjectDoc getProjectDocument(String userIdentity, String projectId, String docName) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if(null == projectId || 16 != projectId.length())
		{
			throw new InvalidRemoteParameterException("Invalid document project id parameter");
		}
		
		if(null == docName || 0 == docName.length())
		{
			throw new InvalidRemoteParameterException("Invalid document name parameter");
		}
		
		ProjectDoc object = new ProjectDoc();

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try
		{
			ProjectDocDB projDocDB = new ProjectDocDB();
			projDocDB.loadByProjectIdAndName(_setupUtil.getWebCenterContext(), projectId, docName, object);

			if(!object.isLoaded())
				return null;
		}
		catch (IllegalArgumentException e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}finally
		{
			_setupUtil.releaseConnections();
		}

		return object;
	}
	
	public ProjectDoc getProjectDocumentByDocId(String identity, String projectId, String documentId) throws WebCenterRemoteException {
		if (! StringUtils.checkForValue(identity)) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if (! StringUtils.checkForValue(projectId)) {
			throw new InvalidRemoteParameterException("Invalid document project id parameter");
		}
		
		if (! StringUtils.checkForValue(documentId) ) {
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		}
		
		ProjectDoc object = new ProjectDoc();

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(identity, projectId, (short) 1);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try	{
			ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
			projDocMgrDB.loadByProjectIdAndDocId(_setupUtil.getWebCenterContext(), projectId, documentId, object);
		}
		catch (IllegalArgumentException e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}finally
		{
			_setupUtil.releaseConnections();
		}

		if (object != null && StringUtils.checkForValue(object.getProjectID()) && StringUtils.checkForValue(object.getVersionID())) 
			return object;

		return null;

	}

	public String getDocIDForName(String projectID,String docName) throws WebCenterRemoteException
	{
		ProjectDocMgrDB docDB = new ProjectDocMgrDB();
		ProjectDoc projdoc = new ProjectDoc();
		String docId = null;

		if(!StringUtils.checkForValue(docName))
		{
			throw new InvalidRemoteParameterException("Invalid docName parameter");
		}

		try
		{
			_setupUtil.setupWebCenterContext();
			boolean docNameExists = docDB.findProjectIdAndDocName(_setupUtil.getWebCenterContext(), projectID, docName, projdoc, true);

			if(docNameExists){

				if(null != projdoc && null != projdoc.getDocumentID())
					docId = projdoc.getDocumentID();

			}

		}
		catch (Exception e)
		{
			_logger.log(Level.WARNING, "Error creating EJB/finding docname", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		return docId;
	}

	

	@Override
	public void addPerspective(String key, String perspectiveName, String versionId, String filename) throws WebCenterRemoteException {
		EjbSetup setup = new EjbSetup();
		try
		{
			setup.setupEnvironment();
		} 
		catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
		}

		try
		{
			setup.setupWebCenterContext();			
			setup.validateDocVersionCombined(key, versionId, (short) 3);

			AppContext appCtx = setup.getWebCenterContext();
			
			ProjectMgrDB pmdb = new ProjectMgrDB();
			pmdb.addPerspective(appCtx, perspectiveName, versionId, filename, true);
		}
		catch(Throwable t) {
			throw new WebCenterRemoteException(DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION, t);
		}
		finally				
		{
			setup.releaseConnections();
		}			
	}


	@Override
	public Perspective getPerspective(String perspectiveName, String versionId, String key) throws WebCenterRemoteException {
		EjbSetup setup = new EjbSetup();
		try
		{
			setup.setupEnvironment();
		} 
		catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
		}

		try
		{
			setup.setupWebCenterContext();			
			setup.validateDocVersionCombined(key, versionId, (short) 1);
			
			AppContext appCtx = setup.getWebCenterContext();

			PerspectiveDB perspectiveDB = new PerspectiveDB();
			Perspective perspective = new Perspective();
			perspectiveDB.findByVersionIdAndName(appCtx, versionId, perspectiveName, perspective);
			return perspective;
		}
		catch(Throwable t) {
			throw new WebCenterRemoteException(DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION, t);
		}
		finally				
		{
			setup.releaseConnections();
		}			
	}
	
	
	@Override
	public String updatePerspective(String key, String perspectiveName, String versionId, String filename) throws WebCenterRemoteException {
		String oldFilename = null;
		EjbSetup setup = new EjbSetup();
		try
		{
			setup.setupEnvironment();
		} 
		catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
		}

		try
		{
			setup.setupWebCenterContext();			
			setup.validateDocVersionCombined(key, versionId, (short) 3);
						
			AppContext appCtx = setup.getWebCenterContext();

			PerspectiveDB perspectiveDB = new PerspectiveDB();
			Perspective perspective = new Perspective();
			if (!perspectiveDB.findByVersionIdAndName(appCtx, versionId, perspectiveName, perspective, false)) {
				perspective.setVersionID(versionId);
				perspective.setName(perspectiveName);
			} else {
				oldFilename = perspective.getFileName();
			}

			perspective.setFileName(filename);
			perspective.setModified(true);
			if (perspective.isLoaded()) {
				if (perspective.isDeleted()) {
					perspective.setDeleted(false);
				}
				perspectiveDB.update(appCtx, perspective);
			} else {
				String id = appCtx.getIdGenerator().getNextPerspectiveID(appCtx.getSiteID());
				perspectiveDB.insert(appCtx, id, perspective);
				
			} 
		}
		catch(Throwable t) {
			throw new WebCenterRemoteException(DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION, t);
		}
		finally				
		{
			setup.releaseConnections();
		}	
		return oldFilename;
	}
	
	@Override
	public String deletePerspective(String key, String perspectiveName, String versionId) throws WebCenterRemoteException {
		String oldFilename = null;
		EjbSetup setup = new EjbSetup();
		try
		{
			setup.setupEnvironment();
		} 
		catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
		}

		try
		{
			setup.setupWebCenterContext();			
			setup.validateDocVersionCombined(key, versionId, (short) 3);
						
			AppContext appCtx = setup.getWebCenterContext();

			PerspectiveDB perspectiveDB = new PerspectiveDB();
			Perspective perspective = new Perspective();
			if (perspectiveDB.findByVersionIdAndName(appCtx, versionId, perspectiveName, perspective)) {
				String id = perspective.getObjectID();
				perspectiveDB.destroy(appCtx, id);
				perspectiveDB.markAsDeletedForce(appCtx, id);
				
				// see if we need to modify the viewType
				Perspective tmpPerspective = new Perspective();
				if (
						("3DVIEWCOLLADA".equals(perspectiveName) && 
							! perspectiveDB.findByVersionIdAndName(appCtx, versionId, "3DVIEWCOLLADA_ZIPPED_JSON_2", tmpPerspective))
						||
						("3DVIEWCOLLADA_ZIPPED_JSON_2".equals(perspectiveName) && 
							! perspectiveDB.findByVersionIdAndName(appCtx, versionId, "3DVIEWCOLLADA", tmpPerspective))
					) {
					DocVersionMgrDB docVerMgr = new DocVersionMgrDB();
					docVerMgr.saveDocVersionView3D(appCtx, versionId, 0, false);
				}
			}
		}
		catch(Throwable t) {
			throw new WebCenterRemoteException(DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION, t);
		}
		finally				
		{
			setup.releaseConnections();
		}	
		return oldFilename;
	}

	public void reassignVersionAuthor(String userIdentity, String documentId, String authorID) throws com.valvonex.wc.ejb.WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if(null == documentId || 16 != documentId.length())
		{
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		}
		
		if(null == authorID || 16 != authorID.length())
		{
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		}
		
		boolean rollback = false;

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocCombined(userIdentity, documentId, (short) 5);
			_setupUtil.validateUser(userIdentity, (short) 24, (short) 5);
			_setupUtil.validateDocCombinedByUser(authorID, documentId, (short) 1);
			_setupUtil.validateDocCombinedByUser(authorID, documentId, (short) 5);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try
		{
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			DocumentDB docDB = new DocumentDB();
			docDB.changeVersionAuthor(_setupUtil.getWebCenterContext(), documentId, authorID);
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException e)
		{
			rollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (UrlCheckoutException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.URLCHECKOUTEXCEPTION_TAG, e);
		}
		catch (CheckoutException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.CHECKOUTFAILEDEXCEPTION_TAG, e);
		}
		catch (ObjectDoesNotExistException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.DOCCHECKEDOUTDOESNOTEXISTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", sqle.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally
		{
			if(rollback)
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ee)
				{
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", ee.getMessage());
				}
			_setupUtil.releaseConnections();
		}
	}

	protected EjbSetup _setupUtil = new EjbSetup();
	private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);
}
