package com.tencent.code.intel.util;

public class StringEncryptUtils {

    private static final String REFERENCE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final String REPLACE = "";

    public static void main(String[] args) {
        textEncryption();
    }

    private static void textEncryption() {
        // 示例数据
        String data = "Hello, World!";

        try {
            // 替换加密
            String obfuscateData = replaceEncrypt(data);
            String restoreData = replaceDecrypt(obfuscateData);
            System.out.println("原始的数据：" + data);
            System.out.println("替换混淆后的数据：" + obfuscateData);
            System.out.println("替换还原后的数据：" + restoreData);

            String xorData = replaceEncrypt(data);
            String restoreXorData = replaceDecrypt(xorData);
            System.out.println("原始的数据：" + data);
            System.out.println("异或混淆后的数据：" + xorData);
            System.out.println("异或还原后的数据：" + restoreXorData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String replaceEncrypt(String input) {
        StringBuilder encrypted = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int index = REFERENCE.indexOf(c);
            if (index != -1) {
                encrypted.append(REPLACE.charAt(index));
            } else {
                encrypted.append(c);
            }
        }

        return encrypted.toString();
    }

    public static String replaceDecrypt(String input) {
        StringBuilder decrypted = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int index = REPLACE.indexOf(c);
            if (index != -1) {
                decrypted.append(REFERENCE.charAt(index));
            } else {
                decrypted.append(c);
            }
        }

        return decrypted.toString();
    }

    public static String xorEncrypt(String input) {
        StringBuilder encrypted = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            char keyChar = REPLACE.charAt(i % REPLACE.length());
            encrypted.append((char) (c ^ keyChar));
        }

        return encrypted.toString();
    }

    public static String xorDecrypt(String input) {
        StringBuilder decrypted = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            char keyChar = REPLACE.charAt(i % REPLACE.length());
            decrypted.append((char) (c ^ keyChar));
        }

        return decrypted.toString();
    }
}
