/*
 * Groups problem descriptors by file URL in a plain map and supports adding, reading and clearing
 * them per file.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.cr;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ProblemManager {
  private final Map<String, List<ProblemDescriptor>> problemMap = new HashMap<>();

  public void addProblem(VirtualFile file, ProblemDescriptor problem) {
    String fileUrl = file.getUrl();
    problemMap.computeIfAbsent(fileUrl, k -> new ArrayList<>()).add(problem);
  }

  public List<ProblemDescriptor> getProblems(VirtualFile file) {
    // A file with no entry gets a new empty list that is not stored in the map, so adding to that
    // list records nothing.
    return problemMap.getOrDefault(file.getUrl(), new ArrayList<>());
  }

  public void clearProblems(VirtualFile file) {
    problemMap.remove(file.getUrl());
  }

}
