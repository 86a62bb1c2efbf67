package com.syterex.brgame;

import android.util.Base64;

import com.weltania.android.data.SdkConstants;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts text for storage and transport with the SDK's RSA public key.
 */
public final class BRNative {

    private BRNative() {
    }

    /**
     * RSA (PKCS#1 padding) of the UTF-8 text with {@link SdkConstants#rsaPublicKey}, as Base64.
     */
    public static String e(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(SdkConstants.rsaPublicKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
