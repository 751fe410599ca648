// Stand-in for the host API (com.intellij.dvcs.repo.Repository): only what the plug-in uses.
package com.intellij.dvcs.repo;

public interface Repository {
    public static class State {
    }
}
