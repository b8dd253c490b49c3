package com.lansavik.module.applock.service;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesEncryptor {
    public static byte[] encrypt(byte[] key, byte[] data) {
        IvParameterSpec iv;
        SecretKeySpec keySpec;
        Cipher cipher;

        iv = new IvParameterSpec(key);
        keySpec = new SecretKeySpec(key, "DES");
        try {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            return cipher.doFinal(data);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
