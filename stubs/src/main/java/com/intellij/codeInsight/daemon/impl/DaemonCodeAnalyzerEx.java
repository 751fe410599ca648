// Stand-in for the host API (com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx): only what the plug-in uses.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.highlighting.TooltipLinkHandler;
import com.intellij.codeInsight.hint.HintManagerImpl;
import com.intellij.codeInsight.hints.InlayHintsCollector;
import com.intellij.codeInsight.hints.InlayHintsProvider;
import com.intellij.codeInsight.hints.InlayHintsSink;
import com.intellij.codeInsight.hints.presentation.PresentationRenderer;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.LightweightHint;
import com.intellij.util.Processor;
import standin.PluginXmlLoader;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the plug-in's local inspections and inlay hint providers over a file when an editor opens it
 * and after each change, keeps the problems found as highlights and shows them and the hints in the editors.
 */
public class DaemonCodeAnalyzerEx extends DaemonCodeAnalyzer {
    private static final Logger LOG = Logger.getInstance(DaemonCodeAnalyzerEx.class);
    private static final Key<List<HighlightInfo>> HIGHLIGHTS = Key.create("DaemonCodeAnalyzer.highlights");
    private static final Key<List<Object>> SHOWN = Key.create("DaemonCodeAnalyzer.shown");
    private final Project project;
    private final Set<Document> pending = ConcurrentHashMap.newKeySet();

    public DaemonCodeAnalyzerEx(Project project) {
        this.project = project;
        EditorFactory.getInstance().addEditorFactoryListener(new EditorFactoryListener() {
            @Override
            public void editorCreated(EditorFactoryEvent event) {
                Editor editor = event.getEditor();
                if (editor.getProject() == project) {
                    schedule(editor.getDocument());
                }
            }
        }, project);
    }

    /** Calls the processor with the highlights of the document at least as severe as given that touch the range. */
    public static boolean processHighlights(Document document, Project project, HighlightSeverity minSeverity, int startOffset,
                                            int endOffset, Processor<? super HighlightInfo> processor) {
        List<HighlightInfo> highlights = document.getUserData(HIGHLIGHTS);
        for (HighlightInfo info : highlights == null ? List.<HighlightInfo>of() : highlights) {
            if ((minSeverity == null || info.getSeverity().compareTo(minSeverity) >= 0)
                    && info.getEndOffset() >= startOffset && info.getStartOffset() <= endOffset && !processor.process(info)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void restart(PsiFile file) {
        Document document = PsiDocumentManager.getInstance(project).getDocument(file);
        if (document != null) {
            schedule(document);
        }
    }

    /** Analyses the document once on the UI thread, however many times it is asked before that. */
    private void schedule(Document document) {
        if (document.getUserData(HIGHLIGHTS) == null) {
            document.putUserData(HIGHLIGHTS, List.of());
            document.addDocumentListener(new DocumentListener() {
                @Override
                public void documentChanged(DocumentEvent event) {
                    schedule(document);
                }
            }, project);
        }
        // Repeated requests made before the queued run collapse into one analysis. This stub
        // analyses on the UI thread through invokeLater, whereas IntelliJ's daemon waits its
        // autoreparse delay and runs its passes on background threads.
        if (pending.add(document)) {
            ApplicationManager.getApplication().invokeLater(() -> {
                pending.remove(document);
                if (!project.isDisposed()) {
                    analyse(document);
                }
            });
        }
    }

    private void analyse(Document document) {
        PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
        if (file == null) {
            return;
        }
        List<HighlightInfo> highlights = new ArrayList<>();
        // Only the localInspection extensions listed by PluginXmlLoader run here, with no
        // inspection profile. IntelliJ runs every inspection enabled in the current profile, plus
        // its other highlighting passes.
        for (PluginXmlLoader.Extension extension : PluginXmlLoader.extensions("localInspection")) {
            if (!(extension.instance() instanceof LocalInspectionTool tool)) {
                continue;
            }
            ProblemsHolder holder = new ProblemsHolder(new InspectionManager(project), file, true);
            try {
                tool.buildVisitor(holder, true).visitFile(file);
            } catch (RuntimeException e) {
                LOG.error("inspection " + extension.attributes.get("shortName") + " failed", e);
            }
            // The severity comes straight from the extension's level attribute. IntelliJ takes it
            // from the inspection profile, where a user can change it.
            String level = extension.attributes.getOrDefault("level", "WARNING");
            for (ProblemDescriptor problem : holder.getResults()) {
                TextRange range = problem.getTextRange();
                highlights.add(new HighlightInfo(range.getStartOffset(), range.getEndOffset(), severity(problem.getHighlightType(), level),
                        problem.getDescriptionTemplate(), problem.getDescriptionTemplate(), extension.attributes.get("shortName"),
                        document.getText(range)));
            }
        }
        document.putUserData(HIGHLIGHTS, List.copyOf(highlights));
        for (Editor editor : EditorFactory.getInstance().getEditors(document, project)) {
            show(editor, file, highlights);
        }
    }

    private static HighlightSeverity severity(ProblemHighlightType type, String level) {
        return switch (type) {
            case GENERIC_ERROR -> HighlightSeverity.ERROR;
            case WEAK_WARNING -> HighlightSeverity.WEAK_WARNING;
            case INFORMATION -> HighlightSeverity.INFORMATION;
            case WARNING -> HighlightSeverity.WARNING;
            default -> "ERROR".equals(level) ? HighlightSeverity.ERROR
                    : "WEAK WARNING".equals(level) ? HighlightSeverity.WEAK_WARNING : HighlightSeverity.WARNING;
        };
    }

    /** Replaces what the last analysis showed in the editor: underlined problems and the hints of the providers for the file's language. */
    private void show(Editor editor, PsiFile file, List<HighlightInfo> highlights) {
        List<Object> shown = editor.getUserData(SHOWN);
        for (Object old : shown == null ? List.of() : shown) {
            if (old instanceof Inlay<?> inlay) {
                inlay.dispose();
            } else {
                editor.getMarkupModel().removeHighlighter((RangeHighlighter) old);
            }
        }
        List<Object> now = new ArrayList<>();
        for (HighlightInfo info : highlights) {
            TextAttributes attributes = new TextAttributes();
            attributes.setEffectType(EffectType.WAVE_UNDERSCORE);
            attributes.setEffectColor(info.getSeverity().compareTo(HighlightSeverity.ERROR) >= 0 ? Color.RED : Color.ORANGE);
            now.add(editor.getMarkupModel().addRangeHighlighter(info.getStartOffset(), info.getEndOffset(), 5000, attributes,
                    HighlighterTargetArea.EXACT_RANGE));
        }
        InlayHintsSink sink = (offset, relatesToPrecedingText, showAbove, priority, presentation) -> {
            Inlay<?> inlay = editor.getInlayModel().addBlockElement(offset, relatesToPrecedingText, showAbove, priority,
                    new PresentationRenderer(presentation));
            if (inlay != null) {
                now.add(inlay);
            }
        };
        for (PluginXmlLoader.Extension extension : PluginXmlLoader.extensions("codeInsight.inlayProvider")) {
            String language = extension.attributes.get("language");
            if (extension.instance() instanceof InlayHintsProvider<?> provider
                    && ("any".equals(language) || file.getLanguage().getID().equals(language))
                    && provider.isLanguageSupported(file.getLanguage())) {
                try {
                    collect(provider, file, editor, sink);
                } catch (RuntimeException e) {
                    LOG.error("inlay hints provider " + extension.className() + " failed", e);
                }
            }
        }
        editor.putUserData(SHOWN, now);
        if (shown == null) {
            editor.addEditorMouseMotionListener(new EditorMouseMotionListener() {
                private HighlightInfo current;

                @Override
                public void mouseMoved(EditorMouseEvent event) {
                    HighlightInfo info = highlightAt(editor, event.getMouseEvent().getPoint());
                    if (info != null && info != current) {
                        showToolTip(editor, info, event.getMouseEvent().getPoint());
                    }
                    current = info;
                }
            });
        }
    }

    private static HighlightInfo highlightAt(Editor editor, Point point) {
        int offset = editor.logicalPositionToOffset(editor.xyToLogicalPosition(point));
        List<HighlightInfo> highlights = editor.getDocument().getUserData(HIGHLIGHTS);
        for (HighlightInfo info : highlights == null ? List.<HighlightInfo>of() : highlights) {
            if (info.getStartOffset() <= offset && offset < info.getEndOffset() && info.getToolTip() != null) {
                return info;
            }
        }
        return null;
    }

    /** Shows the highlight's tooltip; its links go to the codeInsight.linkHandler whose prefix they start with. */
    private static void showToolTip(Editor editor, HighlightInfo info, Point point) {
        JEditorPane pane = new JEditorPane("text/html", info.getToolTip());
        pane.setEditable(false);
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getDescription() == null) {
                return;
            }
            for (PluginXmlLoader.Extension extension : PluginXmlLoader.extensions("codeInsight.linkHandler")) {
                String prefix = extension.attributes.get("prefix");
                if (prefix != null && e.getDescription().startsWith(prefix) && extension.instance() instanceof TooltipLinkHandler handler) {
                    handler.handleLink(e.getDescription().substring(prefix.length()), editor);
                    return;
                }
            }
        });
        HintManagerImpl.getInstanceImpl().showEditorHint(new LightweightHint(pane), editor, point, 0, 0, false);
    }

    private static <T> void collect(InlayHintsProvider<T> provider, PsiFile file, Editor editor, InlayHintsSink sink) {
        InlayHintsCollector collector = provider.getCollectorFor(file, editor, provider.createSettings(), sink);
        if (collector != null) {
            collect(collector, file, editor, sink);
        }
    }

    /** Every element of the file, each before its children; a collector that returns false stops. */
    private static boolean collect(InlayHintsCollector collector, PsiElement element, Editor editor, InlayHintsSink sink) {
        if (!collector.collect(element, editor, sink)) {
            return false;
        }
        for (PsiElement child : element.getChildren()) {
            if (!collect(collector, child, editor, sink)) {
                return false;
            }
        }
        return true;
    }
}
