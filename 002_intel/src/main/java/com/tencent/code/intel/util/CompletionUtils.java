/*
 * Reads and edits the selected solution of the most recent completion response that LspManager
 * holds, and inserts its first line into the document. Every accessor goes through the same chain:
 * getCompletionRpcResponse, then the isEmptyCompletion and isEmptySolution checks, then
 * getSolution, which picks solutions[index]. Setters quietly do nothing when there is no selected
 * solution, and getters return null. insertFirstLineCompletion also consumes the solution's paired
 * repair symbols, so they are inserted once.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.PairedSymbolBean;
import com.tencent.code.intel.bean.item.RepairSymbol;
import com.tencent.code.intel.bean.response.Rpc.CompletionRpcResponse;
import com.tencent.code.intel.handle.CodeUserInputHandler;
import com.tencent.code.intel.manager.LspManager;

import java.util.List;

import org.apache.http.util.TextUtils;

public class CompletionUtils {
    public static int insertFirstLineCompletion(Editor editor, boolean isAddGap, int lineStartOffset,
                                                boolean isAtLineEnd, PsiFile psiFile, Document document,
                                                String firstLineCompletion, String lineSuffix) {
        // Counts characters inserted after lineStartOffset. It is used to compute the returned
        // offset just past the inserted text and any line suffix.
        int inlineEndOffset = 0;
        if (isAddGap) {
            // In gap mode, the solution's leading indentation is put in front of the first line.
            // With lineStartOffset 100, indentOffset 96 and "    foo()" (9 characters),
            // inlineEndOffset is -4 + 9 = 5, so the text ends at 105. If there is no insert text,
            // nothing is written and the offset stays 0.
            int indentOffset = CopilotEditorUtils.getLineStartOffset(editor, lineStartOffset);
            if (getSolution() != null && !TextUtils.isEmpty(getSolution().getInsertText())) {
                String insertText = getSolution().getInsertText();
                String leadingIndentation = RegexUtils.getLeadingIndentation(insertText);
                CodeUserInputHandler.replaceString(isAtLineEnd, psiFile, document, indentOffset, lineStartOffset,
                        leadingIndentation + firstLineCompletion);
                inlineEndOffset = indentOffset - lineStartOffset + (leadingIndentation + firstLineCompletion).length();
            }
        } else {
            PairedSymbolBean pairedSymbolBean = getPairedSymbolBean();
            // Each repair symbol's target offset is shifted by the total content already inserted,
            // because earlier insertions move later text right. The list is cleared afterwards so
            // the symbols cannot be applied twice.
            if (pairedSymbolBean != null && !CollectionUtils.isEmpty(pairedSymbolBean.getRepairSymbols())) {
                for (RepairSymbol repairSymbol : pairedSymbolBean.getRepairSymbols()) {
                    CodeUserInputHandler.insertString(isAtLineEnd, psiFile, document,
                            inlineEndOffset + repairSymbol.getTargetOffset(), repairSymbol.getRenderContent());
                    inlineEndOffset += repairSymbol.getRenderContent().length();
                }
                pairedSymbolBean.getRepairSymbols().clear();
            } else {
                // Without repair symbols, the first line is inserted as-is at lineStartOffset.
                CodeUserInputHandler.insertString(isAtLineEnd, psiFile, document,
                        lineStartOffset, firstLineCompletion);
                inlineEndOffset = firstLineCompletion.length();
            }
        }
        // The suffix length is added even though this method does not write the suffix. A null or
        // empty suffix adds 0.
        return lineStartOffset + inlineEndOffset + (TextUtils.isEmpty(lineSuffix) ? 0 : lineSuffix.length());
    }

    public static String getSuffixSymbol() {
        CompletionRpcResponse.Completion.Solution selectSolution = getSolution();
        if (selectSolution != null) {
            return selectSolution.getSuffixSymbol();
        }
        return null;
    }

    public static boolean setSuffixSymbol(String suffixSymbol) {
        CompletionRpcResponse.Completion.Solution selectSolution = getSolution();
        if (selectSolution != null) {
            selectSolution.setSuffixSymbol(suffixSymbol);
            return true;
        }
        return false;
    }

    public static PairedSymbolBean getPairedSymbolBean() {
        CompletionRpcResponse.Completion.Solution selectSolution = getSolution();
        if (selectSolution != null) {
            return selectSolution.getPairedSymbolBean();
        }
        return null;
    }

    public static void setPairedSymbolBean(PairedSymbolBean pairedSymbolBean) {
        CompletionRpcResponse.Completion.Solution solution = getSolution();
        if (solution != null) {
            solution.setPairedSymbolBean(pairedSymbolBean);
        }
    }

    public static List<String> getContentList() {
        CompletionRpcResponse.Completion.Solution solution = getSolution();
        if (solution != null) {
            return solution.getContent();
        }
        return null;
    }

    public static CompletionRpcResponse.Completion.Solution getSolution() {
        if (!isEmptySolution()) {
            CompletionRpcResponse.Completion completion = getCompletion();
            if (completion != null) {
                // Only reached after isEmptySolution has confirmed the index is below the solution
                // count.
                return completion.getSolutions().get(completion.getIndex());
            }
        }
        return null;
    }

    public static CompletionRpcResponse.Completion getCompletion() {
        if (!isEmptyCompletion()) {
            return getCompletionRpcResponse().getCompletion();
        }
        return null;
    }

    public static CompletionRpcResponse getCompletionRpcResponse() {
        return LspManager.getInstance().getLastCompletionRpcResponse();
    }

    public static boolean isEmptySolution() {
        if (!isEmptyCompletion()) {
            CompletionRpcResponse.Completion completion = getCompletion();
            // An index past the end counts as empty. With 2 solutions, index 2 gives 3 > 2, which
            // is empty.
            return completion == null || CollectionUtils.isEmpty(completion.getSolutions())
                    || completion.getIndex() + 1 > completion.getSolutions().size();
        }
        // Also reached when there is no completion at all, which means there is no solution either.
        return true;
    }

    public static boolean isEmptyCompletion() {
        CompletionRpcResponse completionRpcResponse = getCompletionRpcResponse();
        // A response without a completion is treated the same as having no response.
        return completionRpcResponse == null || completionRpcResponse.getCompletion() == null;
    }
}
