package com.dorviza.webcenter.src.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The older symmetric encryption of stored secrets (cloud tokens, storage credentials, mail
 * passwords, legacy share ids); AesGcmEncryption is the newer one. The key is the first 16 bytes of
 * the SHA-256 of the given key bytes (AES-128). The UTF-8 text is filled up with zero bytes to whole
 * 16-byte blocks, encrypted block by block (AES/ECB/NoPadding) and written as lower case hex, so
 * an object id of 16 characters gives 32 hex digits.
 */
public class Encryption {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/NoPadding";
	private static final String PROVIDER = "SunJCE";
	private static final String CHARSET = "UTF-8";
	private static final int BLOCK = 16;

	private static final String PASSWORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private Encryption() {
	}

	public static String encrypt(String input, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		byte[] data = input.getBytes(CHARSET);
		int length = ((data.length + BLOCK - 1) / BLOCK) * BLOCK;
		byte[] padded = Arrays.copyOf(data, Math.max(length, BLOCK));
		return HexFormat.of().formatHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(padded));
	}

	public static String decrypt(String input, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		byte[] encrypted;
		try {
			encrypted = HexFormat.of().parseHex(input);
		} catch (IllegalArgumentException e) {
			throw new IllegalBlockSizeException("Not a hex string: " + e.getMessage());
		}
		byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted);
		int end = data.length;
		while (end > 0 && data[end - 1] == 0) {
			end--;
		}
		return new String(data, 0, end, CHARSET);
	}

	/**
	 * A random text of letters and digits.
	 */
	public static String generateRandomPassword(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
		}
		return sb.toString();
	}

	private static Cipher cipher(int mode, byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, InvalidKeyException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION, PROVIDER);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, BLOCK), ALGORITHM));
		return cipher;
	}
}
