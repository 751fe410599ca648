/*
 * Abstract base for chat callbacks tied to an editor and its inline diff data. Its onCallBack
 * ignores every event, so subclasses must override it to react.
 */
package com.tencent.code.intel.bean.inline;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.ui.inline.InlineChatDiffData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;

import lombok.Data;

@Data
abstract class BaseCallBack implements ChatRequest.Callback {
    private Editor editor;
    private InlineChatDiffData inlineChatDiffData;
    public OnCallHandler finshHandler;


    BaseCallBack(Editor editor, InlineChatDiffData inlineChatDiffData) {
        this.editor = editor;
        this.inlineChatDiffData = inlineChatDiffData;
    }

    /**
     * Empty by default, so incoming data is dropped unless a subclass overrides this.
     */
    @Override
    public void onCallBack(ChatRequest.CallbackData callbackData) {
    }
}
