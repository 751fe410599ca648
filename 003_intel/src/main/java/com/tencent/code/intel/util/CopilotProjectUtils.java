/*
 * Brings the Project tool window forward, then searches each of its content components depth-first
 * for Swing Tree controls. Where a tree's root, or a child of the root, carries the project's
 * name, its nodes are walked and each node name is joined onto a path that starts with pathPrefix
 * plus that name. For AbstractTreeNode roots, that project path is also looked up as a virtual
 * file URL, and its contents are logged as UTF-8 text when it is found. Nothing is returned; the
 * methods only read the component and node state present at call time.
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
import javax.swing.tree.TreeModel;

public class CopilotProjectUtils {

    public static void getProjectTree(String pathPrefix, Project project) {
        String projectName = project.getName();
        ProjectView projectView = ProjectView.getInstance(project);
        // Work goes ahead only when the project view is ProjectViewImpl and the manager is the Ex
        // variant; otherwise the call returns silently.
        if( projectView instanceof ProjectViewImpl) {
            ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
            if (toolWindowManager instanceof ToolWindowManagerEx) {
                ToolWindow toolWindow = ((ToolWindowManagerEx) toolWindowManager).getToolWindow("Project");
                if(toolWindow != null){
                    // Activating the window, with no callback, shows it to the user as a side
                    // effect before its components are read.
                    toolWindow.activate(null);
                    ContentManager contentManager = toolWindow.getContentManager();
                    Content[] contents = contentManager.getContents();
                    for (Content content : contents) {
                        JComponent component = content.getComponent();
                        traverseJComponent(projectName, pathPrefix, component);
                    }
                }
            }
        }
    }

    /**
     * 遍历JComponent获取每个component里面的树形结构
     * @param projectName 项目名
     * @param pathPrefix 路径前缀
     * @param component JComponent
     */
    private static void traverseJComponent(String projectName, String pathPrefix, JComponent component){
        if(null != component){
            Component[] components = component.getComponents();
            if(null != components){
                for (Component child : components) {
                    // A Tree is examined but not searched further, while any other JComponent
                    // child is searched recursively, so trees nested in panels at any depth are
                    // found.
                    if (child instanceof Tree) {
                        TreeModel model = ((Tree) child).getModel();
                        Object root = model.getRoot();
                        if(root instanceof DefaultMutableTreeNode){
                            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
                            String name = rootNode.getUserObject().toString();
                            for (int i = 0; i < rootNode.getChildCount(); i++) {
                                // For DefaultMutableTreeNode roots the project name is compared
                                // with the root's own label, not with its children's.
                                if(projectName.equals(name)) {
                                    String path = pathPrefix + name;
                                    traverseTreeMutableTreeNode(rootNode, path);
                                }
                            }
                        }else if(root instanceof AbstractTreeNode){
                            AbstractTreeNode<?> rootNode = (AbstractTreeNode<?>)root;
                            Collection<? extends AbstractTreeNode<?>> children = rootNode.getChildren();
                            // For AbstractTreeNode roots the name is matched against each child of
                            // the root instead, and children that don't match are skipped.
                            for (AbstractTreeNode<?> childNode : children) {
                                String name = childNode.getName();
                                if(!projectName.equals(name)) {
                                    continue;
                                }
                                String path = pathPrefix + name;
                                traverseAbstractTreeNode(childNode, path);
                                try {
                                    // findFileByUrl expects a URL, so pathPrefix has to supply the
                                    // scheme and parent part for this lookup to find anything. A
                                    // miss returns null and logs nothing.
                                    VirtualFile targetPathNode = VirtualFileManager.getInstance().findFileByUrl(path);
                                    if(null != targetPathNode){
                                        LogManager.info(StartupLSAgent.class, new String(targetPathNode.contentsToByteArray(), StandardCharsets.UTF_8));
                                    }
                                }catch (Exception e){
                                    LogManager.info(StartupLSAgent.class, "AbstractTreeNode e："+e.toString());
                                }
                            }
                        }
                    }else if (child instanceof JComponent) {
                        traverseJComponent(projectName, pathPrefix, (JComponent)child);
                    }
                }
            }
        }
    }

    /**
     * 递归遍历DefaultMutableTreeNode的树形结构
     * @param node 树形结构的根结点
     */
    private static void traverseTreeMutableTreeNode(DefaultMutableTreeNode node,String fatherPath){
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
            // Path.of joins with the local separator; for example, parent 'p' and child 'src' give
            // 'p/src' on Unix.
            String filePath = Path.of(fatherPath,childNode.getUserObject().toString()).toString();
            // Only nodes with children are recursed into, so leaves end each branch.
            if (childNode.getChildCount() > 0) {
                traverseTreeMutableTreeNode(childNode,filePath);
            }
        }
    }

    private static void traverseAbstractTreeNode(AbstractTreeNode<?> node,String fatherPath){
        Collection<? extends AbstractTreeNode<?>> children = node.getChildren();
        for (AbstractTreeNode<?> childNode : children) {
            // Paths are joined the same way as for DefaultMutableTreeNode, using getName().
            // getChildren() is called again on each child to decide whether to recurse.
            String filePath = Path.of(fatherPath,childNode.getName()).toString();
            if(!childNode.getChildren().isEmpty()) {
                traverseAbstractTreeNode(childNode, filePath);
            }
        }
    }
}
