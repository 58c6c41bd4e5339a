/*
 * Task-scoped discussion permissions where adding messages and changing participants also need the
 * manager's task-level modify check on the thread's context object. Each answer is computed once
 * and cached in a Boolean field, and later calls return it whatever user identity they pass.
 */
package com.dorviza.webcenter.discussions;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

class DiscussionPermissionsTask extends DiscussionPermissions {

	/**
	 * Null means not yet computed; the first call stores the result.
	 */
	Boolean currentUserCanAddMessage = null;
	Boolean currentUserCanModifyParticipants = null;
	
	public DiscussionPermissionsTask(	DiscussionPermissionManager discussionPermissionManager, 
										DiscussionThread thread,
										String projectId ) throws IllegalArgumentException, Exception {
		super( discussionPermissionManager, thread, projectId );
	}

	@Override
	boolean canModifyParticipants( String userIdentity ) throws WebCenterRemoteException, SQLException, Exception {
		if ( this.currentUserCanModifyParticipants == null ) {
			// The && short-circuits, so the inherited participant check runs only when the task
			// check passes.
			this.currentUserCanModifyParticipants = dPM.canModifyTaskDiscussions( thread.getContextObjID() )
					&& super.canModifyParticipants( userIdentity );
		}
		return this.currentUserCanModifyParticipants;		
	}

	@Override
	boolean canAddMessage( String userIdentity ) throws WebCenterRemoteException, SQLException, Exception {
		if ( this.currentUserCanAddMessage == null ) {
			// Same two-step test as above: the task check first, then the inherited message check.
			this.currentUserCanAddMessage = dPM.canModifyTaskDiscussions( thread.getContextObjID() )
					&& super.canAddMessage( userIdentity );
		}
		return this.currentUserCanAddMessage;
	}
}
