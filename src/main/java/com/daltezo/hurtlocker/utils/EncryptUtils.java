/*
 * Symmetric encrypt and decrypt helpers in three pairs. The AES pair works on byte arrays, another
 * AES pair streams files, and both take the key from the caller. A DES pair turns strings into
 * Base64 using the class's fixed key. Every path catches its exceptions. Byte-array and string
 * helpers then return null, and file helpers return false.
 */
package com.daltezo.hurtlocker.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

	public static final String SECRET_KEY = "";
	public static final String ALGORITHM = "AES";
	/**
	 * DESKeySpec uses the first 8 bytes of this value's UTF-8 encoding as the DES key.
	 */
	private static String key = "Hl0ck3r8";

	public static byte[] getKey() {
		// Uses the platform default charset, so the key bytes depend on the device's encoding.
		byte[] bytes = SECRET_KEY.getBytes();

		return bytes;
	}

	public static byte[] encrypt(byte[] key, byte[] dataToEncrypt) {
		byte[] encryptedData = null;
		try {
			// Both AES helpers use the same ALGORITHM transformation, so the provider's default
			// mode and padding match for the round trip.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// Cipher.init rejects AES keys that aren't 16, 24 or 32 bytes long, which is caught
			// here and gives a null result.
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			encryptedData = cipher.doFinal(dataToEncrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedData;
	}

	public static byte[] decrypt(byte[] key, byte[] dataToDecrypt) {
		byte[] decryptedData = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			decryptedData = cipher.doFinal(dataToDecrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptedData;
	}

	/**
	 * Encodes the text as UTF-8, encrypts it with DES, and returns Base64 with DEFAULT flags,
	 * which wraps long output with line breaks.
	 */
	public static String encryptV1(String originText) {
		String encrypted = null;
		if (key != null && originText != null) {
			try {

				DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF8"));
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance("DES");
				// This local key shadows the static string field for the rest of the block.
				SecretKey key = keyFactory.generateSecret(keySpec);

				byte[] cleartext = originText.getBytes("UTF8");

				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				encrypted = android.util.Base64.encodeToString(
						cipher.doFinal(cleartext), android.util.Base64.DEFAULT);

			} catch (Exception ex) {
			}
		}
		return encrypted;
	}

	/**
	 * Reverses encryptV1: Base64-decodes, then DES-decrypts with the same key. Bad Base64, a wrong
	 * key or bad padding all give null.
	 */
	public static String decryptV1(String encrypted) {
		String decrypted = null;
		if (key != null && encrypted != null) {

			try {
				byte[] encryptedData = android.util.Base64.decode(encrypted,
						android.util.Base64.DEFAULT);

				DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF8"));
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance("DES");
				SecretKey key = keyFactory.generateSecret(keySpec);

				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE, key);
				byte[] decryptedData = cipher.doFinal(encryptedData);
				decrypted = new String(decryptedData);
			} catch (Exception ex) {
			}
		}
		return decrypted;
	}

	/**
	 * Streams the input through a CipherOutputStream in 1024-byte chunks; the final padded block
	 * is written only when cos is closed.
	 */
	public static boolean encrypt(byte[] key, File fileIn, File out) {
		boolean success = true;
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);

			is = new FileInputStream(fileIn);
			os = new FileOutputStream(out);
			CipherOutputStream cos = new CipherOutputStream(os, cipher);
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = is.read(b)) != -1) {
				cos.write(b, 0, len);
			}
			is.close();
			cos.flush();
			// Closing the cipher stream writes the last block and also closes os.
			cos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e) {
			}
			// Partial output may remain in the out file after a failure.
			return false;
		}
		return success;
	}

	/**
	 * Every exception is caught inside, so callers get false on failure even though the signature
	 * declares throws Exception.
	 */
	public static boolean decrypt(byte[] key, File fileIn, File out)
			throws Exception {
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			is = new FileInputStream(fileIn);
			os = new FileOutputStream(out);
			CipherInputStream cis = new CipherInputStream(is, cipher);
			byte[] b = new byte[1024];
			int len = 0;
			// CipherInputStream decrypts while reading; a padding error at the end surfaces here
			// or on close and leads to false.
			while ((len = cis.read(b)) != -1) {
				os.write(b, 0, len);
			}
			cis.close();
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException ex) {
			}
			return false;
		}
		return true;
	}
}
