/*
 * Splits a chat response into ordered MarkdownBean segments: an optional reasoning segment from a
 * think tag, then fenced code blocks and merged runs of ordinary text, found with the GFM flavour
 * of the IntelliJ markdown parser. Offsets are collected from the top-level nodes first, and text
 * is filled in afterwards from those offsets and passed through a DisplayTextModifier.
 * getCodeBlockProperties supplies a fence's language and inner range.
 */
package com.tencent.code.intel.util;

import com.tencent.code.intel.bean.item.CodeBlockProperties;
import com.tencent.code.intel.bean.item.MarkdownBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.DisplayTextModifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;
import org.intellij.markdown.IElementType;
import org.intellij.markdown.MarkdownElementTypes;
import org.intellij.markdown.MarkdownTokenTypes;
import org.intellij.markdown.ast.ASTNode;
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor;
import org.intellij.markdown.parser.MarkdownParser;

public class MarkdownUtils {
	/**
	 * 获取markdown元数据信息
	 *
	 * @param text          内容
	 * @param isStreamOutput 是否流式输出,流式输出时,包含markdown语法会进行过滤直到语法展示完整才返回
	 * @return 返回markdown 列表信息
	 */
	public static List<MarkdownBean> getMarkdownList(String text, boolean isStreamOutput) {
		return getMarkdownList(text, isStreamOutput, (bean, originText) -> originText);
	}

	/**
	 * 获取markdown元数据信息
	 *
	 * @param text          内容
	 * @param isStreamOutput 是否流式输出,流式输出时,包含markdown语法会进行过滤直到语法展示完整才返回
	 * @param modifier      对展示文本的处理
	 * @return 返回markdown 列表信息
	 */
	public static List<MarkdownBean> getMarkdownList(String text, boolean isStreamOutput, DisplayTextModifier modifier) {
		// 如果只有少于三个字符，则默认处理为非markdown语法,过滤流式输出包含`的场景
		if (!TextUtils.isEmpty(text) && text.length() < 3) {
			// Only one- or two-character texts reach here; while streaming, a leading backtick may
			// begin a fence, so "``" shows nothing yet, while "ok" becomes one plain segment.
			Pattern pattern = Pattern.compile("^`+");
			if (isStreamOutput && pattern.matcher(text).find()) {
				return new ArrayList<>();
			}
			return List.of(new MarkdownBean(text, false, null));
		}

		List<MarkdownBean> markdownList = new ArrayList<>();
		// 处理推理标签
		Pattern pattern = Pattern.compile("<think\\b[^>]*>([\\s\\S]*?)<\\/think>|<think\\b[^>]*>([\\s\\S]*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// The second alternative takes an unclosed think tag to the end, so streamed reasoning is
		// caught before its closing tag; only the first match is used, and removing it before
		// parsing makes every later offset refer to the remaining text.
		Matcher reasoningLabelMatcher = pattern.matcher(text);
		if (reasoningLabelMatcher.find()) {
			String reasoningLabelText = reasoningLabelMatcher.group(0);
			String reasoningText = reasoningLabelMatcher.group(1) != null ? reasoningLabelMatcher.group(1) : reasoningLabelMatcher.group(2);
			MarkdownBean bean = new MarkdownBean();
			bean.setText(reasoningText);
			bean.setCode(false);
			bean.setReasoning(true);
			markdownList.add(bean);
			// 移除推理内容部分
			text = text.replace(reasoningLabelText, "");
		}
		// 创建 Markdown 解析器
		MarkdownParser parser = new MarkdownParser(new GFMFlavourDescriptor());
		// 使用解析器将内容转换为 AST（抽象语法树）
		ASTNode node = parser.buildMarkdownTreeFromString(text);
		// 如果没有内容返回空默认值
		if (node.getChildren().isEmpty()) {
			return markdownList;
		}
		Map<String, Integer> nodeMap = new LinkedHashMap<>();
		// 遍历 节点
		for (ASTNode astNode : node.getChildren()) {
			// 判断是否为外层代码块
			IElementType type = astNode.getType();
			// Only top-level nodes are checked, so a fence nested in a list or quote stays part of
			// ordinary text.
			if (type.equals(MarkdownElementTypes.CODE_FENCE)) {
				// 获取代码块属性
				CodeBlockProperties properties = getCodeBlockProperties(astNode, text);
				// 代码块计数
				nodeMap.put("CODE_BLOCK", nodeMap.getOrDefault("CODE_BLOCK", 0) + 1);
				// 判断是否有代码块内容,如果为空忽略处理
				boolean hasContent = false;
				for (ASTNode codeChildNode : astNode.getChildren()) {
					if (codeChildNode.getType().equals(MarkdownTokenTypes.CODE_FENCE_CONTENT)) {
						hasContent = true;
						break;
					}
				}
				// A fence with no content token, such as an empty block, yields no segment.
				if (hasContent) {
					MarkdownBean bean = new MarkdownBean();
					bean.setBegin(properties.getStartOffset());
					bean.setEnd(properties.getEndOffset());
					bean.setCode(true);
					bean.setLanguage(properties.getLanguage());
					markdownList.add(bean);
				}
			} else {
				// A text segment starts after a code or reasoning segment; otherwise the node
				// extends the previous text segment, so consecutive paragraphs become one.
				if (markdownList.isEmpty() || markdownList.get(markdownList.size() - 1).isCode() || markdownList.get(markdownList.size() - 1).isReasoning()) {
					markdownList.add(new MarkdownBean(astNode.getStartOffset(), astNode.getEndOffset(), false));
				} else {
					// 合并普通文本
					markdownList.get(markdownList.size() - 1).setEnd(astNode.getEndOffset());
				}
			}
		}
		// 填充text属性
		for (MarkdownBean item : markdownList) {
			// Reasoning text was set above and has no offsets in the parsed text.
			if (item.isReasoning()) {
				continue;
			}
			// Trimming removes the newline left after the fence language; code gets exactly one
			// trailing newline back.
			String originText = text.substring(item.getBegin(), item.getEnd()).trim();
			// 代码块末尾补充换行
			String showText = item.isCode() ? originText + "\n" : originText;
			if (modifier != null) {
				showText = modifier.modify(item, showText);
			}
			item.setText(showText);
		}
		return markdownList;
	}


	public static CodeBlockProperties getCodeBlockProperties(ASTNode codeBlockNode, String codeText) {
		// An end still at zero after the loop means no closing fence was seen.
		CodeBlockProperties properties = new CodeBlockProperties(null, 0, 0);
		int index = 0;
		for (ASTNode child : codeBlockNode.getChildren()) {
			int currentIndex = index++;
			IElementType type = child.getType();
			if (type.equals(MarkdownTokenTypes.FENCE_LANG)) {
				String language = codeText.substring(child.getStartOffset(), child.getEndOffset()).trim();
				properties.setLanguage(language);
			} else if (type.equals(MarkdownTokenTypes.CODE_FENCE_START)) {
				// Content starts after the language token when it directly follows the opening
				// fence; for "```java\nfoo\n```" the range is 7 to 12, giving "\nfoo\n", which the
				// caller trims to "foo".
				if (codeBlockNode.getChildren().size() > currentIndex + 1 && MarkdownTokenTypes.FENCE_LANG.equals(codeBlockNode.getChildren().get(currentIndex + 1).getType())) {
					properties.setStartOffset(codeBlockNode.getChildren().get(currentIndex + 1).getEndOffset());
				} else {
					properties.setStartOffset(child.getEndOffset());
				}
			} else if (type.equals(MarkdownTokenTypes.CODE_FENCE_END)) {
				properties.setEndOffset(child.getStartOffset());
			}
		}
		// An unclosed fence, as while streaming, runs to the end of the code block node.
		if (properties.getEndOffset() == 0) {
			properties.setEndOffset(codeBlockNode.getEndOffset());
		}
		return properties;
	}
}
