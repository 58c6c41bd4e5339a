/*
 * Checks the password hashing versions end to end. A hash made by the latest version with a user's
 * key matches, in that version, only the same password with the same key, even on a new User
 * object. Version 0 never matches that hash and is not the latest, and a null stored hash matches
 * nothing.
 */
package com.dorviza.webcenter.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.User;

import org.junit.jupiter.api.Test;

class PasswordHashingUtilityTest {

	/**
	 * Only the user key is set, so the key is the one per-user input these hashes can differ by.
	 */
	private static User userWithKey(String key) {
		User user = new User();
		user.setUserKey(key);
		return user;
	}

	@Test
	void latestHashMatchesOnlyTheSamePasswordAndKey() {
		User user = userWithKey("key-1");
		String hash = PasswordHashingUtility.getLatestHashVersion().digestPassword(user, "secret");
		int latest = PasswordHashingUtility.LATEST_HASH_VERSION;

		assertTrue(PasswordHashingUtility.getHashVersion(latest).comparePassword(userWithKey("key-1"), "secret", hash));
		assertFalse(PasswordHashingUtility.getHashVersion(latest).comparePassword(userWithKey("key-1"), "Secret", hash));
		// Same password and case, but key-2 instead of key-1, so the mismatch comes from the key
		// alone.
		assertFalse(PasswordHashingUtility.getHashVersion(latest).comparePassword(userWithKey("key-2"), "secret", hash));
	}

	@Test
	void olderVersionsAndMissingHashesNeverMatch() {
		User user = userWithKey("key-1");
		String hash = PasswordHashingUtility.getLatestHashVersion().digestPassword(user, "secret");

		assertFalse(PasswordHashingUtility.getHashVersion(0).comparePassword(user, "secret", hash));
		assertFalse(PasswordHashingUtility.isLatestHashVersion(0));
		assertFalse(PasswordHashingUtility.getLatestHashVersion().comparePassword(user, "secret", null));
	}
}
