// Stand-in for the host API (com.intellij.openapi.fileChooser.FileChooserFactory): only what the plug-in uses.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.intellij.openapi.wm.WindowManager;

import javax.swing.JFileChooser;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * File choosers over JFileChooser. With no screen (headless) a chooser takes the next answer given with
 * {@link #answerNext(String)}, or is cancelled.
 */
public class FileChooserFactory {
    private static final Logger LOG = Logger.getInstance(FileChooserFactory.class);
    private static final FileChooserFactory INSTANCE = new FileChooserFactory();
    private static final Deque<String> ANSWERS = new ArrayDeque<>();

    public static FileChooserFactory getInstance() {
        return INSTANCE;
    }

    /** The path the next chooser shown without a screen answers with (several paths separated by the path separator). */
    public static void answerNext(String paths) {
        synchronized (ANSWERS) {
            ANSWERS.add(paths);
        }
    }

    private static String nextAnswer(String title) {
        synchronized (ANSWERS) {
            String answer = ANSWERS.poll();
            LOG.info("file chooser \"" + title + "\" answered with " + (answer == null ? "cancel" : answer));
            return answer;
        }
    }

    private static File startDir(Project project, VirtualFile baseDir) {
        if (baseDir != null) {
            return new File(baseDir.getPath());
        }
        return project == null || project.getBasePath() == null ? null : new File(project.getBasePath());
    }

    public FileChooserDialog createFileChooser(FileChooserDescriptor descriptor, Project project, Component parent) {
        return (chooserProject, toSelect) -> {
            List<File> files = new ArrayList<>();
            if (GraphicsEnvironment.isHeadless()) {
                String answer = nextAnswer(descriptor.getTitle());
                if (answer != null) {
                    for (String path : answer.split(File.pathSeparator)) {
                        files.add(new File(path));
                    }
                }
            } else {
                VirtualFile first = toSelect != null && toSelect.length > 0 ? toSelect[0] : null;
                // A plain Swing JFileChooser stands in for IntelliJ's own chooser dialog.
                JFileChooser chooser = new JFileChooser(startDir(project, first));
                chooser.setDialogTitle(descriptor.getTitle());
                chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
                chooser.setFileSelectionMode(descriptor.isChooseFolders()
                        ? descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY
                        : JFileChooser.FILES_ONLY);
                Component owner = parent != null ? parent : project == null ? null : WindowManager.getInstance().getFrame(project);
                if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
                    files.addAll(descriptor.isChooseMultiple() ? List.of(chooser.getSelectedFiles()) : List.of(chooser.getSelectedFile()));
                }
            }
            List<VirtualFile> chosen = new ArrayList<>();
            // The descriptor filters files only after the dialog closes, so a file it rejects can
            // still be picked and is then dropped without notice, whereas IntelliJ's chooser keeps
            // such files from being chosen.
            for (File file : files) {
                VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
                if (descriptor.isFileSelectable(virtualFile)) {
                    chosen.add(virtualFile);
                }
            }
            // With single choice and several headless paths, only the first path that passes the
            // filter is kept.
            if (!descriptor.isChooseMultiple() && chosen.size() > 1) {
                chosen = chosen.subList(0, 1);
            }
            return chosen.toArray(new VirtualFile[0]);
        };
    }

    public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
        return (baseDir, filename) -> {
            File file = null;
            if (GraphicsEnvironment.isHeadless()) {
                String answer = nextAnswer(descriptor.getTitle());
                if (answer != null) {
                    file = new File(answer);
                }
            } else {
                JFileChooser chooser = new JFileChooser(startDir(project, baseDir));
                chooser.setDialogTitle(descriptor.getTitle());
                if (filename != null) {
                    chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), filename));
                }
                Component owner = project == null ? null : WindowManager.getInstance().getFrame(project);
                if (chooser.showSaveDialog(owner) == JFileChooser.APPROVE_OPTION) {
                    file = chooser.getSelectedFile();
                }
            }
            if (file == null) {
                return null;
            }
            String name = file.getName();
            List<String> extensions = descriptor.getExtensions();
            if (!extensions.isEmpty() && extensions.stream().noneMatch(ext -> name.endsWith("." + ext))) {
                return new VirtualFileWrapper(new File(file.getPath() + "." + extensions.get(0)));
            }
            return new VirtualFileWrapper(file);
        };
    }
}
