/*
 * Shows an agent-supplied tree of nodes in a lazily loaded Swing tree and turns node clicks into
 * chat requests. The constructor merges the initial TreeAction data into a shared node list, an id
 * lookup and a per-type action table, then builds the tree with every initial node as a top-level
 * row. Folder rows carry a placeholder child so they can expand. Expanding sends an expand request
 * through LspService; each progress reply is merged into the same shared tables, and the matching
 * children replace the placeholder on the Swing thread. Collapsing drops the children again, so
 * every later expand fetches them afresh.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.item.agent.AgentAction;
import com.tencent.code.intel.bean.item.agent.TreeAction;
import com.tencent.code.intel.bean.item.agent.TreeActionData;
import com.tencent.code.intel.bean.item.agent.TreeActionResultData;
import com.tencent.code.intel.bean.item.agent.TreeNode;
import com.tencent.code.intel.bean.item.agent.TreeNodeAction;
import com.tencent.code.intel.bean.item.agent.TreeNodeActionType;
import com.tencent.code.intel.bean.item.agent.TreeNodeType;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.bean.response.Notification.ChatProgressNfResponse;
import com.tencent.code.intel.bean.response.Rpc.ChatRpcResponse;
import com.tencent.code.intel.callback.LspProgressCallback;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.renderer.TreeActionCellRenderer;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.UUIDUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;

public class TreeActionPanel extends JBPanel {

    private Project project;

    private TreeAction treeAction;

    /**
     * Every node seen so far, in arrival order, with no two sharing an id; children are found here
     * by matching their parent id.
     */
    private List<TreeNode> nodes = new ArrayList<>();

    /**
     * Id to node, used only to skip nodes whose id was already added.
     */
    private Map<String, TreeNode> nodeMap = new ConcurrentHashMap<>();

    /**
     * Node type, then action name (such as the CLICK name), to the action definition that handles
     * it.
     */
    private Map<String, Map<String, TreeNodeAction>> nodeActionMap = new ConcurrentHashMap<>();

    /**
     * One flag per node id, set while an expand request for that node is in flight so a second
     * expand does not send a duplicate; collapsing the node drops its flag.
     */
    private Map<String, AtomicBoolean> loadingNodes = new ConcurrentHashMap<>();

    private JTree tree;

    public TreeActionPanel(Project project, TreeAction treeAction) {
        this.project = project;
        this.treeAction = treeAction;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(0, 0, 10, 0));
        // Must run before the tree is built, because the click and expand handlers read the maps
        // filled here.
        resolveTreeActionData(treeAction);
        initTree();
    }

    /**
     * Merges a TreeAction's data into the shared tables and is called again for every later reply.
     * An action with the same type and name as an earlier one replaces it. A node whose id is
     * already known is skipped, so the first copy of a node wins and repeated expand replies add
     * no duplicates.
     */
    private void resolveTreeActionData(TreeAction treeAction) {
        TreeActionData data = treeAction.getData();
        data.getNodeActions().forEach(i -> {
            nodeActionMap.putIfAbsent(i.getNodeType(), new HashMap<>());
            nodeActionMap.get(i.getNodeType()).put(i.getNodeAction(), i);
        });
        for (TreeNode original : data.getNodes()){
            String nodeId = original.getId();
            if (!nodeMap.containsKey(nodeId)){
                nodeMap.put(nodeId, original);
                nodes.add(original);
            }
        }
    }

    private void initTree() {
        // The root is hidden, so the top-level nodes appear as the first rows, and root handles
        // keep expand arrows on them.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        tree = new Tree(treeModel);

        tree.setCellRenderer(new TreeActionCellRenderer());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setOpaque(true);
        tree.setUI(new NoHighlightTreeUI());

        add(tree, BorderLayout.WEST);

        TreeActionData data = treeAction.getData();
        // All nodes of the initial data are added directly under the root, whatever their parent
        // id; reload makes the model publish the new structure.
        addTreeNodes(data.getNodes(), root);
        treeModel.reload();

        tree.addTreeWillExpandListener(createTreeWillExpandListener());
        tree.addTreeSelectionListener(createTreeSelectionListener());
    }

    private TreeWillExpandListener createTreeWillExpandListener(){
        return new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                // getAllowsChildren is true only for folder rows built by addTreeNodes, so expand
                // events on other rows load nothing.
                if (node.getAllowsChildren()) {
                    loadChildren(node);
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                // Children are swapped back to a single placeholder so the row keeps its expand
                // handle and the next expansion calls loadChildren for fresh data.
                if (node.getAllowsChildren()) {
                    if (node.getUserObject() instanceof TreeNode) {
                        // A request that never answered must not block the next expansion.
                        loadingNodes.remove(((TreeNode) node.getUserObject()).getId());
                    }
                    node.removeAllChildren();
                    DefaultMutableTreeNode placeHolderNode = new DefaultMutableTreeNode();
                    node.add(placeHolderNode);
                }
                DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
                // Tells the model this subtree changed so the view drops the removed rows.
                treeModel.reload(node);
            }
        };
    }

    private TreeSelectionListener createTreeSelectionListener() {
        return e -> {
            // Placeholder rows have a null user object and fail the instanceof check below, so
            // selecting one does nothing.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            if (node == null){
                return;
            }
            if (node.getUserObject() instanceof TreeNode){
                TreeNode treeNode = (TreeNode) node.getUserObject();
                String nodeType = treeNode.getType();
                Map<String, TreeNodeAction> actionMap = nodeActionMap.get(nodeType);
                if (actionMap!= null){
                    // Only the CLICK action is looked up; a node type with no entry, or with no
                    // CLICK entry, sends nothing. The listener reacts to selection changes, so
                    // clicking the row that is already selected does not fire again.
                    TreeNodeAction clickAction = actionMap.getOrDefault(TreeNodeActionType.CLICK.toString(), null);
                    if (clickAction!= null){
                       triggerTreeNodeAction(treeNode, clickAction);
                    }
                }
            }
        };
    }

    /**
     * Reads the node property named by the action through its getter by reflection: a property of
     * "label" becomes a call to getLabel() on the TreeNode. A null or empty property, a missing
     * getter, any exception from the call, or a null value all give an empty prompt; any other
     * value is turned into text with toString.
     */
    private String getPromptByNodeProperty(TreeNode treeNode, TreeNodeAction action){
        String property = action.getPromptByNodeProperty();
        if (property == null || property.isEmpty()){
            return "";
        }
        String methodName = "get" + property.substring(0, 1).toUpperCase() + property.substring(1);
        try{
            Method method = TreeNode.class.getMethod(methodName);
            Object value = method.invoke(treeNode);
            return value == null ? "" : value.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Sends a node action into chat: the action's command, the prompt read from the node and the
     * panel's agent go to chatIntention, along with the fixed arguments null, "user" and empty
     * text.
     */
    private void triggerTreeNodeAction(TreeNode treeNode, TreeNodeAction action){
        String agent = treeAction.getAgent();
        String command = action.getCommand();
        String prompt = getPromptByNodeProperty(treeNode, action);

        ChatTriggerData chatTriggerData = new ChatTriggerData(command, prompt, agent, null, "user", "");
        // 发起请求
        CopilotToolWindowFactory.chatIntention(project, chatTriggerData);
    }

    /**
     * Starts an expand request for one folder row and fills its children as progress arrives. The
     * compareAndSet on the per-id flag lets only one request run per node at a time; an expand
     * while the flag is set returns at once and leaves the placeholder in place.
     */
    private void loadChildren(DefaultMutableTreeNode node) {
        TreeNode treeNode = (TreeNode) node.getUserObject();
        DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
        String nodeId = treeNode.getId();
        AtomicBoolean loading = loadingNodes.computeIfAbsent(nodeId, k -> new AtomicBoolean(false));
        if (!loading.compareAndSet(false, true)) {
            return;
        }

        ChatRpcRequest request = buildTreeNodeQueryRequest(treeNode);
        LspService.getInstance().gfChat(request, new LspProgressCallback<ChatRpcResponse, ChatProgressNfResponse>() {

            @Override
            public void onProgress(ChatProgressNfResponse progress) {
                try {
                    // Progress notifications that carry no agent action, or one that does not
                    // parse into a TreeAction, are ignored.
                    AgentAction<?> agentAction = progress.getChatProgress().getValue().getAgentAction();
                    if (agentAction == null) {
                        return;
                    }

                    TreeAction newTreeAction = AgentAction.parseTo(agentAction, TreeAction.class);
                    if (newTreeAction == null) {
                        return;
                    }

                    // The reply is merged first, so the children are then picked from all nodes
                    // known so far whose parent id equals this node's id, including ones sent by
                    // earlier replies.
                    resolveTreeActionData(newTreeAction);
                    // 获取当前展开的节点的子节点信息
                    List<TreeNode> subNodes = nodes.stream().filter(i -> Objects.equals(i.getPId(), treeNode.getId())).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(subNodes)){
                        // Model changes are posted to the Swing event thread because the callback
                        // is not assumed to run on it; the placeholder is removed together with
                        // any old children.
                        SwingUtilities.invokeLater(() -> {
                            synchronized (node) {
                                node.removeAllChildren();
                                addTreeNodes(subNodes, node);
                                treeModel.reload(node);
                            }
                        });
                    }
                } finally {
                    // The flag is cleared after every progress message, including ignored ones, so
                    // once the first notification is handled a new expand of this node may send
                    // another request.
                    loading.set(false);
                }
            }
        });
    }

    @NotNull
    private ChatRpcRequest buildTreeNodeQueryRequest(TreeNode treeNode) {
        String conversationId = UUIDUtils.getUUIDWithoutDash();
        String messageId = UUIDUtils.getUUIDWithoutDash();
        ChatRpcRequest request = ChatRpcRequest.getChatRpcRequest(project, ChatRpcRequest.changeSeed(), "chat-agent-action-result", Collections.emptyList(), conversationId, messageId, treeAction.getAgent(), "", Collections.emptyList(), "", "", 1600);
        request.getParams().setState(treeAction.getState());
        request.getParams().setAction(treeAction.getAction());
        request.getParams().setActionResult(new TreeActionResultData(treeAction.getData().getTreeId(), treeNode.getType(), TreeNodeActionType.EXPAND.toString(), treeNode.getId()));
        return request;
    }

    /**
     * Wraps each TreeNode in a Swing node and appends it to parent in list order. Only FOLDER
     * nodes allow children, and each gets one empty placeholder child so the tree draws an expand
     * handle before real children are loaded; other types become leaves.
     */
    private void addTreeNodes(List<TreeNode> treeNodes, DefaultMutableTreeNode parent) {
        synchronized (parent) {
            for (TreeNode node : treeNodes) {
                boolean isFolder = TreeNodeType.FOLDER.toString().equals(node.getType());
                DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
                treeNode.setAllowsChildren(isFolder);
                if (isFolder) {
                    DefaultMutableTreeNode placeHolderNode = new DefaultMutableTreeNode();
                    treeNode.add(placeHolderNode);
                }

                parent.add(treeNode);
            }
        }
    }

    /**
     * Inside this UI class, tree is BasicTreeUI's own field for the installed tree, not the
     * panel's field.
     */
    static class NoHighlightTreeUI extends BasicTreeUI {
        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);
            TreePath leadSelectionPath = tree.getLeadSelectionPath();
            for (int row = 0; row < tree.getRowCount(); row++) {
                TreePath path = tree.getPathForRow(row);
                if (path != null && path.equals(leadSelectionPath)) {
                    // 移除选择高亮色
                    g.setColor(tree.getBackground());
                }
            }
        }
    }
}
