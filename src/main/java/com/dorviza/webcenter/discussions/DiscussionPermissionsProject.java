/*
 * Project-scoped discussion permissions that add nothing to the base class; the constructor only
 * forwards its arguments.
 */
package com.dorviza.webcenter.discussions;

import java.sql.SQLException;

class DiscussionPermissionsProject extends DiscussionPermissions {
	public DiscussionPermissionsProject( DiscussionPermissionManager dpm,
										 DiscussionThread thread, 
										 String projectId ) throws IllegalArgumentException, SQLException, Exception {
		super( dpm, thread, projectId );
	}   
}
