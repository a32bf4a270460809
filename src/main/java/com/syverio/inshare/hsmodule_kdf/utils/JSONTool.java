/*
 * Encrypts a JSON object's text with an RSA public key supplied as Base64 X.509 bytes. The text is
 * split into chunks, and each chunk is encrypted on its own with PKCS#1 v1.5 padding. The cipher
 * blocks are joined and returned as one Base64 string without line breaks.
 */
package com.syverio.inshare.hsmodule_kdf.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class JSONTool {

    /**
     * 用RSA公钥（Base64的X.509）分段加密用户信息的JSON文本，返回Base64密文；失败时返回null
     */
    public static String createSmyToken(JSONObject userInfo, String pubKey) {
        try {
            byte[] keyBytes = Base64.decode(pubKey, Base64.DEFAULT);
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] data = userInfo.toString().getBytes(StandardCharsets.UTF_8);
            // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key leaves 256 - 11 = 245
            // plaintext bytes per block.
            int blockSize = publicKey.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                // doFinal resets the cipher, so it is reused for each chunk; e.g. 300 bytes become
                // chunks of 245 and 55, giving 512 bytes of output with a 2048-bit key.
                out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
