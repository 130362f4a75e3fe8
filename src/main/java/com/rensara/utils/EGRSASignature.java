/*
 * RSA helpers working on Base64 text: decrypt turns Base64 ciphertext into a UTF-8 string with a
 * PKCS#8 private key, sign produces a Base64 signature with SHA1WithRSA or a named algorithm, and
 * doCheck verifies one with an X.509 public key. Keys, ciphertext and signatures all pass through
 * EGBase64 in both directions. sign and doCheck catch every exception and return null or false;
 * decrypt and getPrivateKey let exceptions reach the caller.
 */
package com.rensara.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EGRSASignature {


    //签名算法
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";



    // 私钥解密
    public static String decrypt(String data, String privateKey) throws Exception {
        PrivateKey prvkey = getPrivateKey(privateKey);
        // Plain "RSA" leaves mode and padding to the provider's default, so the encrypting side
        // must match that default.
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, prvkey);
        InputStream ins = new ByteArrayInputStream(EGBase64.decode(data));
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        byte[] buf = new byte[128];
        int bufl;
        // Decoded ciphertext is cut into 128-byte chunks, each decrypted by its own doFinal, and
        // the plaintexts are joined; 256 bytes give two calls.
        while ((bufl = ins.read(buf)) != -1) {
            byte[] block = null;
            // A full chunk is passed as is; a shorter last read, e.g. 72 of 128 bytes, is copied
            // into an exact-length array so stale bytes from the previous chunk never reach
            // doFinal.
            if (buf.length == bufl) {
                block = buf;
            } else {
                block = new byte[bufl];
                for (int i = 0; i < bufl; i++) {
                    block[i] = buf[i];
                }
            }
            writer.write(cipher.doFinal(block));
        }
        return new String(writer.toByteArray(), "utf-8");
    }

    // 得到私钥
    public static PrivateKey getPrivateKey(String key) throws Exception {
        byte[] keyBytes;
        // The key string must be Base64 of a PKCS#8 encoding; bad Base64 or a bad key spec throws
        // to the caller.
        keyBytes = EGBase64.decode(key);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }


    /**
     * RSA签名
     *
     * @param content    待签名数据
     * @param privateKey 商户私钥
     * @return 签名值
     */
    public static String sign(String content, String privateKey) {

        Log.i("tag**", "content-----------:" + content);
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(EGBase64.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            java.security.Signature signature = java.security.Signature
                    .getInstance(SIGN_ALGORITHMS);

            signature.initSign(priKey);
            // Content is always hashed as UTF-8 bytes, so a verifier must encode it the same way.
            signature.update(content.getBytes("utf-8"));

            byte[] signed = signature.sign();

            return EGBase64.encode(signed).toString();
        } catch (Exception e) {
            // Any failure, such as a bad key or empty content handling error, is printed and turns
            // into a null result.
            e.printStackTrace();
        }
        return null;
    }



    /**
     * RSA签名
     *
     * @param content    待签名数据
     * @param privateKey 商户私钥
     * @param SIGN_ALGORITHMS_TYPE_  加密类型
     * @return 签名值
     */
    public static String sign(String content, String privateKey, String SIGN_ALGORITHMS_TYPE_) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(EGBase64.decode(privateKey));

            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            // The name goes straight to Signature.getInstance, e.g. "SHA256WithRSA"; the key is
            // still parsed as RSA, and an unknown name ends in the null return.
            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS_TYPE_);
            signature.initSign(priKey);
            signature.update(content.getBytes("utf-8"));
            byte[] signed = signature.sign();
            return EGBase64.encode(signed).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * RSA验签名检查
     *
     * @param content   待签名数据
     * @param sign      签名值
     * @param publicKey 分配给开发商公钥
     * @param charset   字符集
     * @return 布尔值
     */
    public static boolean doCheck(String content, String sign, String publicKey, String charset) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            byte[] encodedKey = EGBase64.decode(publicKey);

            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(
                    encodedKey));
            java.security.Signature signature = java.security.Signature
                    .getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            // The caller's charset, not fixed UTF-8, encodes the content here, so it must match
            // what the signer used; the algorithm is always SHA1WithRSA.
            signature.update(content.getBytes(charset));

            boolean bverify = signature.verify(EGBase64.decode(sign));
            return bverify;

        } catch (Exception e) {
            // Any exception, including an undecodable signature or key, gives false,
            // indistinguishable from a signature mismatch.
            e.printStackTrace();
        }
        return false;
    }


}
