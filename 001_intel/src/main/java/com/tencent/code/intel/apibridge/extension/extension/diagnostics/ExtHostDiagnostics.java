/*
 * Collects the IDE's current highlights for one file and forwards them to the node side as marker
 * data. acceptMarkersChange resolves the PsiFile and Document, then gathers highlights across the
 * whole text at the GENERIC_SERVER_ERROR_OR_WARNING level. It converts each highlight through
 * convertHighlightToMarkerData into a zero-based range with a numeric severity. It then sends one
 * $acceptMarkersChange request and logs any exception as a warning.
 */
package com.tencent.code.intel.apibridge.extension.extension.diagnostics;

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processors;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ExtHostDiagnostics {
    public static void acceptMarkersChange(final Project project, final VirtualFile file) {
        // Missing or invalid input ends the call without sending anything, so the node side keeps
        // whatever markers it last received for this file.
        if (project == null || file == null || !file.isValid()) {
            return;
        }

        try {
            // 获取 PsiFile
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile == null || !psiFile.isValid()) {
                return;
            }

            // 获取文档
            Document document = FileDocumentManager.getInstance().getDocument(file);
            if (document == null) {
                return;
            }

            // 获取所有高亮信息
            List<HighlightInfo> allHighlights = new ArrayList<>();
            // The range 0 to getTextLength() covers the whole document. The collect processor
            // appends each highlight passed to it to allHighlights.
            DaemonCodeAnalyzerEx.processHighlights(
                    document,
                    project,
                    HighlightSeverity.GENERIC_SERVER_ERROR_OR_WARNING,
                    0,
                    document.getTextLength(),
                    Processors.cancelableCollectProcessor(allHighlights)
            );

            // 转换为所需格式
            List<IMarkerData> markerData = allHighlights.stream()
                    .map(info -> convertHighlightToMarkerData(info, psiFile))
                    .collect(Collectors.toList());

            // 发送到node端
            if (NodeRunner.getInstance(project) == null) return;
            // The payload nests as [[[path, markers]]]: one argument holding a list of (path,
            // markers) pairs, with a single pair here. An empty markers list is still sent.
            NodeRunner.getInstance(project).getRpcChannel().sendReq("ExtHostDiagnostics", "$acceptMarkersChange", List.of(List.of(List.of(file.getPath(), markerData))), object -> {
            });
        } catch (Exception e) {
            LogManager.warn(ExtHostDiagnostics.class, "error Diagnostics" + e.toString());
        }
    }

    private static IMarkerData convertHighlightToMarkerData(HighlightInfo info, PsiFile file) {
        Document doc = file.getViewProvider().getDocument();
        int startOffset = info.startOffset;
        int endOffset = info.endOffset;

        int startLine = doc.getLineNumber(startOffset);
        int startCol = startOffset - doc.getLineStartOffset(startLine);
        int endLine = doc.getLineNumber(endOffset);
        int endCol = endOffset - doc.getLineStartOffset(endLine);

        final IMarkerData data = new IMarkerData();
        data.setMessage(info.getDescription());
        data.setStartLineNumber(startLine);
        data.setStartColumn(startCol);
        data.setEndLineNumber(endLine);
        data.setEndColumn(endCol);
        // 设置响应报错等级
        data.setSeverity(1);
        String severity = info.getSeverity().getName().toUpperCase();
        if (severity.contains("ERROR")) {
            data.setSeverity(8);
        } else if (severity.contains("WARN")) {
            data.setSeverity(4);
        } else if (severity.contains("INFO")) {
            data.setSeverity(2);
        }
        return data;
    }
}
