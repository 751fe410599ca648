/*
 * Links IDE code-completion popups (lookups) with inline completion, acting only while copilot
 * settings report it active. When a popup closes, it clears the shown suggestion and triggers a
 * new completion at the caret. When one opens, it clears the suggestion unless side-by-side mode
 * is on. SelectLookupListener, made per editor, tracks whether its popup is shown and re-triggers
 * completion with the highlighted item and its range. hasLookUp reports whether an editor has an
 * active popup.
 */
package com.tencent.code.intel.listener;

import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupEvent;
import com.intellij.codeInsight.lookup.LookupListener;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.codeInsight.lookup.LookupManagerListener;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.SelectedCompletionInfo;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CopilotLookupManagerListener implements LookupManagerListener {

    @Override
    public void activeLookupChanged(@Nullable Lookup oldLookup, @Nullable Lookup newLookup) {
        if (!CopilotSettingsService.getInstance().isActivate()) {
            return;
        }
        // currentFile comes from the new lookup when present, else the old one; in the close
        // branch it is the old lookup's file.
        Lookup lookup = newLookup != null?newLookup:oldLookup;
        PsiFile currentFile = lookup != null?lookup.getPsiFile():null;
        // Close case: a lookup went away with none replacing it.
        if (oldLookup != null && newLookup == null) {
            PsiFile file = oldLookup.getPsiFile();
            if (file == null) {
                return;
            }
            Editor editor = oldLookup.getEditor();
            // Skipped during bulk document updates, while text and caret may be mid-change.
            if (editor.getDocument().isInBulkUpdate()) {
                return;
            }
            GFCopilotService.getInstance().escAndRestore(editor.getProject(), true);
            int offset = editor.getCaretModel().getOffset();
            CodeUserInputHandler.validUserInput(file);
            // Passes char 0 and null info, since no typed character or highlighted item caused
            // this trigger.
            GFCopilotService.getInstance().triggerCodeCompletion((char) 0, editor.getProject(), editor, currentFile, offset, false, null);
        } else if (newLookup != null && oldLookup == null) {
            if(CopilotSettingsService.getInstance().isSideBySideEnable()){
                return;
            }
            Editor editor = newLookup.getEditor();
            if(CopilotEditorUtils.isEditorAvailable(editor)){
                GFCopilotService.getInstance().escAndRestore(editor.getProject(), true);
            }
        }
    }


    public static boolean hasLookUp(Editor editor){
        return LookupManager.getActiveLookup(editor) != null;
    }

    public static class SelectLookupListener implements LookupListener {
        /**
         * Editor this listener was made for; gives the lookup start position, while caret and end
         * come from the lookup's own editor.
         */
        private Editor editor;

        /**
         * True between lookupShown and itemSelected or lookupCanceled; public so other code can
         * read it.
         */
        public boolean isShow = false;
        /**
         * Empty until the first highlighted item is seen; canTrigger uses it to skip that first
         * item.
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

        /**
         * Builds a range from the lookup start to the caret and re-triggers completion with the
         * highlighted item's string. The item's last char becomes the trigger char. Example:
         * lookup start at offset 10, caret at 13 and item "foo" give the range between those two
         * positions and trigger char 'o'.
         */
        public void currentItemChanged(@NotNull LookupEvent event) {
            if(!canTrigger(event)){
                return;
            }
            try {
                if (CollectionUtils.isNotEmpty(event.getLookup().getItems())) {
                    LookupElement lookupElement = event.getLookup().getCurrentItem();

                    if (lookupElement != null) {
                        Position start = CopilotEditorUtils.position(this.editor.getDocument(), event.getLookup().getLookupStart());
                        String lastCompletion = lookupElement.getLookupString();
                        Editor editor = event.getLookup().getEditor();
                        Project project = event.getLookup().getProject();
                        PsiFile psiFile = event.getLookup().getPsiFile();

                        // An empty lookup string throws here; the catch below logs it as a
                        // warning.
                        char lastChar = lastCompletion.charAt(lastCompletion.length() - 1);
                        int offset = editor.getCaretModel().getOffset();
                        Position end = CopilotEditorUtils.position(editor.getDocument(), offset);
                        Range range = new Range(start, end);
                        SelectedCompletionInfo info = new SelectedCompletionInfo(range, lastCompletion);
                        // The current suggestion is cleared before the new trigger, so the two
                        // never show together.
                        GFCopilotService.getInstance().escAndRestore(editor.getProject(), true);
                        GFCopilotService.getInstance().triggerCodeCompletion(lastChar, project, editor, psiFile, offset, false, info);
                    }

                }
            } catch (Exception e) {
                LogManager.warn(CopilotPluginLoadListener.class, "SelectLookupListener-currentItemChanged-error:" + e.getMessage());
            }

        }

        /**
         * Returns false while the popup is hidden or has no current item. The first item seen only
         * records lastSelect and returns false. Every later call returns true, as lastSelect is
         * never cleared here, even across popups.
         */
        private boolean canTrigger(@NotNull LookupEvent event) {
            if(!isShow){
                return false;
            }
            if (CollectionUtils.isNotEmpty(event.getLookup().getItems())) {
                LookupElement lookupElement = event.getLookup().getCurrentItem();
                if (lookupElement != null) {
                    if (TextUtils.isEmpty(lastSelect)) {
                        lastSelect = lookupElement.getLookupString();
                    }else{
                        return true;
                    }
                }
            }
            return false;
        }

        @Deprecated
        private String getLookupArrangerMatcher(LookupElement lookupElement) {
            if (lookupElement != null) {
                try {
                    String input = lookupElement.getUserDataString();
                    if (TextUtils.isEmpty(input)) {
                        return "";
                    }

                    // 定义正则表达式，匹配LookupArrangerMatcher后面的字符串
                    String regex = "LookupArrangerMatcher=(\\w+)";

                    // 创建 Pattern 对象
                    Pattern pattern = Pattern.compile(regex);

                    // 创建 Matcher 对象
                    Matcher matcher = pattern.matcher(input);

                    // 查找字符串
                    if (matcher.find()) {
                        // 获取匹配到的字符串
                        String result = matcher.group(1); // group(1) 返回第一个捕获组的匹配值

                        return result;
                    } else {
                        return "";
                    }
                } catch (Exception e) {
                    LogManager.warn(CopilotLookupManagerListener.class, "getLookupArrangerMatcher-error:" + e.getMessage());
                    return "";
                }

            }
            return "";
        }
    }
}
