/*
 * Turns a byte array into its MD5 digest written as lowercase hex text, which AsyncBitmapLoader
 * uses as a cache file name.
 */
package com.dralefen.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 */
public class MessageDigestUtil {

	/**
	 * 计算字节数组的MD5值
	 * 
	 * @param bytes
	 * @return 32位小写十六进制字符串
	 * @throws NoSuchAlgorithmException
	 */
	public static String getBytesMD5(byte[] bytes) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		byte[] digestBytes = digest.digest(bytes);
		char str[] = new char[digestBytes.length * 2];
		int k = 0;
		// 每个字节转为两位十六进制字符
		for (byte b : digestBytes) {
			// >>> binds before &, and b is sign-extended to int first, so the mask is needed: byte
			// 0xAB (-85) shifts to 0x0FFFFFFA, which masks to 0xA and gives 'a'; the low nibble
			// 0xB gives 'b'.
			str[k++] = hexDigits[b >>> 4 & 0xf];
			str[k++] = hexDigits[b & 0xf];
		}
		return new String(str);
	}
}
