/*
 * Singleton that, for every editor passed to onEditorCreated, shows a gutter icon on the first
 * selected line and, after a left mouse release over a selection, a floating popup of inline chat
 * actions above the selection. Gutter icons are tracked per editor in a static map, so each editor
 * has at most one. The single popup field is shared by all editors and is overwritten whenever a
 * new popup is built. Both paths require isInlineChatEnabled. Each button hands its action to
 * InlineChatService, closes the popup and reports the click over LSP. When only the extension host
 * has signed in, the add-to-chat and generate actions run its commands instead.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.awt.RelativePoint;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.apibridge.util.FusionActionUtils;
import com.tencent.code.intel.apibridge.util.FusionTextUtils;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.renderer.InlineChatGutterIconRenderer;
import com.tencent.code.intel.ui.pane.RoundPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequestExtrasSource;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public final class InlineChatGutterIcon {
    private static final InlineChatGutterIcon INSTANCE = new InlineChatGutterIcon();
    /**
     * Holds one entry per editor. addGutterIcon replaces the entry and removeGutterIcon drops it.
     */
    private static final ConcurrentHashMap<Editor, GutterIconInfo> gutterIcons = new ConcurrentHashMap<>();
    /**
     * Only the most recently created popup is kept, so cancelPopup can close only that one.
     */
    private JBPopup popup;

    private InlineChatGutterIcon() {
        // 单例模式，防止外部创建新的实例
    }

    public static InlineChatGutterIcon getInstance() {
        return INSTANCE;
    }

    /**
     * All three must hold: the product allows inline chat, the user setting enables it, and the
     * login state flag is set.
     */
    private boolean isInlineChatEnabled() {
        return ProductService.getInstance().isInlineChatEnabled()
                && CopilotSettingsService.getInstance().isInlineChatEnable()
                && GFCopilotService.getInstance().getCopilotLoginState().get();
    }

    private boolean isFusionInlineChat(Editor editor) {
        if (isInlineChatEnabled() || MainThreadContext.getInstance(editor.getProject()) == null) {
            return false;
        }
        String key = FusionTextUtils.withPluginNamePrefix("authenticated", null);
        String value = MainThreadContext.getInstance(editor.getProject()).getContext().get(key);
        return CopilotSettingsService.getInstance().isInlineChatEnable() && Boolean.parseBoolean(value);
    }

    private void executeFusionCommand(Editor editor, String command) {
        ExtHostCommands.executeCommand(editor.getProject(), FusionActionUtils.getInternalCommandId(command), null, (jsonObject) -> {});
    }

    /**
     * A right-button release closes the popup. Any other release defers the check with
     * invokeLater, so the selection is read after the current event has been handled, and no popup
     * opens while an inline chat is already open in this editor.
     */
    private MouseAdapter createMouseListener(Editor editor) {
        return new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    cancelPopup();
                } else {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        boolean hasSelection = editor.getSelectionModel().hasSelection();
                        if (hasSelection && (isInlineChatEnabled() || isFusionInlineChat(editor))
                                && CopilotSettingsService.getInstance().isInlinePopupEnable()
                                && !InlineChatService.getInstance().hasOpenInlineChat(editor)) {
                            createPopup(editor);
                        }
                    });
                }
            }
        };
    }

    public void cancelPopup() {
        if (popup == null) {
            return;
        }
        popup.cancel();
    }

    /**
     * The label is the text and shortcut joined by a space. When the addition menu is enabled, the
     * width is the label's pixel width plus 15 and the height is fixed at 30, so a 100-pixel label
     * gives a 115×30 button. Hovering turns the background gray with a hand cursor, and leaving
     * restores the panel's background.
     */
    private JButton createButton(String text, String shortcut, RoundPanel content) {
        JButton button = new JButton(text + " " + shortcut);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setOpaque(true);

        if (ProductService.getInstance().isInlineChatAdditionMenuEnable()) {
            FontMetrics metrics = button.getFontMetrics(button.getFont());

            int width = metrics.stringWidth(text + " " + shortcut) + 15;
            button.setPreferredSize(new Dimension(width, 30));
        }

        // 为按钮添加鼠标悬停和离开时的颜色变化
        button.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                button.setBackground(Color.GRAY);
                button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); // 设置鼠标指针样式为HAND_CURSOR
            }

            public void mouseExited(MouseEvent e) {
                button.setBackground(content.getBackground());
                button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // 恢复默认鼠标指针样式
            }
        });

        return button;
    }

    /**
     * With the addition menu enabled, both gaps are zero so the buttons sit flush; otherwise
     * FlowLayout's default gaps stay.
     */
    private FlowLayout createFlowLayout() {
        boolean isInner = ProductService.getInstance().isInlineChatAdditionMenuEnable();
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        flowLayout.setHgap(isInner ? 0 : flowLayout.getHgap());
        flowLayout.setVgap(isInner ? 0 : flowLayout.getVgap());
        return flowLayout;
    }

    private int getGap() {
        return ProductService.getInstance().isInlineChatAdditionMenuEnable() ? 5 : 0;
    }

    /**
     * Builds every button, but the generate button is added only when isGFAuth is false, and the
     * explain, optimize and comments buttons only when the addition menu is enabled. The popup
     * closes when another window opens or the window loses focus.
     */
    private void createPopup(Editor editor) {
        RoundPanel content = new RoundPanel(createFlowLayout());
        boolean fusion = isFusionInlineChat(editor);

        String openInlineChatShortcut = ShortCutUtils.getShortcutText(fusion
                ? FusionActionUtils.getInternalCommandId("codingcopilot.inlineChat.start")
                : "com.tencent.code.intel.action.chat.inline.OpenInlineChatAction", "");

        String askChatShortcut = ShortCutUtils.getShortcutText(fusion
                ? FusionActionUtils.getInternalCommandId("codingcopilot.addToChat")
                : "com.tencent.code.intel.action.chat.inline.AskChatAction", "");
        // 添加到对话
        JButton addChatBtn = createButton(LocaleManager.get("ui.chat.inline.action.add.shortcut.tip"), askChatShortcut, content);
        // 生成
        JButton generateBtn = createButton(LocaleManager.get("ui.chat.inline.action.generate.shortcut.tip"), openInlineChatShortcut, content);
        // 生成，内部版使用单独的文案
        if (ProductService.getInstance().isInlineChatAdditionMenuEnable()) {
            // Replaces the first generate button before any listener is attached, so only this
            // button gets the click handler.
            generateBtn = createButton(LocaleManager.get("ui.chat.inline.action.generate.shortcut.inner.tip"), openInlineChatShortcut, content);
        }

        // 解释
        String explainShortcutText = ShortCutUtils.getShortcutText(
                "com.tencent.code.intel.action.chat.inline.InlineChatExplain", "");
        // 优化
        String optimizeShortcutText = ShortCutUtils.getShortcutText(
                "com.tencent.code.intel.action.chat.inline.InlineChatInspect", "");
        // 添加注释
        String annotationsShortcutText = ShortCutUtils.getShortcutText(
                "com.tencent.code.intel.action.chat.inline.InlineChatAnnotations", "");

        // explain
        JButton explainBtn = createButton(LocaleManager.get("ui.chat.inline.action.explain.shortcut.tip"), explainShortcutText, content);
        // fix
        JButton optimizeBtn = createButton(LocaleManager.get("ui.chat.inline.action.optimize.shortcut.tip"), optimizeShortcutText, content);
        // comments
        JButton annotationsBtn = createButton(LocaleManager.get("ui.chat.inline.action.annotations.shortcut.tip"), annotationsShortcutText, content);

        // Each handler runs its action, closes the popup, then reports. The reported name can
        // differ from the command, as with optimize, which is reported as "fix".
        addChatBtn.addActionListener(e -> {
            if (fusion) {
                executeFusionCommand(editor, "codingcopilot.addToChat");
            } else {
                InlineChatService.getInstance().openToolwindowChat(editor);
            }
            cancelPopup();
            reportClickEvent(editor, "start_chat");
        });

        generateBtn.addActionListener(e -> {
            if (fusion) {
                executeFusionCommand(editor, "codingcopilot.inlineChat.start");
            } else {
                InlineChatService.getInstance().openInlineChat(editor);
            }
            cancelPopup();
            reportClickEvent(editor, "edit");
        });

        explainBtn.addActionListener(e -> {
            InlineChatService.getInstance().handleCommand(editor, "explain");
            cancelPopup();
            reportClickEvent(editor, "explain");
        });

        optimizeBtn.addActionListener(e -> {
            InlineChatService.getInstance().handleCommand(editor, "optimize");
            cancelPopup();
            reportClickEvent(editor, "fix");
        });

        annotationsBtn.addActionListener(e -> {
            InlineChatService.getInstance().handleCommand(editor, "comments");
            cancelPopup();
            reportClickEvent(editor, "comments");
        });

        content.add(addChatBtn);

        if (!ProductService.getInstance().isGFAuth()) {
            content.add(generateBtn);
        }

        if (ProductService.getInstance().isInlineChatAdditionMenuEnable()) {
            content.add(explainBtn);
            content.add(optimizeBtn);
            content.add(annotationsBtn);
        }

        // The popup is stored before it is positioned. If the selection start or selected text is
        // null, it is built but never shown.
        popup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, addChatBtn).setProject(editor.getProject())
                .setCancelOnOtherWindowOpen(true).setCancelOnWindowDeactivation(true).createPopup();

        VisualPosition visualPosition = editor.getSelectionModel().getSelectionStartPosition();
        String selectionText = editor.getSelectionModel().getSelectedText();
        if (visualPosition != null && selectionText != null) {
            // 选中时，禁止超过120的情况，防止太右边了，要缩到左边
            int columnOffset = Math.min(visualPosition.column, 120);
            Point p = editor.visualPositionToXY(new VisualPosition(visualPosition.line, columnOffset));
            // 图标要显示在上方
            p.y -= popup.getContent().getPreferredSize().height;
            popup.show(new RelativePoint(editor.getContentComponent(), p));
        }
    }


    /**
     * Each selection change with an active selection moves the icon to the line containing the new
     * range's start offset. The range check keeps that line inside the document. Clearing the
     * selection, or inline chat being disabled, removes the icon and closes the popup.
     */
    public void onEditorCreated(Editor editor) {
        editor.getSelectionModel().addSelectionListener(new SelectionListener() {
            @Override
            public void selectionChanged(@NotNull SelectionEvent e) {
                boolean hasSelection = editor.getSelectionModel().hasSelection();
                if (hasSelection && (isInlineChatEnabled() || isFusionInlineChat(editor))) {
                    // 有选中
                    int selectionStart = editor.getDocument().getLineNumber(e.getNewRange().getStartOffset());
                    if (selectionStart >= 0 && selectionStart < editor.getDocument().getLineCount()) {
                        // 尝试为新选择的行添加新图标
                        addGutterIcon(editor, selectionStart);
                    }
                } else {
                    removeGutterIcon(editor);
                    cancelPopup();
                }
            }
        });
        // 添加鼠标监听器
        editor.getContentComponent().addMouseListener(createMouseListener(editor));
        EditorUtil.disposeWithEditor(editor, () -> gutterIcons.remove(editor));
    }

    /**
     * The report's third value joins the FLOAT_SHORTCUT prefix and the action with an underscore,
     * for example prefix + "_edit". The first two values are empty strings.
     */
    private void reportClickEvent(Editor editor, String action) {
        String contentPrefix = ChatRequestExtrasSource.FLOAT_SHORTCUT.toString();
        ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(
                "", "", contentPrefix + "_" + action);
        LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(editor.getProject(),
                LspMethods.GFChatClickReport.toString(), params));
    }

    /**
     * Returns without adding an icon when the document has no VirtualFile or its URI is null. The
     * line highlighter has no text attributes and layer 0, so it serves only to carry the
     * renderer. Clicking the icon opens inline chat and reports "setting".
     */
    private void addGutterIcon(Editor editor, int line) {
        // 检查是否已经为当前 editor 添加了 GutterIcon
        GutterIconInfo info = gutterIcons.get(editor);
        if (info != null) {
            // 如果已经存在，移除旧的
            removeGutterIcon(editor);
        }
        // 添加新的 GutterIcon
        VirtualFile vf = FileDocumentManager.getInstance().getFile(editor.getDocument());
        if (vf == null) {
            return;
        }
        String uri = VirtualFileUriBean.from(vf).getUri();
        if (uri != null) {
            // The highlighter and its line are stored together in the map so the next selection
            // change or removal can find and delete this exact highlighter.
            RangeHighlighter highlighter = editor.getMarkupModel().addLineHighlighter(null, line, 0);
            // 添加 GutterIconRenderer，并绑定点击事件
            highlighter.setGutterIconRenderer(new InlineChatGutterIconRenderer(line, new Runnable() {
                @Override
                public void run() {
                    if (isFusionInlineChat(editor)) {
                        executeFusionCommand(editor, "codingcopilot.inlineChat.start");
                        return;
                    }
                    InlineChatService.getInstance().openInlineChat(editor);
                    reportClickEvent(editor, "setting");
                }
            }));
            gutterIcons.put(editor, new GutterIconInfo(line, highlighter));
        }
    }

    /**
     * Removes the highlighter from the markup model before dropping the map entry, and does
     * nothing when the editor has no icon.
     */
    private void removeGutterIcon(Editor editor) {
        GutterIconInfo info = gutterIcons.get(editor);
        if (info != null) {
            // 移除 Highlighter
            editor.getMarkupModel().removeHighlighter(info.getHighlighter());
            gutterIcons.remove(editor);
        }
    }
}
