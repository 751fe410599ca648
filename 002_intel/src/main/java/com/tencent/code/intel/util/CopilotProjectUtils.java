/*
 * Finds the IDE's "Project" tool window, activates it, and walks the Swing components inside each
 * of its content tabs looking for tree widgets. When a tree's root, or a child of the root,
 * carries the project's name, the matching node is descended recursively, with a path built from
 * the given prefix and the node labels. Two tree model shapes are handled: DefaultMutableTreeNode
 * roots and AbstractTreeNode roots. On the AbstractTreeNode branch, the built project path is also
 * resolved through VirtualFileManager and the file's contents are logged.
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

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public class CopilotProjectUtils {
    /**
     * 获取项目目录树
     * @param pathPrefix 项目父级目录
     * @param project 项目对象
     */
    public static void getProjectTree(String pathPrefix, Project project){
        // The project name must match a tree node label exactly, case included, for any traversal
        // to happen.
        String projectName = project.getName();
        ProjectView projectView = ProjectView.getInstance(project);
        // Only these concrete ProjectViewImpl and ToolWindowManagerEx implementations are handled;
        // with any other implementation the method returns without doing anything.
        if (projectView instanceof ProjectViewImpl) {
            ToolWindowManager manager = ToolWindowManager.getInstance(project);
            if(manager instanceof ToolWindowManagerEx){
                ToolWindowManagerEx toolWindowManagerEx = (ToolWindowManagerEx) manager;
                // A null result for the "Project" id ends the method silently.
                ToolWindow toolWindow= toolWindowManagerEx.getToolWindow("Project");
                if(toolWindow != null){
                    // Activating the window with no follow-up callback makes its content
                    // components available before they are scanned.
                    toolWindow.activate(null);
                    ContentManager contentManager = toolWindow.getContentManager();
                    Content[] contents = contentManager.getContents();
                    // Each content tab is scanned on its own, and every scan receives the same
                    // pathPrefix.
                    for (Content content : contents) {
                        JComponent component = content.getComponent();
                        traverseJComponent(projectName, pathPrefix, component);
                    }
                }
            }
        }
    }

    /**
     * 遍历结构树并获取指定项目目录
     * @param projectName 项目名称
     * @param pathPrefix 项目父级目录
     * @param component 组件
     */
    private static void traverseJComponent(String projectName, String pathPrefix, JComponent component){
        // A null component ends this branch; Tree children are inspected directly, while any other
        // JComponent child is descended depth-first.
        if(component != null){
            Component[] components = component.getComponents();
            if(components != null){
                for (Component child : components) {
                    if(child instanceof Tree){
                        Tree tree = (Tree)child;
                        Object root = tree.getModel().getRoot();
                        if(root instanceof DefaultMutableTreeNode){
                            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)root;
                            // The root label comes from the user object's toString and must equal
                            // the project name for traversal to start.
                            String name = rootNode.getUserObject().toString();
                            for (int i = 0; i < rootNode.getChildCount(); i++) {
                                if(projectName.equals(name)){
                                    // The prefix and name are concatenated with no separator, so
                                    // pathPrefix must already end with one; for example "/work/"
                                    // plus "demo" gives "/work/demo".
                                    String path = pathPrefix + name;
                                    traverseTreeMutableTreeNode(rootNode, path);
                                }
                            }
                        }
                        else if(root instanceof AbstractTreeNode){
                            AbstractTreeNode<?> rootNode = (AbstractTreeNode<?>)root;
                            // For AbstractTreeNode roots the project node is looked for among the
                            // root's children rather than at the root itself, and other names are
                            // skipped.
                            for (AbstractTreeNode<?> childNode : rootNode.getChildren()) {
                                String name = childNode.getName();
                                if(!projectName.equals(name)){
                                    continue;
                                }
                                String path = pathPrefix + name;
                                traverseAbstractTreeNode(childNode, path);
                                try {
                                    // The concatenated path is passed to findFileByUrl, which
                                    // reads it as a URL; when it resolves, the file's bytes are
                                    // decoded as UTF-8 and logged under the StartupLSAgent class.
                                    VirtualFile targetPathNode = VirtualFileManager
                                            .getInstance()
                                            .findFileByUrl(path);
                                    if(targetPathNode != null){
                                        LogManager.info(
                                                StartupLSAgent.class,
                                                new String(
                                                        targetPathNode.contentsToByteArray(),
                                                        StandardCharsets.UTF_8));
                                    }
                                }
                                catch (Exception e){
                                    // Any exception is logged, and the loop moves on to the next
                                    // child.
                                    LogManager.info(StartupLSAgent.class, "AbstractTreeNode e：" + e.toString());
                                }
                            }
                        }
                    }
                    else if(child instanceof JComponent){
                        traverseJComponent(projectName,pathPrefix, (JComponent) child);
                    }
                }
            }
        }
    }

    /**
     * 以树形结构遍历项目目录
     * @param node 节点
     * @param fatherPath 父路径
     */
    private static void traverseTreeMutableTreeNode(DefaultMutableTreeNode node, String fatherPath){
        // Path.of joins each child's own label onto fatherPath; for example "/w/demo" and "src"
        // give "/w/demo/src".
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
            String filePath = Path.of(fatherPath, childNode.getUserObject().toString()).toString();
            // Only children that have children of their own are descended, so leaf nodes end the
            // recursion.
            if(childNode.getChildCount() > 0){
                traverseTreeMutableTreeNode(childNode, filePath);
            }
        }
    }

    /**
     * 以树形结构遍历项目目录
     * @param node 节点
     * @param fatherPath 父路径
     */
    private static void traverseAbstractTreeNode(AbstractTreeNode<?> node, String fatherPath){
        for (AbstractTreeNode<?> childNode : node.getChildren()) {
            // Path.of joins with the platform separator; for example, on Unix "/w/demo" and "src"
            // give "/w/demo/src".
            String filePath = Path.of(fatherPath, childNode.getName()).toString();
            // Children with an empty child list are not recursed into, so recursion stops at leaf
            // nodes.
            if(!childNode.getChildren().isEmpty()){
                traverseAbstractTreeNode(childNode, filePath);
            }
        }
    }

}
