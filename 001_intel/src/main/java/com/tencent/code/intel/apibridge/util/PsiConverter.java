/*
 * Converts a PSI tree into LSP4J DocumentSymbol trees. Each top-level child of the file goes
 * through convertElement, which asks a SymbolResolver chosen by the element's language ID for a
 * kind, a name and a name identifier. An element with a kind and a non-empty name becomes a symbol
 * whose ranges come from document offsets, and its children are converted the same way. Python
 * statement-list nodes never become symbols themselves; inside a symbol, their children are lifted
 * to that symbol's level. Elements in languages without a resolver yield no symbols.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.apibridge.util.resolver.GoSymbolResolver;
import com.tencent.code.intel.apibridge.util.resolver.JAVASymbolResolver;
import com.tencent.code.intel.apibridge.util.resolver.JSSymbolResolver;
import com.tencent.code.intel.apibridge.util.resolver.KOTLINSymbolResolver;
import com.tencent.code.intel.apibridge.util.resolver.PythonSymbolResolver;
import com.tencent.code.intel.apibridge.util.resolver.SymbolResolver;
import com.tencent.code.intel.manager.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;
import org.jetbrains.annotations.NotNull;

public class PsiConverter {

     /**
     * 将PsiFile转换为DocumentSymbol列表
     */
public List<DocumentSymbol> convertPsiToDocumentSymbols(PsiFile psiFile) {
        List<DocumentSymbol> allSymbols = new ArrayList<>();

        if (psiFile == null) {
            return allSymbols;
        }

        for (PsiElement fileChild : psiFile.getChildren()) {
            DocumentSymbol symbol = convertElement(fileChild);
            if(symbol!=null){
                allSymbols.add(symbol);
            }
        }

        return allSymbols;
    }

    /**
     * 转换单个PSI元素
     */
    private DocumentSymbol convertElement(PsiElement element) {


        // 检查元素是否应该被转换
        SymbolKind kind = getSymbolKind(element);
        // Null means either the language has no resolver or the resolver does not treat this
        // element as a symbol. In both cases nothing under this element is returned.
        if (kind == null) {
            // 如果当前元素不转换，但需要检查子元素
            if (shouldProcessChildren(element)) {
                List<DocumentSymbol> children = new ArrayList<>();
                for (PsiElement child : element.getChildren()) {
                    DocumentSymbol childSymbol = convertElement(child);
                    if (childSymbol != null) {
                        children.add(childSymbol);
                    }
                }
                return null; // 返回null表示不创建符号，但子元素已被处理
            }
            return null;
        }

        String name = getName(element);
        // TextUtils.isEmpty counts null as empty, so a null or empty name drops the element
        // together with its whole subtree.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        Range range = getRange(element);
        Range selectionRange = getSelectionRange(element);

        List<DocumentSymbol> children = new ArrayList<>();
        for (PsiElement child : element.getChildren()) {
            // 检查子元素是否也应该被转换
            if (shouldProcessChildren(child) && getSymbolKind(child)==null) {
                for (PsiElement grandChild : child.getChildren()){
                    DocumentSymbol childSymbol = convertElement(grandChild);
                    if (childSymbol != null) {
                        children.add(childSymbol);
                    }
                }
            } else {
                DocumentSymbol childSymbol = convertElement(child);
                if (childSymbol != null) {
                    children.add(childSymbol);
                }
            }
        }

        return new DocumentSymbol(name, kind, range, selectionRange, null, children);
    }

    private boolean shouldProcessChildren(PsiElement element) {
        // 定义哪些节点的子节点应该被进一步处理
        // 例如，处理语句块的子节点，但忽略语句块本身
        String className = element.getClass().getName();
        // Matched by exact runtime class name, so subclasses and other languages' block nodes do
        // not match.
        return "com.jetbrains.python.psi.impl.PyStatementListImpl".equals(className);
    }


    /**
     * 获取元素的符号类型
     */
    private SymbolKind getSymbolKind(PsiElement element) {
        SymbolResolver symbolResolver = getSymbolResolver(element);
        if (symbolResolver == null) {
            return null;
        }
        return symbolResolver.resolveSymbolKind(element);
    }


    /**
     * 获取元素的名称
     */
    private String getName(PsiElement element) {
        SymbolResolver symbolResolver = getSymbolResolver(element);
        if (symbolResolver == null) {
            // Only reached when no resolver exists. convertElement calls getName only after
            // getSymbolKind has found a resolver, so this fallback never appears in its output.
            return "Unnamed";
        }
        return symbolResolver.resolveName(element);
    }

    /**
     * 获取元素的范围
     */
    private Range getRange(PsiElement element) {
        TextRange textRange = element.getTextRange();
        // Without a document, the element gets the empty range 0:0 to 0:0.
        Document document = FileDocumentManager.getInstance().getDocument(element.getContainingFile().getVirtualFile());
        if (document == null) {
            return new Range(new Position(0, 0), new Position(0, 0));
        }
        int startOffset = textRange.getStartOffset();
        int endOffset = textRange.getEndOffset();
        Position start = getPosition(document, startOffset);
        // TextRange's end offset is exclusive, which matches LSP's exclusive end position.
        Position end = getPosition(document, endOffset);
        return new Range(start, end);
    }

    /**
     * 获取选择范围（通常是元素的名称范围）
     */
    private Range getSelectionRange(PsiElement element) {
        SymbolResolver symbolResolver = getSymbolResolver(element);
        if (symbolResolver == null) {
            return  getRange(element);
        }
        PsiElement nameIdentifier = symbolResolver.resolveNameIdentifier(element);
        // Falls back to the whole element's range when the resolver finds no name identifier.
        return nameIdentifier != null ? getRange(nameIdentifier) : getRange(element);
    }

    @NotNull
    private Position getPosition(Document document, int offset) {
        try {
            int line = document.getLineNumber(offset);
            int lineStartOffset = document.getLineStartOffset(line);
            int column = offset - lineStartOffset;
            return new Position(line, column);
        } catch (Exception ex) {
            LogManager.info(PsiConverter.class, ex.toString());
            return new Position(0, 0);
        }
    }

    private SymbolResolver getSymbolResolver(PsiElement element){
        String languageIdentifier = element.getLanguage().getID();
        return getSymbolResolver(languageIdentifier);
    }
    private SymbolResolver getSymbolResolver(String languageIdentifier){
        SymbolResolver symbolResolver = null;
        // Language IDs are compared case-sensitively, a new resolver is created on every call, and
        // an unlisted language gives null.
        switch (languageIdentifier) {
            case "JAVA":
                symbolResolver = new JAVASymbolResolver();
                break;
            case "Python":
                symbolResolver = new PythonSymbolResolver();
                break;
            case "kotlin":
                symbolResolver = new KOTLINSymbolResolver();
                break;
            case "JavaScript":
                symbolResolver = new JSSymbolResolver();
                break;
            case "go":
                symbolResolver = new GoSymbolResolver();
                break;
            default:
                break;
        }
        return symbolResolver;
    }
}
