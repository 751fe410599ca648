/*
 * Answers definition, implementation and reference queries for a file URI and cursor position by
 * using the IDE's PSI tree of the project given to init. Each query maps the URI to a local file,
 * converts the line and column to an offset, takes the token's parent element there (widened once
 * more for Go), and turns the resulting elements into context items holding path, language, text
 * and range. Definitions and implementations share one read-action lookup that resolves a
 * reference to its target. References run a capped project-wide search inside a modal progress
 * task. Every public method reports failures by returning an empty list.
 */
package com.tencent.code.intel.manager.code.analysis;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.tencent.code.intel.bean.item.ContextDocuItem;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.LanguageUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class CodeReviewCodeContextManager implements CodeContextProvider {

    /**
     * Stays null until init is called; getTextDocumentItems returns an empty list while it is
     * unset.
     */
    private Project project;

    @Override
    public List<ContextDocuItem> getDefinitions(String currentFileUri, Position position) {
        try {
            // Implementations go through the same lookup as definitions, so both return the same
            // single resolved element.
            return getTextDocumentItems(currentFileUri, position);
        } catch (Exception e) {
            LogManager.warn(CodeReviewCodeContextManager.class, "Error getting definitions: " + e.getMessage());
            return List.of();
        }
    }

    @Override
    public List<ContextDocuItem> getImplementations(String currentFileUri, Position position) {
        try {
            return getTextDocumentItems(currentFileUri, position);
        } catch (Exception e) {
            LogManager.warn(CodeReviewCodeContextManager.class, "Error getting implementations: " + e.getMessage());
            return List.of();
        }
    }

    /**
     * Returns at most one item, the element at the position or, if that element is a reference,
     * what it resolves to.
     */
    private @NotNull List<ContextDocuItem> getTextDocumentItems(String currentFileUri, Position position) {
        List<ContextDocuItem> result = ReadAction.compute(() -> {
            if (project == null) {
                return List.of();
            }

            PsiElement element = findElementAtPosition(currentFileUri, position);
            if (element == null) {
                return List.of();
            }

            // An unresolvable reference yields null here, which the following check turns into an
            // empty list.
            if (element instanceof PsiReference) {
                PsiReference reference = (PsiReference) element;
                element = reference.resolve();
            }

            if (element == null) {
                return List.of();
            }

            ContextDocuItem item = createTextDocumentItem(element);

            if (item == null) {
                return List.of();
            }
            return List.of(item);
        });
        return result;
    }

    @Override
    public List<ContextDocuItem> getReferences(String currentFileUri, Position position) {
        try {
            // The element found here is searched as is, without resolving a reference first as the
            // definition lookup does.
            PsiElement element = findElementAtPosition(currentFileUri, position);
            if (element == null) {
                return List.of();
            }

            return findReferences(element);
        } catch (Exception e) {
            LogManager.warn(CodeReviewCodeContextManager.class, "Error getting references: " + e.getMessage());
            return List.of();
        }
    }

    /**
     * Returns null when the URI cannot be mapped to a file, the file has no PSI, or there is no
     * token at the offset.
     */
    private PsiElement findElementAtPosition(String currentFileUri, Position position) {
        return ReadAction.compute(() -> {

            VirtualFile virtualFile = getVirtualFileFromUri(currentFileUri);
            if (virtualFile == null) {
                return null;
            }

            PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
            if (psiFile == null) {
                return null;
            }

            int offset = getOffset(psiFile, position);
            PsiElement element = psiFile.findElementAt(offset);
            if (element == null) {
                return null;
            }

            // Find the most appropriate element (usually the parent of the token)
            PsiElement parent = PsiTreeUtil.getParentOfType(element, PsiElement.class);
            // The parent is taken so that a lone identifier token is replaced by the named element
            // or expression that contains it.
            if (parent == null) {
                return null;
            }
            PsiFile file = parent.getContainingFile();
            if (file == null) {
                return parent;
            }
            // The language IDs are compared case-insensitively, so any casing of the Go ID takes
            // the Go branch.
            if (LanguageUtils.GF_SP_LANGUAGES.GO.getLangId().equalsIgnoreCase(file.getLanguage().getID())) {
                return getGoPsiElement(parent);
            }
            return parent;
        });
    }

    // In Go files, type specs and reference expressions are widened to their enclosing element
    private static PsiElement getGoPsiElement(PsiElement parent) {
        // Without an AST node, the element type cannot be read, so the element is kept unchanged.
        if (parent.getNode() == null) {
            return parent;
        }
        IElementType elementType = parent.getNode().getElementType();
        // The type is matched by its debug name, so only these two exact names move up one more
        // level to the enclosing element.
        switch (elementType.toString()) {
            case "SPEC_TYPE":
            case "REFERENCE_EXPRESSION":
                PsiElement nextParent = PsiTreeUtil.getParentOfType(parent, PsiElement.class);
                if (nextParent != null) {
                    return nextParent;
                }
                break;
            default:
                break;
        }
        return parent;
    }

    private List<ContextDocuItem> findReferences(PsiElement element) {
        // The search and the item building run together in one read action so that the PSI stays
        // consistent while references are read.
        FutureTask<List<ContextDocuItem>> task = new FutureTask<>(() -> {
            return ReadAction.compute(() -> {
                GlobalSearchScope scope = GlobalSearchScope.allScope(project);
                Collection<PsiReference> references = ReferencesSearch.search(element, scope, true).findAll();
                List<ContextDocuItem> res = new ArrayList<>();
                for (PsiReference reference : references) {
                    PsiElement referenceElement = reference.getElement();
                    ContextDocuItem item = createTextDocumentItem(referenceElement);
                    if (item != null) {
                        res.add(item);
                    }
                    // Stops after the item list reaches 100 entries, which limits the work done
                    // for symbols used all over the project.
                    if (res.size() >= 100) {
                        break;
                    }
                }
                return res;
            });
        });
        // The modal task is not cancellable and runs the search through to the end, filling the
        // FutureTask before it is read below.
        ProgressManager.getInstance().run(new Task.Modal(project, "AI Finding References", false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                task.run();
            }
        });

        try {
            // The wait is capped at 500 ms; on a timeout or any failure of the search, an empty
            // list is returned.
            return task.get(500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogManager.warn(CodeReviewCodeContextManager.class, "Error finding references: " + e.getMessage());
            return List.of();
        }

    }

    private int getOffset(PsiFile psiFile, Position position) {
        Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
        if (document != null) {
            // Offset is the line start plus the column, e.g. a line starting at offset 40 with
            // character 5 gives 45. A line number outside the document throws, and the public
            // methods' catch blocks turn that into an empty list.
            return document.getLineStartOffset(position.getLine()) + position.getCharacter();
        }
        // With no document, the lookup falls back to offset 0, the start of the file.
        return 0;
    }

    private VirtualFile getVirtualFileFromUri(String uriString) {
        try {
            URI uri = new URI(uriString);
            return LocalFileSystem.getInstance().findFileByPath(uri.getPath());
        } catch (URISyntaxException e) {
            LogManager.info(CodeReviewCodeContextManager.class, "URI parse failed: " + uriString);
            return null;
        }
    }

    private ContextDocuItem createTextDocumentItem(PsiElement element) {
        ContextDocuItem contextDocuItem = new ContextDocuItem();
        PsiFile file = element.getContainingFile();
        if (file == null) {
            return null;
        }
        // Elements not backed by a real file, such as in-memory PSI, produce no item.
        if (file.getVirtualFile() == null) {
            return null;
        }
        contextDocuItem.setUri(file.getVirtualFile().getPath());
        contextDocuItem.setLanguageId(file.getLanguage().getID());
        contextDocuItem.setText(element.getText());
        Document document = FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
        // The item's URI, language and text are already set at this point, but it is dropped when
        // no document can be obtained for the range.
        if (document == null) {
            return null;
        }
        // The element's start and end offsets are converted to positions within its own file's
        // document, not the document of the queried file.
        Range range = new Range(CopilotEditorUtils.position(document, element.getTextRange().getStartOffset()), CopilotEditorUtils.position(document, element.getTextRange().getEndOffset()));
        contextDocuItem.setRange(range);
        return contextDocuItem;
    }

    /**
     * Must be called before any query, because every lookup takes its PSI, documents and search
     * scope from this project.
     */
    public void init(Project project) {
        this.project = project;
    }
}
