/*
 * When the class loads, builds an ordered table of chat actions. Each entry pairs a localized
 * label with an action id and two visibility flags. The register methods fill the table, and the
 * two getters read it.
 */
package com.tencent.code.intel.providers.lineMaker;

import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.product.ProductService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

public class ChatQuestionManager {
  /**
   * A LinkedHashMap keeps entries in registration order, which is the order menus receive them.
   */
  private static Map<String, ChatQuestion> questions;


  static {
    questions = new LinkedHashMap<>();
    // Both branches register five entries in the same order. They differ only in the optimization
    // entry's action id and in the locale key used for the review label.
    if(ProductService.getInstance().isGFAuth()){
      register(LocaleManager.get("ui.method.hint.code_interpretation"), "com.tencent.code.intel.action.chat.RightExplainAction");
      register(LocaleManager.get("ui.method.hint.code_optimization"), "com.tencent.code.intel.action.chat.RightInspectionAction");
      register(LocaleManager.get("ui.method.hint.generated_annotations"), "com.tencent.code.intel.action.chat.RightCompletionAction");
      register(LocaleManager.get("ui.method.hint.method_test"), "com.tencent.code.intel.action.chat.RightUniTestAction");
      register(LocaleManager.get("ui.method.hint.code_review"), "com.tencent.code.intel.action.chat.RightCodeReviewAction");
    }else{
      register(LocaleManager.get("ui.method.hint.code_interpretation"), "com.tencent.code.intel.action.chat.RightExplainAction");
      register(LocaleManager.get("ui.method.hint.code_optimization"), "com.tencent.code.intel.action.chat.RightOptimizationAction");
      register(LocaleManager.get("ui.method.hint.generated_annotations"), "com.tencent.code.intel.action.chat.RightCompletionAction");
      register(LocaleManager.get("ui.method.hint.method_test"), "com.tencent.code.intel.action.chat.RightUniTestAction");
      register(LocaleManager.get("code_review"), "com.tencent.code.intel.action.chat.RightCodeReviewAction");
    }



  }

  private static void register(String question, String actionId) {
    // Every entry registered through this overload has both visibility flags set to true.
    register(question, actionId, true, true);
  }

  private static void register(String question, String actionId, boolean showInWelcome, boolean showInMethodHintMenu) {
    // Entries are keyed by action id. Registering the same id again replaces the label and flags
    // but keeps the original insertion position.
    questions.put(actionId, new ChatQuestion(question, actionId, showInWelcome, showInMethodHintMenu));
  }

  public static List getMethodHintQuestions() {
    // Builds a new list on each call. Since every current entry has showInMethodHintMenu set to
    // true, all five pass the filter, in registration order.
    return questions.values().stream().filter(ChatQuestion::isShowInMethodHintMenu).collect(Collectors.toList());
  }

  public static Map<String, ChatQuestion> getAllQuestions() {
    // Returns the static map itself, so any change a caller makes is visible to every later
    // reader.
    return questions;
  }

  @ToString
  @AllArgsConstructor
  public static class ChatQuestion {
     @Getter String question;
     @Getter String actionId;
     @Getter boolean showInWelcome;
     @Getter boolean showInMethodHintMenu;
  }
}
