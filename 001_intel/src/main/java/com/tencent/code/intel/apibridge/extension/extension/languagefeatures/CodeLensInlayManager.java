/*
 * Draws code lens entries as block inlays above editor lines, caching per editor the last entries
 * and the live inlays so each call rebuilds only the lines whose entries changed. renderCodeLens
 * compares the incoming map of line to entries with the cached one and disposes inlays for lines
 * that vanished or changed. It then builds a new presentation for each changed line through
 * createPresentationForCodeLens, padded by calculateIndentColumn so the lens lines up with the
 * line's indentation. clearAllForEditor disposes an editor's inlays and drops both of its caches.
 */
package com.tencent.code.intel.apibridge.extension.extension.languagefeatures;

import com.intellij.codeInsight.hints.presentation.InlayPresentation;
import com.intellij.codeInsight.hints.presentation.PresentationFactory;
import com.intellij.codeInsight.hints.presentation.PresentationRenderer;
import com.intellij.codeInsight.hints.presentation.SequencePresentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.util.TextRange;
import com.intellij.ui.AnimatedIcon;
import com.tencent.code.intel.apibridge.extension.extension.command.CommandDto;
import com.tencent.code.intel.apibridge.extension.extension.command.ExtHostCommands;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.codelens.CodeLensResult;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

public class CodeLensInlayManager {

    /**
     * Entries last rendered for each editor, keyed by 1-based line number; renderCodeLens compares
     * new input against this map.
     */
    private static final Map<Editor, Map<Integer, List<CodeLensResult>>> lastCodeLensMap = new ConcurrentHashMap<>();
    /**
     * Live inlay for each editor and 1-based line; a line has an entry only when addBlockElement
     * returned an inlay for it.
     */
    private static final Map<Editor, Map<Integer, Inlay<?>>> inlayMap = new ConcurrentHashMap<>();

    public static void renderCodeLens(Editor editor, Map<Integer, List<CodeLensResult>> codeLensMap) {

        InlayModel inlayModel = editor.getInlayModel();
        // getOrDefault does not store the empty map, so on an editor's first call every incoming
        // line counts as new.
        Map<Integer, List<CodeLensResult>> lastMap = lastCodeLensMap.getOrDefault(editor, new ConcurrentHashMap<>());
        Map<Integer, Inlay<?>> editorInlayMap = inlayMap.computeIfAbsent(editor, k -> new ConcurrentHashMap<>());

        // Remove old CodeLens lines
        for (Integer oldLine : lastMap.keySet()) {
            // A line that had lenses before but is absent from the new map loses its inlay.
            if (!codeLensMap.containsKey(oldLine)) {
                Inlay<?> oldInlay = editorInlayMap.remove(oldLine);
                if (oldInlay != null) {
                    oldInlay.dispose();
                }
            }
        }

        // Add or update CodeLens lines
        for (Map.Entry<Integer, List<CodeLensResult>> entry : codeLensMap.entrySet()) {
            int line = entry.getKey();
            List<CodeLensResult> newResults = entry.getValue();
            List<CodeLensResult> oldResults = lastMap.get(line);

            // Compare previous CodeLens data to determine if a refresh is needed
            boolean needUpdate = (oldResults == null) || !isSameCodeLensList(oldResults, newResults);

            if (needUpdate) {
                // Remove old InlayPresentation
                Inlay<?> oldInlay = editorInlayMap.remove(line);
                if (oldInlay != null) {
                    oldInlay.dispose();
                }

                int offset = editor.getDocument().getLineStartOffset(line - 1);
                int column = calculateIndentColumn(editor, line - 1);
                InlayPresentation presentation = createPresentationForCodeLens(editor, newResults, column);
                if (presentation != null) {
                    // The arguments ask for a block inlay drawn above the anchor line, with
                    // priority 0.
                    Inlay<?> inlay = inlayModel.addBlockElement(offset, false, true, 0, new PresentationRenderer(presentation));
                    // When no inlay comes back, nothing is recorded for the line, yet the cache
                    // below still takes the new data, so identical data on the next call will not
                    // try again.
                    if (inlay != null) {
                        editorInlayMap.put(line, inlay);
                    }
                }
            }
        }

        // Update CodeLens caching
        lastCodeLensMap.put(editor, new ConcurrentHashMap<>(codeLensMap));
    }

    public static InlayPresentation createPresentationForCodeLens(Editor editor, List<CodeLensResult> results, int column) {
        PresentationFactory factory;

        try {
            // The factory is built by reflection, first through a constructor taking Editor, then
            // through one taking EditorImpl; if the cast or both lookups fail, null is returned
            // and the caller adds no inlay.
            factory = PresentationFactory.class.getConstructor(Editor.class).newInstance(editor);
        } catch (Exception e) {
            try {
                factory = PresentationFactory.class.getConstructor(EditorImpl.class).newInstance((EditorImpl) editor);
            } catch (Exception ex) {
                LogManager.warn(CodeLensInlayManager.class, "Error creating PresentationFactory: " + ex.getMessage());
                return null;
            }
        }

        try {
            // Use basic methods to create icon and text presentations
            List<InlayPresentation> presentations = new ArrayList<>();

            // Add indent column
            presentations.add(factory.textSpacePlaceholder(column, true));
            // Render each CodeLens entry
            boolean first = true;
            for (CodeLensResult result : results) {
                if (!first) {
                    // The separator goes between entries only, never before the first one.
                    presentations.add(factory.smallText(" | "));
                }
                first = false;

                CommandDto commandDto = result.getCommand();
                // This sets the label on the command object held by the result itself, so the
                // change is visible to anyone else holding the same result.
                commandDto.setLabel(commandDto.getTitle());

                // Render icon
                List<String> icons = commandDto.getIconLabels();
                InlayPresentation iconPresentation = null;
                if (icons != null && !icons.isEmpty()) {
                    for (int i = 0; i < icons.size(); i++) {
                        String iconLabel = icons.get(i);
                        Icon icon = getIconByIconLabelStatic(iconLabel);

                        // Labels that getIconByIconLabelStatic does not recognise give no icon and
                        // are skipped.
                        InlayPresentation singleIcon = icon != null ? factory.smallScaledIcon(icon) : null;
                        if (singleIcon != null) {
                            if (iconPresentation == null) {
                                iconPresentation = singleIcon;
                            } else {
                                // Sequentially combine multiple icons
                                iconPresentation = factory.seq(iconPresentation, factory.smallText(" "), singleIcon);
                            }
                        }
                    }
                }

                InlayPresentation textPresentation = factory.smallText(commandDto.getText());

                InlayPresentation combinedPresentation;

                if (iconPresentation != null) {
                    combinedPresentation = factory.seq(iconPresentation, textPresentation);
                } else {
                    combinedPresentation = textPresentation;
                }

                // Clicking the entry runs its command for the editor's project; the completion
                // callback does nothing.
                InlayPresentation cmdPresentation = factory.referenceOnHover(
                    combinedPresentation,
                    (event, translated) -> {
                        ExtHostCommands.executeDtoCommand(editor.getProject(), result.getCommand(), (e) -> {
                        });
                    }
                );
                presentations.add(cmdPresentation);
            }
            // The final sequence is the indent placeholder, then each entry in list order,
            // separated by " | ".
            return new SequencePresentation(presentations);
        } catch (Exception e) {
            // An exception while building any entry discards the whole line's presentation, not
            // just that entry.
            LogManager.warn(CodeLensInlayManager.class, "Error creating CodeLens presentation: " + e.getMessage());
            return null;
        }
    }

    // Static method for basic icon resolution
    private static Icon getIconByIconLabelStatic(String iconLabel) {
        Icon icon = null;

        // Only these two labels resolve to icons; any other label returns null.
        switch (iconLabel) {
            // Copilot related icons
            case "coding-copilot-logo-mini":
                // Use Copilot main icon
                icon = SdkIcons.COPILOT_ACTIVATE;
                break;
            // Loading state icon
            case "sync~spin":
                // Use animated icon to represent loading state
                icon = AnimatedIcon.Default.INSTANCE;
                break;
        }

        return icon;
    }

    /**
     * Takes a 0-based line and measures its leading whitespace: a line "\t  foo" with tab size 4
     * gives 4 + 2 = 6; a blank or whitespace-only line gives the width of all its characters.
     */
    public static int calculateIndentColumn(Editor editor, int line) {
        int offset = editor.getDocument().getLineStartOffset(line);
        int endOffset = editor.getDocument().getLineEndOffset(line);
        String fullLine = editor.getDocument().getText(new TextRange(offset, endOffset));
        int column = 0;
        for (int i = 0; i < fullLine.length(); i++) {
            char c = fullLine.charAt(i);
            if (c == '\t') {
                // A tab counts as the editor's tab size
                int tabSize = editor.getSettings().getTabSize(editor.getProject());
                column += tabSize;
            } else if (c == ' ') {
                column++;
            } else {
                break; // Stop counting when encountering the first non-whitespace character
            }
        }
        return column;
    }

    /**
     * Entries are compared position by position, so the same lenses in a different order count as
     * a change and force a redraw.
     */
    private static boolean isSameCodeLensList(List<CodeLensResult> firstList, List<CodeLensResult> secondList) {
        if (firstList == secondList) {
            return true;
        }
        if (firstList == null || secondList == null) {
            return false;
        }
        if (firstList.size() != secondList.size()) {
            return false;
        }

        for (int i = 0; i < firstList.size(); i++) {
            CodeLensResult firstResult = firstList.get(i);
            CodeLensResult secondResult = secondList.get(i);

            // The text is compared first, then the whole command objects through equals.
            if (!firstResult.getCommand().getText().equals(secondResult.getCommand().getText())) {
                return false;
            }
            if (!Objects.equals(firstResult.getCommand(), secondResult.getCommand())) {
                return false;
            }
        }

        return true;
    }

    public static void clearAllForEditor(Editor editor) {
        // Removing the editor's inlay map before disposing means a later renderCodeLens call for
        // this editor starts with empty caches.
        Map<Integer, Inlay<?>> editorInlayMap = inlayMap.remove(editor);
        if (editorInlayMap != null) {
            for (Inlay<?> inlay : editorInlayMap.values()) {
                inlay.dispose();
            }
            editorInlayMap.clear();
        }
        // Dropping the cached entries too makes the next render treat every line as new.
        lastCodeLensMap.remove(editor);
    }
}
