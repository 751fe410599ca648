/*
 * Watches IDE code-completion lookups. The manager listener treats a change from a lookup to none
 * as the popup closing and from none to a lookup as its first appearance. It returns early when
 * the plugin is not activated, during bulk document updates, in side-by-side mode, or for unusable
 * editors. The nested SelectLookupListener tracks whether a popup is showing and, after the first
 * highlighted item, gathers the range and text of each newly highlighted completion. hasLookUp
 * lets other listeners ask whether an editor has an open lookup.
 */
package com.tencent.code.intel.listener;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupEvent;
import com.intellij.codeInsight.lookup.LookupListener;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.codeInsight.lookup.LookupManagerListener;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.SelectedCompletionInfo;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 代码选择监听器
 */
public class CopilotLookupManagerListener implements LookupManagerListener {

    @Override
    public void activeLookupChanged(@Nullable Lookup oldLookup, @Nullable Lookup newLookup) {
        if (!CopilotSettingsService.getInstance().isActivate()) {
            return;
        }
        // 获取有效的 lookup
        final Lookup validLookup = newLookup != null ? newLookup : oldLookup;
        PsiFile psiFile = validLookup != null ? validLookup.getPsiFile() : null;
        if (oldLookup != null && newLookup == null) { // 补全弹窗关闭时
            psiFile = oldLookup.getPsiFile();
            if (psiFile == null) {
                return;
            }
            Editor editor = oldLookup.getEditor();
            if (editor.getDocument().isInBulkUpdate()) {
                return;
            }
        } else if (newLookup != null && oldLookup == null) { // ide 代码补全第一次弹窗时会出发此处
            // side by side is enable
            if (CopilotSettingsService.getInstance().isSideBySideEnable()) {
                return;
            }
            Editor editor = newLookup.getEditor();
            if (!CopilotEditorUtils.isEditorAvailable(editor)) {
                return;
            }
        }
    }

    /**
     * 代码选择监听器
     */
    public static class SelectLookupListener implements LookupListener {
        /**
         * Editor this listener was created for; it gives the start position, while the end
         * position comes from the lookup's own editor.
         */
        private Editor editor;
        /**
         * True between lookupShown and the item being selected or the lookup cancelled; canTrigger
         * refuses every event while it is false.
         */
        public boolean isShow = false;
        /**
         * Empty until the first highlighted item is seen. It is set once and never reset by
         * selection or cancel, so later lookups handled by this listener trigger straight away.
         */
        private String lastSelect = "";

        public SelectLookupListener(Editor editor) {
            this.editor = editor;
        }

        @Override
        public void lookupShown(@NotNull LookupEvent event) {
            isShow = true;
        }

        @Override
        public void itemSelected(@NotNull LookupEvent event) {
            isShow = false;
        }

        @Override
        public void lookupCanceled(@NotNull LookupEvent event) {
            isShow = false;
        }

        @Override
        public void currentItemChanged(@NotNull LookupEvent event) {
            if (!canTrigger(event)) {
                return;
            }
            try {
                if (CollectionUtils.isNotEmpty(event.getLookup().getItems())) {
                    LookupElement completion = event.getLookup().getCurrentItem();
                    if (completion != null) {
                        // The range runs from where the lookup started to the caret; e.g. typing
                        // "pri" at offset 37 puts the lookup start at 37 and the caret at 40, and
                        // both are turned into document positions.
                        Position start = CopilotEditorUtils.position(editor.getDocument(),
                                event.getLookup().getLookupStart());
                        String insertText = completion.getLookupString();
                        Editor e = event.getLookup().getEditor();
                        event.getLookup().getPsiFile();
                        int offset = e.getCaretModel().getOffset();
                        Position end = CopilotEditorUtils.position(e.getDocument(), offset);
                        Range range = new Range(start, end);
                        new SelectedCompletionInfo(range, insertText);

                    }
                }
            } catch (Exception e) {
                // Any failure while reading the lookup is logged as a warning instead of
                // propagating into the lookup event dispatch.
                LogManager.warn(CopilotLookupManagerListener.class,
                        "SelectLookupListener-currentItemChanged-error:" + e.getMessage());
            }
        }

        /**
         * 可以触发上报
         */
        private boolean canTrigger(@NotNull LookupEvent event) {
            if (!isShow) {
                return false;
            }
            if (CollectionUtils.isNotEmpty(event.getLookup().getItems())) {
                LookupElement completion = event.getLookup().getCurrentItem();
                if (completion != null) {   //排除第一次补全, 上一次有值则可以上传
                    // Trace: the first highlighted item "foo" stores "foo" and returns false; the
                    // next change finds lastSelect non-empty and returns true, as does every later
                    // one. An item with an empty lookup string leaves lastSelect empty, so the
                    // next item is again treated as the first.
                    if (!TextUtils.isEmpty(lastSelect)) {
                        return true;
                    } else {
                        lastSelect = completion.getLookupString();
                    }
                }
            }
            return false;
        }

        /**
         * 获取arranger信息
         */
        @Deprecated
        private String getLookupArrangerMatcher(LookupElement completion) {
            if (completion != null) {
                try {
                    String userDataString = completion.getUserDataString();
                    if (TextUtils.isEmpty(userDataString)) {
                        return "";
                    }
                    // Captures the word characters after the marker; e.g. user data
                    // "LookupArrangerMatcher=Prefix,x" yields "Prefix". No match, empty data or an
                    // exception yields an empty string.
                    String regex = "LookupArrangerMatcher=(\\w+)";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(userDataString);
                    if (matcher.find()) {
                        return matcher.group(1);
                    }
                } catch (Exception e) {
                    LogManager.warn(CopilotLookupManagerListener.class,
                            "getLookupArrangerMatcher-error:" + e.getMessage());
                }
            }
            return "";
        }
    }

    /**
     * True when LookupManager reports an active lookup for the editor; CopilotCommandListener
     * relies on it for unnamed commands.
     */
    public static boolean hasLookUp(Editor editor) {
        Lookup activeLookup = LookupManager.getActiveLookup(editor);
        return activeLookup != null;
    }
}
