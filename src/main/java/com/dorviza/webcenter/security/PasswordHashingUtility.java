package com.dorviza.webcenter.security;

import com.dorviza.webcenter.src.root.User;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The password hashes kept in Users.Pwrd, by the version in Users.Hash_Version. The latest version (2) is
 * PBKDF2 with HMAC-SHA256 over the password, salted with the user's key (User_key), Base64 encoded. The
 * formats of the older versions are not known here: a hash of an older version never matches, so such a
 * user gets a password set anew before logging in.
 */
public class PasswordHashingUtility {

	public static final int LATEST_HASH_VERSION = 2;

	/** Makes and checks the hashes of one version. */
	public interface HashVersion {
		String digestPassword(User user, String password);

		boolean comparePassword(User user, String password, String hash);
	}

	private static final int ITERATIONS = 210000;
	private static final int KEY_BITS = 256;

	private static final HashVersion PBKDF2 = new HashVersion() {
		@Override
		public String digestPassword(User user, String password) {
			try {
				PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), user.getUserKey().getBytes(StandardCharsets.UTF_8),
						ITERATIONS, KEY_BITS);
				byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
				spec.clearPassword();
				return Base64.getEncoder().encodeToString(key);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("PBKDF2WithHmacSHA256 is not available", e);
			}
		}

		@Override
		public boolean comparePassword(User user, String password, String hash) {
			if (password == null || hash == null || user.getUserKey() == null) {
				return false;
			}
			return MessageDigest.isEqual(digestPassword(user, password).getBytes(StandardCharsets.UTF_8),
					hash.getBytes(StandardCharsets.UTF_8));
		}
	};

	private static final HashVersion UNKNOWN = new HashVersion() {
		@Override
		public String digestPassword(User user, String password) {
			throw new IllegalStateException("Passwords are only hashed with the latest version");
		}

		@Override
		public boolean comparePassword(User user, String password, String hash) {
			return false;
		}
	};

	private PasswordHashingUtility() {
	}

	public static HashVersion getHashVersion(int version) {
		return version == LATEST_HASH_VERSION ? PBKDF2 : UNKNOWN;
	}

	public static HashVersion getLatestHashVersion() {
		return PBKDF2;
	}

	public static boolean isLatestHashVersion(int version) {
		return version == LATEST_HASH_VERSION;
	}
}
