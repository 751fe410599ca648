/*
 * Serves the extension host's clipboard requests against the system clipboard. "$readText" replies
 * with the clipboard's text, "$writeText" replaces the clipboard with the first argument's string
 * form, and any other name gets the base reply of null. Read errors are logged and answered with
 * null, so the caller still receives a reply.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.clipboard;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.manager.LogManager;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.function.Consumer;

/**
 * ExtHost and Main Thread: clipboard mechanism
 */
public class MainThreadClipboard extends MainThreadBaseProxy {

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        switch (name){
            case "$readText" -> handleReadText(complete);
            case "$writeText" -> handleWriteText(args, complete);
            default -> super.handleReq(project, name, args, complete);
        }
    }

    /**
     * Replies with the clipboard text, or null when the clipboard is empty or holds no text.
     */
    private void handleReadText(Consumer<Object> complete){
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable contents = clipboard.getContents(null);
            if (contents != null) {
                // When the clipboard holds content with no string flavor, such as an image,
                // getTransferData throws UnsupportedFlavorException. The catch below turns that
                // into a logged warning and a null reply.
                complete.accept(contents.getTransferData(DataFlavor.stringFlavor));
            } else {
                complete.accept(null);
            }
        } catch (Exception e) {
            LogManager.warn(MainThreadClipboard.class, "handleReadText error:" + e);
            complete.accept(null);
        }
    }

    private void handleWriteText(List<Object> args, Consumer<Object> complete){
        // An empty argument list is answered with null and leaves the clipboard unchanged.
        if (args.isEmpty()) {
            LogManager.warn(MainThreadClipboard.class, "handleReadText error: args is empty");
            complete.accept(null);
            return;
        }
        // Only the first argument is used. Calling toString means a non-string value is written as
        // its string form, and a null element throws NullPointerException.
        StringSelection selection = new StringSelection(args.get(0).toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Passing a null owner means no ClipboardOwner is told when this content is later
        // replaced.
        clipboard.setContents(selection, null);
        // The reply carries no value; null only signals completion.
        complete.accept(null);
    }
}
