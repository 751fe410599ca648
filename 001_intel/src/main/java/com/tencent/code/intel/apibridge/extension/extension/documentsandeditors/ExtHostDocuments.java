/*
 * Forwards IntelliJ document edits and saves to the extension host over the RPC channel.
 * documentChanged turns an edit into a URI, a ModelChangedEvent and an unsaved flag, then sends
 * them as "$acceptModelChanged". acceptModelSave sends a caller-supplied path as
 * "$acceptModelSaved". The only state kept is the channel.
 */
package com.tencent.code.intel.apibridge.extension.extension.documentsandeditors;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.data.ModelChangedEvent;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util.DocumentToExtHostDataConverter;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.LogManager;

import java.util.List;

public class ExtHostDocuments {

    private final RPCProtocol rpcChannel;

    public ExtHostDocuments(RPCProtocol rpcChannel) {
        this.rpcChannel = rpcChannel;
    }

    /**
     * Drops the event with a warning when the document has no backing file or the converter
     * returns null, so nothing is sent for such edits.
     */
    public void documentChanged(DocumentEvent event) {
        VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(event.getDocument());

        if (virtualFile == null) {
            LogManager.warn(ExtHostDocuments.class, "VirtualFile is null");
            return;
        }

        String path = VirtualFileUriBean.from(virtualFile).getUri();

        ModelChangedEvent contentChange = DocumentToExtHostDataConverter.convert(event);
        if (contentChange == null) {
            LogManager.warn(ExtHostDocuments.class, "ModelChangedEvent is null");
            return;
        }

        Boolean isDirty = FileDocumentManager.getInstance().isDocumentUnsaved(event.getDocument());

        // The list order path, change, dirty flag is the positional payload of the remote method,
        // and the empty callback discards any reply.
        rpcChannel.sendReq(ExtHostDocuments.class.getSimpleName(), "$acceptModelChanged", List.of(path, contentChange, isDirty), object -> {
        });
    }

    /**
     * The path is forwarded unchanged, unlike documentChanged, which derives it through
     * VirtualFileUriBean.
     */
    public void acceptModelSave(String path) {
        rpcChannel.sendReq(ExtHostDocuments.class.getSimpleName(), "$acceptModelSaved", List.of(path), object -> {
        });
    }
}
