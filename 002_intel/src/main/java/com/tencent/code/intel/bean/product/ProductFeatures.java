/*
 * Flat set of independent on/off switches. Lombok @Data gives each an isX getter and a setX
 * setter, and a flag that is never set reads as false, the Java default.
 */
package com.tencent.code.intel.bean.product;

import lombok.Data;

@Data
public class ProductFeatures {
    private boolean chat;
    private boolean chatHistory;
    private boolean chatVariable;
    private boolean chatSlashCommand;
    private boolean chatFollowup;
    private boolean webviewContentSecurity;
    private boolean feedbackView;
    private boolean userGuide;
    private boolean completionFeedbackEnabled;
    private boolean customEndpointEnabled;
    private boolean sourceCodeCommitMessage;
    private boolean knowledgeBase;
    private boolean codebase;
    /**
     * Separate from chatVariable, and nothing here ties the two together, so each flag must be set
     * on its own.
     */
    private boolean chatVariables;
    private boolean applyCodeEnabled;
    private boolean inlineChat;
    private boolean commitMessageReportEnabled;
    private boolean agent;
    private boolean globalPrompt;
    private boolean notWebviewCommentsInlineChat;
    private boolean followupEnabled;
    private boolean privacyEnable;
    private boolean unitTestGenerateEnabled;
    private boolean switchChatModel;
}
