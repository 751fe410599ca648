/*
 * Draws a single-line inlay hint as smaller, blue, underlined text at its own left edge, and
 * reacts to clicks on it. A left click inserts a line break right after the element text and
 * moves the caret onto the new line, inside a write command. A right click opens
 * a popup holding only the action registered under HideGenerateFunctionInlayHintsAction's class
 * name. Height is one editor line, and width is measured by InlayService against the full document
 * text.
 */
package com.tencent.code.intel.ui.inlayhints;

import com.intellij.codeInsight.hints.presentation.BasePresentation;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.psi.PsiFile;
import com.intellij.ui.JBColor;
import com.intellij.ui.paint.EffectPainter2D;
import com.tencent.code.intel.action.HideGenerateFunctionInlayHintsAction;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.impl.InlayService;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OnHoverCopilotInlayPresentation extends BasePresentation {
    private final Editor editor;
    private final String inlayHintText;

    /**
     * Text whose length, added to elementTextOffset, gives the offset where a left click inserts
     * the line break.
     */
    private final String elementText;
    /**
     * Document offset this hint is shown for, and the base for the insertion offset.
     */
    private final int elementTextOffset;

    private final PsiFile psiFile;

    public OnHoverCopilotInlayPresentation(Editor editor, String inlayText, String elementText,
        int elementTextOffset,
        PsiFile psiFile) {
        this.editor = editor;
        this.inlayHintText = inlayText;
        this.elementText = elementText;
        this.elementTextOffset = elementTextOffset;
        this.psiFile = psiFile;
    }

    @Override
    public int getHeight() {
        return editor.getLineHeight();
    }

    @Override
    public int getWidth() {
        return InlayService.getInstance().calculateWidth(editor, editor.getDocument().getText(), List.of(inlayHintText));
    }

    @Override
    public void paint(@NotNull Graphics2D graphics2D, @NotNull TextAttributes textAttributes) {
        if (graphics2D == null) {
            reportNull(0);
        }

        if (textAttributes == null) {
            reportNull(1);
        }

        if (inlayHintText == null || inlayHintText.isEmpty()) {
            return;
        }

        // get font
        var font = InlayService.getInstance().getFont(editor, inlayHintText);
        // Two points smaller than the font InlayService picks for this text, so a 14-point font
        // becomes 12.
        font = font.deriveFont(font.getSize() - 2f);
        graphics2D.setFont(font);
        var fm = InlayService.getInstance().getFontMetrics(editor, font);
        double fontHeight = Math.ceil(font.createGlyphVector(fm.getFontRenderContext(), "Alb").getVisualBounds().getHeight());
        double lineHeight = editor.getLineHeight();
        // The baseline is fontHeight plus this padding: with line height 20 and glyph height 10
        // the padding is 5 and the text is drawn at y 15.
        var yPadding = (lineHeight - fontHeight) / 2;
        graphics2D.setColor(JBColor.BLUE);
        // The graphics are already translated to the presentation's origin, so the text starts at
        // its own left edge.
        graphics2D.drawString(inlayHintText, 0, (int)(fontHeight + yPadding));
        if (editor instanceof EditorImpl editorImpl) {
            EffectPainter2D.LINE_UNDERSCORE.paint(graphics2D, 0, fontHeight + yPadding,
                fm.stringWidth(inlayHintText),
                editorImpl.getDescent(), font);
        }
    }

    public void mouseClicked(@NotNull MouseEvent event, @NotNull Point translated) {
        if (event == null) {
            reportNull(2);
        }

        if (translated == null) {
            reportNull(3);
        }

        if (event.getButton() == MouseEvent.BUTTON1) {
            // With elementTextOffset 40 and element text of 12 characters, the break goes in at
            // offset 52 and the caret lands at 53, just after it.
            var inlayMoveCaretOffset = elementTextOffset + elementText.length();
            // Document changes must run inside a write command; this also makes the insertion and
            // the caret move a single undoable step.
            WriteCommandAction.runWriteCommandAction(editor.getProject(), () -> {
                var document = editor.getDocument();
                CodeUserInputHandler.insertString(true, psiFile, document, inlayMoveCaretOffset, "\n");
                editor.getCaretModel().getPrimaryCaret().moveToOffset(inlayMoveCaretOffset + 1);
            });
        } else if (event.getButton() == MouseEvent.BUTTON3) {
            var actions = new DefaultActionGroup();
            var hideCopilotInlayAction = ActionManager.getInstance()
                .getAction(HideGenerateFunctionInlayHintsAction.class.getName());
            actions.addAction(hideCopilotInlayAction);
            // The popup's actions receive the data context of the component that was clicked.
            var dataContext = DataManager.getInstance().getDataContext(event.getComponent());
            JBPopupFactory.getInstance()
                .createActionGroupPopup(PluginInfo.COPILOT_NAME,
                    actions,
                    dataContext,
                    JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                    true)
                .showInBestPositionFor(editor);
        }
    }

    /**
     * Maps index 0 and 1 to the graphics2D and textAttributes parameters of paint, and 2 and 3 to
     * event and translated of mouseClicked, then throws IllegalArgumentException naming the
     * parameter, class path and method.
     */
    private static void reportNull(int i) {
        Object[] args = new Object[3];
        switch (i) {
            case 1:
                args[0] = "textAttributes";
                break;
            case 2:
                args[0] = "event";
                break;
            case 3:
                args[0] = "translated";
                break;
            default:
                args[0] = "graphics2D";
        }

        args[1] = "com/tencent/code/intel/ui/inlayhints/OnHoverCopilotInlayPresentation";
        switch (i) {
            case 2:
            case 3:
                args[2] = "mouseClicked";
                break;
            default:
                args[2] = "paint";
        }

        throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
            args));
    }
}
