/*
 * Builds the header row of a chat code block: a bold title label on the left, clamped so it does
 * not run under the buttons, and a row of action buttons on the right chosen by ProductService
 * switches and by whether the language is a shell. The panel listens on the project message bus.
 * When an answer finishes, it shows the apply button if the block's file exists and numbers blocks
 * of the same answer that share a path. Accept and reject then swap with apply through the two
 * reset methods, which act only after setAcceptDiffAivaliable and setApplyDiffEditor have marked
 * this panel.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.tencent.code.intel.action.CopilotActionButton;
import com.tencent.code.intel.action.chat.codeaction.AcceptDiffAction;
import com.tencent.code.intel.action.chat.codeaction.ApplyDiffAction;
import com.tencent.code.intel.action.chat.codeaction.ApplyToAction;
import com.tencent.code.intel.action.chat.codeaction.CompareAction;
import com.tencent.code.intel.action.chat.codeaction.CopyAction;
import com.tencent.code.intel.action.chat.codeaction.CreateCodeFileAction;
import com.tencent.code.intel.action.chat.codeaction.InsertAction;
import com.tencent.code.intel.action.chat.codeaction.RejectDiffAction;
import com.tencent.code.intel.action.chat.codeaction.TerminalAction;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.bean.item.agent.AgentAction;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ApplyDiffNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTriggerNotifier;
import com.tencent.code.intel.util.FileUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class CodeBlockToolbarPanel extends BorderLayoutPanel implements Disposable, ChatTriggerNotifier,
        ApplyDiffNotifier {
    private Project project;

    /**
     * Code block whose text and file path every action reads; onFinish also walks up its parents
     * to reach the enclosing answer.
     */
    private CodeTextField codeTextField;
    private String language;
    private Turn turn;

    /**
     * Languages compared case-insensitively with the block language to decide whether the terminal
     * button is added.
     */
    private static final String[] SHELL_LANGUAGES = { "shell", "bash", "sh", "powershell" };
    private JPanel actionsPanel;
    private JBLabel fileTypeLabel;
    /**
     * Holds whichever apply button was created last: when both apply switches are on, the diff
     * variant from initApplyDifAction replaces the reference, and the first button stays in the
     * panel unreferenced.
     */
    private CopilotActionButton applyToBtn;

    private CopilotActionButton acceptBtn;

    /**
     * Reject button of the diff flow, hidden until resetBntsStatusToAfterApply shows it.
     */
    private CopilotActionButton regectBtn;
    /**
     * Gate for both reset methods; onFinish sets it when the block's file exists, and
     * setAcceptDiffAivaliable can set or clear it.
     */
    private boolean isAcceptDiffAivaliable = false;

    /**
     * Editor that the reset methods compare against, so that only the panel whose diff was applied
     * to that editor changes its buttons.
     */
    private Editor applyDiffEditor;


    /**
     * Final connection to the project bus, created in the constructor and closed in dispose.
     */
    private final MessageBusConnection messageBusConnection ;

    public CodeBlockToolbarPanel(Project project, CodeTextField codeTextField, String language, Turn turn, boolean isShowActions) {
        this.project = project;
        this.codeTextField = codeTextField;

        this.language = language;
        this.turn = turn;

        setBorder(JBUI.Borders.empty());
        setOpaque(false);
        setBorder(JBUI.Borders.empty(4, 8,8,8));


        // When actions are off, actionsPanel and every button field stay null, which is why the
        // reset methods check each button before use.
        if (isShowActions) {
            actionsPanel = new JPanel(new FlowLayout());
            actionsPanel.setOpaque(false);

            // The call order fixes the left-to-right button order in the FlowLayout; each init may
            // return early and add nothing.
            initApplyAction();
            initInsertAction();
            initCompareAction();
            initCopyAction();
            initApplyDifAction();
            initCreateCodeFileAction();
            // A null language matches none of the entries, so no terminal button is added.
            if (StringUtils.equalsAnyIgnoreCase(language, SHELL_LANGUAGES)) {
                initTerminalAction();
            }

            this.addToRight(actionsPanel);
        }

        // 为右侧按钮预留的宽度
        int reservedWidth = ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE.width * 3 + 24;
        // 添加标题 file name
        fileTypeLabel = new JBLabel() {
            // 通过计算，动态更新我们的Label！
            @Override
            public Dimension getPreferredSize() {
                // The clamped width leaves room for three navbar-sized buttons plus 24 pixels; for
                // example, with 22-pixel buttons the reserve is 90, so in a 300-pixel parent a
                // 250-pixel title is cut to 210.
                Dimension size = super.getPreferredSize();
                Container parent = getParent();
                if (null != parent) {
                    int availableWidth = parent.getWidth() - reservedWidth;
                    // A parent narrower than the reserve gives a non-positive width, and the label
                    // then keeps its full text width.
                    if (availableWidth > 0) {
                        //设置最大值为字体宽度和可用宽度的最小值
                        size.width = Math.min(size.width, availableWidth);
                    }
                }
                return size;
            }
        };
        fileTypeLabel.setFont(fileTypeLabel.getFont().deriveFont(Font.BOLD));
        fileTypeLabel.setText(StringUtils.capitalize(language));

        // At this point the label has no parent, so the minimum is the full, unclamped text width.
        fileTypeLabel.setMinimumSize(fileTypeLabel.getPreferredSize());
        fileTypeLabel.setToolTipText(fileTypeLabel.getText());
        addToLeft(fileTypeLabel);


        // Passing this as the parent disposable ties the connection to the panel's lifetime, so
        // dispose also closes it.
        messageBusConnection = project.getMessageBus().connect(this);
        messageBusConnection.subscribe(ChatTriggerNotifier.TOPIC, this);

        // One listener serves both topics: ChatTriggerNotifier delivers onFinish, and
        // ApplyDiffNotifier delivers resetCodeTextApplyBntsStatus.
        messageBusConnection.subscribe(ApplyDiffNotifier.TOPIC, this);
    }

    private void initTerminalAction() {
        Presentation createPresentation = new Presentation("");
        createPresentation.setIcon(SdkIcons.COPILOT_CHAT_CODE_TERMINAL);
        CopilotActionButton createBtn = new CopilotActionButton(
                new TerminalAction(codeTextField, turn), createPresentation,
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        createBtn.setToolTipText(LocaleManager.get("insert_code_to_terminal"));

        actionsPanel.add(createBtn);
    }

    private void initCreateCodeFileAction() {
        // In the simple layout only copy, the diff apply buttons and the terminal button can
        // appear.
        if (ProductService.getInstance().isChatSimpleUILayoutOperationEnabled()) {
            return;
        }

        Presentation createPresentation = new Presentation("");
        createPresentation.setIcon(SdkIcons.COPILOT_CHAT_CODE_CREATE_FILE);
        CopilotActionButton createBtn = new CopilotActionButton(
                new CreateCodeFileAction(codeTextField, turn), createPresentation,
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        createBtn.setToolTipText(LocaleManager.get("ui.chat.codeCreateFile.tipText"));

        actionsPanel.add(createBtn);
    }

    private void initInsertAction() {
        if (ProductService.getInstance().isChatSimpleUILayoutOperationEnabled()) {
            return;
        }

        Presentation insertPresentation = new Presentation("");
        insertPresentation.setIcon(SdkIcons.COPILOT_CHAT_CODE_INSERT);
        CopilotActionButton insertBtn = new CopilotActionButton(
                new InsertAction(codeTextField, turn), insertPresentation,
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        insertBtn.setToolTipText(LocaleManager.get("ui.chat.codeInsert.tipText"));

        actionsPanel.add(insertBtn);
    }

    private void initCopyAction() {
        Presentation copyPresentation = new Presentation("");
        copyPresentation.setIcon(SdkIcons.COPILOT_CHAT_CODE_COPY);
        CopilotActionButton copyBtn = new CopilotActionButton(
                new CopyAction(codeTextField, turn), copyPresentation,
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        copyBtn.setToolTipText(LocaleManager.get("ui.chat.codeCopy.tipText"));

        actionsPanel.add(copyBtn);
    }

    private void initCompareAction() {
        if (ProductService.getInstance().isChatSimpleUILayoutOperationEnabled()) {
            return;
        }

        Presentation comparePresentation = new Presentation("");
        comparePresentation.setIcon(SdkIcons.COPILOT_CHAT_CODE_COMPARE);
        CopilotActionButton compareBtn = new CopilotActionButton(
                new CompareAction(project, codeTextField, turn), comparePresentation,
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        compareBtn.setToolTipText(LocaleManager.get("ui.chat.codeCompare.tipText"));

        actionsPanel.add(compareBtn);
    }

    private void initApplyAction() {
        // The plain apply button needs apply enabled and the simple layout off.
        if (!ProductService.getInstance().isApplyCodeEnabled()) {
            return;
        }

        if (ProductService.getInstance().isChatSimpleUILayoutOperationEnabled()) {
            return;
        }

        Presentation applyPresentation = new Presentation("");
        applyPresentation.setIcon(SdkIcons.COPILOT_CHAT_CODE_APPLY_TO);
        applyToBtn = new CopilotActionButton(
                new ApplyToAction(project, turn, codeTextField), applyPresentation,
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        applyToBtn.setToolTipText(LocaleManager.get("ui.apply.to.action.name"));

        actionsPanel.add(applyToBtn);
    }

    private void initApplyDifAction() {
        if (!ProductService.getInstance().isInnerApplyCodeEnabled()) {
            return;
        }

        Presentation applyPresentation = new Presentation("");
        applyPresentation.setIcon(SdkIcons.COPILOT_CHAT_CODE_APPLY_DIFF_TO);
        ApplyDiffAction applyDiffAction = new ApplyDiffAction(project, codeTextField, turn);
        applyToBtn = new CopilotActionButton(
                applyDiffAction, applyPresentation,
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        applyToBtn.setToolTipText(LocaleManager.get("ui.chat.apply.tipText"));
        // Starts hidden; onFinish shows it only once the block's file path resolves to an existing
        // file.
        applyToBtn.setVisible(false);
        actionsPanel.add(applyToBtn);


        // Accept and reject exist only when inner apply is enabled, both hidden until an apply has
        // happened.
        initAcceptAction();
        initRejectAction();
    }

    private void initAcceptAction() {
        Presentation applyPresentation = new Presentation("");
        applyPresentation.setIcon(SdkIcons.COPILOT_CHAT_CODE_APPLY_ACCEPT);
        acceptBtn = new CopilotActionButton(
                new AcceptDiffAction( project, codeTextField, turn), applyPresentation,
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        acceptBtn.setToolTipText(LocaleManager.get("ui.apply.to.action.accept"));
        acceptBtn.setVisible(false);


        actionsPanel.add(acceptBtn);
    }


    private void initRejectAction() {
        Presentation applyPresentation = new Presentation("");
        applyPresentation.setIcon(SdkIcons.COPILOT_CHAT_CODE_APPLY_TO_CANCEL);
        regectBtn = new CopilotActionButton(
                new RejectDiffAction( project, codeTextField, turn), applyPresentation,
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE);
        regectBtn.setToolTipText(LocaleManager.get("ui.apply.to.action.reject"));
        regectBtn.setVisible(false);


        actionsPanel.add(regectBtn);
    }

    // 重置输出的按钮状态
    public void resetBntsStatusToWaitApply(Editor editor) {
        // 一致性判断
        boolean isSame = isAcceptDiffAivaliable && applyDiffEditor != null && applyDiffEditor.equals(editor);
        if (!isSame) {
            return;
        }

        if (applyToBtn != null) {
            applyToBtn.setVisible(true);
        }

        if (regectBtn != null) {
            regectBtn.setVisible(false);
        }

        if (acceptBtn != null) {
            acceptBtn.setVisible(false);
        }
    }

    public void resetBntsStatusToAfterApply(Editor editor) {
        // Same check as above, but switches to the state after an apply: apply hidden, accept and
        // reject shown so the diff can be kept or dropped.
        boolean isSame = isAcceptDiffAivaliable && applyDiffEditor != null && applyDiffEditor.equals(editor);
        if (!isSame) {
            return;
        }

        if (applyToBtn != null) {
            applyToBtn.setVisible(false);
        }

        if (regectBtn != null) {
            regectBtn.setVisible(true);
        }

        if (acceptBtn != null) {
            acceptBtn.setVisible(true);
        }
    }

    private String getFileTypeLabelTitle() {
        // With inline chat on and a file path set, the title comes from
        // FileUtils.upsetFileRangeName applied to the file name; a null result or an empty path
        // falls back to the capitalised language.
        if (ProductService.getInstance().isInlineChatEnabled()) {

            if (!StringUtils.isEmpty(codeTextField.getFilePath())) {
                String fileName = FileUtils.extractFileName(codeTextField.getFilePath());
                String upsetName = FileUtils.upsetFileRangeName(fileName);
                if (upsetName == null) {
                    return StringUtils.capitalize(language);
                }
                return upsetName;
            }
        }

        return StringUtils.capitalize(language);
    }

    @Override
    public void onSend(Project project, ChatTriggerData data) {

    }


    @Override
    public void onStop() {

    }

    @Override
    public void onFinish() {

            String filePath = codeTextField.getFilePath();

            // Exits before any file lookup when inner apply is off.
            if (!ProductService.getInstance().isInnerApplyCodeEnabled()) {
                return;
            }

            if (StringUtils.isEmpty(filePath)){
                return;
            }

            try{
                // A path that does not resolve to a file leaves the apply button hidden and the
                // panel unmarked.
                VirtualFile virtualFile = FileUtils.findFileByPath(filePath);
                if(null==virtualFile){
                    return;
                }

                // 文件存在，需要显示应用按钮，避免输出的时候没有选中代码块！
                // 已应用且在等待接受或拒绝时，不再显示应用按钮
                if (applyToBtn != null && (acceptBtn == null || !acceptBtn.isVisible())) {
                    applyToBtn.setVisible(true);
                }
                isAcceptDiffAivaliable = true;

                // 首先获取当前的代码内容，然后通过 filePath 将所有的代码块放到一个list里面，最后设置
                CodeTextContainer curCodeTextContainer = (CodeTextContainer)codeTextField.getParent();

                // The casts rely on the layout in which the code field's parent is a
                // CodeTextContainer whose grandparent is the AnswerComponent; any other nesting
                // throws and the catch below logs it.
                AnswerComponent answerComponent = (AnswerComponent)curCodeTextContainer.getParent().getParent();

                // Stores the path on the container first, so the scan below counts this block.
                curCodeTextContainer.setFilePath(filePath);

                // Index positions among the answer's containers whose path equals this block's
                // path, in display order.
                List<Integer> samePathIndexList = new ArrayList<>();
                for (int i = 0; i < answerComponent.getCodeTextContainers().size(); i++) {
                    CodeTextContainer codeTextContainer = answerComponent.getCodeTextContainers().get(i);
                    String codePath = codeTextContainer.getFilePath();
                    if (filePath.equals(codePath)) {
                        samePathIndexList.add(i);
                    }
                }

                // 只有一个同路径的代码块，不需要片段序号
                if (samePathIndexList.size() <= 1) {
                    // A lone block gets an empty suffix, which rebuilds the title from
                    // getFileTypeLabelTitle without a number.
                    setFileTypeLabel("");
                    return;
                }

                // Numbering starts at 1 in container order; for example, matches at indices 0 and
                // 3 are labelled 片段 1 and 片段 2.
                int curPathIndex = 1;
                for (int index : samePathIndexList) {
                    CodeTextContainer codeTextContainer = answerComponent.getCodeTextContainers().get(index);
                    // Each container holds a toolbar panel at index 0 of both its title panel and
                    // its code toolbar, and both get the same suffix so the top and bottom labels
                    // agree.
                    CodeBlockToolbarPanel content = (CodeBlockToolbarPanel)codeTextContainer.getTitlePanel().getComponent(0);
                    content.setFileTypeLabel("（片段 " + curPathIndex + "）");

                    content = (CodeBlockToolbarPanel)codeTextContainer.getCodeToolbar().getComponent(0);
                    content.setFileTypeLabel("（片段 " + curPathIndex + "）");
                    curPathIndex ++;
                }
            }catch (Exception ex){
                ex.printStackTrace();
                LogManager.warn(ApplyDiffAction.class, "Refresh fileTypeLabel error, cur filePath: " + filePath + ", e: " + ex.getMessage() + ", " + ex);
            }
    }

    // 添加文件的分段信息到标题
    public void setFileTypeLabel(String titleSubFfix) {
        // The title is recomputed on every call, so a later call with a new suffix replaces the
        // earlier one instead of appending to it.
        fileTypeLabel.setText(getFileTypeLabelTitle() + titleSubFfix);
        fileTypeLabel.setToolTipText(getFileTypeLabelTitle() + titleSubFfix);

        fileTypeLabel.revalidate();
        fileTypeLabel.repaint();

        // codeToolbar 本身的大小也发生了变化，需要重新绘制
        this.revalidate();
        this.repaint();
    }


    @Override
    public void onLoading(String message, boolean finish) {

    }

    @Override
    public void setFileReferenceBeans(List<ReferenceBean> referenceBeans) {

    }

    @Override
    public void setAgentAction(AgentAction<?> agentAction) {

    }

    @Override
    public void resetCodeTextApplyBntsStatus(Editor editor) {
        resetBntsStatusToWaitApply(editor);
    }

    @Override
    public void dispose() {
        // The connection is already tied to this disposable, so this call closes it at once when
        // dispose is invoked directly.
        if (messageBusConnection != null) {
            messageBusConnection.dispose();
        }
    }

    /**
     * Null when the panel was built without actions.
     */
    public JPanel getActionsPanel() {
        return actionsPanel;
    }

    public JBLabel getFileTypeLabel() {
        return fileTypeLabel;
    }

    public CopilotActionButton getApplyToBtn() {
        return applyToBtn;
    }

    /**
     * Together with setApplyDiffEditor, this decides whether a later reset call changes this
     * panel's buttons.
     */
    public void setAcceptDiffAivaliable(boolean acceptDiffAivaliable) {
        isAcceptDiffAivaliable = acceptDiffAivaliable;
    }

    public void setApplyDiffEditor(Editor applyDiffEditor) {
        this.applyDiffEditor = applyDiffEditor;
    }

}
