/*
 * Holds one repository's state: the HEAD branch, its remotes and whether a rebase is in progress.
 * Lombok generates the all-args constructor, accessors, toString and equality that includes
 * BaseBean.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.extensions.RepoModel;

import com.tencent.code.intel.bean.BaseBean;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class RepositoryState extends BaseBean {

    Branch HEAD;
    Remote[] remotes;
    boolean rebaseCommit;
}
