/*
 * Turns a choice made in a chat selector popup into a variable token in the chat textarea. A
 * category choice becomes a file, diff, codebase or editor variable; files are chosen
 * asynchronously through a project file picker. A knowledge base choice becomes a knowledge
 * variable named after the base. Every path ends in insertVariable, which replaces the word before
 * the caret with the token, records its offsets, swaps it into the textarea's variable manager and
 * re-highlights the text.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.selector;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.VariableCategory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ChatActionConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatActionType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatTextarea;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.file.ChooseByNameDialogFileChooser;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.file.ProjectFilePicker;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.CodebaseVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.DiffVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.EditorVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.FileVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.KnowledgeVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;

public class SelectorHandleManager {

    /**
     * 处理变量类别选择的逻辑。
     *
     * @param project          当前项目。
     * @param chatTextarea     聊天文本区域。
     * @param selectedVariable 用户选择的变量类别。
     */
    public static void handleVariableCategorySelection(Project project, ChatTextarea chatTextarea, VariableCategory selectedVariable) {
        // 获取用户选择的变量类别名称
        selectedVariable.getName();

        // 根据用户选择的变量类别进行不同的处理
        if (ChatActionType.FILE == selectedVariable.getChatActionType()) {
            // 如果用户选择的是文件，则打开项目文件选择器
            ProjectFilePicker projectFilePicker = new ProjectFilePicker(new ChooseByNameDialogFileChooser());
            // The picker runs asynchronously: the method returns right after opening it, and
            // insertion happens only in onFileChosen.
            projectFilePicker.chooseFile(project, new ProjectFilePicker.FilePickerCallback() {
                @Override
                public void onFileChosen(VirtualFile file) {
                    // 用户选择了一个文件，创建一个 FileVariable 对象
                    FileVariable fileVariable = new FileVariable(file, selectedVariable, 0, 0);
                    // 将选择的变量插入到聊天文本区域
                    insertVariable(chatTextarea, fileVariable, fileVariable.getIdentifier());
                }

                @Override
                public void onCancel() {
                    // Cancelling inserts nothing and clears the textarea's action type.
                    chatTextarea.setChatActionType(null);
                }
            });
            return;
        } else {
            // 如果用户选择的是其他类别的变量，则创建一个相应的 Variable 对象
            Variable variable;
            // Any category other than FILE, DIFF or CODEBASE falls back to an EditorVariable.
            if (ChatActionType.DIFF == selectedVariable.getChatActionType()) {
                variable = new DiffVariable(selectedVariable, 0, 0);
            } else if (ChatActionType.CODEBASE == selectedVariable.getChatActionType()) {
                variable = new CodebaseVariable(selectedVariable, 0, 0);
            } else {
                variable = new EditorVariable(selectedVariable, 0, 0);
            }
            // 将选择的变量插入到聊天文本区域
            insertVariable(chatTextarea, variable, variable.getIdentifier());
        }
    }

    public static void handleKnowledgeBaseVariable(ChatTextarea chatTextarea, KnowledgeBase selectedKnowledgeBase) {

        // The base's name is the display text; the argument must be non-null because getName is
        // called on it directly.
        String displayVariable = selectedKnowledgeBase.getName();

        KnowledgeVariable knowledgeVariable = new KnowledgeVariable(selectedKnowledgeBase, 0, 0);

        // 将选择的变量插入到聊天文本区域
        insertVariable(chatTextarea, knowledgeVariable, displayVariable);
    }


    /**
     * 插入变量到聊天文本区域。
     *
     * @param chatTextarea    聊天文本区域。
     * @param variable        要插入的变量。
     * @param displayVariable 显示在文本区域的变量名称。
     */
    public static void insertVariable(ChatTextarea chatTextarea, Variable variable, String displayVariable) {
        // 获取当前聊天文本区域的文本
        String text = chatTextarea.getText();
        // 获取光标前的文本
        String beforeCaretText = text.substring(0, chatTextarea.getCaretPosition());
        // 分割文本
        String[] words = beforeCaretText.split(chatTextarea.getWordSplitRegex(), -2);
        String lastWord = "";
        // Guards the lookup; splitting an empty string with a negative limit still gives one empty
        // word.
        if (words.length > 0) {
            lastWord = words[words.length - 1];
        }
        // 计算变量开始和结束的偏移量
        int startOffset = chatTextarea.getCaretPosition() - lastWord.length();
        // Example with a space regex: for text "hi #kno" with the caret at 7, lastWord is "#kno"
        // and startOffset is 3. For the name "knowledge", endOffset is 3 + 9 + 1 = 13, where the
        // extra one covers the character kept before the name.
        int endOffset = startOffset + displayVariable.length() + 1;

        // 设置变量的开始和结束偏移量
        variable.setStartOffset(startOffset);
        variable.setEndOffset(endOffset);

        // 计算文本区域当前位置
        int start = chatTextarea.getCaretPosition() - lastWord.length() + 1;
        // Normally the replacement starts one character past the word start, so the typed prefix
        // stays and only "kno" becomes "knowledge ". With no word, the prefix is added and text is
        // inserted at the caret. Any equal variable is then removed before the new one is added,
        // so the manager never holds two copies.
        if (lastWord.isEmpty()) {
            start = chatTextarea.getCaretPosition();
            // 在最前面加变量前缀
            displayVariable = ChatActionConstant.VARIABLE_PREFIX + displayVariable;
        }

        // 将变量插入到文本区域
        chatTextarea.replaceRange(displayVariable + " ", start, chatTextarea.getCaretPosition());
        // 移除变量管理器中具有相同值的变量
        chatTextarea.getVariableManager().getAllVariable().removeIf(variable::equalsTo);
        // 将新的变量添加到变量管理器中
        chatTextarea.getVariableManager().addVariable(variable);
        // 对文本区域进行高亮处理
        chatTextarea.doHighlight(chatTextarea.getText());
    }

}
