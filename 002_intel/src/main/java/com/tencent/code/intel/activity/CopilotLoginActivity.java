/*
 * Runs once per project open on a background thread to move chat history and start the plugin.
 * Chat conversations kept at application level are first moved into the project's own store. After
 * that, initProject does the one-time, JVM-wide setup: status bar, LSP service, a VFS change
 * listener, the IDE life-cycle listener and the token refresh schedule. A static flag makes every later call, from any project,
 * only notify the tool window. The refresh schedule is a static single-thread executor that is
 * replaced each time initRefreshTokenTask runs.
 */
package com.tencent.code.intel.activity;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.tencent.code.intel.bean.response.auth.TokenInfo;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.listener.CopilotAppLifecycleListener;
import com.tencent.code.intel.listener.CopilotBulkFileListener;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.AppConversationPersistState;
import com.tencent.code.intel.ui.sidebar.conversation.chat.store.ConversationPersistState;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class CopilotLoginActivity implements StartupActivity.Background {
  /**
   * Shared by every project in the IDE process: it lets initialization run once per JVM, not once
   * per project.
   */
  private static final AtomicBoolean hasRun = new AtomicBoolean(false);
  /**
   * At most one refresh scheduler exists at a time. initRefreshTokenTask shuts down the previous
   * one before it creates another.
   */
  private static ScheduledExecutorService initRefreshTokenSchedule;


  @Override
  public void runActivity(@NotNull Project project) {
    LogManager.info(CopilotLoginActivity.class, "runActivity by Background");
    // migrate chat history data
    migrateChatHistoryData(project);
    // initialize plugin
    initProject(project, true);
  }

  public static void initProject(Project project, boolean isBackground) {
    // Atomically switches the flag from false to true, so when two projects open at the same time
    // only one runs the setup below.
    if (!hasRun.compareAndSet(false, true)) {
      LogManager.info(CopilotLoginActivity.class, "插件已经运行，本次不生效");
      // Later projects skip the setup but still get their tool window told that the plugin is
      // running.
      CopilotToolWindowFactory.onPluginStatusChange(project, true, true);
      return;
    }
    // Only callers outside the startup activity show the status bar loading state. The background
    // path starts without it.
    if (!isBackground) {
      StatusBarService.getInstance().loading(project, true);
      StatusBarService.getInstance().updateState();
    }
    String ideName = ApplicationInfo.getInstance().getVersionName();
    String ideVersion = ApplicationInfo.getInstance().getApiVersion();
    LogManager.info(CopilotLoginActivity.class, "IDE: " + ideName + "-" + ideVersion);
    LspService.getInstance().init(project);
    // 内容变化监听
    ApplicationManager.getApplication().getMessageBus().connect()
            .subscribe(VirtualFileManager.VFS_CHANGES, new CopilotBulkFileListener());
    // 注册ide生命周期事件订阅
    ApplicationManager.getApplication().getMessageBus().connect()
            .subscribe(AppLifecycleListener.TOPIC, new CopilotAppLifecycleListener());

    initRefreshTokenTask(project);
  }

  public static void migrateChatHistoryData(Project project) {
    LogManager.info(CopilotLoginActivity.class, "migrateChatHistoryData:" + project.getName());
    try {
      // Copied into a new list because conversations are removed from the app store inside the
      // loop, which would otherwise change the collection while it is being walked.
      List<Conversation> appConversations = new ArrayList<>(AppConversationPersistState.getInstance().getAll());
      if (CollectionUtils.isNotEmpty(appConversations)) {
        ConversationPersistState conversationPersistState = ConversationPersistState.getInstance(project);
        for (Conversation conversation : appConversations) {
          // Duplicates are detected with contains, so a conversation the project already holds (by
          // equals) is not added a second time.
          if (!conversationPersistState.getAll().contains(conversation)) {
            ConversationPersistState.getInstance(project).add(conversation);
          }
          // Each conversation is removed from the app store whether or not it was added, so the
          // application-level store is drained. If an exception occurs part-way, the entries
          // already handled stay moved and the rest stay put.
          AppConversationPersistState.getInstance().remove(conversation);
        }
      }
    } catch (Exception e) {
      LogManager.warn(CopilotLoginActivity.class, "migrate chat history data failed, e: " + e.getMessage());
    }
  }

  public static void initRefreshTokenTask(Project project) {
    int hourInterval = 24;
    // Any earlier schedule is stopped first, even when the product check below then returns
    // without making a new one.
    if (initRefreshTokenSchedule != null && !initRefreshTokenSchedule.isTerminated()) {
      initRefreshTokenSchedule.shutdown();
      initRefreshTokenSchedule = null;
    }
    // Token refresh is scheduled only for the multiple-auth, external-link, external-link-v2 or
    // custom-hostname product modes. In every other mode no refresh task runs.
    if (!ProductService.getInstance().isMultipleAuth() && !ProductService.getInstance().isExternalLink()
            && !ProductService.getInstance().isCustomHostname() && !ProductService.getInstance().isExternalLinkV2()) {
      return;
    }
    initRefreshTokenSchedule = Executors.newScheduledThreadPool(1);
    // With an initial delay of 0 and a fixed delay, the first refresh runs at once and each later
    // one starts 24 hours after the previous one finishes. The stored token is read again on every
    // run, and the run is skipped when there is no refresh token.
    initRefreshTokenSchedule.scheduleWithFixedDelay(() -> {
      TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(project);
      TokenInfo tokenInfo = CopilotSettingsService.getInstance().getTokenInfo();
      if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getRefreshToken())) {
        tencentCloudAuthManager.refresh(tokenInfo.getRefreshToken());
        LogManager.info(CopilotLoginActivity.class, "auto refresh token");
      }
    }, 0, hourInterval, TimeUnit.HOURS);
  }
}
