// Stand-in for the host API (com.intellij.util.io.URLUtil): only what the plug-in uses.
package com.intellij.util.io;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class URLUtil {
    /** The local file of a file: URL, else null. */
    public static File urlToFile(URL url) {
        if (!"file".equals(url.getProtocol())) {
            return null;
        }
        try {
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8));
        }
    }
}
