package com.tencent.code.intel.util;

public class StringUtils {
    public static String trimEnd(String str) {
        if (str == null) {
            return null;
        }

        int length = str.length();
        while (length > 0 && Character.isWhitespace(str.charAt(length - 1))) {
            length--;
        }

        return str.substring(0, length);
    }


    public static String trimStart(String str) {
        if (str == null) {
            return null;
        }

        int start = 0;
        int length = str.length();

        while (start < length && Character.isWhitespace(str.charAt(start))) {
            start++;
        }

        return str.substring(start);
    }

    public static void main(String[] args) {
        // 原始字符串
        String str = "  Hello World  ";
        System.out.println("" + str + "\"");
        // 去除头部空白字符
        String trimmedHeadStr = StringUtils.trimStart(str);
        System.out.println("去掉头部空白字符: " + "\"" + trimmedHeadStr + "\"");
        
        // 去除尾部空白字符
        String trimmedTrailingStr = StringUtils.trimEnd(str);
        System.out.println("" + str + "\"");
        System.out.println("去掉尾部空白字符: " + "\"" + trimmedTrailingStr + "\"");
    
    }
}
