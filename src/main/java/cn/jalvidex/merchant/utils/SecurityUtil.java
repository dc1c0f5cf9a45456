/*
 * Hashes the UTF-8 bytes of the text with MD5 into 32 lowercase hex characters; encryptMD5 makes
 * the same call.
 */
package cn.jalvidex.merchant.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class SecurityUtil {

	/**
	 * MD5，32位小写十六进制
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0 to 255, so -1 prints as ff; %02x keeps
				// leading zeros.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encryptMD5(String text) {
		return md5(text);
	}
}
