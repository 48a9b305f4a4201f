/*
 * Encrypts and decrypts the backend's payloads with one fixed AES key and iv. A fresh Cipher is
 * built per call, so calls share no cipher object. Both directions turn any exception into an
 * empty string rather than throwing.
 */
package com.lannevel.adx.sdk.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend protocol's payload encoding: AES/CBC/PKCS5Padding with the key and iv below, as Base64 without line
 * breaks. Both directions answer "" when the input cannot be handled.
 */
public final class AesParser {
    private static final byte[] KEY = "adx-payload-key!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "adx-payload-iv00".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        try {
            // A null text throws inside the try and so also yields "", the same as any other
            // failure.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String data) {
        try {
            // A wrong key, bad padding or non-Base64 input all give "". A caller therefore cannot
            // tell an empty plaintext from a failed decrypt.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
