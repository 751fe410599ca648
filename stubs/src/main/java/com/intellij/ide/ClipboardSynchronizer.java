// Stand-in for the host API (com.intellij.ide.ClipboardSynchronizer): only what the plug-in uses.
package com.intellij.ide;

import com.intellij.openapi.ide.CopyPasteManager;

import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

public class ClipboardSynchronizer {
    private static final ClipboardSynchronizer INSTANCE = new ClipboardSynchronizer();

    public static ClipboardSynchronizer getInstance() {
        return INSTANCE;
    }

    /**
     * The owner is ignored and the content goes through CopyPasteManager; the host hands content
     * and owner to the system clipboard.
     */
    public void setContent(Transferable content, ClipboardOwner owner) {
        CopyPasteManager.getInstance().setContents(content);
    }
}
