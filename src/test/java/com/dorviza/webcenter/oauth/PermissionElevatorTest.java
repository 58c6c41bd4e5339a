/*
 * Checks that a token's elevated permission bits are merged into a user's own Permission rather
 * than replacing it.
 */
package com.dorviza.webcenter.oauth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.util.BitFlag;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Permission;

import org.junit.jupiter.api.Test;

/** The rights a login's token elevates it to (bit n of the flag is Permission.Position n). */
class PermissionElevatorTest {

	@Test
	void elevatedBitsAreAddedToTheUsersOwnRights() {
		AccessControlObject aco = new AccessControlObject();
		Permission own = new Permission();
		own.setAdd(true);
		// VIEW and DOWNLOAD are set by shifting 1 to each position and OR-ing the results. Add
		// comes only from the user's own Permission, and delete comes from neither source, so
		// delete stays false.
		aco.getPermissionContext().setElevatedPermissions(BitFlag.of((1 << Permission.Position.VIEW) | (1 << Permission.Position.DOWNLOAD)));

		Permission elevated = PermissionElevator.elevatePermission(aco, own);
		assertTrue(elevated.isAdd());
		assertTrue(elevated.isView());
		assertTrue(elevated.isDownload());
		assertFalse(elevated.isDelete());
	}
}
