/*
 * Clears a user's avatar reference in the users table.
 */
package com.dorviza.webcenter.dal.user;

import com.dorviza.webcenter.generated.QUsersTable;
import com.dorviza.webcenter.util.WCRQuery;

import jakarta.inject.Inject;

public class UserDB {
	private final static QUsersTable TABLE = QUsersTable.TABLE;
	
	@Inject
	protected WCRQuery wcrQuery;

	/**
	 * The avatar column is set to null only where both the user ID and the given avatar ID match,
	 * so the result is false when the user holds a different avatar or no such user exists.
	 */
	public boolean removeAvatar(final String userObjectId, String avatarObjectId){
		return wcrQuery.update(query -> query.update(TABLE)
					.setNull(TABLE.avatarID)
					.where(TABLE.avatarID.eq(avatarObjectId).and(TABLE.id.eq(userObjectId))
				)) > 0L;
	}
}
