/*
 * Carries a change to the set of workspace folders as two lists of InitializeBean.WorkspaceFolder,
 * one added and one removed, which Gson reads and writes under the JSON keys "added" and
 * "removed". Equality, hashing and the text form all come from both lists, so they depend on list
 * contents and order.
 */
package com.tencent.code.intel.bean.item;

import com.google.gson.annotations.SerializedName;
import com.tencent.code.intel.bean.BaseBean;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WorkspaceFoldersChangeEvent extends BaseBean {
    @NotNull
    @SerializedName("added")
    private List<InitializeBean.WorkspaceFolder> added;
    @NotNull
    @SerializedName("removed")
    private List<InitializeBean.WorkspaceFolder> removed;

    public WorkspaceFoldersChangeEvent(@NotNull List<InitializeBean.WorkspaceFolder> added, @NotNull List<InitializeBean.WorkspaceFolder> removed) {
        this.added = added;
        this.removed = removed;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof WorkspaceFoldersChangeEvent)) return false;
        WorkspaceFoldersChangeEvent other = (WorkspaceFoldersChangeEvent) o;
        // Uses List.equals, so two events match only when both lists hold equal folders in the
        // same order; the instanceof test lets subclass instances compare equal.
        return this.added.equals(other.added) && this.removed.equals(other.removed);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds each list's hash with multiplier 59 from a seed of 1; list hashes a and b give
        // 59*(59+a)+b.
        result = 59 * result + this.getAdded().hashCode();
        result = 59 * result + this.getRemoved().hashCode();
        return result;
    }

    @NotNull
    public List<InitializeBean.WorkspaceFolder> getAdded() {
        return this.added;
    }

    @NotNull
    public List<InitializeBean.WorkspaceFolder> getRemoved() {
        return this.removed;
    }

    public void setAdded(@NotNull List<InitializeBean.WorkspaceFolder> added) {
        // A null here throws NullPointerException at once rather than later in equals or hashCode.
        if (added == null) {
            throw new NullPointerException("added is marked non-null but is null");
        } else {
            this.added = added;
        }
    }

    public void setRemoved(@NotNull List<InitializeBean.WorkspaceFolder> removed) {
        if (removed == null) {
            throw new NullPointerException("removed is marked non-null but is null");
        } else {
            this.removed = removed;
        }
    }

    @Override
    public String toString() {
        return "WorkspaceFoldersChangeEvent(added=" + this.getAdded() + ", removed=" + this.getRemoved() + ")";
    }
}
