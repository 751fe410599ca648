/*
 * After a successful commit, links the new commit back to the AI request that generated its
 * message. It does so only when commit message feedback is enabled and a request id is pending.
 * The latest commit id from the first Git repository is sent with the panel's message, and then
 * the stored id is cleared.
 */
package com.tencent.code.intel.action.commit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.checkin.CheckinHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportEvents;
import com.tencent.code.intel.bean.request.Rpc.commit.CommitReportRpcRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.manager.CommitMessageManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.ProjectDiffUtils;

import git4idea.GitUtil;
import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class AiCommitCheckinHandler extends CheckinHandler {
    /**
     * Commit dialog panel that supplies both the project and the final commit message text.
     */
    private final CheckinProjectPanel panel;

    public AiCommitCheckinHandler(CheckinProjectPanel panel) {
        this.panel = panel;
    }

    @Override
    public void checkinSuccessful() {
        super.checkinSuccessful();
        boolean isCommitMessageFeedbackEnabled = ProductService.getInstance().isCommitMessageFeedbackEnabled();
        // A blank id means no AI message is awaiting a report, so nothing is sent and the stored
        // id is left untouched.
        if (!isCommitMessageFeedbackEnabled || StringUtils.isBlank(AiCommitManager.getAiCommitRequestId())) {
            return;
        }

        final Project project = panel.getProject();
        Optional.of(project).ifPresent(p -> {
            try {
                GitRepositoryManager repositoryManager = GitUtil.getRepositoryManager(project);
                List<GitRepository> repositories = repositoryManager.getRepositories();
                if (!repositories.isEmpty()) {
                    // Only the first repository returned is consulted, whatever roots the commit
                    // touched.
                    GitRepository repository = repositories.get(0);
                    // 获取项目根目录
                    VirtualFile root = repository.getRoot();
                    final String commitId = ProjectDiffUtils.getLatestCommitId(root);
                    // No report is made when the latest commit id cannot be read as a non-blank
                    // string.
                    if (StringUtils.isNotBlank(commitId)) {
                        CommitMessageManager.report(() -> {
                            CommitReportRpcRequest.Params params =
                                new CommitReportRpcRequest.Params(CommitReportEvents.AI_COMMIT_MESSAGE_CODE_COMMIT);
                            params.setRequestId(AiCommitManager.getAiCommitRequestId());
                            params.setCommitMsg(panel.getCommitMessage());
                            params.setCommitId(commitId.trim());
                            return CommitReportRpcRequest.buildRequest(params, project, LspMethods.GFCodeCommitReport);
                        });
                    }
                }
            } catch (Exception e) {
                // Failures while locating the repository or reading the commit are only logged as
                // warnings.
                LogManager.warn(AiCommitCheckinHandler.class, e.toString());
            }
        });

        // Cleared even when no report went out, so a request id is linked to at most one
        // successful commit.
        AiCommitManager.setAiCommitRequestId("");
    }
}
