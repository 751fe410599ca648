/*
 * Runs a knowledge-base search for a chat request on a background thread, first showing which
 * bases are being searched and then a collapsible list of hits. execute shows a loading row naming
 * the user-selected bases and builds search items from those bases plus any tied to the agent and
 * command. It sends them over the LSP connection and blocks until the reply arrives. Non-empty
 * results are rendered on the UI thread and stored on the shared ChatTriggerData with their
 * grouping map before onComplete runs. cancel sets a flag, cancels the pending LSP request if one
 * exists and hides the loading row.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.task;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.api.IConnect;
import com.tencent.code.intel.bean.request.Rpc.KnowledgeBaseRetrievalsRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.KnowledgeBaseRetrievalsRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBase;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeBaseSearchItem;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.variable.KnowledgeReference;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.KnowledgeVariable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.variable.Variable;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.CollapsiblePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.reference.KnowledgeReferenceListPanel;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ColorUtils;

import io.opentelemetry.api.trace.Span;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class KnowledgeBaseRetrievalTask implements AsyncTask {

    private final Project project;
    private final ChatTriggerData data;
    private final JBPanel loadingPanel;
    /**
     * Caller-owned container for the result list; this task makes it visible only when at least
     * one reference came back.
     */
    private final JBPanel referenceResultPanel;
    private volatile TaskLoadingInfo loadingInfo;
    /**
     * Handle of the in-flight LSP call, kept so cancel can abort it; it is set during execute and
     * never cleared.
     */
    private volatile IConnect retrievalsRequestConnect;
    private volatile boolean isCancelled;

    public KnowledgeBaseRetrievalTask(Project project, ChatTriggerData data, JBPanel loadingPanel, JBPanel referenceResultPanel) {
        this.project = project;
        this.data = data;
        this.loadingPanel = loadingPanel;
        this.referenceResultPanel = referenceResultPanel;
    }

    /**
     * 从 ChatTriggerData 的变量中获取知识库
     *
     * @return KnowledgeBase 列表
     */
    private List<KnowledgeBase> getKnowledgeBases() {
        // Null or empty variables give an empty list, so the loading row shows no names and only
        // agent-bound bases can end up in the search.
        if (CollectionUtils.isEmpty(data.getVariables())) {
            return Collections.emptyList();
        }
        //通过 data.getVariables() 获取所有变量，并过滤出 KnowledgeVariable
        return data.getVariables().stream()
                .filter(v -> v instanceof KnowledgeVariable)
                .map(v -> (KnowledgeBase) v.getSelectedPlaceHolder())
                .collect(Collectors.toList());
    }

    /**
     * 将 KnowledgeBase 转换为 KnowledgeBaseSearchItem 列表
     *
     * @return List<KnowledgeBaseSearchItem>
     */
    private List<KnowledgeBaseSearchItem> getKnowledgeBaseSearchItems() {
        List<KnowledgeBase> knowledgeBases = getKnowledgeBases();
        List<KnowledgeBaseSearchItem> searchItems = knowledgeBases.stream()
                .map(kb -> new KnowledgeBaseSearchItem(kb.getId(), kb.getName(), kb.getType().getType()))
                .collect(Collectors.toList());

        // 自动添加 agent 对应的知识库
        List<KnowledgeBase> allKnowledgeBases = LspManager.getAllKnowledgeBaseList();
        // Agent-bound ids depend on both the agent and the command; they are matched against the
        // full list from LspManager, so an id missing from that list is dropped.
        List<String> knowledgeBaseIds = ProductService.getInstance().getKnowledgeBaseIds(data.getAgent(), data.getCommand());
        // Either list being empty skips the addition. Duplicates are not removed: if the user
        // selected base A and the agent maps to A and B, the items become A, A, B.
        if (CollectionUtils.isNotEmpty(allKnowledgeBases) && CollectionUtils.isNotEmpty(knowledgeBaseIds)) {
            List<KnowledgeBase> agentKnowledgeBases = allKnowledgeBases.stream()
                    .filter(kb -> knowledgeBaseIds.contains(kb.getId()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(agentKnowledgeBases)) {
                searchItems.addAll(agentKnowledgeBases.stream()
                        .map(kb -> new KnowledgeBaseSearchItem(kb.getId(), kb.getName(), kb.getType().getType()))
                        .collect(Collectors.toList()));
            }
        }
        return searchItems;
    }

    private TaskLoadingInfo createLoadingInfo() {
        // 获取知识库列表
        List<KnowledgeBase> knowledgeBases = getKnowledgeBases();
        // Only the user-selected bases are stored on the data, not the agent-bound ones added
        // later for the search.
        data.setKnowledgeBases(knowledgeBases);
        String loadingTip = LocaleManager.get("ui.chat.variable.knowledgeBase.retrievals.loading");

        // Each name gets a '#' prefix, so bases Foo and Bar display as '#Foo #Bar' beside the
        // spinner.
        List<String> displayNames = knowledgeBases.stream()
                .map(kb -> "#" + kb.getName())
                .collect(Collectors.toList());

        JBPanel panel = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        JBLabel loadingLabel = new JBLabel(loadingTip, new AnimatedIcon.Default(), JBLabel.LEFT);
        loadingLabel.setForeground(Color.LIGHT_GRAY);
        JBLabel retrievalsLabel = new JBLabel(String.join(" ",displayNames));
        retrievalsLabel.setForeground(ColorUtils.getTextHighlightColor());
        panel.add(loadingLabel);
        panel.add(retrievalsLabel);
        panel.setBackground(ColorUtils.getCollapseReferenceBackground());
        panel.setBorder(JBUI.Borders.empty(4));
        loadingPanel.add(panel);
        loadingPanel.setVisible(true);

        return new TaskLoadingInfo(loadingTip, loadingLabel, panel);
    }

    @Override
    public void execute(Runnable onComplete) {
        ThreadManager.getInstance().runThread(() -> {
            //新建root span
            Span span = TelemetryService.getInstance().createRootSpan("start KnowledgeBaseRetrievalTask ....");
            // Built on the UI thread while the worker waits; it also records the selected bases on
            // the data before any cancellation check.
            ApplicationManager.getApplication().invokeAndWait(() -> loadingInfo = createLoadingInfo());
            try {
                if (isCancelled) {
                    loadingInfo.hideLoadingPanel();
                    return;
                }

                // Blocks this worker until the LSP reply or failure arrives; a failure surfaces as
                // an exception and lands in the catch below.
                KnowledgeBaseRetrievalsRpcResponse.KnowledgeBaseRetrievalsRpcResult result = retrieveKnowledgeBase(data);

                List<KnowledgeReference> references = result.getItems();
                Map<String, List<KnowledgeReference>> maps = result.getMaps();
                // This second check covers a cancel that arrived while the request was pending.
                if (!isCancelled) {
                    loadingInfo.setCompleted(true);
                    triggerChatWithKnowledgeReference(references, maps);
                }
            } catch (Exception e) {
                // Errors are only logged and nothing is written to the data; finally still calls
                // onComplete, so the chat goes on without knowledge references.
                LogManager.warn(KnowledgeBaseRetrievalTask.class, "execute KnowledgeBaseRetrievalTask failed:" + e);
            } finally {
                //end span
                TelemetryService.getInstance().endSpan(span);
                // Unlike the snippet task, onComplete here does not depend on the conversation's
                // running state; it runs on every non-cancelled exit, success or failure.
                if (!isCancelled) {
                    loadingInfo.setCompleted(true);
                    onComplete.run();
                }
            }
        });
    }

    @Override
    public void cancel() {
        isCancelled = true;
        if (retrievalsRequestConnect != null) {
            retrievalsRequestConnect.cancel(project);
        }
        if (loadingInfo != null) {
            loadingInfo.hideLoadingPanel();
        }
    }

    /**
     * 调用 LSP 服务中的 gfKnowledgeBaseRetrievals 方法来进行知识库检索, 并阻塞等待结果返回
     *
     * @param data 包含知识库检索所需的信息，如消息 ID、用户输入等
     * @return 知识库检索可能返回的结果
     * @throws Exception
     */
    private KnowledgeBaseRetrievalsRpcResponse.KnowledgeBaseRetrievalsRpcResult retrieveKnowledgeBase(ChatTriggerData data) throws Exception {
        String messageId = data.getMessageId();
        // The enterprise id and the message id travel with the search items, and the raw user
        // input is sent as the query.
        String enterpriseID = new TencentCloudAuthManager(project).getEnterpriseID();
        //将 KnowledgeBase 转换为 KnowledgeBaseSearchItem 列表
        List<KnowledgeBaseSearchItem> searchItems = getKnowledgeBaseSearchItems();
        String query = data.getInput();
        // Bridges the callback-style LSP API to a blocking wait: success completes the future with
        // the response, failure completes it with an Exception carrying only the message.
        CompletableFuture<KnowledgeBaseRetrievalsRpcResponse> future = new CompletableFuture<>();
        KnowledgeBaseRetrievalsRpcRequest request = KnowledgeBaseRetrievalsRpcRequest.getKnowledgeBaseRetrievalsRpcRequest(project, messageId, enterpriseID, searchItems, query);
        retrievalsRequestConnect = LspManager.getLsp().gfKnowledgeBaseRetrievals(request, new LspCallback<KnowledgeBaseRetrievalsRpcResponse>() {
            @Override
            public void onSuccess(KnowledgeBaseRetrievalsRpcResponse result) {
                future.complete(result);
            }

            @Override
            public void onFailed(int code, String msg, Object data, KnowledgeBaseRetrievalsRpcResponse result) {
                future.completeExceptionally(new Exception(msg));
            }
        });
        // get has no timeout, so this thread waits as long as the call stays unanswered; a failure
        // arrives here as an ExecutionException wrapping the Exception above.
        KnowledgeBaseRetrievalsRpcResponse response = future.get();
        return response.getKnowledgeBaseRetrievals();
    }

    /**
     * 知识库检索后的结果处理
     *
     * @param references 知识库检索结果
     */
    private void triggerChatWithKnowledgeReference(List<KnowledgeReference> references, Map<String, List<KnowledgeReference>> maps) {
        // With no references nothing is shown, and the data's knowledge references and map are
        // left untouched.
        if (CollectionUtils.isEmpty(references)) {
            return;
        }

        // Rendering is posted to the UI thread while the data fields are set right away on the
        // worker, so they may be written before the panel appears.
        ThreadManager.getInstance().runUiThread(() -> {
            showReferenceResult(references);
        });

        data.setKnowledgeReferences(references);
        data.setKnowledgeReferenceMaps(maps);
    }

    public void showReferenceResult(List<KnowledgeReference> knowledgeReferences) {
        if (CollectionUtils.isEmpty(knowledgeReferences)) {
            return;
        }
        int size = knowledgeReferences.size();

        // The title is formatted with the reference count, for example 3 when three items came
        // back.
        String title = LocaleManager.get("ui.chat.variable.knowledgeBase.retrievals.references.title", size);

        JBColor bgColor = ColorUtils.getCollapseReferenceBackground();

        // size > 0 always holds here because empty lists returned early above.
        CollapsiblePanel referencePanel = new CollapsiblePanel(project, title, bgColor, size > 0, false);
        referencePanel.setBackground(bgColor);
        referencePanel.addContent(new KnowledgeReferenceListPanel(project, knowledgeReferences, bgColor));


        JBPanel panel = new JBPanel(new BorderLayout());
        panel.setBackground(bgColor);
        panel.setBorder(JBUI.Borders.empty(3, 8));

        panel.add(referencePanel, BorderLayout.CENTER);

        // Each call appends a new panel, so repeated calls stack result lists rather than
        // replacing them; the bottom border of 8 spaces the list from what follows.
        referenceResultPanel.add(panel);
        referenceResultPanel.setBorder(JBUI.Borders.empty(0, 0, 8, 0));
        referenceResultPanel.setVisible(true);
    }
}
