/*
 * Activates the IDE's "Project" tool window, then searches its Swing component tree depth-first
 * for a Tree and walks the nodes below the entry whose name equals the project name, building a
 * path string for each node. getProjectTree only locates the window and its content components.
 * traverseJComponent recurses through Swing containers and chooses a walker based on the tree
 * model's root type, either DefaultMutableTreeNode or the IDE's AbstractTreeNode. In the
 * AbstractTreeNode case it also resolves workspaceFolders plus the project name through the
 * virtual file system and logs that file's text.
 */
package com.tencent.code.intel.util;

import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.impl.ProjectViewImpl;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.treeStructure.Tree;
import com.tencent.code.intel.activity.StartupLSAgent;
import com.tencent.code.intel.manager.LogManager;

import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public class CopilotProjectUtils {
    /**
     * @description activate the Project tool window and traverse its root directory file tree items
     */
    public static void getProjectTree(String workspaceFolders, Project project){
        // get project name
        String projectName = project.getName();
        // get ProjectView
        ProjectView view = ProjectView.getInstance(project);
        // When the project view or window manager is not the expected implementation type, the
        // method returns without doing anything.
        if (view instanceof ProjectViewImpl) {
            // 1 get ToolWindowManager
            ToolWindowManager windowManager = ToolWindowManager.getInstance(project);
            if (windowManager instanceof ToolWindowManagerEx) {
                // 2 get ToolWindowEx
                ToolWindowManagerEx toolWindowManagerEx = (ToolWindowManagerEx) windowManager;
                // Looks up the tool window by the id "Project". The result is null when no such
                // window is registered, and then nothing is traversed.
                ToolWindow window = toolWindowManagerEx.getToolWindow("Project");
                if (window != null) {
                    window.activate(null);
                    // 3 get content
                    ContentManager contentManager = window.getContentManager();
                    Content[] contents = contentManager.getContents();
                    // Every content tab of the window is searched, not just the selected one.
                    for (Content content : contents) {
                        // 4 get all jcomponent
                        JComponent jComponent = content.getComponent();
                        // 5 traverse JComponent
                        traverseJComponent(projectName, workspaceFolders, jComponent);
                    }
                }
            }
        }
    }

    /**
     * traverseJComponent
     *
     * @param projectName
     * @param workspaceFolders
     * @param jComponent
     */
    private static void traverseJComponent(String projectName, String workspaceFolders, JComponent jComponent) {
        // The search goes down through Swing children until it reaches a Tree. It does not look
        // inside a Tree's child components.
        if (jComponent != null) {
            if (jComponent.getComponents() != null) {
                for (Component component : jComponent.getComponents()) {
                    // 6 get tree
                    if (component instanceof Tree) {
                        Tree tree = (Tree) component;
                        Object root = tree.getModel().getRoot();
                        if (root instanceof DefaultMutableTreeNode) {
                            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
                            String name = rootNode.getUserObject().toString();
                            // When the root's label equals the project name, the full subtree walk
                            // is invoked once for each child of the root.
                            for (int i = 0; i < rootNode.getChildCount(); i++) {
                                if (projectName.equals(name)) {
                                    String filePath = workspaceFolders + name;
                                    // 7 traverse DefaultMutableTreeNode
                                    traverseTreeMutableTreeNode(rootNode, filePath);
                                }
                            }
                        } else if (root instanceof AbstractTreeNode) {
                            // In this branch the project name is matched against the root's
                            // children, not against the root itself.
                            AbstractTreeNode<?> rootNode = (AbstractTreeNode<?>) root;
                            Collection<? extends AbstractTreeNode<?>> children = rootNode.getChildren();
                            for (AbstractTreeNode<?> node : children) {
                                String name = node.getName();
                                if (!projectName.equals(name)) {
                                    continue;
                                }
                                String filePath = workspaceFolders + name;
                                // 8 get all elements
                                traverseAbstractTreeNode(node, filePath);
                                // get file content
                                try {
                                    String contentFilePath = filePath;
                                    VirtualFile targetPathNode = VirtualFileManager.getInstance().findFileByUrl(contentFilePath);
                                    if (targetPathNode != null) {
                                        byte[] byteArray = targetPathNode.contentsToByteArray();
                                        // Logs the whole file body, decoded as UTF-8, under the
                                        // StartupLSAgent class.
                                        LogManager.info(StartupLSAgent.class, new String(byteArray, StandardCharsets.UTF_8));
                                    }
                                } catch (Exception e) {
                                    // Failures are logged and swallowed, so the loop continues
                                    // with the remaining children.
                                    LogManager.info(StartupLSAgent.class, "AbstractTreeNode e：" + e.toString());
                                }
                            }
                        }
                    } else if (component instanceof JComponent) {
                        // Swing containers that are not trees are searched recursively for a
                        // nested tree.
                        traverseJComponent(projectName, workspaceFolders, (JComponent) component);
                    }
                }
            }
        }
    }

    /**
     * traverseTreeMutableTreeNode
     *
     * @param tm
     * @param fatherPath
     */
    private static void traverseTreeMutableTreeNode(DefaultMutableTreeNode tm, String fatherPath) {
        // Each child is cast to DefaultMutableTreeNode, so any other TreeNode type in the model
        // throws ClassCastException.
        for (int i = 0; i < tm.getChildCount(); i++) {
            DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) tm.getChildAt(i);
            // Path.of joins the parent path and the child label with the platform separator.
            String filePath = Path.of(fatherPath, treenode.getUserObject().toString()).toString();
            // Only nodes that have children are descended into. Leaves end the recursion.
            if (treenode.getChildCount() > 0) {
                traverseTreeMutableTreeNode(treenode, filePath);
            }
        }
    }

    /**
     * traverseabstract treenode
     *
     * @param listNode
     * @param fatherPath
     */
    private static void traverseAbstractTreeNode(AbstractTreeNode<?> listNode, String fatherPath) {
        Collection<? extends AbstractTreeNode<?>> children = listNode.getChildren();
        for (AbstractTreeNode<?> node : children) {
            String filePath = Path.of(fatherPath, node.getName()).toString();
            // Recursion stops at nodes whose children collection is empty.
            if (!node.getChildren().isEmpty()) {
                traverseAbstractTreeNode(node, filePath);
            }
        }
    }
}
