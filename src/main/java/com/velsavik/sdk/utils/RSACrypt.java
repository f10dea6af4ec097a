package com.velsavik.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACrypt {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** bytes of PKCS#1 v1.5 padding in each block */
    private static final int PADDING_SIZE = 11;

    /**
     * Encrypts the UTF-8 bytes of data with an X.509 (Base64) RSA public key, block by block, and
     * returns the ciphertext as Base64 without line breaks.
     */
    public static String encryptByPublicKey(String data, String base64PublicKey) throws Exception {
        byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Rounded up to whole bytes. A 2048-bit modulus gives 256 bytes, so each block takes at
        // most 245 bytes of input.
        int keySize = (publicKey.getModulus().bitLength() + 7) / 8;
        int maxBlock = keySize - PADDING_SIZE;
        byte[] input = data.getBytes(Charset.forName("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk becomes one key-size block of ciphertext, and the blocks are joined in order.
        // Empty data writes nothing and returns an empty string.
        for (int offset = 0; offset < input.length; offset += maxBlock) {
            out.write(cipher.doFinal(input, offset, Math.min(maxBlock, input.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
