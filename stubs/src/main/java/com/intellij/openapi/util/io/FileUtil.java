// Stand-in for the host API (com.intellij.openapi.util.io.FileUtil): only what the plug-in uses.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;

public class FileUtil extends FileUtilRt {
    public static String toSystemDependentName(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    public static String toSystemIndependentName(String path) {
        return path.replace('\\', '/');
    }

    public static boolean createDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates a new empty file in the folder named prefix + suffix, or prefix + number + suffix when that name is taken. */
    public static File createTempFile(File dir, String prefix, String suffix) throws IOException {
        createDirectory(dir);
        String end = suffix == null ? "" : suffix;
        File file = new File(dir, prefix + end);
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(dir, prefix + i + end);
        }
        return file;
    }

    /** Ant pattern to regular expression: '**' any path, '*' any name part, '?' one character. */
    public static String convertAntToRegexp(String antPattern) {
        StringBuilder regex = new StringBuilder();
        String pattern = antPattern.endsWith("/") ? antPattern + "**" : antPattern;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (pattern.startsWith("**/", i)) {
                regex.append("(?:.*/)?");
                i += 3;
            } else if (pattern.startsWith("**", i)) {
                regex.append(".*");
                i += 2;
            } else {
                if (c == '*') {
                    regex.append("[^/]*");
                } else if (c == '?') {
                    regex.append("[^/]");
                } else {
                    regex.append("\\.[]{}()<>+-=!^$|".indexOf(c) >= 0 ? "\\" + c : String.valueOf(c));
                }
                i++;
            }
        }
        return regex.toString();
    }
}
