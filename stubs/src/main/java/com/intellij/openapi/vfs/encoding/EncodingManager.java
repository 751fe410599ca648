// Stand-in for the host API (com.intellij.openapi.vfs.encoding.EncodingManager): only what the plug-in uses.
package com.intellij.openapi.vfs.encoding;

import java.nio.charset.Charset;

public class EncodingManager {
    private static final EncodingManager INSTANCE = new EncodingManager();

    public static EncodingManager getInstance() {
        return INSTANCE;
    }

    public Charset getDefaultConsoleEncoding() {
        return Charset.defaultCharset();
    }
}
