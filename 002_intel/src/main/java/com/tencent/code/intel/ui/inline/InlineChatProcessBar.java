/*
 * Progress bar shown inside the editor as a block inlay while an inline chat answer is generated:
 * a spinning icon, a localized generating label, a separator and a cancel button. The panel is its
 * own inlay renderer, so the editor sizes the inlay from the panel's size, and paint keeps the
 * panel's bounds in step with the inlay. The constructor builds the widgets, starts the animation
 * and registers with the parent disposable, but the inlay appears only once a caller runs
 * createInlay. A document listener moves the inlay to the caret when edits leave it past the end
 * of the text, and stop turns the animation off.
 */
package com.tencent.code.intel.ui.inline;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTask;
import com.tencent.code.intel.manager.codediff.CodeStreamDiffTaskManager;
import com.tencent.code.intel.ui.component.ProgressIconAnimator;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.ComponentUtils;
import com.tencent.code.intel.util.ShortCutUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class InlineChatProcessBar extends JPanel implements EditorCustomElementRenderer, Disposable {

    private static final int ANIMATION_DELAY = 300;
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 40;

    private static final Icon[] PROGRESS_ICONS = {
            AllIcons.Process.Step_1,
            AllIcons.Process.Step_2,
            AllIcons.Process.Step_3,
            AllIcons.Process.Step_4,
            AllIcons.Process.Step_5,
            AllIcons.Process.Step_6,
            AllIcons.Process.Step_7,
            AllIcons.Process.Step_8
    };


    private final Project project;
    private Editor editor;
    private Inlay<?> inlay;

    private JBPanel bottomPanel;

    private JBLabel processingLabel;
    private final ProgressIconAnimator iconAnimator;

    /**
     * Order matters: bottomPanel must exist before widgets are added to it, and the animator must
     * exist before createInlineChatComponents adds its label. Registering with parentDisposable
     * makes dispose run when the parent is disposed.
     */
    public InlineChatProcessBar(Disposable parentDisposable, Project project, Editor editor) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.project = project;
        this.editor = editor;

        initializeUI();
        this.iconAnimator = new ProgressIconAnimator(this::refreshUI);
        createInlineChatComponents();
        setupListeners();
        setProcessStatus(true);


        Disposer.register(parentDisposable, this);
    }

    private void initializeUI() {
        setOpaque(false);

        // 设置鼠标样式为普通样式
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        setBackground(ColorUtils.getInlineChatBgColor());
        bottomPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        bottomPanel.setOpaque(false);
        add(bottomPanel);
    }



    private void createInlineChatComponents() {
        // 添加等待图标
        bottomPanel.add(iconAnimator.getIconLabel());


        String processingTip = LocaleManager.get("ui.chat.inline.action.inner.generating") + "...";
        processingLabel = new JBLabel(processingTip);
        processingLabel.setForeground(Color.GRAY);
        bottomPanel.add(processingLabel);

        JLabel separatorLabel = new JLabel("|");
        separatorLabel.setForeground(Color.GRAY);
        bottomPanel.add(separatorLabel);


        // 添加取消按钮
        String

                shortcutText = ShortCutUtils.getShortcutText("com.tencent.code.intel.action.chat.inline.CancelInlineChatAction", "");
        // The button shows a fixed label followed by a space and the shortcut text found for the
        // cancel action.
        JButton cancelButton = createButton("取消", shortcutText);
        cancelButton.setOpaque(false);
        cancelButton.setContentAreaFilled(false);
        cancelButton.setBorderPainted(false);
        cancelButton.setForeground(Color.GRAY);
        cancelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        cancelButton.addActionListener(e -> {
            // delete block and recover old text
            ThreadManager.getInstance().runUiThread(() -> {
                InlineChatService.getInstance().cancelInlineChat(editor);
                InlineChatService.getInstance().closeInlineChatProcessBar(editor);
                CodeStreamDiffTask codeStreamDiffTask = CodeStreamDiffTaskManager.getInstance().getTask(editor);
                editor.getSelectionModel().removeSelection();


                if (codeStreamDiffTask != null) {
                    codeStreamDiffTask.markFinish();
                    codeStreamDiffTask.cancel();
                    codeStreamDiffTask.rejectAll();
                    editor.getMarkupModel().removeAllHighlighters();

                }
            });

        });
        bottomPanel.add(cancelButton);
    }

    private void setupListeners() {
        // A resize of any child component triggers redraw, which resets this panel's size and
        // updates the inlay.
        ComponentUtils.foreachChildComponent(this, component -> component.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                redraw();
            }
        }));

        editor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                handleDocumentChange();
            }
        }, this);
    }

    /**
     * Acts only once an inlay exists. If an edit shrinks the document so the inlay's offset lies
     * past its end, the old inlay is disposed and a new one is created at the primary caret and
     * stored in the field: an inlay at 450 after the text drops to 200 characters.
     */
    private void handleDocumentChange() {
        Inlay<?> currentInlay = getInlay();
        if (Objects.isNull(currentInlay)) {
            return;
        }

        int inlayOffset = currentInlay.getOffset();
        int textLength = editor.getDocument().getTextLength();
        if (inlayOffset > textLength) {
            int offset = editor.getCaretModel().getPrimaryCaret().getOffset();
            currentInlay.dispose();
            createInlay(offset);
        }
    }

    public void createInlay(int cursorOffset) {
        // Adds a block inlay at the offset that is not tied to the preceding text, is shown above
        // its line, has priority 1 and uses this panel as renderer; the result replaces the inlay
        // field.
        inlay = editor.getInlayModel().addBlockElement(
                cursorOffset,
                false,
                true,
                1,
                this
        );
    }

    /**
     * The second argument is appended after the text and a space, so the caller passes shortcut
     * text through it.
     */
    private JButton createButton(String text, String icon) {
        JButton button = new JButton(text + " " + icon);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setOpaque(true);
        return button;
    }

    private void refreshUI() {
        // 重新布局和重绘
        bottomPanel.revalidate();
        bottomPanel.repaint();
    }


    public void setProcessStatus(boolean isProcessing) {
        // Posted with invokeLater, so callers on any thread are served on the event thread. The
        // label, the icon and the animator's running state always follow the flag.
        ApplicationManager.getApplication().invokeLater(() -> {
            processingLabel.setVisible(isProcessing);
            iconAnimator.setVisible(isProcessing);
            if (isProcessing) {
                iconAnimator.start();
            } else {
                iconAnimator.stop();
            }
            refreshUI();
        });
    }

    public void redraw() {
        ApplicationManager.getApplication().invokeLater(() -> {
            // Fixes the panel at 400 by 40 pixels, then asks the inlay to update so the editor
            // re-reads calcWidthInPixels and calcHeightInPixels.
            setSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
            Optional.ofNullable(getInlay()).ifPresent(Inlay::update);
            refreshUI();
        });
    }


    @Override
    public void dispose() {
        // Disposes the current inlay if one was created, then the animator.
        Optional.ofNullable(inlay).ifPresent(Disposable::dispose);
        iconAnimator.dispose();
    }

    // EditorCustomElementRenderer methods
    @Override
    public int calcWidthInPixels(@NotNull Inlay inlay) {
        // The inlay's size mirrors the panel's current size, which redraw sets to 400 by 40.
        return getSize().width;
    }

    @Override
    public int calcHeightInPixels(@NotNull Inlay inlay) {
        return getSize().height;
    }

    @Override
    public void paint(@NotNull Inlay inlay, @NotNull Graphics2D g, @NotNull Rectangle2D targetRegion, @NotNull TextAttributes textAttributes) {
        // Nothing is drawn through g here; when the inlay's bounds differ from the panel's, the
        // panel takes them and is laid out and repainted.
        Rectangle inlayBounds = inlay.getBounds();
        if (inlayBounds != null && !this.getBounds().equals(inlayBounds)) {
            setBounds(inlayBounds);
            revalidate();
            repaint();
        }
    }

    public void stop() {
        // Goes through invokeLater twice, since setProcessStatus posts again, so the animation
        // stops two event-queue turns after this call.
        ApplicationManager.getApplication().invokeLater(() -> setProcessStatus(false));

    }

    // Getters
    public Project getProject() {
        return project;
    }

    public Editor getEditor() {
        return editor;
    }

    public Inlay<?> getInlay() {
        return inlay;
    }

    public JBPanel getBottomPanel() {
        return bottomPanel;
    }

    public JBLabel getProcessingLabel() {
        return processingLabel;
    }

    public ProgressIconAnimator getIconAnimator() {
        return iconAnimator;
    }

    public void setInlay(Inlay<?> inlay) {
        this.inlay = inlay;
    }

}
