/*
 * Encrypts local values and values sent to the server. The singleton lazily derives two AES keys
 * from the per-install secret and caches them. encrypt and decrypt wrap values as IV, cipher text
 * and MAC, while encrypt_server uses a key built from the user's secret instead. getMac,
 * deriveKey, sha256 and concat are the shared building blocks; each derivation is SHA-256 over
 * input bytes plus a label. Callers of encrypt or decrypt never get an exception, only null.
 */
package org.renbenex.medtracker.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.MTEncryptedAppender;

/**
 * Encryption of values kept on the device (health values, account fields, intent extras) and of the
 * seamless parameters sent to the server.
 *
 * A stored value is Base64 (no line breaks) of: 16 byte IV, AES/CBC/PKCS5Padding cipher text, 32 byte
 * HMAC-SHA256 of IV and cipher text. The MAC makes decryption with the wrong key, or of a value that
 * was never encrypted, fail reliably, and every failure gives null.
 *
 * The current and the old key are derived from a random secret made once per install and kept in
 * private preferences.
 */
public class MTSecurityManager {

    protected static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    protected static final String SECURITY_PREFERENCES = "mt_security_preferences";
    protected static final String INSTALL_SECRET = "install_secret";
    protected static final int IV_LENGTH = 16;
    protected static final int MAC_LENGTH = 32;
    protected static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Created on the first getInstance call and kept for the process. Its keys are derived once
     * and cached in the fields below.
     */
    private static MTSecurityManager sInstance;

    private SecretKeySpec mSecretKey;
    private SecretKeySpec mSecretKeyOld;
    private MTEncryptedAppender mEncryptedAppender;
    /**
     * Shared source for IVs and for the install secret.
     */
    private final SecureRandom mRandom = new SecureRandom();

    public static synchronized MTSecurityManager getInstance() {
        if (sInstance == null) {
            sInstance = new MTSecurityManager();
        }
        return sInstance;
    }

    public String encrypt(String plainText) {
        return encrypt(plainText, getSecretKey());
    }

    public String decrypt(String cipherText) {
        return decrypt(cipherText, getSecretKey());
    }

    public String decrypt_old(String cipherText) {
        return decrypt(cipherText, getSecretKey_Old());
    }

    /**
     * Null in, null out.
     */
    public String encrypt(String plainText, SecretKeySpec key) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            mRandom.nextBytes(iv);
            // A fresh random IV on each call makes the same text encrypt to a different string
            // each time.
            byte[] encrypted = getECipher(key, new IvParameterSpec(iv)).doFinal(plainText.getBytes(UTF_8));

            byte[] output = new byte[IV_LENGTH + encrypted.length + MAC_LENGTH];
            System.arraycopy(iv, 0, output, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
            // The MAC covers the IV and cipher text already copied into output, then fills the
            // last 32 bytes. Example: "abc" pads to one 16 byte block, so output is 16 + 16 + 32 =
            // 64 bytes, which is 88 Base64 characters.
            byte[] mac = getMac(key, output, IV_LENGTH + encrypted.length);
            System.arraycopy(mac, 0, output, IV_LENGTH + encrypted.length, MAC_LENGTH);

            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            MTDebug.notifyHandledException("MTSecurityManager encrypt", e);
        }
        return null;
    }

    /**
     * A null key means the value is not encrypted: it is returned as it is. Returns null when the
     * value does not decrypt with the key; never throws.
     */
    public String decrypt(String cipherText, SecretKeySpec key) {
        if (key == null) {
            return cipherText;
        }
        if (cipherText == null) {
            return null;
        }
        try {
            // Text that is not valid Base64 makes decode throw, and the catch below turns that
            // into null.
            byte[] input = Base64.decode(cipherText, Base64.NO_WRAP);
            int encryptedLength = input.length - IV_LENGTH - MAC_LENGTH;
            // The cipher text must be at least one whole AES block. Anything shorter, or not a
            // multiple of 16, is rejected before any MAC work.
            if (encryptedLength < 16 || encryptedLength % 16 != 0) {
                return null;
            }

            byte[] mac = getMac(key, input, IV_LENGTH + encryptedLength);
            byte[] storedMac = new byte[MAC_LENGTH];
            System.arraycopy(input, IV_LENGTH + encryptedLength, storedMac, 0, MAC_LENGTH);
            // The MAC is checked before decrypting, so a wrong key is caught here rather than by a
            // padding error or garbled text.
            if (!MessageDigest.isEqual(mac, storedMac)) {
                return null;
            }

            IvParameterSpec iv = new IvParameterSpec(input, 0, IV_LENGTH);
            byte[] plain = getDCipher(key, iv).doFinal(input, IV_LENGTH, encryptedLength);
            return new String(plain, UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized SecretKeySpec getSecretKey() {
        if (mSecretKey == null) {
            // The labels "current" and "old" give two different keys from the same install secret.
            mSecretKey = deriveKey("current");
        }
        return mSecretKey;
    }

    public synchronized SecretKeySpec getSecretKey_Old() {
        if (mSecretKeyOld == null) {
            mSecretKeyOld = deriveKey("old");
        }
        return mSecretKeyOld;
    }

    /**
     * A new Cipher is made on each call, so callers never share cipher state.
     */
    public static Cipher getECipher(SecretKeySpec key, IvParameterSpec iv) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher;
    }

    public static Cipher getDCipher(SecretKeySpec key, IvParameterSpec iv) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher;
    }

    /**
     * Created on first use and then reused by every caller.
     */
    public synchronized MTEncryptedAppender getEncryptedAppender() {
        if (mEncryptedAppender == null) {
            mEncryptedAppender = new MTEncryptedAppender();
        }
        return mEncryptedAppender;
    }

    /**
     * Encrypts parameters for the server with the signed-in user's secret, which the server also
     * holds: Base64 (standard alphabet, no line breaks) of a 16 byte IV followed by the
     * AES/CBC/PKCS5Padding cipher text, the AES key being SHA-256 of the secret (UTF-8).
     * Returns null when there is no secret or encryption fails.
     */
    public String encrypt_server(String plainText) {
        try {
            // A null anywhere along the account chain, or a null plainText, throws. The exception
            // is caught below, reported, and null is returned.
            String secret = MTAccountManager.getInstance().getAccount().getUser().getSecret();
            // SHA-256 of the secret gives a 32 byte key, so AES-256 is used. Unlike local values,
            // the output carries no MAC.
            SecretKeySpec key = new SecretKeySpec(sha256(secret.getBytes(UTF_8)), "AES");

            byte[] iv = new byte[IV_LENGTH];
            mRandom.nextBytes(iv);
            byte[] encrypted = getECipher(key, new IvParameterSpec(iv)).doFinal(plainText.getBytes(UTF_8));

            byte[] output = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, output, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            MTDebug.notifyHandledException("MTSecurityManager encrypt_server", e);
        }
        return null;
    }

    protected byte[] getMac(SecretKeySpec key, byte[] data, int length) throws Exception {
        // The MAC key is SHA-256 of the AES key bytes followed by "mac", so the HMAC and the
        // cipher never use the same key bytes.
        byte[] macKey = sha256(concat(key.getEncoded(), "mac".getBytes(UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
        mac.update(data, 0, length);
        return mac.doFinal();
    }

    protected SecretKeySpec deriveKey(String label) {
        // Example: the install secret followed by the UTF-8 bytes of "current", hashed, gives the
        // 32 byte current key.
        return new SecretKeySpec(sha256(concat(getInstallSecret(), label.getBytes(UTF_8))), "AES");
    }

    /**
     * The random secret of this install, made and saved on first use.
     */
    protected byte[] getInstallSecret() {
        SharedPreferences prefs = MTApp.getContext().getSharedPreferences(SECURITY_PREFERENCES, Context.MODE_PRIVATE);
        String stored = prefs.getString(INSTALL_SECRET, null);
        // Only the first call on a fresh install creates the secret. Every later call decodes the
        // stored one, so the keys stay the same across restarts.
        if (stored == null) {
            byte[] secret = new byte[32];
            mRandom.nextBytes(secret);
            stored = Base64.encodeToString(secret, Base64.NO_WRAP);
            // commit, not apply: data encrypted from now on depends on this secret
            prefs.edit().putString(INSTALL_SECRET, stored).commit();
        }
        return Base64.decode(stored, Base64.NO_WRAP);
    }

    protected static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a new array holding first and then second; neither input is changed.
     */
    protected static byte[] concat(byte[] first, byte[] second) {
        byte[] output = new byte[first.length + second.length];
        System.arraycopy(first, 0, output, 0, first.length);
        System.arraycopy(second, 0, output, first.length, second.length);
        return output;
    }
}
