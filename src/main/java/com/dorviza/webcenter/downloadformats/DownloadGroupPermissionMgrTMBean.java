/*
 * Stateless EJB that reads and changes per-group download permissions, passing the SQL work to
 * DownloadGroupPermissionMgrDB. Both methods set up the shared _setupUtil context, validate the
 * caller, do their work and release connections in finally. loadEffectivePermission only reads
 * into a new list. setPermission writes the group grant in one bean-managed transaction, then
 * recomputes download format permissions for each member of the group for the format's document
 * type, and rolls all of it back if any step throws.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.downloadformats.view.DownloadGroupPermissionView;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.UserInGroup;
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
 * With bean-managed transactions the container starts none, so setPermission handles commit and
 * rollback itself.
 */
@Stateless(mappedName = "webcenter/ejb/DownloadGroupPermissionMgrTM")
@LocalBean
@Remote(DownloadGroupPermissionMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DownloadGroupPermissionMgrTMBean implements DownloadGroupPermissionMgrTM {
	
	/**
	 * Holds the per-call context: setupWebCenterContext prepares it and releaseConnections ends
	 * each call.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected DownloadGroupPermissionMgrDB _groupPermMgrDB = new DownloadGroupPermissionMgrDB();

	
   /**
    * Runs once per instance after construction and before any business method, so the environment
    * is ready before a call can reach _setupUtil.
    */
   @PostConstruct
    public void ejbCreate() throws CreateException {
    try {
        _setupUtil.setupEnvironment();
    }
    catch (Exception ex) {
        // A setup failure is printed and rethrown, so the bean instance is not handed out for calls.
        System.out.println("While creating Bean " + ex.getMessage());
        throw new EJBException(ex);
        }      
  }
    
    /* (non-Javadoc)
     * @see com.dorviza.webcenter.downloadformats.DownloadGroupPermissionMgrTM#loadEffectivePermission(java.lang.String, java.lang.String, java.lang.String)
     * @throws WebCenterRemoteException 
     */
    public Vector<DownloadGroupPermissionView> loadEffectivePermission(String userIdentity, String groupId, String docTypeId) throws WebCenterRemoteException {
        // Error tags in this class are plain strings, not GeneralErrorTags constants.
        if (null == userIdentity || 0 == userIdentity.length()) throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");

        // The loader fills this list in place, and it is returned as is, empty if the loader adds
        // nothing.
        Vector<DownloadGroupPermissionView> list = new Vector<DownloadGroupPermissionView>();

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        // verify permissions of this user 
        try {
            // Reading passes 46 and 1 to validateUser, while setPermission below passes 46 and 3.
            _setupUtil.validateUser(userIdentity, (short) 46, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        
        try {
            // groupId and docTypeId are handed on unchecked. An IllegalArgumentException from the
            // loader gets its own tag, unlike in the format bean.
            _groupPermMgrDB.loadEffectiveGroupPermission(_setupUtil.getWebCenterContext(), groupId, docTypeId, list);
        }
        catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
               _setupUtil.releaseConnections();
               }
        
        return list;
        
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.downloadformats.DownloadGroupPermissionMgrTM#setPermission(java.lang.String, java.lang.String, java.lang.String, boolean)
     * @throws WebCenterRemoteException 
     */
    public void setPermission(String userIdentity, String groupId, String downloadId, boolean granted) throws WebCenterRemoteException  {
        if (null == userIdentity || 0 == userIdentity.length()) throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");


        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        

        // verify permissions of this user 
        try {
            _setupUtil.validateUser(userIdentity, (short) 46, (short) 3);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        
        boolean doRollback = false;
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // The grant is written inside the transaction opened just above and before the
            // per-user refresh below.
            _groupPermMgrDB.setGroupPermission(_setupUtil.getWebCenterContext(), groupId, downloadId, granted);
            
            DownloadFormat format = new DownloadFormat(); 
            DownloadFormatDB formatDB = new DownloadFormatDB();
            // The result of load is ignored, and the document type is read from whatever load left
            // in the object.
            formatDB.load(_setupUtil.getWebCenterContext(), downloadId, format);
            
            // get all the users for the given group 
            GroupDB groupDB = new GroupDB();
            Vector userList = new Vector();
            // Fills userList with UserInGroup entries for the group, which are cast back one by
            // one below.
            groupDB.loadUserList(_setupUtil.getWebCenterContext(), groupId, userList, null,true);
            
            // A group with no members refreshes nothing, but the grant itself still commits.
            if (userList != null && userList.size() > 0) {                                
                for (int i = 0; i < userList.size(); i ++) {
                    UserInGroup user = (UserInGroup) userList.elementAt(i);
                    // Recomputes one member's permissions for the format's document type. For
                    // example, a group of three users makes three calls; if the third throws, a
                    // catch block sets doRollback and the connection is rolled back before
                    // release.
                    _setupUtil.updateDownloadFormatPermission(user.getUserID(), format.getDocTypeID());
                }                
            }
            
            _setupUtil.getWebCenterContext().getConnection().commit();
        }
        catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            // Same order as in the format bean: roll back only when flagged, then release. A
            // failed rollback is only logged.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatTMBean", "markAsDeleted", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();;
        } 
        
    }

    
    
}
