/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS7 padding, using the class's
 * fixed key and IV, and carries the ciphertext as text through Base64. decode reverses encode, so
 * both must share the key, IV and transformation. Each call rebuilds the key and cipher, so
 * nothing is kept between calls, and all failures propagate to the caller.
 */
package com.cyrivia.otc.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {
    // 加密Key
    private final static String secretKey = "YOUR_24_BYTE_SECRET_KEY!";
    private final static String iv = "12345678";
    // 加密格式
    private final static String cipherPath = "desede/CBC/PKCS7Padding";
    // 加密算法
    private final static String algorithm = "desede";
    // 编码
    private final static String ENCODING = "utf-8";

    public static  String encode(String value) throws Exception {
        // DESedeKeySpec needs at least 24 key bytes or it throws InvalidKeyException; getBytes
        // here uses the platform default charset.
        DESedeKeySpec dks = new DESedeKeySpec(secretKey.getBytes());
        SecretKey sk = SecretKeyFactory.getInstance(algorithm).generateSecret(dks);
        Cipher cipher = Cipher.getInstance(cipherPath);
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, sk, ips);

        byte[] result = cipher.doFinal(value.getBytes(ENCODING));
        return Base64.encode(result);
    }

    public static  String decode(String value) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(secretKey.getBytes());
        SecretKey sk = SecretKeyFactory.getInstance(algorithm).generateSecret(dks);
        Cipher cipher = Cipher.getInstance(cipherPath);
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, sk, ips);
        byte[] result = cipher.doFinal(Base64.decode(value));
        return new String(result, ENCODING);
    }
}
