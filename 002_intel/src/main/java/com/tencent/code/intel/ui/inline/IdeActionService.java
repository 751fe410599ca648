/*
 * Supplies, through one shared instance, the ordered table of editor action ids paired with
 * ActionScope values that IdeEditorActionRouter walks to install its redirecting handlers.
 * Clipboard actions and $SelectAll are tagged INLINE_CHAT_FOCUSED, EditorEscape and
 * EditorToggleCase INLINE_CHAT_OPENED, and all the rest INPUT_FOCUSED.
 */
package com.tencent.code.intel.ui.inline;

import java.util.List;

public class IdeActionService {

    /**
     * Eagerly created shared instance read by IdeEditorActionRouter.init.
     */
    public static final IdeActionService INSTANCE = new IdeActionService();

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private IdeActionService() {
    }

    /**
     * Each call builds new IdeAction objects in an unmodifiable list; adding, removing or setting
     * entries throws UnsupportedOperationException, and null elements are rejected.
     */
    public List<IdeAction> getIdeActions() {
        // Ids may repeat: EditorPreviousWord, EditorNextWord and EditorDeleteLine each appear
        // twice, and because the router wraps whatever handler is current, the second entry wraps
        // the wrapper made for the first. Redirection in ConditionalEditorActionHandler checks
        // input focus and compares the id with EditorToggleCase rather than reading the scope, so
        // entries here choose which actions get wrapped. A new id added here is wrapped only if
        // the action exists and has an editor action handler.
        return List.of(// 当输入框获得焦点时
            new IdeAction("EditorBackSpace", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorDelete", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorCut", ActionScope.INLINE_CHAT_FOCUSED),
            new IdeAction("EditorCopy", ActionScope.INLINE_CHAT_FOCUSED),
            new IdeAction("EditorPaste", ActionScope.INLINE_CHAT_FOCUSED),
            new IdeAction("EditorEscape", ActionScope.INLINE_CHAT_OPENED),
            // 当元素获得焦点
            new IdeAction("EditorToggleCase", ActionScope.INLINE_CHAT_OPENED),
            new IdeAction("EditorEnter", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorTab", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorDeleteLine", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorDeleteToWordStart",
                ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorDeleteToWordEnd", ActionScope.INPUT_FOCUSED),
            // 光标移动
            new IdeAction("EditorLeft", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorRight", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorUp", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorDown", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorStartNewLine", ActionScope.INPUT_FOCUSED),
            // tab
            new IdeAction("EditorIndentSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorUnindentSelection", ActionScope.INPUT_FOCUSED),
            // 选择
            new IdeAction("EditorDownWithSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorUpWithSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorLeftWithSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorRightWithSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorBackwardParagraphWithSelection",
                ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorForwardParagraphWithSelection",
                ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorPageDownWithSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorPageUpWithSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorLineStartWithSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorLineEndWithSelection", ActionScope.INPUT_FOCUSED),
            // 翻页
            new IdeAction("EditorPageDown", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorPageUp", ActionScope.INPUT_FOCUSED),
            // home end
            new IdeAction("EditorLineStart", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorLineEnd", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorSelectWord", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorForwardParagraph", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorBackwardParagraph", ActionScope.INPUT_FOCUSED),
            new IdeAction("$SelectAll", ActionScope.INLINE_CHAT_FOCUSED),
            new IdeAction("EditorNextWordWithSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorPreviousWordWithSelection", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorNextWord", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorPreviousWord", ActionScope.INPUT_FOCUSED),
            // 行移动
            new IdeAction("MoveLineDown", ActionScope.INPUT_FOCUSED),
            new IdeAction("MoveLineUp", ActionScope.INPUT_FOCUSED),
            new IdeAction("MoveStatementUp", ActionScope.INPUT_FOCUSED),
            new IdeAction("MoveStatementDown", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorPreviousWord", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorNextWord", ActionScope.INPUT_FOCUSED),
            new IdeAction("EditorDeleteLine", ActionScope.INPUT_FOCUSED));
    }
}
