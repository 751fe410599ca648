// Stand-in for the host API (com.intellij.openapi.ide.CopyPasteManager): only what the plug-in uses.
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

/** Copies to the system clipboard, and keeps the last content where there is none (headless runs). */
public class CopyPasteManager {
    private static final CopyPasteManager INSTANCE = new CopyPasteManager();
    private volatile Transferable contents;

    public static CopyPasteManager getInstance() {
        return INSTANCE;
    }

    public void setContents(Transferable content) {
        contents = content;
        if (!GraphicsEnvironment.isHeadless()) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
        }
    }

    public Transferable getContents() {
        if (!GraphicsEnvironment.isHeadless()) {
            return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        }
        return contents;
    }
}
