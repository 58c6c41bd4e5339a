/*
 * Permissions for a thread attached to a document, which builds its contexts like the base class
 * and also keeps the thread's context object id as the document id.
 */
package com.dorviza.webcenter.discussions;

class DiscussionPermissionsDocument extends DiscussionPermissions {
	
	String documentId;
	
	public DiscussionPermissionsDocument(DiscussionPermissionManager dpm, DiscussionThread thread,String projectId) throws IllegalArgumentException,Exception {
		super(dpm,thread,projectId);
		documentId = thread.getContextObjID();
	}

}
