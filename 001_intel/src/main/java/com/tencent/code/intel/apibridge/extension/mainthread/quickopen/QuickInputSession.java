package com.tencent.code.intel.apibridge.extension.mainthread.quickopen;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.JBPopup;

import javax.swing.DefaultListModel;

/**
 * Represents an active Quick Input session with its associated UI components
 */
class QuickInputSession {
    /**
     * The popup component for the quick input
     */
    public JBPopup popup;

    /**
     * The disposable resource for the quick input
     */
    public Disposable disposable;

    /**
     * The list model for quick pick items
     */
    public DefaultListModel<TransferQuickPickItem> listModel;

    /**
     * Constructor for basic quick input (createInputBox)
     *
     * @param popup      The popup component
     * @param disposable The disposable resource
     */
    public QuickInputSession(JBPopup popup, Disposable disposable) {
        this(popup, disposable, null);
    }

    /**
     * Constructor for quick pick (createQuickPick)
     *
     * @param popup      The popup component
     * @param disposable The disposable resource
     * @param listModel  The list model for quick pick items
     */
    public QuickInputSession(JBPopup popup, Disposable disposable, DefaultListModel<TransferQuickPickItem> listModel) {
        this.popup = popup;
        this.disposable = disposable;
        this.listModel = listModel;
    }
}
