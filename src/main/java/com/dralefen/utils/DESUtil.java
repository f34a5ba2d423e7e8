/*
 * Symmetric string encryption with one DES key built from a passphrase. encrypt and decrypt are
 * inverses for the same key. No cipher state is kept between calls, because each call creates and
 * initialises its own Cipher.
 */
package com.dralefen.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密工具类
 * 
 * DES/ECB/PKCS5Padding over the UTF-8 text; the cipher text is carried as single-line Base64
 * (NO_WRAP), so it can go into JSON and into the us.data backup and be decrypted back.
 */
public class DESUtil {

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	private Key key;

	/**
	 * @param strKey 密钥，只用到UTF-8编码后的前8个字节
	 * @throws Exception
	 */
	public DESUtil(String strKey) throws Exception {
		// DESKeySpec throws InvalidKeyException when given fewer than 8 bytes.
		DESKeySpec keySpec = new DESKeySpec(strKey.getBytes(CHARSET));
		key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
	}

	/**
	 * 加密
	 * 
	 * @param plain 明文
	 * @return Base64编码的密文
	 * @throws Exception
	 */
	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS5 padding rounds up to the next multiple of 8 bytes: 5 bytes of text give 8 bytes
		// and 12 Base64 characters, and 8 bytes give 16 bytes and 24 characters.
		byte[] bytes = cipher.doFinal(plain.getBytes(CHARSET));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 解密
	 * 
	 * @param cipherText encrypt的结果
	 * @return 明文
	 * @throws Exception
	 */
	public String decrypt(String cipherText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// A different key or altered text usually fails here with BadPaddingException instead of
		// returning wrong text.
		byte[] bytes = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
		return new String(bytes, CHARSET);
	}
}
