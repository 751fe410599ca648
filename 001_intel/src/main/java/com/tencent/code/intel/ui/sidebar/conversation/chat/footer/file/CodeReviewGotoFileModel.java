/*
 * Supplies candidate names and matching files to an IDE goto-by-name popup used to pick files for
 * code review. The popup asks getNames for names, then getElementsByName to turn a chosen name
 * into PsiFile elements, which are drawn by a renderer sized to the main window. Files come from
 * one of three sources: files open in editors in a Gateway client, VCS-changed files while
 * isInitialLoad is set, and otherwise the filename or file-type index over project or all scope.
 * getElementsByName clears isInitialLoad on its first call, and reset() sets it again.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer.file;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.ide.util.gotoByName.ChooseByNameModel;
import com.intellij.ide.util.gotoByName.GotoFileCellRenderer;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.indexing.IdFilter;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Goto-file dialog model for AI Code Review
 */
public class CodeReviewGotoFileModel implements ChooseByNameModel, DumbAware {

    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 600;

    @NotNull
    private final Project myProject;
    private final FileType myFileType;
    private final boolean myShowLibraryContents;

    /**
     * While true, non-Gateway lookups try VCS-changed files before the index.
     */
    private boolean isInitialLoad = true;
    /**
     * Main window width, read once at construction and handed to the cell renderer as its width
     * limit.
     */
    private final int myMaxSize;

    @SuppressWarnings("deprecation")
    public CodeReviewGotoFileModel(@NotNull Project project, FileType myFileType, boolean myShowLibraryContents) {
        myProject = project;
        myMaxSize = getMainWindowWidth();
        this.myFileType = myFileType;
        this.myShowLibraryContents = myShowLibraryContents;
    }

    /**
     * Makes the next getNames and getElementsByName calls start from changed files again when not
     * running as a Gateway client.
     */
    public void reset() {
        isInitialLoad = true;
    }

    @Override
    public Object @NotNull [] getElementsByName(@NotNull final String name, boolean checkBoxState,
                                                @NotNull final String pattern) {
        // The flag is cleared on this first lookup even when no changed file matches, so later
        // lookups go straight to the index search until reset() is called.
        if (isInitialLoad && !PluginUtils.isGatewayClient()) {
            List<PsiFile> changedFiles = getChangedFiles();
            isInitialLoad = false;
            // Only exact name matches are kept; if none remain, control falls through to the index
            // search below.
            changedFiles.removeIf(f -> !name.equals(f.getName()));
            if (!CollectionUtils.isEmpty(changedFiles)) {
                return changedFiles.toArray();
            }
        } else if (PluginUtils.isGatewayClient()) {
            VirtualFile[] openFiles = FileEditorManager.getInstance(myProject).getOpenFiles();
            List<PsiFile> psiFiles = new ArrayList<>();
            for (int i = 0; i < openFiles.length; i++) {
                if (!name.equals(openFiles[i].getName())) continue;
                PsiFile psiFile = PsiManager.getInstance(myProject).findFile(openFiles[i]);
                if (psiFile != null) psiFiles.add(psiFile);
            }
            return psiFiles.toArray();
        }

        GlobalSearchScope scope = myShowLibraryContents ? GlobalSearchScope.allScope(myProject) :
                GlobalSearchScope.projectScope(myProject);
        PsiManager psiManager = PsiManager.getInstance(myProject);
        List<PsiFile> result = new ArrayList<>();
        // Finds files with exactly this name, case-sensitively; each callback returns true so
        // skipping one file keeps processing the rest.
        FilenameIndex.processFilesByNames(Set.of(name), true, scope, IdFilter.getProjectIdFilter(myProject, myShowLibraryContents), file -> {
            if (!file.isValid()) return true;
            if (file.isDirectory()) return true;
            // Project and workspace configuration files are hidden unless library contents are
            // shown.
            if (!myShowLibraryContents && ProjectUtil.isProjectOrWorkspaceFile(file)) return true;
            PsiFileSystemItem psi = psiManager.findFile(file);
            if (psi == null) return true;
            // findFile returns a PsiFile, so getContainingFile yields that same file.
            result.add(psi.getContainingFile());
            return true;
        });
        return result.toArray();
    }

    /**
     * Falls back to 800 when the project has no frame or the frame has no component.
     */
    private int getMainWindowWidth() {
        IdeFrame ideFrame = WindowManager.getInstance().getIdeFrame(myProject);
        if (ideFrame != null && ideFrame.getComponent() != null) {
            return ideFrame.getComponent().getWidth();
        } else {
            return DEFAULT_WIDTH;// Default
        }
    }

    private List<PsiFile> getChangedFiles() {
        ChangeListManager changeListManager = ChangeListManager.getInstance(myProject);
        List<VirtualFile> virtualFiles = changeListManager.getAffectedFiles();
        PsiManager psiManager = PsiManager.getInstance(myProject);
        List<PsiFile> psiFiles = new ArrayList<>();
        for (VirtualFile virtualFile : virtualFiles) {
            PsiFile psiFile = psiManager.findFile(virtualFile);
            if (psiFile == null) continue;
            psiFiles.add(psiFile);
        }
        return psiFiles;
    }

    @Override
    public String getPromptText() {
        return null;
    }

    @Override
    public String getCheckBoxName() {
        return null;
    }

    @Override
    public @NotNull String getNotInMessage() {
        return "";
    }

    @Override
    public @NotNull String getNotFoundMessage() {
        return "";
    }

    @Override
    public boolean loadInitialCheckBoxState() {
        return true;
    }

    @Override
    public void saveInitialCheckBoxState(boolean state) {
        // noop
    }

    @Override
    public @NotNull PsiElementListCellRenderer getListCellRenderer() {
        return new GotoFileCellRenderer(myMaxSize);
    }

    /**
     * Names come from editor tabs in a Gateway client, from changed files on the initial
     * non-Gateway load, and otherwise from the index. They are de-duplicated and sorted, so
     * changed files src/A.java, test/A.java and B.java give [A.java, B.java]. Unlike
     * getElementsByName, this does not clear isInitialLoad.
     */
    @Override
    public String @NotNull [] getNames(boolean checkBoxState) {
        List<String> fileNames = null;
        if (isInitialLoad && !PluginUtils.isGatewayClient()) fileNames = getChangedFilenames();
        if (PluginUtils.isGatewayClient()) {
            VirtualFile[] openFiles = FileEditorManager.getInstance(myProject).getOpenFiles();
            List<String> names = new ArrayList<>();
            for (VirtualFile file : openFiles) names.add(file.getName());
            fileNames = names;
        }
        // An empty list from either source also switches to the index, so a Gateway client with no
        // open editors lists indexed names.
        if (CollectionUtils.isEmpty(fileNames)) fileNames = getSearchedFileNames();
        Set<String> array = new HashSet<>(fileNames.size());
        array.addAll(fileNames);
        String[] result = ArrayUtilRt.toStringArray(array);
        Arrays.sort(result);
        return result;
    }

    /**
     * With a file type set, one name per file of that type in scope is listed, so duplicates can
     * occur and are removed by getNames. Otherwise all file names in the index for the scope are
     * collected into a set.
     */
    private List<String> getSearchedFileNames() {
        GlobalSearchScope scope = myShowLibraryContents ? GlobalSearchScope.allScope(myProject) :
                GlobalSearchScope.projectScope(myProject);
        List<String> fileNames;
        if (myFileType != null) {
            Collection<VirtualFile> virtualFiles = FileTypeIndex.getFiles(myFileType, scope);
            fileNames = virtualFiles.stream().map(v -> v.getName()).collect(Collectors.toList());
        } else {
            final Set<String> names = CollectionFactory.createSmallMemoryFootprintSet();
            FilenameIndex.processAllFileNames(name -> {
                names.add(name);
                return true;
            }, scope, IdFilter.getProjectIdFilter(myProject, myShowLibraryContents));
            fileNames = new ArrayList<>(names);
        }
        return fileNames;
    }

    private List<String> getChangedFilenames() {
        List<PsiFile> changedFiles = getChangedFiles();
        return changedFiles.stream().map(f -> f.getName()).collect(Collectors.toList());
    }

    @Override
    public boolean willOpenEditor() {
        return true;
    }

    @Override
    public String getElementName(@NotNull Object element) {
        // Elements that are not files have no name, and getFullName then returns null for them as
        // well.
        if (!(element instanceof PsiFile)) return null;
        return ((PsiFile) element).getName();
    }

    @Override
    public @Nullable String getFullName(@NotNull Object element) {
        if (!(element instanceof PsiFile)) return getElementName(element);
        // The full name is the virtual file's path, or null when the file has no backing virtual
        // file.
        VirtualFile virtualFile = ((PsiFile) element).getVirtualFile();
        return virtualFile != null ? virtualFile.getPath() : null;
    }

    @Override
    public String getHelpId() {
        return null;
    }

    @Override
    public String @NotNull [] getSeparators() {
        // Both separators are accepted, so a typed path matches whether it uses forward or back
        // slashes.
        return new String[]{"/", "\\"};
    }

    @Override
    public boolean useMiddleMatching() {
        // Lets a typed pattern match inside a name, not only at its start.
        return true;
    }
}
