/*
 * Draws action hints above the blocks of the streaming diff task attached to this editor, through
 * the IDE inlay hints API. collect checks plugin availability, editor state, feature flags and
 * login, then fetches the editor's CodeStreamDiffTask and hands it to one of two builders, chosen
 * by the chat type. Code-explain tasks get a single close link on their first block. Other tasks
 * get accept and reject links on every usable block, with accept-all and reject-all added in front
 * on block index 0. Both builders share a lock-guarded set of offsets, so each line start gets at
 * most one hint for the life of this collector.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.codeInsight.hints.FactoryInlayHintsCollector;
import com.intellij.codeInsight.hints.InlayHintsSink;
import com.intellij.codeInsight.hints.presentation.IconPresentation;
import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import com.intellij.codeInsight.hints.presentation.InsetPresentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.inline.DiffActionBlock;
import com.tencent.code.intel.bean.inline.DiffActionLine;
import com.tencent.code.intel.bean.inline.InlineChatType;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTask;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTaskManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.PluginUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
public class InlineChatStreamApplyHintCollector extends FactoryInlayHintsCollector {
    private final PsiFile file;
    private final Editor editor;
    /**
     * Line start offsets that already carry a hint; kept across collect calls on this instance so
     * a repeat pass does not add a second inlay at the same place.
     */
    private Set<Integer> collectedHints;
    /**
     * Held around each check-and-add on collectedHints together with the sink insertion, so the
     * check and the insert happen as one step.
     */
    private ReentrantLock lock;

    public InlineChatStreamApplyHintCollector(PsiFile file, Editor editor) {
        super(editor);
        this.file = file;
        this.editor = editor;
        collectedHints = new LinkedHashSet<>();
        lock = new ReentrantLock();
    }

    /**
     * Both steps run inside one UI-thread task: the editor selection is cleared first, then the
     * inline chat process bar is closed.
     */
    private void closeInlineChatProcessBarAndResetSeletion() {
        ThreadManager.getInstance().runUiThread(() -> {
            editor.getSelectionModel().removeSelection();
            InlineChatService.getInstance().closeInlineChatProcessBar(editor);
        });
    }

    /**
     * Only the first block is used. Every path returns false, which tells the inlay pass not to
     * visit further PSI elements, so hints come from the first element collect sees.
     */
    private Boolean processCodeExplainTask(@NotNull PsiElement psiElement,
            @NotNull Editor editor,
            @NotNull InlayHintsSink sink,
            CodeStreamDiffTask streamDiffTask) {
        if (streamDiffTask.getBlocks().size() == 0) {
            return false;
        }
        DiffActionBlock block = streamDiffTask.getBlocks().get(0);
        if (block == null || block.getLines() == null) {
            return false;
        }
        if (block.getLines().isEmpty()) {
            return false;
        }

        List<InlayPresentation> presentationList = new ArrayList<>();
        // The Esc key hint is appended as fixed text and is not looked up from the keymap.
        String actionContent = LocaleManager.get("ui.chat.inline.action.close_explain") + "(Esc)";
        // The click handler calls rejectAll and then cancel on the task captured here.
        InlayPresentation actionPresentation = getFactory().referenceOnHover(getFactory().smallText(actionContent),
                (event, translated) -> {
                    streamDiffTask.rejectAll();
                    streamDiffTask.cancel();
                });
        IconPresentation iconPresentation = getFactory().icon(SdkIcons.COPILOT_ACTIVATE_10);

        int lineNumber = block.getStartLineNumber();
        int offset = editor.getDocument().getLineStartOffset(lineNumber);
        String blockFirstNoEmptyLineText = "";
        // Null lines are skipped and the first line with non-empty text supplies the indentation;
        // a block whose lines are all empty gets no hint.
        for (DiffActionLine line : block.getLines()) {
            if (line != null && !line.getText().equals("")) {
                blockFirstNoEmptyLineText = line.getText();
                break;
            }
        }
        if (blockFirstNoEmptyLineText.equals("")) {
            return false;
        }
        // The indent is multiplied by the width of one space in pixels; for example, an indent of
        // 4 with a 7 px space gives a 28 px left inset.
        int lineIdent = DocumentUtils.getLineIndent(blockFirstNoEmptyLineText);
        lock.lock();
        try {
            // Checking and adding under the lock means two overlapping collect calls cannot both
            // insert a hint at the same offset.
            if (!this.collectedHints.contains(offset)) {
                this.collectedHints.add(offset);
                presentationList.add(iconPresentation);
                presentationList.add(actionPresentation);
                InlayPresentation combination = getFactory()
                        .seq(presentationList.toArray(new InlayPresentation[presentationList.size()]));
                InsetPresentation shiftI = getFactory().inset(
                        combination,
                        lineIdent * EditorUtil.getPlainSpaceWidth(editor), 0,
                        0, 0);
                // Added as a block inlay above the line at offset: relatesToPrecedingText and
                // showAbove are true, and the priority is 0.
                sink.addBlockElement(offset, true, true, 0, shiftI);
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Walks every block and skips any that is null, has no lines, or has only empty lines. Each
     * remaining block gets its own Accept | Reject pair. Always returns false, for the same
     * traversal reason as the explain builder.
     */
    private Boolean processOtherTask(@NotNull PsiElement psiElement,
            @NotNull Editor editor,
            @NotNull InlayHintsSink sink,
            CodeStreamDiffTask streamDiffTask) {
        List<DiffActionBlock> blocks = streamDiffTask.getBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            DiffActionBlock block = blocks.get(i);
            if (block == null || block.getLines() == null) {
                continue;
            }
            if (block.getLines().isEmpty()) {
                continue;
            }

            int lineNumber = block.getStartLineNumber();
            int offset = editor.getDocument().getLineStartOffset(lineNumber);
            String blockFirstNoEmptyLineText = "";
            for (DiffActionLine line : blocks.get(i).getLines()) {
                if (line != null && !line.getText().equals("")) {
                    blockFirstNoEmptyLineText = line.getText();
                    break;
                }
            }
            if (blockFirstNoEmptyLineText.equals("")) {
                continue;
            }
            int lineIdent = DocumentUtils.getLineIndent(blockFirstNoEmptyLineText);
            lock.lock();
            try {
                if (!this.collectedHints.contains(offset)) {
                    this.collectedHints.add(offset);
                    // This one separator instance is reused at every divider position within the
                    // sequence.
                    InlayPresentation separator = getFactory().smallText(" | ");
                    List<InlayPresentation> presentationList = new ArrayList<>();
                    // The prefix depends on list index 0, so if block 0 is skipped, no hint
                    // carries the accept-all and reject-all links. Block 0 then reads: icon,
                    // Accept All(shortcut), |, Reject All(shortcut), |, Accept, |, Reject.
                    if (i == 0) {
                        // Shortcut labels come from the keymap by action id, with an empty string
                        // passed as the default.
                        String acceptAllShortcutStr = ShortCutUtils.getShortcutText(
                                "com.tencent.code.intel.action.chat.inline.AcceptAllDiffAction",
                                "");
                        String rejectAllShortcutStr = ShortCutUtils.getShortcutText(
                                "com.tencent.code.intel.action.chat.inline.RejectAllDiffAction",
                                "");
                        IconPresentation iconPresentation = getFactory().icon(SdkIcons.COPILOT_ACTIVATE_10);
                        String acceptAllStr = LocaleManager.get("ui.chat.inline.action.diff.acceptAll") + "("
                                + acceptAllShortcutStr + ")";
                        String rejectAllStr = LocaleManager.get("ui.chat.inline.action.diff.rejectAll") + "("
                                + rejectAllShortcutStr + ")";
                        InlayPresentation acceptAllPresentation = getFactory()
                                .referenceOnHover(getFactory().smallText(acceptAllStr), (e, point) -> {
                                    streamDiffTask.acceptAll();
                                });
                        InlayPresentation rejectAllPresentation = getFactory()
                                .referenceOnHover(getFactory().smallText(rejectAllStr), (e, point) -> {
                                    streamDiffTask.rejectAll();
                                });
                        presentationList.add(iconPresentation);
                        presentationList.add(acceptAllPresentation);
                        presentationList.add(separator);
                        presentationList.add(rejectAllPresentation);
                        presentationList.add(separator);
                    }
                    String acceptStr = LocaleManager.get("ui.chat.inline.action.diff.accept");
                    String rejectStr = LocaleManager.get("ui.chat.inline.action.diff.reject");
                    // These handlers capture this block, so each hint acts only on the diff block
                    // it sits above.
                    InlayPresentation acceptPresentation = getFactory()
                            .referenceOnHover(getFactory().smallText(acceptStr), (e, point) -> {
                                streamDiffTask.acceptDiff(block);
                            });
                    InlayPresentation rejectPresentation = getFactory()
                            .referenceOnHover(getFactory().smallText(rejectStr), (e, point) -> {
                                streamDiffTask.rejectDiff(block);
                            });
                    presentationList.add(acceptPresentation);
                    presentationList.add(separator);
                    presentationList.add(rejectPresentation);
                    InlayPresentation combination = getFactory()
                            .seq(presentationList.toArray(new InlayPresentation[presentationList.size()]));
                    InsetPresentation shiftI = getFactory().inset(
                            combination,
                            lineIdent * EditorUtil.getPlainSpaceWidth(editor), 0,
                            0, 0);
                    sink.addBlockElement(offset, true, true, 0, shiftI);
                }
            } finally {
                lock.unlock();
            }
        }
        return false;
    }

    @Override
    public boolean collect(@NotNull PsiElement psiElement, @NotNull Editor editor, @NotNull InlayHintsSink sink) {
        // The gates run from cheapest to most specific; any failed gate returns false and adds no
        // hints.
        if (!PluginUtils.isPluginAvailable()) {
            return false;
        }

        if (editor.isDisposed()) {
            return false;
        }
        boolean isInlineChatEnabled = ProductService.getInstance().isInlineChatEnabled()
                && CopilotSettingsService.getInstance().isInlineChatEnable();
        boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();
        if (!isInlineChatEnabled || !isLogged) {
            return false;
        }
        // Looked up per editor; without a live, uncancelled task there is nothing to draw.
        CodeStreamDiffTask streamDiffTask = CodeStreamDiffTaskManager.getInstance().getTask(editor);
        if (streamDiffTask == null) {
            return false;
        }
        if (streamDiffTask.isCancelled()) {
            return false;
        }
        // CODE_EXPLAIN tasks get only the close link; every other type gets per-block diff
        // actions.
        if (streamDiffTask.getChatDiffData().getType() == InlineChatType.CODE_EXPLAIN) {
            return processCodeExplainTask(psiElement, editor, sink, streamDiffTask);
        } else {
            return processOtherTask(psiElement, editor, sink, streamDiffTask);
        }
    }

}
