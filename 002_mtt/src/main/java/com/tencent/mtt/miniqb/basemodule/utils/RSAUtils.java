package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.mtt.miniqb.basemodule.baseinfo.TbsBaseModuleShell;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Wraps a WUP request's AES key with the WUP server's RSA public key (RSA/ECB/PKCS1Padding). The
 * key is the one the host's configuration holds (TbsCommonConfig); without it nothing can be
 * wrapped.
 */
public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] encryptAESKey(byte[] aesKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getServerPublicKey());
        return cipher.doFinal(aesKey);
    }

    private static PublicKey getServerPublicKey() throws Exception {
        Context context = TbsBaseModuleShell.getCallerContext();
        String encoded = context == null ? null : TbsCommonConfig.getInstance(context).getWupRsaPublicKey();
        if (TextUtils.isEmpty(encoded)) {
            throw new InvalidKeyException("no WUP server public key configured");
        }
        byte[] keyBytes = Base64.decode(encoded, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }
}
