package com.dorviza.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing, HMAC and AES-128 helpers. Failures of the JCE, which has all these algorithms, are
 * thrown unchecked.
 */
public final class HashUtil {

    private static final int AES_BLOCK = 16;

    private HashUtil() {
    }

    public static byte[] sha512(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * HMAC-SHA256 with the key over all parts in order.
     */
    public static byte[] hmac256(byte[] key, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            for (byte[] part : parts) {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new random AES-128 key.
     */
    public static Key aes128Key() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128, ThreadLocalResources.getLocalSecureRandom());
            return generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The AES-128 key derived from the text: the first 16 bytes of the SHA-256 of its UTF-8 bytes.
     */
    public static Key aes128KeyFrom(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(hash, AES_BLOCK), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts exactly one 16 byte block.
     */
    public static byte[] aes128EncOneBlock(Key key, byte[] block) {
        return crypt(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", key, null, block, 0, block.length);
    }

    public static byte[] aes128DecOneBlock(Key key, byte[] block) {
        return crypt(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding", key, null, block, 0, block.length);
    }

    /**
     * AES-128 in CBC mode with padding, for data of any length. With randomIv a fresh random IV is
     * used and put before the cipher text, so the same input gives a different output each time;
     * otherwise the IV is all zeros.
     */
    public static byte[] aes128EncManyBlocks(Key key, byte[] data, boolean randomIv) {
        byte[] iv = new byte[AES_BLOCK];
        if (!randomIv) {
            return crypt(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", key, iv, data, 0, data.length);
        }
        ThreadLocalResources.getLocalSecureRandom().nextBytes(iv);
        byte[] cipher = crypt(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", key, iv, data, 0, data.length);
        byte[] out = new byte[AES_BLOCK + cipher.length];
        System.arraycopy(iv, 0, out, 0, AES_BLOCK);
        System.arraycopy(cipher, 0, out, AES_BLOCK, cipher.length);
        return out;
    }

    /**
     * Reverses aes128EncManyBlocks called with the same key and randomIv.
     */
    public static byte[] aes128DecManyBlocks(Key key, byte[] data, boolean randomIv) {
        if (!randomIv) {
            return crypt(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding", key, new byte[AES_BLOCK], data, 0, data.length);
        }
        if (data.length < AES_BLOCK) {
            throw new IllegalArgumentException("data shorter than the IV");
        }
        byte[] iv = Arrays.copyOf(data, AES_BLOCK);
        return crypt(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding", key, iv, data, AES_BLOCK, data.length - AES_BLOCK);
    }

    private static byte[] crypt(int mode, String transformation, Key key, byte[] iv, byte[] data, int offset, int length) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (iv == null) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The 16 bytes of a UUID in its text form, most significant first.
     */
    public static byte[] uuid2Bytes(String uuid) {
        UUID value = UUID.fromString(uuid);
        return ByteBuffer.allocate(16).putLong(value.getMostSignificantBits()).putLong(value.getLeastSignificantBits()).array();
    }

    /**
     * The text form of the UUID in 16 bytes, as uuid2Bytes writes them.
     */
    public static String bytes2uuidStr(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }

    /**
     * The bytes of a hex string, upper or lower case.
     */
    public static byte[] hex2Bin(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    /**
     * The 8 bytes of the value, big-endian.
     */
    public static byte[] long2bytes(long value) {
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }

    /**
     * The value as 16 lower case hex digits.
     */
    public static String long2hex(long value) {
        return HexFormat.of().toHexDigits(value);
    }
}
