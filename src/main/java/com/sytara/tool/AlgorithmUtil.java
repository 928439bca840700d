package com.sytara.tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts account fields before they are sent (the request then carries "encryption=yes"):
 * AES/CBC/PKCS5Padding over the UTF-8 bytes of the text, with a fixed 16-byte key and IV, and
 * the result Base64-encoded on one line (no wrapping). The key and IV are placeholders that the
 * real build replaces with the values the server uses.
 */
public class AlgorithmUtil {

	/**
	 * The key must be 16, 24 or 32 bytes in UTF-8 and the IV exactly 16; otherwise init throws and
	 * getAESEncode returns null.
	 */
	private static final String AES_KEY = "YOUR_AES_KEY_16B";
	private static final String AES_IV = "YOUR_AES_IV_16BY";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * Returns null for null input or when encryption fails.
	 */
	public static String getAESEncode(String content) {
		if (content == null) {
			return null;
		}
		try {
			SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES");
			IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			// PKCS5 padding always adds 1 to 16 bytes: 5 bytes of text give 16 bytes, 16 bytes
			// give 32.
			byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
			// NO_WRAP keeps line breaks out of the request value; 16 encrypted bytes become 24
			// characters.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
