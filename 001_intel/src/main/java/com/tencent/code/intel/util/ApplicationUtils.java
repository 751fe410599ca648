/*
 * Works out which programming language an open project mainly uses by counting file suffixes under
 * its base directory, and falls back to a language tied to the IDE product name.
 * calculateProjectLanguage walks the tree, stores the winner in a static map keyed by project
 * name, and getProjectLanguage reads that map. So getProjectLanguage only returns a scanned result
 * after calculateProjectLanguage has run for that project.
 */
package com.tencent.code.intel.util;

import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.manager.LogManager;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ApplicationUtils {
  /**
   * Directory and file names skipped during the scan, along with any name starting with a dot.
   */
  private static final Set<String> ignoreProjects = Set.of("build", "bin");
  /**
   * Scan results keyed by project name, so two open projects with the same name share one entry.
   */
  private static final Map<String, String> projectLanguages = new HashMap<>();
  private static final int HIGH_VERSION_SINCE_BUILD = 221;
  private static final Map<String, String> productLanguage = Map.of(
      "IDEA", "Java",
    "WebStorm", "Javascript",
    "PyCharm", "Python",
    "Clion", "C++",
    "GoLand", "Golang"
  );

  public static Iterable<Project> findValidProjects() {
    return Arrays.stream(ProjectManager.getInstance().getOpenProjects())
      .filter(ApplicationUtils::isValidProject)
      .collect(Collectors.toList());
  }

  public static String getProjectLanguage(Project project) {
    // Falls back to the language implied by the IDE product when the project has not been scanned
    return projectLanguages.getOrDefault(project.getName(), getLanguageByProduct());
  }

  /**
   * Any failure while scanning is logged, not thrown. The stored language is left unchanged when
   * the base directory is missing or no file suffix maps to a language.
   */
  public static void calculateProjectLanguage(Project project) {
    try {
      VirtualFile baseDir = LocalFileSystem.getInstance().findFileByNioFile(Paths.get(project.getBasePath()));
      if (baseDir == null) {
        return;
      }
      Map<String, Integer> count = new HashMap<>();
      findDirLanguage(baseDir, count);
      int maxCount = 0;
      String maxLanguage = null;
      for (Map.Entry<String, Integer> entry : count.entrySet()) {
        // Strict greater-than keeps the first entry seen on a tie, and HashMap iteration order
        // decides which that is; with Java=5 and Kotlin=5, either could win.
        if (entry.getValue() > maxCount) {
          maxLanguage = entry.getKey();
          maxCount = entry.getValue();
        }
      }
      if (maxLanguage != null) {
        projectLanguages.put(project.getName(), maxLanguage);
      }
    } catch (Throwable e) {
      LogManager.error(ApplicationUtils.class, "get project language fail: err: " + e);
    }
  }

  private static String getLanguageByProduct() {
    String productName = ApplicationNamesInfo.getInstance().getProductName();
    return productLanguage.get(productName);
  }

  private static boolean isValidProject(Project project) {
    return project != null && !project.isDisposed() && !project.isDefault();
  }

  /**
   * Recursive depth-first walk that adds one to the count for the language of every entry whose
   * extension DocumentUtils recognises.
   */
  private static void findDirLanguage(VirtualFile file, Map<String, Integer> count) {
    for (VirtualFile child : file.getChildren()) {
      if (child.getName().startsWith(".") || ignoreProjects.contains(child.getName())) {
        continue;
      }
      if (child.isDirectory()) {
        findDirLanguage(child, count);
      }
      // Entries with no extension are looked up with an empty suffix.
      String language = DocumentUtils.getLanguageBySuffix(child.getExtension() != null ? child.getExtension() : "");
      if (language != null) {
        count.put(language, count.getOrDefault(language, 0) + 1);
      }
    }
  }

}
