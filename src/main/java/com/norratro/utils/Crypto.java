package com.norratro.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) with a 16-byte key made from the given key bytes: the first 16 bytes,
 * padded with zeros when shorter. A wrong key fails to decrypt with an exception.
 */
public final class Crypto {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static SecretKeySpec makeKey(byte[] key) {
		final byte[] keyBytes = new byte[16];
		System.arraycopy(key, 0, keyBytes, 0, Math.min(key.length, keyBytes.length));
		return new SecretKeySpec(keyBytes, ALGORITHM);
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
		return cipher.doFinal(data);
	}
}
