/*
 * Shows a gutter icon and a floating two-button popup for the current text selection, but only
 * when inline chat is enabled in settings and the project context reports the user as
 * authenticated. onEditorCreated wires each editor: a selection listener moves the icon to the
 * selection's first line or clears it, and a mouse-release listener opens the popup. A static map
 * holds at most one icon highlighter per editor, and entries are dropped when the editor is
 * released. A single popup field is shared by all editors, and its position is chosen by trying
 * the right side of the caret line first, then below or above the selection. The icon and both
 * buttons dispatch extension-host commands to add the selection to chat or start inline chat.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.awt.RelativePoint;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.apibridge.util.FusionActionUtils;
import com.tencent.code.intel.apibridge.util.FusionTextUtils;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.renderer.InlineChatGutterIconRenderer;
import com.tencent.code.intel.ui.pane.RoundPanel;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * 用于管理编辑器中的内联聊天装订线图标
 */
public final class InlineChatGutterIcon {
    /**
     * Eagerly created singleton, so the editor-release listener in the constructor is registered
     * exactly once, with the application as its parent disposable.
     */
    private static final InlineChatGutterIcon INSTANCE = new InlineChatGutterIcon();

    // 存储每个编辑器的图标信息
    private static final ConcurrentHashMap<Editor, GutterIconInfo> gutterIcons = new ConcurrentHashMap<>();
    // 管理弹出窗口
    private JBPopup popup;

    private InlineChatGutterIcon() {
        // 编辑器释放时清理其图标信息
        EditorFactory.getInstance().addEditorFactoryListener(new EditorFactoryListener() {
            @Override
            public void editorCreated(@NotNull EditorFactoryEvent event) {
            }

            @Override
            public void editorReleased(@NotNull EditorFactoryEvent event) {
                // Keeps the static map from holding released editors; only the map entry is
                // removed here, not the highlighter.
                gutterIcons.remove(event.getEditor());
            }
        }, ApplicationManager.getApplication());
    }

    public static InlineChatGutterIcon getInstance() {
        return INSTANCE;
    }

    /**
     * 检查当前编辑器是否启用了内联聊天功能
     */
    private boolean isInlineChatEnabled(Editor editor) {

        // No context for the project means inline chat counts as disabled; this also guards the
        // dereference two lines below.
        if(MainThreadContext.getInstance(editor.getProject()) == null){
            return false;
        }
        // 读取上下文中的认证状态
        String key = FusionTextUtils.withPluginNamePrefix("authenticated", null);
        // The flag is stored as text, so a missing key gives null and parseBoolean yields false,
        // and a value stored as a non-String would make the cast throw.
        String value = (String) MainThreadContext.getInstance(editor.getProject()).getContext().get(key);
        // Both the global inline-chat setting and the authenticated flag must be true.
        return CopilotSettingsService.getInstance().isInlineChatEnable() && Boolean.parseBoolean(value);
    }

    /**
     * 创建鼠标监听器
     * @param editor 编辑器
     * @return 鼠标监听器
     */
    private MouseAdapter createMouseListener(Editor editor) {
        return new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // 鼠标右键点击 取消弹出窗口
                if (SwingUtilities.isRightMouseButton(e)) {
                    // A right-click only closes an open popup and never opens one.
                    cancelPopup();
                }
                else {
                    // 延迟处理，确保选择操作完成
                    ApplicationManager.getApplication().invokeLater(() -> {
                        boolean hasSelectionAfter = editor.getSelectionModel().hasSelection();
                        // The popup needs a selection, inline chat enabled, and the inline popup
                        // setting switched on.
                        if (hasSelectionAfter && isInlineChatEnabled(editor) && CopilotSettingsService.getInstance().isInlinePopupEnable()) createPopup(editor);
                    });
                }
            }
        };
    }

    public void cancelPopup(){
        // Does nothing until the first popup has been built.
        if(popup == null){
            return;
        }
        popup.cancel();
    }

    /**
     * 创建用于弹出菜单的按钮
     * @param text 按钮文本
     * @return 创建的按钮
     */
    private JButton createButton(String text, String keyBinding, RoundPanel content) {
        // The label is the text plus a space plus the shortcut, so an empty shortcut leaves only a
        // trailing space.
        JButton button = new JButton(text + " " + keyBinding);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        // With content-area fill off and opacity on, the background colour swapped by the hover
        // handlers is what gets painted.
        button.setOpaque(true);

        // 添加鼠标悬停效果
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.setBackground(Color.GRAY);
                button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Restores the panel's background so the button blends back in after hover.
                button.setBackground(content.getBackground());
                button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        return button;
    }

    /**
     * 创建流式布局
     * @return 创建的 FlowLayout
     */
    private FlowLayout createFlowLayout() {
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        flowLayout.setHgap(flowLayout.getHgap());
        flowLayout.setVgap(flowLayout.getVgap());
        return flowLayout;
    }

    /**
     * 检查指定位置是否有足够的空白空间
     */
    private boolean hasEnoughEmptySpace(Editor editor, Point location, Dimension size,
                                        int selectionStartY, int selectionEndY) {
        int lineHeight = editor.getLineHeight();
        Document document = editor.getDocument();
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();

        // 检查建议位置是否与选择区域重叠
        if (location.y + size.height > selectionStartY && location.y < selectionEndY) {
            return false;
        }

        // 计算需要的空行数
        int requiredEmptyLines = (size.height + lineHeight - 1) / lineHeight;
        // 计算起始和结束的视觉行
        int startLine = editor.yToVisualLine(location.y);
        int endLine = startLine + requiredEmptyLines - 1;
        for (int visualLine = startLine; visualLine <= endLine; visualLine++) {
            // A visual line index outside the document's line range rejects the spot, so
            // candidates past the last line fail here.
            if (visualLine < 0 || visualLine >= editor.getDocument().getLineCount()) {
                return false;
            }
            LogicalPosition logicalPos = editor.visualToLogicalPosition(new VisualPosition(visualLine, 0));
            int lineStart = document.getLineStartOffset(logicalPos.line);
            int lineEnd = document.getLineEndOffset(logicalPos.line);
            // 获取该行末尾的X坐标
            VisualPosition lineEndVisual = editor.offsetToVisualPosition(lineEnd);
            Point lineEndPoint = editor.visualPositionToXY(lineEndVisual);
            // 如果建议框左边界在行尾之前，说明有文本占用
            if (location.x < lineEndPoint.x + lineHeight/2) {
                return false;
            }
        }

        return true;
    }

    /**
     * 寻找最佳弹出窗口位置
     */
    private Point findBestPopupLocation(Editor editor, Dimension popupSize) {
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        // The horizontal gap is a fixed 20 pixels, and the vertical gap is one line height.
        int horizontalGap = 20;
        int verticalGap = editor.getLineHeight();
        SelectionModel selectionModel = editor.getSelectionModel();
        CaretModel caretModel = editor.getCaretModel();
        // When the caret sits at the selection end the selection grew downward, and that picks
        // which fallback branch runs below.
        boolean isSelectingDown = caretModel.getOffset() == selectionModel.getSelectionEnd();

        // 获取选择区域的位置信息
        VisualPosition selectionStart = editor.offsetToVisualPosition(selectionModel.getSelectionStart());
        VisualPosition selectionEnd = editor.offsetToVisualPosition(selectionModel.getSelectionEnd());
        Point selectionStartPoint = editor.visualPositionToXY(selectionStart);
        Point selectionEndPoint = editor.visualPositionToXY(selectionEnd);

        // 获取插入符的当前位置
        Point caretPoint = editor.visualPositionToXY(caretModel.getVisualPosition());

        // 尝试计算右侧位置
        int rightX = caretPoint.x + horizontalGap;
        int maxAllowedRightX = visibleArea.x + visibleArea.width - popupSize.width;
        // 找到插入符所在行的末尾位置
        int caretLine = editor.yToVisualLine(caretPoint.y);
        // The caret line's end is found by mapping column 0 of its visual line to a logical line
        // and then taking that document line's end offset.
        VisualPosition lineEnd = new VisualPosition(caretLine, 0);
        LogicalPosition logicalPos = editor.visualToLogicalPosition(lineEnd);
        Document document = editor.getDocument();
        int lineEndOffset = document.getLineEndOffset(logicalPos.line);
        VisualPosition lineEndVisual = editor.offsetToVisualPosition(lineEndOffset);
        Point lineEndPoint = editor.visualPositionToXY(lineEndVisual);

        // 检查右侧是否有足够空间且不会遮挡文本
        int safeRightX = Math.max(rightX, lineEndPoint.x + horizontalGap);
        Point rightPoint = new Point(safeRightX, caretPoint.y);
        // Accepted only if it fits within the visible width and passes hasEnoughEmptySpace.
        // Because the caret y is passed as both selection bounds, the overlap test there never
        // rejects, so only the per-line text checks apply.
        if (rightPoint.x + popupSize.width <= visibleArea.x + visibleArea.width &&
                hasEnoughEmptySpace(editor, rightPoint, popupSize, caretPoint.y, caretPoint.y)) {
            return rightPoint;
        }

        // 如果选择向下，尝试选择区域下方
        if (isSelectingDown) {
            // Two line heights below the lower of the selection's start and end points.
            int rightSideY = Math.max(selectionStartPoint.y, selectionEndPoint.y) + verticalGap * 2;

            // 检查右侧区域是否有文本
            int maxLineEndX = 0;
            int startVisualLine = editor.yToVisualLine(rightSideY);
            int endVisualLine = editor.yToVisualLine(rightSideY + popupSize.height);

            // Finds the rightmost text end over the visual lines the popup would cover; lines
            // mapping outside the document are skipped rather than rejecting the spot.
            for (int line = startVisualLine; line <= endVisualLine; line++) {
                LogicalPosition lPos = editor.visualToLogicalPosition(new VisualPosition(line, 0));
                if (lPos.line >= 0 && lPos.line < document.getLineCount()) {
                    int lEnd = document.getLineEndOffset(lPos.line);
                    VisualPosition vPos = editor.offsetToVisualPosition(lEnd);
                    Point lEndPoint = editor.visualPositionToXY(vPos);
                    maxLineEndX = Math.max(maxLineEndX, lEndPoint.x);
                }
            }

            // 确保建议框不会遮挡文本
            int safeX = Math.max(rightX, maxLineEndX + horizontalGap);
            Point sideBottomPoint = new Point(safeX, rightSideY);

            // If that x fits the visible width it is used; otherwise the method falls back to
            // rightX one line lower, with no further width or text check.
            if (sideBottomPoint.x + popupSize.width <= visibleArea.x + visibleArea.width) {
                return sideBottomPoint;
            }

            return new Point(rightX, rightSideY + editor.getLineHeight());
        }

        // 如果选择向上，尝试选择区域上方
        int belowY = Math.min(selectionStartPoint.y, selectionEndPoint.y) - popupSize.height - verticalGap;
        int firstPossibleLine = editor.yToVisualLine(belowY);
        int maxBelowLineEndX = 0;

        // The upper bound is recomputed on each pass, and each index is range-checked before it is
        // mapped to a logical line.
        for (int line = firstPossibleLine; line <= editor.yToVisualLine(belowY + popupSize.height); line++) {
            if (line >= 0 && line < document.getLineCount()) {
                LogicalPosition lPos = editor.visualToLogicalPosition(new VisualPosition(line, 0));
                int lEnd = document.getLineEndOffset(lPos.line);
                VisualPosition vPos = editor.offsetToVisualPosition(lEnd);
                Point lEndPoint = editor.visualPositionToXY(vPos);
                maxBelowLineEndX = Math.max(maxBelowLineEndX, lEndPoint.x);
            }
        }

        int safeX = Math.max(rightX, maxBelowLineEndX + horizontalGap);
        Point belowPoint = new Point(safeX, belowY);
        if (belowPoint.x + popupSize.width <= visibleArea.x + visibleArea.width) {
            return belowPoint;
        }

        // The last resort is rightX one line higher, returned without checking width or text.
        return new Point(rightX, belowY - editor.getLineHeight());
    }


    /**
     * 在侧边寻找合适位置
     */
    private Point findSideLocation(Editor editor, Point caretPoint, Dimension size,
                                   int leftX, int rightX, int selectionStartY, int selectionEndY, int aboveY, int belowY, int lineHeight, Rectangle visibleArea) {
        Point bestPoint = null;
        int minDistance = Integer.MAX_VALUE;

        // 检查左右两侧
        for (int offset = aboveY; offset <= belowY; offset += lineHeight) {
            // 检查左侧
            Point leftPoint = new Point(leftX, caretPoint.y + offset);
            if (leftPoint.y + size.height <= visibleArea.y + visibleArea.height &&
                    leftPoint.y >= visibleArea.y &&
                    hasEnoughEmptySpace(editor, leftPoint, size, selectionStartY, selectionEndY)) {
                int distance = Math.abs(caretPoint.y - leftPoint.y);
                if (distance < minDistance) {
                    minDistance = distance;
                    bestPoint = leftPoint;
                }
            }
        }

        for (int offset = aboveY; offset <= belowY; offset += lineHeight) {
            // 检查右侧
            Point rightPoint = new Point(rightX, caretPoint.y + offset);
            if (rightPoint.y + size.height <= visibleArea.y + visibleArea.height &&
                    rightPoint.y >= visibleArea.y &&
                    hasEnoughEmptySpace(editor, rightPoint, size, selectionStartY, selectionEndY)) {
                int distance = Math.abs(caretPoint.y - rightPoint.y);
                if (distance < minDistance) {
                    minDistance = distance;
                    bestPoint = rightPoint;
                }
            }
        }

        return bestPoint;
    }

    /**
     * 计算弹出窗口的位置
     * @param editor 编辑器
     * @param content 内容组件
     * @return 弹出窗口的位置
     */
    private Point calculatePopupLocation(Editor editor, JComponent content) {
        SelectionModel selectionModel = editor.getSelectionModel();
        CaretModel caretModel = editor.getCaretModel();
        // Without a selection the result is null, and createPopup then leaves the popup unshown.
        if (!selectionModel.hasSelection()) {
            return null;
        }
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        Dimension popupSize = content.getPreferredSize();

        // 未登陆的弹窗显示更简单的位置
        if(!CopilotSettingsService.getInstance().isLogin()) {
            VisualPosition startPosition = editor.getSelectionModel().getSelectionStartPosition();
            String text = editor.getSelectionModel().getSelectedText();
            if(startPosition == null || text == null){
                return null;
            }

            // For example, a start column of 150 is clamped to column 120, while column 40 stays
            // at 40.
            int  x = Math.min(startPosition.column, 120);
            Point point = editor.visualPositionToXY( new VisualPosition(startPosition.line, x));
            // Reads the popup field, which createPopup assigns before calling this method.
            point.y -= popup.getContent().getPreferredSize().height;
            return point;
        }
        else {
            return findBestPopupLocation(editor, popupSize);
        }
    }

    /**
     * 显示内联聊天操作的弹出窗口
     * @param editor 编辑器
     */
    private void createPopup(Editor editor) {
        RoundPanel content = new RoundPanel(createFlowLayout());
        if (editor == null || editor.getProject() == null) {
            return;
        }
        Project project = editor.getProject();
        String openInlineChatActionID = FusionActionUtils.getInternalCommandId("codingcopilot.inlineChat.start");
        // Shortcut lookup defaults to an empty string, so a button label may carry no key text.
        String openInlineChatShortcut = ShortCutUtils.getShortcutText(openInlineChatActionID, "");
        String adkChatActionID = FusionActionUtils.getInternalCommandId("codingcopilot.addToChat");
        String askChatShortcut = ShortCutUtils.getShortcutText(adkChatActionID, "");
        JButton addChatBtn = createButton(LocaleManager.get("ui.chat.inline.action.add.shortcut.tip"), askChatShortcut, content);
        JButton generateBtn = createButton(LocaleManager.get("ui.chat.inline.action.generate.shortcut.tip"), openInlineChatShortcut, content);

        // 按钮的点击事件:将对话添加到侧边栏
        addChatBtn.addActionListener(e -> {
            // The command result callback ignores its argument, and the popup is closed right
            // after dispatch whatever the command does.
            ExtHostCommands.executeCommand(project, FusionActionUtils.getInternalCommandId("codingcopilot.addToChat"), null, (jsonObject) -> {
            });
            cancelPopup();
        });
        // 按钮的点击事件:打开InLineChat
        generateBtn.addActionListener(e -> {
            ExtHostCommands.executeCommand(project, FusionActionUtils.getInternalCommandId("codingcopilot.inlineChat.start"), null, (jsonObject) -> {});
            cancelPopup();
        });
        content.add(addChatBtn);
        content.add(generateBtn);

        // 未登录时 且非阻断显示时不显示浮窗
        if(!CopilotSettingsService.getInstance().isLogin() && !CopilotSettingsService.getInstance().isInlinePopupEnable()) {
            return;
        }

        // 使用JBPopupFactory创建一个弹出窗口组件
        popup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(content, addChatBtn)
                .setProject(editor.getProject())
                .setMovable(true)
                // 其他窗口打开或窗口失去焦点时取消
                .setCancelOnOtherWindowOpen(true)
                .setCancelOnWindowDeactivation(true)
                .createPopup();

        // 计算合适的弹出位置
        Point location = calculatePopupLocation(editor, content);
        // A null location, when there is no selection or no start position or text, leaves the
        // built popup unshown.
        if (location != null) {
            popup.show(new RelativePoint(editor.getContentComponent(), location));
        }
    }

    /**
     * 注册编辑器事件监听器
     * @param editor 编辑器
     */
    public void onEditorCreated(Editor editor) {
        // 注册选择变化监听器
        editor.getSelectionModel().addSelectionListener(new SelectionListener() {
            @Override
            public void selectionChanged(@NotNull SelectionEvent e) {
                // Every selection change either moves the icon to the first line of the new range
                // or clears both the icon and the popup.
                boolean hasSelection = editor.getSelectionModel().hasSelection();
                if (hasSelection && InlineChatGutterIcon.this.isInlineChatEnabled(editor)) {
                    // The new range's start offset is converted to a document line, and the range
                    // check only then permits placing the icon.
                    int startLine = editor.getDocument().getLineNumber(e.getNewRange().getStartOffset());
                    if (startLine >= 0 && startLine < editor.getDocument().getLineCount()) {
                        addGutterIcon(editor, startLine);
                    }
                } else {
                    removeGutterIcon(editor);
                    cancelPopup();
                }
            }
        });

        // 注册鼠标监听器
        editor.getContentComponent().addMouseListener(createMouseListener(editor));
    }

    /**
     * 在指定行添加装订线图标
     * @param editor 编辑器
     * @param line 行号
     */
    private void addGutterIcon(Editor editor, int line) {
        // Any existing icon for this editor is removed first, so replacing the selection never
        // leaves two icons.
        GutterIconInfo info = gutterIcons.get(editor);
        if (info != null) {
            removeGutterIcon(editor);
        }
        VirtualFile vf = FileDocumentManager.getInstance().getFile(editor.getDocument());
        // Editors whose document has no backing file get no icon.
        if (vf == null) {
            return ;
        }
        String uri = CopilotEditorUtils.getCopilotFilePath(vf);
        // The icon is added only when the path helper returns a non-null path for the file.
        if (uri != null) {
            // 添加新的装订线图标
            RangeHighlighter highlighter = editor.getMarkupModel().addLineHighlighter(null, line, 0);
            highlighter.setGutterIconRenderer(new InlineChatGutterIconRenderer(line, new Runnable() {
                @Override
                public void run() {
                    // 调用Command打开InlineChat自定义对话框
                    ExtHostCommands.executeCommand(editor.getProject(),
                            FusionActionUtils.getInternalCommandId("codingcopilot.inlineChat.start"),
                            null,
                            (jsonObject) -> {});
                }
            }));

            // 保存状态
            gutterIcons.put(editor, new GutterIconInfo(line, highlighter));
        }
    }

    /**
     * 移除装订线图标
     * @param editor 编辑器
     */
    private void removeGutterIcon(Editor editor) {
        GutterIconInfo info = gutterIcons.get(editor);
        if (info != null) {
            // Removes the highlighter from the markup model, then drops the map entry; when there
            // is no entry this does nothing.
            editor.getMarkupModel().removeHighlighter(info.getHighlighter());
            gutterIcons.remove(editor);
        }
    }
}
