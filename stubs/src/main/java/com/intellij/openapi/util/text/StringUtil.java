// Stand-in for the host API (com.intellij.openapi.util.text.StringUtil): only what the plug-in uses.
package com.intellij.openapi.util.text;

public class StringUtil {
    public static String convertLineSeparators(String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static <T extends CharSequence> T defaultIfEmpty(T value, T defaultValue) {
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    public static String notNullize(String s) {
        return s == null ? "" : s;
    }

    public static boolean endsWithChar(CharSequence s, char suffix) {
        return s != null && s.length() > 0 && s.charAt(s.length() - 1) == suffix;
    }

    public static String escapeXmlEntities(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Zero-based line and column of an offset; null when the offset lies outside the text. */
    public static LineColumn offsetToLineColumn(CharSequence text, int offset) {
        if (offset < 0 || offset > text.length()) {
            return null;
        }
        int line = 0;
        int lineStart = 0;
        for (int i = 0; i < offset; i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n')) {
                line++;
                lineStart = i + 1;
            }
        }
        return LineColumn.of(line, offset - lineStart);
    }
}
