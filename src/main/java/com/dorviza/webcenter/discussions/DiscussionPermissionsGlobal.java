/*
 * Permissions for a global thread, built with no project id. Modifying participants and making the
 * thread read-only are limited to administrators. Posting is open unless the thread is read-only,
 * and on read-only threads only administrators may post. Unlike the base class, posting skips the
 * canAccess check, and PMs and owners gain no extra rights.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

class DiscussionPermissionsGlobal extends DiscussionPermissions {

	Boolean currentUserCanAddMessage = null;
	Boolean currentUserCanModifyParticipants = null;
	
	DiscussionPermissionsGlobal(DiscussionPermissionManager dpm,DiscussionThread thread) throws IllegalArgumentException,Exception {
		super(dpm,thread,null);
	}
	
	@Override
	boolean canModifyParticipants(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userId = aco.getUserId();		
		return 
			dPM.isAdmin(userId);
	}

	@Override
	boolean canAddMessage(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userId = aco.getUserId();
		// only administrators can add messages to read only global threads
		return 
		dPM.isAdmin(userId)
		|| !thread.isReadOnly();
	}

	@Override
	boolean canMakeReadOnly(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userId = aco.getUserId();

		// only administrators can make global threads read only
		return 
		dPM.isAdmin(userId);			
	}

}
