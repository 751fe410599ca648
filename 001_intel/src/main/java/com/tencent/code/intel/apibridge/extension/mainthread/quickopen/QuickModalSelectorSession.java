/*
 * Holds the state of one quick-pick popup: the popup, its list, the items shown and an optional
 * disposable for related resources. isValid reports whether the popup is still open, and dispose
 * closes it and releases that disposable.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.quickopen;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBList;

import java.util.List;

class QuickModalSelectorSession {
    public JBPopup popup;
    public JBList<TransferQuickPickItem> list;
    public List<TransferQuickPickItem> items;
    public Disposable disposable;

    // popup 和 disposable 可以为 null
    public QuickModalSelectorSession(JBPopup popup,
                                     JBList<TransferQuickPickItem> list,
                                     List<TransferQuickPickItem> items,
                                     Disposable disposable) {
        this.popup = popup;
        this.list = list;
        this.items = items;
        this.disposable = disposable;
    }

    public boolean isValid() {
        // A session built with a null popup never counts as valid.
        return this.popup != null && !this.popup.isDisposed();
    }

    public void dispose() {
        // Only a popup that is still live is cancelled, so a popup that was already closed is not
        // cancelled again.
        if (popup != null && !this.popup.isDisposed()) {
            this.popup.cancel();
        }

        if (disposable != null) {
            Disposer.dispose(disposable);
        }
    }
}
