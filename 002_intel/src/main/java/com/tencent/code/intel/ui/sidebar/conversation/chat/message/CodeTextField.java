/*
 * Read-only, syntax-highlighted editor that shows one code block of a chat answer. Text arrives
 * either appended piece by piece through addText or replaced whole through updateText. Both run as
 * commands inside write actions on the field's document. updateText also moves a leading "//
 * FILEPATH:" line into filePath and keeps the pre-conversion text as originCode. It then shows the
 * CodeSearchReplaceUtils-converted text. createEditor styles the editor once and keeps it for
 * later color refreshes, and maxLine can fix the preferred height.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.actions.IncrementalFindAction;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.EditorTextField;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.DynamicPanelType;
import com.tencent.code.intel.util.CodeSearchReplaceUtils;
import com.tencent.code.intel.util.ColorUtils;
import com.tencent.code.intel.util.LanguageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 代码编辑器，自带部分样式
 **/
public class CodeTextField extends EditorTextField implements DynamicEditorPanel, RefreshColorComponent {

    /**
     * Number of lines used for the preferred height; 0 means the editor's own height is kept.
     */
    private int maxLine;
    /**
     * Editor built by createEditor, kept so refreshColor can restyle it; it stays null until then.
     */
    private EditorEx editorEx;
    private Color editorBackground;
    private String language;
    /**
     * Path taken from the last updateText call's FILEPATH line, or null when that call's text had
     * none.
     */
    private String filePath;
    /**
     * Last updateText content after the FILEPATH line is removed and before search sign
     * conversion, still using platform line separators.
     */
    private String originCode;


    public CodeTextField(String text, Project project, String language, int maxLine) {
        // The language picks the file type used for highlighting; later setLanguage calls do not
        // change it.
        super(text, project, LanguageUtils.getFileTypeByLanguage(language));
        this.maxLine = maxLine;
        this.language = language;
        editorBackground = ColorUtils.getEditorBackground();
        setDoubleBuffered(false);
        setOneLineMode(false);
        // Viewer mode blocks user edits, so content changes only through addText and updateText.
        setViewer(true);
        setOpaque(false);


    }

    /**
     * Colors the foreground of the range from begin to end on highlighter layer 1000, and does
     * nothing before the editor exists. Offsets refer to the displayed, converted document rather
     * than to originCode.
     */
    public void highlightText(int begin, int end, Color color) {

    if (getEditor() != null) {
      TextAttributes textAttributes = new TextAttributes();
      textAttributes.setForegroundColor(color);
      getEditor().getMarkupModel().addRangeHighlighter(begin, end, 1000, textAttributes, HighlighterTargetArea.EXACT_RANGE);
    }
  }

  /**
   * Example: "a\nb" splits into two parts, does not end with a newline, and gives 2.
   */
  public int getAcceptLineCount() {
        String text = getText();
        /**
         * todo 需要排除<><>内的/r/n
         */
        int lineCount = text.split("\n", -1).length;
        return text.endsWith("\n") ? lineCount - 1 : lineCount;
    }

    /**
     * Counts the displayed document's characters, where each line break is a single LF.
     */
    public int getAcceptCharCount() {
        return getText().length();
    }


    @Override
    @NotNull
    protected EditorEx createEditor() {
        EditorEx editor = super.createEditor();
        EditorColorsScheme schemaCopy = (EditorColorsScheme) EditorColorsManager.getInstance().getGlobalScheme().clone();
        // Matches the code's font size to the label font so code reads at the chat text's size;
        // without a label font it falls back to the global editor size.
        Font font = UIManager.getFont("Label.font");
        if (font != null) {
            int size = font.getSize();
            schemaCopy.setEditorFontSize(size);
        } else {
            EditorColorsScheme schema = EditorColorsManager.getInstance().getGlobalScheme();
            schemaCopy.setEditorFontSize(schema.getEditorFontSize());
        }

        editor.setColorsScheme(schemaCopy);
        editor.setBackgroundColor(editorBackground);
        editor.setBorder(JBUI.Borders.empty());
        editor.setHorizontalScrollbarVisible(true);
        editor.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        editor.setVerticalScrollbarVisible(true);
        // No vertical bar is ever shown, which leaves vertical scrolling to the surrounding chat;
        // long lines get a horizontal bar when needed.
        editor.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // Turns off incremental find inside this editor.
        editor.putUserData(IncrementalFindAction.SEARCH_DISABLED, true);
        editor.setViewer(true);
        editor.setCaretVisible(false);
        editor.setCaretEnabled(false);
        EditorSettings settings = editor.getSettings();
        settings.setLineNumbersShown(false);
        settings.setLineMarkerAreaShown(false);
        settings.setAutoCodeFoldingEnabled(false);
        settings.setUseSoftWraps(false);
        settings.setAnimatedScrolling(true);
        settings.setBlinkCaret(false);
        settings.setRightMarginShown(false);
        settings.setShowIntentionBulb(false);

        JScrollPane scrollPane = editor.getScrollPane();
        // Starts scrolled to the top and paints the pane, both bars and the corner with the editor
        // background, so no default-colored strips show.
        scrollPane.getVerticalScrollBar().setValue(0);
        scrollPane.setBorder(JBUI.Borders.empty(0, 8));
        scrollPane.setBackground(editorBackground);
        scrollPane.getVerticalScrollBar().setBackground(editorBackground);
        scrollPane.getHorizontalScrollBar().setBackground(editorBackground);
        scrollPane.getCorner("LOWER_RIGHT_CORNER").setBackground(editorBackground);
        editorEx = editor;

        return editor;
    }

    /**
     * Returns the path from a first line of the form "// FILEPATH: path", or null otherwise.
     * Single-line text is ignored even if it matches, and text made only of line breaks, such as
     * "\n", splits into no parts. Example: "// FILEPATH: src/A.java\nint x;" gives "src/A.java".
     */
    private String matchFilePath(String text) {

        if (!text.contains("\n")) {
            return null;
        }
        String[] split = text.split("\n");
        if (split.length == 0) {
            return null;
        }
        String firstLine = split[0];

        Pattern pattern = Pattern.compile("^// FILEPATH:\\s*(.+)$");

        Matcher matcher = pattern.matcher(firstLine);

        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }


    @Override
    public void addText(String text) {
        // Appends at the end without normalizing separators, so the text should be LF-only, the
        // only separator an IntelliJ document accepts. The command is bound to this document for
        // undo.
        CommandProcessor.getInstance().executeCommand(getProject(), () -> {
            ApplicationManager.getApplication().runWriteAction(() -> {
                Document myDocument = getDocument();
                myDocument.insertString(myDocument.getTextLength(), text);

                Editor editor = getEditor();
                if (editor != null) {
                    CaretModel caretModel = editor.getCaretModel();
                    // Only a caret at or past the current end is moved to the end; any other caret
                    // position is kept.
                    if(caretModel.getOffset() >= myDocument.getTextLength()) {
                        caretModel.moveToOffset(myDocument.getTextLength());
                    }
                }
                this.revalidate();
                this.repaint();
            });
        }, null, (String) null, UndoConfirmationPolicy.DEFAULT, this.getDocument());

    }


    @Override
    public void updateText(String text) {
        // Checked on the raw text, so filePath becomes null whenever the new text has no FILEPATH
        // first line.
        filePath = matchFilePath(text);

        // Unifies CRLF, LF and lone CR into the platform separator, so the FILEPATH pattern below
        // only has to match that one separator.
        text = text.replaceAll("\r?\n|\r", System.lineSeparator());

        String finalTextContent = text;
        CommandProcessor.getInstance().executeCommand(getProject(), () -> {
        ApplicationManager.getApplication().runWriteAction(() -> {
                Document myDocument = getDocument();
                String finalText = finalTextContent;
                if(!TextUtils.isBlank(filePath)) {
                    // Removes only the leading FILEPATH line and its line break; the path itself
                    // stays in filePath.
                    finalText = finalText.replaceFirst("^// FILEPATH:\\s*.+" + System.lineSeparator(), "");
                }

                originCode = finalText;

                finalText = CodeSearchReplaceUtils.converSearchSign(finalText, language);
                // Turns separators back into LF, as the document requires.
                finalText=StringUtil.convertLineSeparators(finalText);
                String currentText = myDocument.getText();
                // Skips the replace when the text is unchanged, so resending the same streamed
                // content causes no document change.
                if (!currentText.equals(finalText)) {
                    myDocument.replaceString(0, myDocument.getTextLength(), finalText);
                }
                Editor editor = getEditor();
                if (editor != null) {
                    CaretModel caretModel = editor.getCaretModel();
                    if(caretModel.getOffset() >= myDocument.getTextLength()) {
                        caretModel.moveToOffset(myDocument.getTextLength());
                    }
                }
                this.revalidate();
                this.repaint();

            });
        }, null, (String) null, UndoConfirmationPolicy.DEFAULT, this.getDocument());
    }

    /**
     * With maxLine set, the height is the line height times maxLine; for example, 17-pixel lines
     * and a maxLine of 5 give 85, and the width stays the editor's own. The line height comes from
     * this component's font, not from the editor scheme's font size.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (maxLine == 0) {
            return size;
        }
        size.height = getLineHeight() * maxLine;
        return size;
    }

    protected boolean shouldHaveBorder() {
        return false;
    }

    private int getLineHeight() {
        return getFontMetrics(getFont()).getHeight();
    }

    /**
     * The background is always re-read. The live editor is restyled only if it exists, is not
     * disposed and a scheme is given. In that case the passed scheme replaces the clone set in
     * createEditor.
     */
    @Override
    public void refreshColor(EditorColorsScheme editorColorsScheme) {
        editorBackground = ColorUtils.getEditorBackground();
        setBackground(editorBackground);
        if (editorEx != null && !editorEx.isDisposed()) {
            if (editorColorsScheme != null) {
                editorEx.setBackgroundColor(editorBackground);
                editorEx.setColorsScheme(editorColorsScheme);
                JScrollPane scrollPane = editorEx.getScrollPane();
                scrollPane.getHorizontalScrollBar().setBackground(editorBackground);
                scrollPane.getVerticalScrollBar().setBackground(editorBackground);
                scrollPane.setBackground(editorBackground);
            }
        }
        invalidate();
        repaint();
    }

    @Override
    public DynamicPanelType getType() {
        return DynamicPanelType.CODE;
    }

    /**
     * Only stores the name, which later updateText calls pass to the search sign conversion.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage(){
        return language;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOriginCode() {
        return originCode;
    }
}
