package com.dorviza.webcenter.src.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmEncryption {

	private static final String AES_GCM_ALGORITHM = "AES/GCM/NoPadding";

	private static final String KEY_DIGEST_ALGORITHM = "SHA-256";

	/**
	 * A 12-byte IV is the standard GCM nonce size.
	 */
	private static final int IV_LENGTH_BYTES = 12;

	/**
	 * The 128-bit tag adds 16 bytes to every ciphertext.
	 */
	private static final int GCM_TAG_LENGTH_BITS = 128;

	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	private AesGcmEncryption() {
		// no instances of utility class
	}

	/**
	 * Encrypt a string using AES-256-GCM authenticated encryption and secured by a hash value.
	 * The encrypted string is also base64url encoded.
	 * @param input The input string to encode
	 * @param hashString The hash value used to derive the encryption key
	 * @return The encrypted string
	 */
	public static String encrypt(String input, byte[] hashString) throws GeneralSecurityException {
		// Derive a 256-bit key from the given seed
		SecretKey key = deriveKey(hashString);

		// Create a random IV per message. NEVER reuse an IV with the same key in GCM.
		byte[] iv = new byte[IV_LENGTH_BYTES];
		// The IV is prepended to the output, so decrypt needs no other state than the key.
		SECURE_RANDOM.nextBytes(iv);

		// Encrypt + get tag
		Cipher cipher = Cipher.getInstance(AES_GCM_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv));
		// Ciphertext is as long as the UTF-8 input, with the tag appended. For example, 5 input
		// bytes give 21 bytes here and 33 bytes in the token, which is 44 unpadded base64url
		// characters.
		byte[] ciphertextWithTag = cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));

		// Payload = [ IV || (ciphertext || tag) ]
		byte[] token = new byte[IV_LENGTH_BYTES + ciphertextWithTag.length];
		System.arraycopy(iv, 0, token, 0, IV_LENGTH_BYTES);
		System.arraycopy(ciphertextWithTag, 0, token, IV_LENGTH_BYTES, ciphertextWithTag.length);

		// Base64
		return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
	}

	/**
	 * Decrypt a string using AES-256-GCM authenticated encryption and secured by a hash value.
	 * The encrypted input string is also base64url decoded.
	 * @param input The encrypted string to decrypt
	 * @param hashString The hash value used to derive the decryption key
	 * @return The decrypted string
	 */
	public static String decrypt(String input, byte[] hashString) throws GeneralSecurityException {
		byte[] tokenBytes;

		try {
			// The URL decoder accepts the unpadded form produced by encrypt.
			tokenBytes = Base64.getUrlDecoder().decode(input);
		} catch (IllegalArgumentException e) {
			// Wrapped so that callers only have to handle GeneralSecurityException.
			throw new GeneralSecurityException("Invalid encoding", e);
		}

		// The minimum is 12 IV bytes plus 16 tag bytes, 28 in total. Encrypting an empty string
		// yields exactly that.
		if (tokenBytes.length < IV_LENGTH_BYTES + (GCM_TAG_LENGTH_BITS / 8)) {
			throw new GeneralSecurityException("Input is too short to be valid");
		}

		// Extract IV and ciphertext+tag
		byte[] iv = Arrays.copyOfRange(tokenBytes, 0, IV_LENGTH_BYTES);
		byte[] ciphertextWithTag = Arrays.copyOfRange(tokenBytes, IV_LENGTH_BYTES, tokenBytes.length);

		// Derive key (must match encryption key!)
		SecretKey key = deriveKey(hashString);

		Cipher cipher = Cipher.getInstance(AES_GCM_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv));

		byte[] plaintext;
		try {
			// A wrong key or altered bytes make the tag check fail here, and no plaintext is
			// returned.
			plaintext = cipher.doFinal(ciphertextWithTag);
		} catch (GeneralSecurityException e) {
			throw new GeneralSecurityException("Decryption failed: input may be tampered, expired, or encrypted with a different key", e);
		}

		return new String(plaintext, StandardCharsets.UTF_8);
	}

	/**
	 * SHA-256 always yields 32 bytes, so any input length gives an AES-256 key, the same one every
	 * time for the same bytes.
	 */
	private static SecretKey deriveKey(byte[] hashString) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(KEY_DIGEST_ALGORITHM);
		byte[] keyBytes = digest.digest(hashString);
		return new SecretKeySpec(keyBytes, "AES");
	}
}
