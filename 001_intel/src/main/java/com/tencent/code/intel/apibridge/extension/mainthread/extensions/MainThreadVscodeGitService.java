/*
 * Answers extension-host requests about the project's Git state, dispatching on the method name in
 * handleReq. Repository queries read IntelliJ's Git repository manager and turn each repository
 * into RepoModel beans: root path, current branch and revision, remotes, and a rebase flag. Diff
 * requests collect a review diff from ProjectDiffUtils and return it as one string. Each handler
 * passes its result to the complete callback and falls back to an empty list or null when an
 * exception occurs. Names handled nowhere here go to the base proxy.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.extensions;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.extensions.RepoModel.Branch;
import com.tencent.code.intel.apibridge.extension.mainthread.extensions.RepoModel.Remote;
import com.tencent.code.intel.apibridge.extension.mainthread.extensions.RepoModel.Repository;
import com.tencent.code.intel.apibridge.extension.mainthread.extensions.RepoModel.RepositoryState;
import com.tencent.code.intel.apibridge.extension.mainthread.extensions.RepoModel.UpstreamRef;
import com.tencent.code.intel.bean.item.CodeReviewDiffContext;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ProjectDiffUtils;

import git4idea.GitUtil;
import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class MainThreadVscodeGitService extends MainThreadBaseProxy {

    private static final String GET_REPOSITORY_INFO = "$getRepositoryInfo";
    private static final String GET_REPOSITORIES = "$getRepositories";
    private static final String INIT = "$init";
    private static final String DIFF = "$diff";

    @Override
    public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
        // Both repository-info and repositories requests produce the same list. $init has no
        // handler here, so it goes to MainThreadBaseProxy like any unknown name.
        switch (name) {
            case GET_REPOSITORY_INFO:
                getRepositories(project, complete);
                break;
            case GET_REPOSITORIES:
                getRepositories(project, complete);
                break;
            case DIFF:
                diff(project, args, complete);
                break;
            case INIT:
            default:
                super.handleReq(project, name, args, complete);
        }
    }

    void getRepositories(Project project, Consumer<Object> complete) {
        GitRepositoryManager repositoryManager = GitUtil.getRepositoryManager(project);
        List<GitRepository> repositories = repositoryManager.getRepositories();
        LogManager.info(MainThreadVscodeGitService.class, "get repositories count: " + repositories);
        // A project with no Git roots is answered with an empty List rather than an empty
        // Repository array.
        if (CollectionUtils.isEmpty(repositories)) {
            complete.accept(Collections.emptyList());
        }
        else {
            // An exception while converting any single repository discards the whole result, so
            // the caller gets an empty list instead of a partial array.
            try {
                Repository[] repos = repositories.stream().map(repo -> {
                    // remote
                    Remote[] remotes = repo.getRemotes().stream().map(remote -> {
                        // Only the first push URL is kept, while the fetch URL comes from
                        // getFirstUrl.
                        String[] pushUrls = remote.getPushUrls().toArray(String[]::new);
                        String pushUrl = pushUrls[0];
                        return new Remote(remote.getName(), remote.getFirstUrl(), pushUrl);
                    }).toArray(Remote[]::new);
                    // ref
                    UpstreamRef upstreamRef = new UpstreamRef("", "");
                    Branch head = new Branch(upstreamRef, repo.getCurrentBranchName(), repo.getCurrentRevision());
                    // rebaseCommit is true only while the repository state equals REBASING; every
                    // other state gives false.
                    RepositoryState state = new RepositoryState(head, remotes, repo.getInfo().getState().equals(com.intellij.dvcs.repo.Repository.State.REBASING));
                    return new Repository(repo.getRoot().getPath(), state);
                }).toArray(Repository[]::new);
                LogManager.info(MainThreadVscodeGitService.class, "repos info:" + Arrays.toString(repos));
                complete.accept(repos);
            }
            catch (Exception e) {
                complete.accept(Collections.emptyList());
                LogManager.warn(MainThreadVscodeGitService.class, "repo diff error with message " + e.getMessage());
            }
        }
    }

    void diff(Project project, List<Object> args, Consumer<Object> complete) {
        try {
            // args is not read. Each file's diff text is joined with a newline, so three files
            // give one string with two separators, and any failure is answered with null.
            CodeReviewDiffContext diffCtx = ProjectDiffUtils.getAICodeReviewDiff(project, false);
            String[] diffContent = diffCtx.getDiffFiles().stream().map(diffFile -> diffFile.getDiff()).toArray(String[]::new);
            String diffString = String.join("\n", diffContent);
            complete.accept(diffString);
        }
        catch (Exception e) {
            complete.accept(null);
            LogManager.warn(MainThreadVscodeGitService.class, "repo diff error with message " + e.getMessage());
        }
    }
}
