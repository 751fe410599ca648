// Stand-in for the host API (com.intellij.diff.tools.simple.SimpleDiffViewer): only what the plug-in uses.
package com.intellij.diff.tools.simple;

import com.intellij.diff.DiffContext;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.actions.impl.SetEditorSettingsAction;
import com.intellij.diff.comparison.ByLine;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.util.base.DiffViewerBase;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diff.DiffColors;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.EditorEx;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

/** Two read-only editors side by side, the changed lines coloured in both. */
public class SimpleDiffViewer extends DiffViewerBase {
    private final List<Editor> editors = new ArrayList<>();
    private final JPanel panel = new JPanel(new GridLayout(1, 2));

    public SimpleDiffViewer(DiffContext context, DiffRequest request) {
        super(context, request);
        List<DiffContent> contents = request instanceof ContentDiffRequest r ? r.getContents() : List.of();
        List<String> titles = request instanceof ContentDiffRequest r ? r.getContentTitles() : List.of();
        for (int i = 0; i < contents.size(); i++) {
            Document document = contents.get(i) instanceof DocumentContent d ? d.getDocument()
                    : EditorFactory.getInstance().createDocument("");
            // Each side is made read-only, whatever its content; the host's side-by-side viewer
            // lets writable documents be edited in place.
            Editor editor = EditorFactory.getInstance().createEditor(document, context.getProject(), EditorKind.DIFF);
            ((EditorEx) editor).setViewer(true);
            editors.add(editor);
            JPanel side = new JPanel(new BorderLayout());
            side.add(new JLabel(i < titles.size() && titles.get(i) != null ? titles.get(i) : ""), BorderLayout.NORTH);
            side.add(editor.getComponent(), BorderLayout.CENTER);
            panel.add(side);
        }
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return editors.isEmpty() ? null : editors.get(editors.size() - 1).getContentComponent();
    }

    /** Colours the changes: removed lines on the left, inserted on the right, changed on both. */
    @Override
    public FrameDiffTool.ToolbarComponents init() {
        if (editors.size() == 2) {
            List<String> left = ByLine.lines(editors.get(0).getDocument().getText());
            List<String> right = ByLine.lines(editors.get(1).getDocument().getText());
            // Differences are computed once, by whole lines, while init runs; the host's viewer
            // computes them again whenever the documents change.
            for (ByLine.Range range : ByLine.compare(left, right)) {
                boolean changed = range.end1() > range.start1() && range.end2() > range.start2();
                mark(editors.get(0), range.start1(), range.end1(), changed ? DiffColors.DIFF_MODIFIED : DiffColors.DIFF_DELETED);
                mark(editors.get(1), range.start2(), range.end2(), changed ? DiffColors.DIFF_MODIFIED : DiffColors.DIFF_INSERTED);
            }
        }
        FrameDiffTool.ToolbarComponents components = new FrameDiffTool.ToolbarComponents();
        List<AnAction> actions = new ArrayList<>();
        actions.add(new SetEditorSettingsAction(editors));
        components.toolbarActions = actions;
        return components;
    }

    private static void mark(Editor editor, int startLine, int endLine, TextAttributesKey key) {
        for (int line = startLine; line < endLine && line < editor.getDocument().getLineCount(); line++) {
            editor.getMarkupModel().addLineHighlighter(line, 4000, key.getDefaultAttributes());
        }
    }

    @Override
    public void dispose() {
        editors.forEach(EditorFactory.getInstance()::releaseEditor);
    }
}
