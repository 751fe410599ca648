/*
 * Reacts to every caret move by stamping the shared last-change time, dismissing the current
 * suggestion unless the caret sits where partial accept is active, and refreshing an empty-line
 * tip. The suggestion check is queued to the UI thread, while the inlay work runs at once inside
 * the listener call.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.inlay.CopilotInlayRender;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * Editor光标监听器
 */
public class CopilotEditorCaretListener implements CaretListener {

    /**
     * 最后修改时间
     */
    public static AtomicLong lastChangeTime = new AtomicLong(System.currentTimeMillis());

    /**
     * Never assigned in this class; whatever inlay it holds is disposed on every caret move.
     */
    public static Inlay<CopilotInlayRender> inlineChatTipInlay;

    @Override
    public void caretPositionChanged(@NotNull CaretEvent event) {
        if (!PluginUtils.isPluginAvailable()) {
            return;
        }
        // Set before the UI task is queued, so readers of lastChangeTime see every caret move even
        // when that task returns early.
        lastChangeTime.set(System.currentTimeMillis());
        ThreadManager.getInstance().runUiThread(() -> {
            if (event.getCaret() != null) {
                int offset = event.getCaret().getOffset();
                // In partial-accept mode at this offset the suggestion is kept. Otherwise
                // escAndRestore is called with false, whereas the document listener passes true.
                if (GFCopilotService.getInstance().isPartAcceptMode(event.getEditor().getProject(), offset)) {
                    return;
                }
            }
            GFCopilotService.getInstance().escAndRestore(event.getEditor().getProject(), false);
        });

        // 先消失掉inlay
        if (inlineChatTipInlay != null) {
            inlineChatTipInlay.dispose();
        }
        if (CopilotEditorUtils.isCaretAtEmptyLine(event.getEditor())) {
            CopilotEditorUtils.createCaretEmptyLineTip(event.getEditor());
        }
    }
}
