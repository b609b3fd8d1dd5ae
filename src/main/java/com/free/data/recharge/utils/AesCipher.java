/*
 * Encrypts text with AES in CBC mode and returns the ciphertext as lowercase hex. The key and IV
 * are the bytes of two strings. The constructor builds the key, IV and cipher once. Each encrypt
 * call re-initializes the cipher, pads the text with spaces to a whole block and hex-encodes the
 * result. Failures are printed and give an empty string instead of an exception.
 */
package com.free.data.recharge.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	private String iv;
	private IvParameterSpec ivSpec;
	private SecretKeySpec keySpec;
	private String key;
	private Cipher cipher;

	public AesCipher(String iv, String key) {
		try {
			this.iv = iv;
			this.key = key;
			ivSpec = new IvParameterSpec(this.iv.getBytes());
			keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
			try {
				// NoPadding needs input that is a multiple of 16 bytes, which padWithSpaces
				// provides before every doFinal.
				cipher = Cipher.getInstance("AES/CBC/NoPadding");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

		}
	}

	public String encrypt(String text) {
		String encyrptedText = "";
		try {
			// Re-initializing before each doFinal resets the chaining state, so the same text with
			// the same key and IV always encrypts to the same hex.
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			encyrptedText = toHex(cipher.doFinal(padWithSpaces(text).getBytes()));
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encyrptedText;
	}

	private static String padWithSpaces(String src) {
		// Always adds between 1 and 16 spaces: a 5-byte text gets 11, and a 16-byte text gets a
		// whole extra block of 16. Length is counted in encoded bytes, not characters.
		int padSpace = 16 - (src.getBytes().length % 16);
		while (padSpace > 0) {
			src += " ";
			padSpace--;
		}
		return src;
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return null;
		String result = "";
		for (int i = 0, j = buf.length; i < j; i++) {
			// Bytes below 0x10 get a leading zero so each byte is always two hex digits; 0x0a
			// becomes "0a" rather than "a".
			if ((buf[i] & 0xff) < 0x10)
				result = result + "0" + Integer.toHexString((buf[i] & 0xFF));
			else
				result = result + Integer.toHexString((buf[i] & 0xFF));
		}
		return result;
	}

}
