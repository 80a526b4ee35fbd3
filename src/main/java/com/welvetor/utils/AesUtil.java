/*
 * Encrypts a string with AES under the secret held by SecretConfig and returns the raw cipher
 * bytes. Padding is added by hand before a no-padding cipher: each added byte holds the padding
 * count. Null comes back when no config, secret or text is available, or when any encoding or
 * cipher exception is caught.
 */
package com.welvetor.utils;

import android.text.TextUtils;

import com.welvetor.base.config.security.SecretConfig;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * 加密
     * @param text 需要加密的数据
     * @return   返回值
     */
    public static byte[] encrypt(String text) {

        SecretConfig config = SecretConfig.getInstance();
        String secret = null;
        if (config != null) {
            secret = config.getSecret();
        }
        // An empty secret or text stops here before any cipher work, so callers must handle null.
        if (TextUtils.isEmpty(secret) || TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // The key is the secret's UTF-8 bytes as they are; Cipher.init throws
            // InvalidKeyException unless that length is 16, 24 or 32 bytes, and that is caught
            // below as null.
            byte[] raw = secret.getBytes("utf-8");
            byte[] plaintext = text.getBytes("utf-8");
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            int blockSize = cipher.getBlockSize();
            int plaintextLength = plaintext.length;
            // With a 16-byte block, 5 bytes of text pad to 16 with eleven bytes of 11, while 16
            // bytes get a whole extra block of sixteen 16s, so at least one pad byte always
            // exists.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            } else {
                plaintextLength = plaintextLength + blockSize;
            }
            int paddingSize = plaintextLength - plaintext.length;
            byte[] plaintextPadding = new byte[plaintextLength];
            System.arraycopy(plaintext, 0, plaintextPadding, 0, plaintext.length);
            for (int i = 0; i < paddingSize; i++) {
                plaintextPadding[plaintext.length + i] = (byte) paddingSize;
            }
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(plaintextPadding);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (InvalidKeyException e){
            e.printStackTrace();
        }catch (NoSuchPaddingException e){
            e.printStackTrace();
        }catch (IllegalBlockSizeException e){
            e.printStackTrace();
        }catch (BadPaddingException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions.
        return null;
    }






}
