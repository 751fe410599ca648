// Stand-in for the host API (com.intellij.ide.BrowserUtil): only what the plug-in uses.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.net.URI;

/** Opens no browser: the address is logged, so a run can read it. */
public class BrowserUtil {
    private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

    public static void browse(URI uri) {
        LOG.info("browse " + uri);
    }
}
