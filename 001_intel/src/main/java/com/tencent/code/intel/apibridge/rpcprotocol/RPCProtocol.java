/*
 * Bridges method calls between the IDE and a remote peer reached through NodeRunner, using numeric
 * service ids learned from configRPCMap. Incoming messages enter handleMessage, which splits
 * requests (type 1) from responses (type 2). A request is routed to the handler whose getMethod
 * matches the local service name, and that handler answers through a callback that calls sendRsp
 * with the request's rpc and call ids. Outgoing calls go through sendReq, which resolves the
 * remote service name to its id, sends the request, and parks the reply consumer in pendingReqMap
 * under the call id until handleResponse finds it. configRPCMap must run before either direction
 * can resolve services.
 */
package com.tencent.code.intel.apibridge.rpcprotocol;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.clipboard.MainThreadClipboard;
import com.tencent.code.intel.apibridge.extension.mainthread.command.MainThreadCommandImplementService;
import com.tencent.code.intel.apibridge.extension.mainthread.command.MainThreadCommands;
import com.tencent.code.intel.apibridge.extension.mainthread.comments.MainThreadComments;
import com.tencent.code.intel.apibridge.extension.mainthread.configuration.MainThreadConfiguration;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.apibridge.extension.mainthread.dialogs.MainThreadDialogs;
import com.tencent.code.intel.apibridge.extension.mainthread.documents.MainThreadDocumentsService;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.MainThreadBulkEditsService;
import com.tencent.code.intel.apibridge.extension.mainthread.editors.MainThreadEditorsService;
import com.tencent.code.intel.apibridge.extension.mainthread.editortabs.MainThreadEditorTabsService;
import com.tencent.code.intel.apibridge.extension.mainthread.explorer.MainThreadExplorerMenusService;
import com.tencent.code.intel.apibridge.extension.mainthread.extensions.MainThreadVscodeGitService;
import com.tencent.code.intel.apibridge.extension.mainthread.filesystem.MainThreadFileSystem;
import com.tencent.code.intel.apibridge.extension.mainthread.keybinding.KeyBindingService;
import com.tencent.code.intel.apibridge.extension.mainthread.languagefeature.MainThreadLanguageFeaturesService;
import com.tencent.code.intel.apibridge.extension.mainthread.lifecycle.MainThreadLifeCycle;
import com.tencent.code.intel.apibridge.extension.mainthread.log.MainThreadLogService;
import com.tencent.code.intel.apibridge.extension.mainthread.message.MainThreadMessageService;
import com.tencent.code.intel.apibridge.extension.mainthread.progress.MainThreadProgress;
import com.tencent.code.intel.apibridge.extension.mainthread.quickopen.MainThreadQuickOpen;
import com.tencent.code.intel.apibridge.extension.mainthread.scm.MainThreadSCM;
import com.tencent.code.intel.apibridge.extension.mainthread.secretstate.MainThreadSecretState;
import com.tencent.code.intel.apibridge.extension.mainthread.statusbar.MainThreadStatusBar;
import com.tencent.code.intel.apibridge.extension.mainthread.storage.MainThreadStorageService;
import com.tencent.code.intel.apibridge.extension.mainthread.terminal.MainThreadTerminalService;
import com.tencent.code.intel.apibridge.extension.mainthread.terminal.MainThreadTerminalShellIntegration;
import com.tencent.code.intel.apibridge.extension.mainthread.toolwindow.MainThreadToolWindow;
import com.tencent.code.intel.apibridge.extension.mainthread.webview.MainThreadWebviewsViewsService;
import com.tencent.code.intel.apibridge.extension.mainthread.webview.WebviewService;
import com.tencent.code.intel.apibridge.extension.mainthread.window.MainThreadWindow;
import com.tencent.code.intel.apibridge.extension.mainthread.workspace.MainThreadWorkspace;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class RPCProtocol {
	/**
	 * Message channel name passed to NodeRunner for both requests and responses.
	 */
	public static final String method = "rpc-protocol";

	/**
	 * Reply consumers keyed by the decimal string of the call id; an entry is removed only when a
	 * response with a matching call id arrives.
	 */
	private final Hashtable<String, Consumer<JSONObject>> pendingReqMap = new Hashtable<String, Consumer<JSONObject>>();

	/**
	 * Incoming direction: numeric rpc id to local service name, filled by configRPCMap.
	 */
	private final HashMap<Integer, String> localRpcServices = new HashMap<>();
	/**
	 * Outgoing direction: remote service name to numeric rpc id, filled by configRPCMap.
	 */
	private final HashMap<String, Integer> remoteRpcServices = new HashMap<>();
	/**
	 * Fixed set of local handlers searched in array order, so the first match wins when two share
	 * a method or class name.
	 */
	private final MainThreadBaseProxy[] handlers;
	public Project project;

	private boolean rpcReady = false;

	private int reqId = 0;

	/**
	 * Returns 0, 1, 2 and so on in call order; after Integer.MAX_VALUE it wraps to negative
	 * values.
	 */
	int reqIdGenerator() {
		return reqId++;
	}

	public RPCProtocol(Project project) {
		this.project = project;
		handlers = new MainThreadBaseProxy[]{
				new MainThreadContext(),
				new MainThreadSecretState(),
				new MainThreadWindow(),
				new WebviewService(),
				new MainThreadDocumentsService(),
				new MainThreadEditorsService(),
				new MainThreadBulkEditsService(),
				new MainThreadWorkspace(),
				new KeyBindingService(),
				new MainThreadFileSystem(),
				new MainThreadTerminalService(),
				new MainThreadTerminalShellIntegration(),
				new MainThreadLifeCycle(),
				new MainThreadConfiguration(),
				new MainThreadStorageService(),
				new MainThreadMessageService(),
				new MainThreadStatusBar(),
				new MainThreadLanguageFeaturesService(),
				new MainThreadWebviewsViewsService(),
				new MainThreadQuickOpen(),
				new MainThreadEditorTabsService(),
				new MainThreadCommandImplementService(),
				new MainThreadVscodeGitService(),
				new MainThreadCommands(),
				new MainThreadComments(),
				new MainThreadClipboard(),
				new MainThreadExplorerMenusService(),
				new MainThreadLogService(),
				new MainThreadSCM(),
				new MainThreadToolWindow(),
				new MainThreadDialogs(),
				new MainThreadProgress()};
	}


	/**
	 * Only values that are JSONObjects are read, and each is expected to carry an int nid and a
	 * string sid; a repeated key overwrites the earlier entry. For example, main
	 * {a:{nid:3,sid:"X"}} makes an incoming rpcId 3 resolve to the handler whose method is X.
	 */
	public void configRPCMap(Object main, Object ext) {
		JSONObject mainContext = JSONObject.from(main);
		JSONObject extContext = JSONObject.from(ext);

		mainContext.values().forEach(obj -> {
			if (obj instanceof JSONObject) {
				JSONObject jsonObj = JSONObject.from(obj);
				localRpcServices.put(jsonObj.getInteger("nid"), jsonObj.getString("sid"));
			}
		});
		extContext.values().forEach(obj -> {
			if (obj instanceof JSONObject) {
				JSONObject jsonObj = JSONObject.from(obj);
				remoteRpcServices.put(jsonObj.getString("sid"), jsonObj.getInteger("nid"));
			}
		});
	}

	/**
	 * Any type other than 1 or 2 is dropped silently, and any exception, including one from a null
	 * parse result, is logged as a warning and swallowed.
	 */
	public void handleMessage(String message) {
		try {
			RPCProtocolData data = JsonRpcUtils.parseObject(message, RPCProtocolData.class);
			switch (data.getType()) {
				case 1:
					handleRequest(data);
					break;
				case 2:
					handleResponse(data);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			LogManager.warn(RPCProtocol.class, "handle message error " + e.toString());
		}
	}

	private void handleRequest(RPCProtocolData data) {
		if (!(data instanceof RPCProtocolReq)) return;
		RPCProtocolReq req = (RPCProtocolReq) data;
		// The ready notification always goes to the lifecycle handler, regardless of the rpc id.
		if (req.getName().equals("$onRPCReady")) {
			// Exceptions from the lifecycle handler are not caught here; they reach
			// handleMessage's catch, so no response is sent.
			Arrays.stream(handlers).filter(handler -> handler instanceof MainThreadLifeCycle).findFirst().ifPresent(handler -> handler.handleReq(project, req.getName(), req.getArgs(), object -> sendRsp(req.getRpcId(), req.getCallId(), object)));
			return;
		}
		// An id not listed by configRPCMap drops the request without any reply.
		String rpcService = localRpcServices.get(req.getRpcId());
		if (rpcService == null) {
			LogManager.warn(RPCProtocol.class, "rpc service not found");
			return;
		}
		// If no handler's getMethod matches the service name, no response is sent.
		Arrays.stream(handlers).filter(handler -> handler.getMethod().equals(rpcService)).findFirst().ifPresent(handler -> {
			try {
				handler.handleReq(project, req.getName(), req.getArgs(), object -> sendRsp(req.getRpcId(), req.getCallId(), object));
			} catch (Exception e) {
				LogManager.warn(RPCProtocol.class, e.toString());
				// A failing handler still answers with a null result, so the remote caller gets a
				// reply for this call id.
				sendRsp(req.getRpcId(), req.getCallId(), null);
			}
		});
	}

	private void handleResponse(RPCProtocolData data) {
		RPCProtocolRsp rsp = (RPCProtocolRsp) data;
		// Example: a response with callId 7 looks up the key "7"; an id with no stored consumer is
		// ignored.
		Consumer<JSONObject> consumer = pendingReqMap.get(String.format("%d", rsp.getCallId()));
		if (consumer != null) {
			pendingReqMap.remove(String.format("%d", rsp.getCallId()));
			// A non-null result is converted to a JSONObject; a null result reaches the consumer
			// as null.
			consumer.accept(rsp.getResult() == null ? null : JSONObject.from(rsp.getResult()));
		}
	}

	/**
	 * Returns without sending if the remote service is unknown or no NodeRunner exists, and in
	 * both cases the consumer is never called. A call id is still consumed before the NodeRunner
	 * check.
	 */
	public void sendReq(String remoteService, String name, List<Object> args, Consumer<JSONObject> consumer) {
		Integer rpcId = remoteRpcServices.get(remoteService);
		if (rpcId == null) return;
		RPCProtocolReq req = new RPCProtocolReq();
		req.setRpcId(rpcId);
		req.setName(name);
		req.setCallId(reqIdGenerator());
		req.setArgs(args);
		req.setType(1);
		if (NodeRunner.getInstance(project) == null) {
			return;
		}
		NodeRunner.getInstance(project).sendMessage(method, req, "genie");
		// The consumer is stored after the message is sent; with a null consumer the call is
		// fire-and-forget and its response is ignored by handleResponse.
		if (consumer != null) pendingReqMap.put(String.format("%d", req.getCallId()), consumer);
	}

	/**
	 * Echoes the request's rpc and call ids so the remote side can match this reply to its call.
	 */
	public void sendRsp(Integer rpcId, Integer callId, Object result) {
		RPCProtocolRsp rsp = new RPCProtocolRsp();
		rsp.setRpcId(rpcId);
		rsp.setCallId(callId);
		rsp.setResult(result);
		rsp.setType(2);
		NodeRunner.getInstance(project).sendMessage(method, rsp, "genie");
	}

	@Nullable
	public MainThreadBaseProxy getService(String serviceName) {
		// Matches on the Java class simple name, such as "MainThreadClipboard", not on getMethod;
		// returns null when nothing matches.
		return Arrays.stream(handlers).filter(handler -> handler.getClass().getSimpleName().equals(serviceName)).findFirst().orElse(null);
	}

	/**
	 * The flag is only stored here; no routing in this class reads it.
	 */
	public void setRpcReady(boolean rpcReady) {
		this.rpcReady = rpcReady;
	}

	public boolean isRpcReady() {
		return rpcReady;
	}
}
