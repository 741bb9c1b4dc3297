/*
 * Encryption and decryption share one routine that differs only in the cipher mode, and every
 * checked failure is rethrown as CryptException. Ciphertext from encryptByDES can be stored with
 * bytesToString and restored with stringToBytes, then passed to decryptByDES with the same key
 * string.
 */
package com.daltedex.net;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with an 8-byte key taken from the MD5 of the key string, and MD5 text
 * hashes. Strings and bytes map one to one (ISO-8859-1), so ciphertext can be kept as a string.
 */
public class Crypter {

    private static byte[] des(int mode, byte[] data, String key) throws CryptException {
        try {
            // DESKeySpec takes only the first 8 of the 16 MD5 bytes as the key.
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("utf-8"));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
            // Padding is always added, so 5 input bytes encrypt to 8 and 8 input bytes encrypt to
            // 16.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptException(e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptException(e);
        }
    }

    public static byte[] encryptByDES(byte[] data, String key) throws CryptException {
        return des(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptByDES(byte[] data, String key) throws CryptException {
        return des(Cipher.DECRYPT_MODE, data, key);
    }

    public static String encodeByMd5(String text) throws CryptException {
        try {
            StringBuilder sb = new StringBuilder();
            // The 16 digest bytes give 32 lowercase hex chars, and the 0xff mask turns a byte such
            // as -1 into 255, which prints as ff.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new CryptException(e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptException(e);
        }
    }

    public static String bytesToString(byte[] b) throws CryptException {
        try {
            return new String(b, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new CryptException(e);
        }
    }

    public static byte[] stringToBytes(String s) throws CryptException {
        try {
            return s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new CryptException(e);
        }
    }
}
