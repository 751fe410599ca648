/*
 * Heuristics that decide whether an inline code completion keeps brackets and quotes balanced
 * against the text before and after the cursor, and whether it repeats punctuation already after
 * the cursor. Each check scans the before text backwards and the after text and completion
 * forwards, keeping only the unmatched symbols, then compares counts. The scans are bounded by
 * line counts, so only text near the cursor affects the answer.
 */
package com.tencent.code.intel.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

public class BracketMatcher {
  private static final Set<Character> LEFT_BRACKETS = new HashSet<>(
      Arrays.asList('(', '[', '{')
  );
  private static final Set<Character> RIGHT_BRACKETS = new HashSet<>(
    Arrays.asList(')', ']', '}')
  );
  /**
   * Punctuation that hasOverlappingSymbols compares between the completion and the text after the
   * cursor.
   */
  private static final Set<Character> MERGEABLE_OVERLAPPING_SYMBOLS = new HashSet<>(
    Arrays.asList(',', ';', ':', '.', '(', '{', '[')
  );

  /**
   * Symbols the after-cursor scan in hasOverlappingSymbols may step over without stopping; quotes
   * and closing brackets are here but not in the overlapping set.
   */
  private static final Set<Character> ALL_MERGEABLE_SYMBOLS = new HashSet<>(
    Arrays.asList('\'', '`', '"', '(', ')', '[', ']', '{', '}', ';', ':', ',')
  );

  public static boolean isLeftBracket(char ch) {
    return LEFT_BRACKETS.contains(ch);
  }

  public static boolean isRightBracket(char ch) {
    return RIGHT_BRACKETS.contains(ch);
  }

  /**
   * Returns the NUL character for anything that is not a bracket; callers only use the result for
   * real brackets.
   */
  public static char getPairedBracket(char ch) {
    switch (ch) {
      case '(':
        return ')';
      case ')':
        return '(';
      case '[':
        return ']';
      case ']':
        return '[';
      case '{':
        return '}';
      case '}':
        return '{';
      default:
        return '\0';
    }
  }

  /**
   * Returns true when the before text has at least as many open brackets of each kind the
   * completion closes as the completion and the after text close together. Example: before "foo(",
   * completion "x)", after "" gives leftStack ['('], rightStack [], cmplStack [')'], and 1 >= 0 +
   * 1 is true. With after ")", rightStack also gets ')', and 1 >= 1 + 1 is false. A completion
   * that closes nothing always passes, since 0 >= 0.
   */
  public static boolean isBracketBalanced(String completion, String before, String after) {
    final int MAX_SCAN_LINES = 10;

    // 提取括号序列
    List<Character> leftStack = new ArrayList<>();
    int i = before.length() - 1;
    int lineCount = 0;
    // Scans backwards until the eleventh newline, because the count is checked before it is
    // incremented.
    while (i >= 0 && lineCount <= MAX_SCAN_LINES) {
      char c = before.charAt(i);
      if (isLeftBracket(c)) {
        char right = getPairedBracket(c);
        // When scanning backwards, a left bracket cancels the matching right bracket pushed just
        // before it. Only unmatched left brackets survive the filter below, and reversing puts the
        // one nearest the cursor last.
        if (!leftStack.isEmpty() && leftStack.get(leftStack.size() - 1) == right) {
          leftStack.remove(leftStack.size() - 1);
        } else {
          leftStack.add(c);
        }
      } else if (isRightBracket(c)) {
        leftStack.add(c);
      } else if (c == '\n') {
        lineCount++;
      }
      i--;
    }
    leftStack = leftStack.stream().filter(BracketMatcher::isLeftBracket).collect(Collectors.toCollection(ArrayList::new));
    Collections.reverse(leftStack);

    List<Character> rightStack = new ArrayList<>();
    int afterLineCount = 0;
    for (int afterIndex = 0; afterIndex < after.length() && afterLineCount <= MAX_SCAN_LINES; afterIndex++) {
      char c = after.charAt(afterIndex);
      if (isRightBracket(c)) {
        char left = getPairedBracket(c);
        if (!rightStack.isEmpty() && rightStack.get(rightStack.size() - 1) == left) {
          rightStack.remove(rightStack.size() - 1);
        } else if (leftStack.size() - rightStack.size() - 1 < 0 || !leftStack.isEmpty() && leftStack.get(leftStack.size() - rightStack.size() - 1) == left) {
          rightStack.add(c);
        }
      } else if (isLeftBracket(c)) {
        rightStack.add(c);
      } else if (c == '\n'){
        afterLineCount++;
      }
    }
    rightStack = rightStack.stream().filter(BracketMatcher::isRightBracket).collect(Collectors.toCollection(ArrayList::new));

    List<Character> cmplStack = new ArrayList<>();
    for (char c : completion.toCharArray()) {
      char left = getPairedBracket(c);
      if (isRightBracket(c)) {
        if (cmplStack.size() - 1 >= 0 && cmplStack.get(cmplStack.size() - 1) == left) {
          cmplStack.remove(cmplStack.size() - 1);
        } else if (leftStack.size() - cmplStack.size() - 1 < 0 || !leftStack.isEmpty() && leftStack.get(leftStack.size() - cmplStack.size() - 1) == left) {
          cmplStack.add(c);
        }
      } else if (isLeftBracket(c)) {
        cmplStack.add(c);
      }
    }
    cmplStack = cmplStack.stream().filter(BracketMatcher::isRightBracket).collect(Collectors.toCollection(ArrayList::new));

    // 优先使用补全输出的字符括号来消除 leftStack 和 rightStack 的括号
    Set<Character> resolvedRightBrackets = Set.copyOf(cmplStack);
    List<Character> leftBracketsToMatch = resolvedRightBrackets.stream()
      .map(BracketMatcher::getPairedBracket)
      .collect(Collectors.toList());

    List<Character> resolvableRightStack = rightStack.stream()
      .filter(resolvedRightBrackets::contains).collect(Collectors.toList());

    List<Character> resolvableLeftStack = leftStack.stream()
      .filter(leftBracketsToMatch::contains).collect(Collectors.toList());

    // 检查是否括号闭合
    return resolvableLeftStack.size() >= resolvableRightStack.size() + cmplStack.size();
  }

  /**
   * Returns true when unmatched quotes on the cursor's line and the line above are at least as
   * many as the unmatched quotes on the rest of the cursor line plus those in the completion's
   * first line. A matching quote on top of a stack cancels it. Example: before 'x = "', completion
   * 'abc"', after "" gives 1 >= 0 + 1, which is true.
   */
  public static boolean isQuoteBalanced(String completion, String before, String after) {
    // 提取引号序列
    Stack<Character> stack = new Stack<>();
    int i = before.length() - 1;
    int lineCount = 0;
    while (i >= 0 && lineCount <= 1) {
      char c = before.charAt(i);
      if (c == '\"' || c == '\'' || c == '`') {
        if (stack.size() > 0 && stack.get(stack.size() - 1) == c) {
          stack.pop();
        } else {
          stack.push(c);
        }
      } else if (c == '\n') {
        lineCount++;
      }
      i--;
    }

    Stack<Character> subStack = new Stack<>();
    int afterLineCount = 0;
    for (int afterIndex = 0; afterIndex < after.length() && afterLineCount <= 1; afterIndex++) {
      char c = after.charAt(afterIndex);
      if (c == '\"' || c == '\'' || c == '`') {
        if (subStack.size() > 0 && subStack.get(subStack.size() - 1) == c) {
          subStack.pop();
        } else {
          subStack.push(c);
        }
      } else if (c == '\n') {
        // Only the rest of the cursor line is scanned, so afterLineCount stays zero.
        break;
      }
    }

    Stack<Character> cmplStack = new Stack<>();
    for (char c : completion.toCharArray()) {
        if (c == '\"' || c == '\'' || c == '`') {
          if (cmplStack.size() > 0 && cmplStack.get(cmplStack.size() - 1) == c) {
            cmplStack.pop();
          } else {
            cmplStack.push(c);
          }
        } else if (c == '\n') {
          break;
        }
    }

    // 检查是否引号闭合
    return stack.size() >= subStack.size() + cmplStack.size();
  }

  /**
   * Returns true when a mergeable symbol that appears right after the cursor also appears in the
   * completion's first line. Example: after ");" and completion "x);" give suffix {';'} (')' is
   * stepped over) and completion {';'}, so the result is true.
   */
  public static boolean hasOverlappingSymbols(String completion, String before, String after) {
    Set<Character> suffixSymbols = new HashSet<>();
    for (char c : after.toCharArray()) {
      if (MERGEABLE_OVERLAPPING_SYMBOLS.contains(c)) {
        suffixSymbols.add(c);
      } else if (c != ' ' && c != '\t') {
        // Stops at a newline or at any character outside the mergeable set; spaces and tabs are
        // skipped.
        if (c == '\n' || !ALL_MERGEABLE_SYMBOLS.contains(c)) {
          break;
        }
      }
    }
    Set<Character> cmplSymbols = new HashSet<>();
    for (char c : completion.toCharArray()) {
      if (MERGEABLE_OVERLAPPING_SYMBOLS.contains(c)) {
        cmplSymbols.add(c);
      } else if (c == '\n') {
          break;
      }
    }
    return suffixSymbols.stream().anyMatch(cmplSymbols::contains);
  }
}
