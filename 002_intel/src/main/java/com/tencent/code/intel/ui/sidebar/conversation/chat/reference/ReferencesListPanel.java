/*
 * Lays out a single column of reference rows, one ReferenceComponent per ReferenceBean. A
 * reference that is marked as a system file and whose link names a file the IDE can resolve
 * becomes a FileSystemLabel with the file's own icon and a range read from the link. Every other
 * reference becomes a web link that opens in the browser. The shared GridBagConstraints stack rows
 * top to bottom in the order given, and a failure while building a row is logged and that row left
 * out.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.reference;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.components.labels.LinkListener;
import com.intellij.util.io.URLUtil;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.Range;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.URLUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;

import org.apache.http.util.TextUtils;

/**
 * 跟踪上下文列表
 */
public class ReferencesListPanel extends JBPanel {
    /**
     * GridBagLayout stores a copy of the constraints at each add, so this one object serves every
     * row.
     */
    private GridBagConstraints constraints;
    private Project project;
    private JBColor bgColor;

    /**
     * 不设置默认背景颜色
     */
    public ReferencesListPanel(Project project, List<ReferenceBean> references) {
        // Passing null leaves the panel's default background.
        this(project, references, null);
    }

    /**
     * Constructor for ReferencesListPanel.
     *
     * @param references a list of references
     */
    public ReferencesListPanel(Project project, List<ReferenceBean> references, JBColor bgColor) {
        super(new GridBagLayout());
        this.project = project;
        this.bgColor = bgColor;
        // Initialize the constraints
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.gridx = 0;
        // RELATIVE places each row below the previous one. Horizontal fill with weight 1 stretches
        // it to full width, and a 5-pixel top inset separates rows.
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.insets = JBUI.insetsTop(5);

        // Set panel properties
        setBorder(BorderFactory.createEmptyBorder());
        if (bgColor != null) {
            setBackground(bgColor);
        }
        // Add reference components
        for (ReferenceBean reference : references) {
            addReferenceComponent(reference);
        }
    }

    /**
     * Adds a reference component to the panel.
     *
     * @param reference a reference bean
     */
    private void addReferenceComponent(ReferenceBean reference) {
        String referenceLink = reference.getLink();
        VirtualFile file = null;
        try {
            if (!TextUtils.isEmpty(referenceLink) && referenceLink.indexOf("#") > 0) {
                // If the reference is a file, get the virtual file
                String path = referenceLink.substring(0, referenceLink.indexOf("#"));
                file = getVirtualFile(path);
            }
            ReferenceComponent referenceComponent;
            // A system file that fails to resolve falls back to the web-link row.
            if (reference.isSystemFile() && file != null) {
                // Create a label for the file type icon
                Icon icon = getPsiFileIcon(file);
                // Create a file system label for the file path
                Range range = URLUtils.getRangeByUrl(referenceLink);
                // Without a range in the link, an empty Range is used so the display and selection
                // flags can still be set on it.
                if (range == null) {
                    range = new Range();
                }
                range.setDontDisplayRange(reference.isIgnoreRange());
                range.setDontSelectByRange(reference.isDontSelectByRange());
                referenceComponent = new ReferenceComponent(icon, new FileSystemLabel(project, file, range,
                        reference.getNavigatedCallback()));
            } else {
                // Otherwise create an external link component
                LinkLabel<String> linkLabel = new LinkLabel<>(reference.getText(), null, new LinkListener<String>() {
                    @Override
                    public void linkSelected(LinkLabel<String> aSource, String aLinkData) {
                        URLUtils.browse(reference.getLink());
                    }
                });
                Icon icon = AllIcons.General.Web;
                linkLabel.setOpaque(false);
                referenceComponent = new ReferenceComponent(icon, linkLabel);
            }
            // Add the panel to list panel
            add(referenceComponent, constraints);
        } catch (Exception e) {
            // Any exception from link parsing or building the component skips only this reference;
            // the constructor loop goes on with the rest.
            LogManager.warn(ReferencesListPanel.class, "addReferenceComponent:" + e.toString());
        }
    }

    /**
     * Falls back to the generic file-type icon when no PSI file is found or the lookup throws.
     */
    private Icon getPsiFileIcon(VirtualFile file) {
        try {
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile == null) {
                return AllIcons.FileTypes.Any_type;
            }
            return psiFile.getIcon(Iconable.ICON_FLAG_READ_STATUS);
        } catch (Exception e) {
            return AllIcons.FileTypes.Any_type;
        }
    }

    /**
     * Tries the path as a virtual file URL first, then converts it to a local file and looks that
     * up by NIO path. A null path, a malformed URL or any other exception gives null.
     */
    private VirtualFile getVirtualFile(String path) {
        try {
            if (path == null) {
                return null;
            }
            VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(path);
            if (file != null) {
                return file;
            }
            // Fall back to converting the URL to a local file path
            File localFile = URLUtil.urlToFile(new URL(path));
            if (localFile == null) {
                return null;
            }
            return VirtualFileManager.getInstance().findFileByNioPath(localFile.toPath());
        } catch (Exception e) {
            return null;
        }
    }
}
