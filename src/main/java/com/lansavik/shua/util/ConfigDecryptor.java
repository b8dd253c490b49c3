/*
 * Turns Base64 text into plain strings by XOR with a position-dependent key, and uses reflection
 * to apply this in place to the public static String fields of a class.
 */
package com.lansavik.shua.util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

/**
 * 用于解密配置项的工具
 */
public class ConfigDecryptor {

    /** 解密一个类中的所有静态字符串字段，并将静态Boolean字段置为true */
    public static void decryptFields(Class<?> clazz) {

        // getFields returns only public fields, inherited ones included; non-public statics stay
        // untouched.
        Field[] fields = clazz.getFields();
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            boolean isStaticField = (field.getModifiers() & Modifier.STATIC) != 0;
            if (field.getType() == String.class && isStaticField) {
                field.setAccessible(true);
                try {
                    String str = (String)field.get(null);
                    str = decrypt(str);
                    field.set(null, str);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }else if (field.getType() == Boolean.class && isStaticField) {

                // Only boxed Boolean fields match, not primitive boolean; setting them to true is
                // how a flag such as StatConstants.enabled records that decoding ran.
                field.setAccessible(true);
                try {
                    field.set(null,true);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static String decrypt(String data) {
        byte[] bytes = decodeToBytes(data);
        // A failed decode returns null, and decryptFields then writes null into the field.
        if (null == bytes) {
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {
            // The key byte is (byte)(i*251) XOR 0x73: i=0 gives 0x73, i=1 gives 0xFB^0x73=0x88 and
            // i=2 gives 0xF6^0x73=0x85.
            bytes[i] = (byte)(bytes[i] ^ (byte)(i * 251) ^ 's');
        }

        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] decodeToBytes(String data) {
        byte[] bytes = null;
        try{
            bytes = new Base64().decode(StringUtils.getBytesUtf8(data));
        }catch (Exception e){
                e.printStackTrace();
        }
        return bytes;
    }
}
