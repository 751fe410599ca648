/*
 * Supplies an inlay hint provider that draws a clickable icon row above each code element its
 * handler accepts; clicking it opens a popup of chat questions, each of which runs an IDE action.
 * getCollectorFor builds one CustomHintsCollector per editor and passes it the handler from
 * getHandler. For each element, collect checks the global tips switch and asks the handler to
 * reject the element. It then finds the element's column from getAnchorOffset and adds a block
 * inlay at the start of that line. On click, the chosen question first selects the element's text,
 * then runs its action if the user is logged in, or otherwise shows a login notice and opens the
 * chat tool window.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.intellij.codeInsight.hints.FactoryInlayHintsCollector;
import com.intellij.codeInsight.hints.ImmediateConfigurable;
import com.intellij.codeInsight.hints.InlayHintsCollector;
import com.intellij.codeInsight.hints.InlayHintsProvider;
import com.intellij.codeInsight.hints.InlayHintsSink;
import com.intellij.codeInsight.hints.SettingsKey;
import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import com.intellij.codeInsight.hints.presentation.SequencePresentation;
import com.intellij.icons.AllIcons;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;
import com.tencent.code.intel.api.ICopilotSettingsService;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.util.PsiUtils;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;

import lombok.SneakyThrows;
import org.apache.commons.lang.BooleanUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CopilotEditorChatHintProvider implements InlayHintsProvider {

    private static final Logger log = LoggerFactory.getLogger(CopilotEditorChatHintProvider.class);

    /**
     * One settings key built from the plugin id, shared by every subclass.
     */
    protected final static SettingsKey KEY = new SettingsKey(PluginInfo.PLUGIN_ID);

    /**
     * 获取hint的处理
     *
     * @return 当前的处理实例
     */
    protected abstract ChatHintBasicCallback getHandler();

    /**
     * The handler is fixed when the collector is built, so every element in this editor pass is
     * judged and anchored by the same callback.
     */
    public class CustomHintsCollector extends FactoryInlayHintsCollector {
        private final ChatHintBasicCallback handler;

        CustomHintsCollector(Editor editor, ChatHintBasicCallback handler) {
            super(editor);
            this.handler = handler;
        }

        /**
         * Every path returns true, so the platform keeps walking into child elements; SneakyThrows
         * lets the ClassNotFoundException the handler may throw escape without being declared.
         */
        @Override
        @SneakyThrows
        public boolean collect(@NotNull PsiElement psiElement,
                               @NotNull Editor editor,
                               @NotNull InlayHintsSink inlayHintsSink) {
            ICopilotSettingsService configService = CopilotSettingsService.getInstance();
            // When tips are switched off, no hint is added, but returning true still lets the walk
            // go on.
            if (!configService.isFuncTipsEnable()) {
                // 如果禁用 return true
                return true;
            }
            Boolean isInvalidMethod = handler.isInvalidMethod(psiElement);
            // BooleanUtils.isTrue treats null as false, so only a definite true skips the element.
            if (BooleanUtils.isTrue(isInvalidMethod)) {
                return true;
            }

            // The click callback captures nothing from this pass; it gets its editor, element and
            // mouse event as arguments when the inlay is clicked.
            InlResult helpHandler = new InlResult() {
                @Override
                public void onClick(@NotNull Editor editor2,
                                    @NotNull PsiElement psiElement2,
                                    @NotNull MouseEvent mouseEvent2) {
                    Project project = editor2.getProject();
                    // Without a project there is no chat window or notification target, so the
                    // click is ignored.
                    if (project == null) {
                        return;
                    }
                    List<ChatQuestionManager.ChatQuestion> chatQuestions = ChatQuestionManager.getMethodHintQuestions();
                    JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<ChatQuestionManager.ChatQuestion>("", chatQuestions) {
                        @Override
                        @NotNull
                        public String getTextFor(ChatQuestionManager.ChatQuestion value) {
                            return value.getQuestion();
                        }

                        @Override
                        public @Nullable PopupStep<?> onChosen(ChatQuestionManager.ChatQuestion selectedValue, boolean finalChoice) {

                            ActionManager actionManager = ActionManager.getInstance();
                            AnAction action = actionManager.getAction(selectedValue.getActionId());
                            // The selection is set before the action runs so the action sees the
                            // element's text as the editor selection; it is set even when the user
                            // is not logged in.
                            setSelectedRange(editor2, psiElement2);
                            // Login state is read when the question is chosen, not when the hint
                            // is drawn.
                            boolean isLogged = GFCopilotService.getInstance().getCopilotLoginState().get();

                            if (isLogged) {
                                // An action id with no registered action leaves only the selection
                                // change, with no message.
                                if (action != null) {
                                    actionManager.tryToExecute(action, mouseEvent2, editor2.getComponent(), ActionPlaces.MENU_POPUP, true);
                                }
                            } else {
                                Project project = editor2.getProject();
                                NotificationService.getInstance().loginTips(project, LocaleManager.get("login_first"));
                                CopilotToolWindowFactory.openChat(project);
                            }
                            // FINAL_CHOICE closes the popup after one pick.
                            return FINAL_CHOICE;
                        }
                    }).showInScreenCoordinates(editor2.getComponent(), mouseEvent2.getLocationOnScreen());
                }

                @Override
                public @NotNull String getRegularText() {
                    // No text is shown; the inlay is made only of icons and spacing.
                    return "";
                }
            };
            Document document = editor.getDocument();
            // The hint is indented to the handler's anchor column, not to the element's own start.
            int psiElementOffset = handler.getAnchorOffset(psiElement);
            int lineNumber = document.getLineNumber(psiElementOffset);
            int lineStartOffset = document.getLineStartOffset(lineNumber);
            String prefix = editor.getDocument().getText(new TextRange(lineStartOffset, psiElementOffset));
            // blankSize adds tabSize minus one for each tab in the prefix on top of that tab's one
            // character; for a prefix of four spaces, blankSize is 0 and offsetFixSize is 4.
            int blankSize = findRealOffsetBySpace(editor, prefix);
            int offsetFixSize = psiElementOffset + blankSize - lineStartOffset;

            List<InlayPresentation> list = new SmartList<>();
            // This leading blank space, offsetFixSize characters wide, pushes the icons under the
            // anchor column.
            list.add(getFactory().textSpacePlaceholder(offsetFixSize, true));
            list.add(getFactory().smallScaledIcon(SdkIcons.COPILOT_ACTIVATE));
            list.add(getFactory().smallScaledIcon(AllIcons.Actions.FindAndShowNextMatchesSmall));
            // One trailing space of padding after the icons.
            list.add(getFactory().textSpacePlaceholder(1, true));
            SequencePresentation shiftedPresentation = new SequencePresentation(list);
            // referenceOnHover makes the whole row react like a link, and a click forwards the
            // mouse event to helpHandler with this pass's editor and element.
            InlayPresentation finalPresentation = getFactory().referenceOnHover(shiftedPresentation,
                    (event, translated) -> helpHandler.onClick(editor, psiElement, event));
            final boolean relatesToOnLine = true;
            final int priority = 300;
                    // The inlay is anchored at line start and placed above the line with priority
                    // 300, so it sits on its own row over the element.
                    inlayHintsSink.addBlockElement(lineStartOffset, relatesToOnLine,
                        true, priority, finalPresentation);

            return true;
        }

    }

    @Override
    public @Nullable InlayHintsCollector getCollectorFor(@NotNull PsiFile psiFile,
                                                         @NotNull Editor editor,
                                                         @NotNull Object settings,
                                                         @NotNull InlayHintsSink inlayHintsSink) {
        // A new collector is made on every call, so no state carries over between passes.
        return new CustomHintsCollector(editor, getHandler());
    }

    @Override
    public @NotNull Object createSettings() {
        return new ChatHintSettings();
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
        return "";
    }

    @Override
    public @NotNull SettingsKey getKey() {
        return KEY;
    }

    @Override
    public @Nullable String getPreviewText() {
        return "";
    }

    @Override
    public @NotNull ImmediateConfigurable createConfigurable(@NotNull Object settings) {
        // The settings panel is an empty JPanel and ignores the change listener.
        return changeListener -> new JPanel();
    }

    @Override
    public boolean isLanguageSupported(@NotNull Language language) {
        // All languages are accepted here; which elements get a hint is decided only by the
        // handler.
        return true;
    }

    @Override
    public boolean isVisibleInSettings() {
        // Hidden from the inlay settings page; on and off is controlled by isFuncTipsEnable
        // instead.
        return false;
    }

    /**
     * Counts only tab characters and returns their count times the tab size minus one; for "\t\t"
     * with tab size 4 the result is 6, and spaces add nothing.
     */
    private int findRealOffsetBySpace(@NotNull Editor editor, String prefix) {
        int spaceCount = 0;
        int tabSize = editor.getSettings().getTabSize(editor.getProject());
        for (int i = 0; i < prefix.length(); i++) {
            char ch = prefix.charAt(i);
            if (ch == '\t') {
                spaceCount += tabSize - 1;
            }
        }
        return spaceCount;
    }

    /**
     * When the element's parent is a Go method declaration, checked by class name, the whole
     * declaration is selected; otherwise just the element's own range.
     */
    public void setSelectedRange(@NotNull Editor editor, @NotNull PsiElement element) {
        if (element.getParent() != null && PsiUtils.instanceOf(element.getParent(),
                "com.goide.psi.impl.GoMethodDeclarationImpl")) {
            TextRange parentTextRange = element.getParent().getTextRange();
            editor.getSelectionModel().setSelection(parentTextRange.getStartOffset(),
                    parentTextRange.getEndOffset());
        } else {
            TextRange elementRange = element.getTextRange();
            editor.getSelectionModel().setSelection(elementRange.getStartOffset(),
                    elementRange.getEndOffset());
        }
    }

    /**
     * Callback pair the collector uses for the hint's click behaviour and its label text.
     */
    public interface InlResult {

        /**
         * 点击回调
         *
         * @param editor    当前编辑器
         * @param element   当前元素
         * @param mouseEvent mouse event
         */
        void onClick(@NotNull Editor editor, @NotNull PsiElement element, @NotNull MouseEvent mouseEvent);


        /**
         * ide inlay code 提示的文案
         *
         * @return 文案
         */
        @NotNull
        String getRegularText();
    }
}
