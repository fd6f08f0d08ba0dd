/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding under one fixed key.
 * Ciphertext is turned into lowercase hex and back. Both methods return null on null input or on
 * any failure instead of throwing.
 */
package com.wo.app.common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具：AES，固定密钥，密文为小写十六进制（可直接放入URL）
 */
public class CyptoUtils {

	private final static byte[] KEY = "WoApp#Unicom2013".getBytes(StandardCharsets.UTF_8);
	private final static String ALGORITHM = "AES/ECB/PKCS5Padding";
	private final static char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 加密
	 */
	public static String encrypt(String data) {
		if (data == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Each byte becomes two hex digits, high nibble first. Masking with 0x0f removes
				// the sign extension of negative bytes, so byte -1 gives "ff".
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解密，无法解密时返回null
	 */
	public static String decrypt(String data) {
		// Hex text must have an even, non-zero length, so "abc" is rejected before any parsing.
		if (data == null || data.length() == 0 || data.length() % 2 != 0)
			return null;
		try {
			byte[] bytes = new byte[data.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				int hi = Character.digit(data.charAt(i * 2), 16);
				int lo = Character.digit(data.charAt(i * 2 + 1), 16);
				// Character.digit returns -1 for a character that is not hex, so bad input returns
				// null. Upper-case hex digits are accepted as well.
				if (hi < 0 || lo < 0)
					return null;
				bytes[i] = (byte) ((hi << 4) | lo);
			}
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// If the bytes do not decrypt to valid padding, doFinal throws and the catch returns
			// null.
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
