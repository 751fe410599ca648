/*
 * Two reversible string transforms, each with its inverse. One substitution maps every character
 * of REFERENCE to the character at the same index of a replacement alphabet. The other XORs every
 * character against a repeating key. main runs a round trip of both on a sample text and prints
 * the original, transformed and restored strings.
 */
package com.tencent.code.intel.util;

public class StringEncryptUtils {

    /**
     * A character's position in this 62-character alphabet is the index used for substitution;
     * characters not in it are never changed.
     */
    private static final String REFERENCE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String REPLACE = "";

    public static void main(String[] args) {
        textEncryption();
    }

    private static void textEncryption() {
        try {

            String data = "Hello, World!";
            // 替换混淆
            String obfuscateData = StringEncryptUtils.replaceEncrypt(data);
            String restoreData = StringEncryptUtils.replaceDecrypt(obfuscateData);
            System.out.println("原始的数据：" + data);
            System.out.println("替换混淆后的数据：" + obfuscateData);
            System.out.println("替换还原后的数据：" + restoreData);
            // 异或混淆
            String xorData = StringEncryptUtils.xorEncrypt(data);
            String restoreXorData = StringEncryptUtils.xorDecrypt(xorData);
            System.out.println("原始的数据：" + data);
            System.out.println("异或混淆后的数据：" + xorData);
            System.out.println("异或还原后的数据：" + restoreXorData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 字符替换加密
     *
     * @param input 待加密
     * @return
     */
    public static String replaceEncrypt(String input) {
        StringBuilder encrypted = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int index = REFERENCE.indexOf(c);
            if (index != -1) {
                // Characters whose REFERENCE index is not below the replacement alphabet's length
                // pass through unchanged.
                encrypted.append(index < "".length() ? "".charAt(index) : c);
            } else {
                encrypted.append(c);
            }
        }
        return encrypted.toString();
    }

    /**
     * 字符替换解密
     *
     * @param input 待解密
     * @return
     */
    public static String replaceDecrypt(String input) {
        StringBuilder decrypted = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Maps back by index into REFERENCE; characters absent from the replacement alphabet
            // are copied as they are.
            int index = "".indexOf(c);
            if (index != -1) {
                decrypted.append(REFERENCE.charAt(index));
            } else {
                decrypted.append(c);
            }
        }
        return decrypted.toString();
    }

    /**
     * 异或加密
     *
     * @param input 待加密
     * @return
     */
    public static String xorEncrypt(String input) {
        StringBuilder encrypted = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // The key character cycles with i modulo the key length. Because (c ^ k) ^ k == c,
            // applying the same key at the same positions restores the input, and results may
            // contain control characters.
            char keyChar = ""
                .charAt(i % "".length());
            encrypted.append((char) (c ^ keyChar));
        }
        return encrypted.toString();
    }

    /**
     * 异或解密
     *
     * @param input 待解密
     * @return
     */
    public static String xorDecrypt(String input) {
        StringBuilder decrypted = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Identical to xorEncrypt, since XOR with the same key at the same index undoes
            // itself.
            char keyChar = ""
                .charAt(i % "".length());
            decrypted.append((char) (c ^ keyChar));
        }
        return decrypted.toString();
    }
}
