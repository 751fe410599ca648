/*
 * A snapshot of a repository: its HEAD Branch, its Remote array and a rebase-commit flag, filled
 * in by the constructor or by the setters.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.extensions.RepoModel;

import com.tencent.code.intel.bean.BaseBean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@SuppressWarnings("unused")
@Data
@EqualsAndHashCode(callSuper = true)
public class RepositoryState extends BaseBean {
    Branch HEAD;
    Remote[] remotes;
    boolean rebaseCommit;

    public void setHEAD(Branch HEAD) {
        this.HEAD = HEAD;
    }

    public void setRemotes(Remote[] remotes) {
        this.remotes = remotes;
    }

    public void setRebaseCommit(boolean rebaseCommit) {
        this.rebaseCommit = rebaseCommit;
    }

    public RepositoryState(Branch HEAD, Remote[] remotes, boolean rebaseCommit) {
        this.HEAD = HEAD;
        this.remotes = remotes;
        this.rebaseCommit = rebaseCommit;
    }

}
