/*
 * Stateless EJB for reading, setting and restoring the download format permissions of a user, and
 * for listing the formats a user may download for a document type. The shared steps are: reject an
 * empty user identity, open the WebCenter context through EjbSetup, run the
 * DownloadUserPermissionMgrDB or DownloadFormatMgrDB query, and map exceptions to
 * WebCenterRemoteException tags. loadEffectivePermission, restoreDefaultPermission and
 * setPermission also check the caller with validateUser. The two write methods change the stored
 * permission and then call updateDownloadFormatPermission before a single commit, with a rollback
 * on any failure. getDownloadFormatWithPreset instead runs its query through EjbSetup.withContext.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.doctypes.PerspectiveName;
import com.dorviza.webcenter.downloadformats.view.DownloadUserPermissionView;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Methods for reading and changing the download format permissions of users.
 */
@Stateless(mappedName="webcenter/ejb/DownloadUserPermissionMgrTM")
@LocalBean
@Remote(DownloadUserPermissionMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DownloadUserPermissionMgrTMBean implements DownloadUserPermissionMgrTM
{

	/**
	 * Per-call holder of the context and connection; each method that sets it up releases it
	 * before returning.
	 */
	protected EjbSetup _setupUtil;	
	/**
	 * Runs the queries and updates on user download permissions, using the context from
	 * _setupUtil.
	 */
	protected DownloadUserPermissionMgrDB _userPermMgrDB;

	 /**
	  * Only creates the helpers; the environment is prepared in ejbCreate and the database context
	  * is set up in each call.
	  */
	 public DownloadUserPermissionMgrTMBean() {
            _setupUtil = new EjbSetup();
            _userPermMgrDB = new DownloadUserPermissionMgrDB();
	} 
        
	
	/**
	 * A setup failure is printed and fails bean creation.
	 */
	@PostConstruct
	public void ejbCreate()
		throws CreateException 
	{
		try {
			_setupUtil.setupEnvironment();
		} catch( Exception ex ) {
                    System.out.println("While creating Bean "+ex.getMessage());
                    throw new EJBException(ex);
		}
	}



	/**
	 * Returns a vector with a list of permissions for the specified user - doc type combination.
	 * @param userIdentity
	 * @param userId
	 * @param docTypeId
	 * @return Vector of DownloadUserPermissionView
	 * @throws com.valvonex.wc.ejb.WebCenterRemoteException
	 */
	public Vector<DownloadUserPermissionView> loadEffectivePermission(String userIdentity,String userId,String docTypeId)
		throws WebCenterRemoteException		
	{
		if( null == userIdentity || 0 == userIdentity.length() ) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}

		// Filled in place by the DB call, so an empty vector, not null, is returned when the query
		// adds nothing.
		Vector<DownloadUserPermissionView> list = new Vector<DownloadUserPermissionView>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch( SQLException ex ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage() );
		}

		try {

			// Reading uses second code 1 with the first code 45, which the write methods of this
			// bean also use; a failed check releases the context and rethrows.
			_setupUtil.validateUser(userIdentity,(short) 45,(short) 1);
		} catch( WebCenterRemoteException ex ) {
			_setupUtil.releaseConnections();
			throw ex;
		}

		try {
			// A read-only call, so there is no transaction; the finally block releases the
			// connection on both success and failure.
			_userPermMgrDB.loadEffectiveUserPermission(_setupUtil.getWebCenterContext(),userId,docTypeId,list);
		} catch ( IllegalArgumentException ex ) {
			throw new WebCenterRemoteException( "ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage() );
		} catch( SQLException ex ) {
			throw new WebCenterRemoteException( "UNKNOWNSQLEXCEPTION_TAG", ex.getMessage() );
		} catch (Exception ex) {
			throw new WebCenterRemoteException( "UNKNOWNEXCEPTION_TAG", ex.getMessage() );			
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}
	
	@Override
	public Vector<PerspectiveName> loadAvailableFormatsByDocType(String userIdentity, String docTypeId)
		throws WebCenterRemoteException		
	{
		if( null == userIdentity || 0 == userIdentity.length() ) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
		} catch( SQLException ex ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage() );
		}
		// Raw vector, because the elements of getDownloadPermission's result are only treated as
		// DownloadFormat through the cast below.
		Vector downloadList = new Vector();
		Vector<PerspectiveName> list = new Vector<PerspectiveName>();
		try {
			DownloadFormatMgrDB _formatMgrDB = new DownloadFormatMgrDB();
			Vector orderList = new Vector();	
			// First all enabled formats of the document type are loaded into orderList (the last
			// argument is null), then getDownloadPermission is given that list and returns the
			// formats to offer to this user.
			_formatMgrDB.loadEnabledFormatsByDocType(_setupUtil.getWebCenterContext(),docTypeId,orderList,null);
			downloadList = _setupUtil.getDownloadPermission(userIdentity, docTypeId, orderList);

			// A null or empty result leaves the returned list empty. Otherwise each format becomes
			// a PerspectiveName with its full and short name, in the order of downloadList.
			if(downloadList != null && downloadList.size() >0) {
				for(int i=0; i<downloadList.size(); i++) {
					DownloadFormat format = (DownloadFormat) downloadList.elementAt(i);
					PerspectiveName object = new PerspectiveName();
					object.setFullName(format.getName());
					object.setShortName(format.getShortName());
					list.addElement(object);
				}
			}

		} catch ( IllegalArgumentException ex ) {
			throw new WebCenterRemoteException( "ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage() );
		} catch( SQLException ex ) {
			throw new WebCenterRemoteException( "UNKNOWNSQLEXCEPTION_TAG", ex.getMessage() );
		} catch (Exception ex) {
			throw new WebCenterRemoteException( "UNKNOWNEXCEPTION_TAG", ex.getMessage() );			
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}
	
	/**
	 * The formats the user may download for a document of this type; the original file name is
	 * the document's, the formats are those of its type.
	 */
	@Override
	public Vector<PerspectiveName> loadAvailableFormatsByDocType(String userIdentity, String docTypeId, String origFileName)
		throws WebCenterRemoteException
	{
		return loadAvailableFormatsByDocType(userIdentity, docTypeId);
	}

	/**
	 * The enabled format of the document type with this name that has a download preset, or null
	 * when there is none.
	 */
	public DownloadFormat getDownloadFormatWithPreset(String userIdentity, String docTypeId, String formatName)
		throws WebCenterRemoteException
	{
		// withContext passes the context to the lambda. The first enabled format whose name equals
		// formatName ignoring case and whose preset ID is present is returned; with two such
		// formats, the one loaded first wins, and with none the result is null.
		return EjbSetup.withContext(ctx -> {
			Vector<DownloadFormat> formats = new Vector<>();
			new DownloadFormatMgrDB().loadEnabledFormatsByDocType(ctx, docTypeId, formats, null);
			return formats.stream()
					.filter(format -> format.getName().equalsIgnoreCase(formatName) && format.getPresetId().isPresent())
					.findFirst().orElse(null);
		});
	}

	/**
	 * Restores the default permissions of a user for one document type, then refreshes that user's
	 * download format permission for the same type before committing.
	 */
	public void restoreDefaultPermission(String userIdentity, String userId, String docTypeId)
		throws WebCenterRemoteException
	{
		if( null == userIdentity || 0 == userIdentity.length() ) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
		} catch( SQLException ex ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage() );
		}

		boolean doRollback = false;
		try {
			// Restoring uses second code 4; a failed check releases the context and rethrows
			// unchanged.
			_setupUtil.validateUser(userIdentity,(short) 45,(short) 4);
		} catch( WebCenterRemoteException ex ) {
			_setupUtil.releaseConnections();
			throw ex;
		}	

		try {
			// With autocommit off, both the restore and updateDownloadFormatPermission run before
			// the single commit; any exception sets doRollback, so the finally block rolls back
			// before releasing.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			_userPermMgrDB.restoreDefaultUserPermission(_setupUtil.getWebCenterContext(),userId,docTypeId);
			_setupUtil.updateDownloadFormatPermission(userId,docTypeId);
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch( IllegalArgumentException ex ) {
			doRollback = true;
			throw new WebCenterRemoteException( "ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage() );
		} catch( SQLException ex ) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());			
		} finally {
			// A rollback failure is only logged, so the caller still receives the mapped error
			// from the catch block.
			if( doRollback ) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch( Exception ex2 ) {
					LogMgr.getLogger().logp(Level.SEVERE,"DownloadFormatTMBean","markAsDeleted",ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}

	}

	@Override
	public void setPermission( String userIdentity, String userId, String downloadId, boolean granted)
		throws WebCenterRemoteException	
	{
		if( null == userIdentity || 0 == userIdentity.length() ) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
		} catch( SQLException ex ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage() );
		}

		boolean doRollback = false;
		try {
			// Setting a single permission uses second code 3.
			_setupUtil.validateUser(userIdentity,(short) 45,(short) 3);
		} catch( WebCenterRemoteException ex ) {
			_setupUtil.releaseConnections();
			throw ex;
		}	

		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			// The permission row is written first. The format is then loaded only to find its
			// document type, which updateDownloadFormatPermission needs.
			_userPermMgrDB.setUserPermission(_setupUtil.getWebCenterContext(),userId,downloadId,granted);
			DownloadFormat format = new DownloadFormat();
			DownloadFormatDB formatDB = new DownloadFormatDB();
			boolean loaded = formatDB.load(_setupUtil.getWebCenterContext(),downloadId,format);
			// If no format with downloadId is found, the permission change is still committed, but
			// no refresh runs.
			if(loaded) {
				_setupUtil.updateDownloadFormatPermission(userId,format.getDocTypeID());
			}
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch( IllegalArgumentException ex ) {
			doRollback = true;
			throw new WebCenterRemoteException( "ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage() );
		} catch( SQLException ex ) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());			
		} finally {
			if( doRollback ) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch( Exception ex2 ) {
					LogMgr.getLogger().logp(Level.SEVERE,"DownloadFormatTMBean","markAsDeleted",ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}

	}
		
}
