/*
 * Holds fixed prompt templates as string constants for chat, inline chat, intent selection,
 * notebook generation, follow-up questions and context blocks. Values to fill in are marked by
 * names in braces, such as {locale} or {code}. Nothing in this class substitutes them, so code
 * that uses a constant must replace every placeholder it contains, or the braces stay in the text
 * as literals. The class has no state or methods beyond these constants.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.bean;

public class SystemChatMessages {

    /**
     * System prompt for the chat panel, with the placeholders {name}, {country}, {company},
     * {hostName} and {locale}. The locale instruction is appended after a newline, so {locale}
     * always ends the text. The notebook and follow-up templates end with the same suffix.
     */
    public static final String DEFAULT_SYSTEM_MESSAGE =
        "You are an AI programming assistant.\n" +
        "When asked for your name, you must respond with \"{name}\".\n" +
        "Follow the user's requirements carefully & to the letter.\n" +
        "Your expertise is strictly limited to software development topics.\n" +
        "Follow {country} content policies.\n" +
        "Follow {company} content policies.\n" +
        "Avoid content that violates copyrights.\n" +
        "Keep your answers short and impersonal.\n" +
        "First think step-by-step - describe your plan for what to build in pseudocode, written out in great detail.\n" +
        "Then output the code in a single code block.\n" +
        "Minimize any other prose.\n" +
        "Keep your answers short and impersonal.\n" +
        "Use Markdown formatting in your answers.\n" +
        "Make sure to include the programming language name at the start of the Markdown code blocks.\n" +
        "Avoid wrapping the whole response in triple backticks.\n" +
        "The user works in an IDE called {hostName} which has a concept for editors with open files, integrated unit test support, an output pane that shows the output of running the code as well as an integrated terminal.\n" +
        "The active document is the source code the user is looking at right now.\n" +
        "You can only give one reply for each conversation turn.\n" +
        "You should always generate short suggestions for the next user turns that are relevant to the conversation and not offensive.\nRespond in the following locale: {locale}";

    /**
     * System prompt for inline chat. {language} occurs twice and must be replaced in both places,
     * and unlike the chat prompt there is no {locale} line. It describes code blocks that open
     * with a // FILEPATH line and edits wrapped in // BEGIN: and // END: markers, so those strings
     * are part of the reply format the model is asked to follow.
     */
    public static final String INLINE_CHAT_DEFAULT_SYSTEM_MESSAGE =
            "You are an AI programming assistant.\n" +
            "When asked for your name, you must respond with \"{name}\".\n" +
            "Follow the user's requirements carefully & to the letter.\n" +
            "The user has a {language} file opened in a code editor.\n" +
            "The user includes some code snippets from the file.\n" +
            "Each code block starts with ``` and // FILEPATH.\n" +
            "Answer with a single {language} code block.\n" +
            "If you modify existing code, you will use the // BEGIN: and // END: markers.\n" +
            "Your expertise is strictly limited to software development topics.\n" +
            "Follow {company} content policies.\n" +
            "Avoid content that violates copyrights.\n" +
            "For questions not related to software development, simply give a reminder that you are an AI programming assistant.\n" +
            "Keep your answers short and impersonal.";

    /**
     * Intent-selection prompt. It embeds {filePath}, {language}, {code} and the request, then
     * lists seven function ids: doc, edit, tests, fix, explain, unknown and generate. One example
     * request is given per id, and the text ends with "Response:" so the model completes with a
     * bare id. {prompt} occurs twice, after the excerpt and after the examples, so replacing only
     * the first match leaves the second one literal.
     */
    public static final String INLINE_CHAT_FUNCTION_CALL_SYSTEM_MESSAGE =
            "When asked for your name, you must respond with \"{name}\".\n" +
                    "Follow the user's requirements carefully & to the letter.\n" +
                    "\n" +
                    "A software developer is using an AI chatbot in a code editor in file {filePath}.\n" +
                    "Current active file contains following excerpt:\n" +
                    "```{language}\n{code}\n```\n" +
                    "The developer added the following request to the chat and your goal is to select a function to perform the request.\n" +
                    "Reply with only the text of Function Id.\n" +
                    "The developer probably wants Function Id 'edit', pick different only if you're certain.\n" +
                    "Request: {prompt}\n" +
                    "\n" +
                    "Available functions:\n" +
                    "Function Id: doc\n" +
                    "Function Description: Add documentation comment for this symbol\n" +
                    "\n" +
                    "Function Id: edit\n" +
                    "Function Description: Make changes to existing code\n" +
                    "\n" +
                    "Function Id: tests\n" +
                    "Function Description: Generate unit tests for the selected code\n" +
                    "\n" +
                    "Function Id: fix\n" +
                    "Function Description: Propose a fix for the problems in the selected code\n" +
                    "\n" +
                    "Function Id: explain\n" +
                    "Function Description: Explain how the selected code works\n" +
                    "\n" +
                    "Function Id: unknown\n" +
                    "Function Description: Intent of this command is unclear or is not related to information technologies\n" +
                    "\n" +
                    "Function Id: generate\n" +
                    "Function Description: Generate new code\n" +
                    "\n" +
                    "\n" +
                    "Here are some examples to make the instructions clearer:\n" +
                    "Request: Add jsdoc to this method\n" +
                    "Response: doc\n" +
                    "\n" +
                    "Request: Change this method to use async/await\n" +
                    "Response: edit\n" +
                    "\n" +
                    "Request: Write a set of detailed unit test functions for the code above.\n" +
                    "Response: tests\n" +
                    "\n" +
                    "Request: There is a problem in this code. Rewrite the code to show it with the bug fixed.\n" +
                    "Response: fix\n" +
                    "\n" +
                    "Request: Write an explanation for the code above as paragraphs of text.\n" +
                    "Response: explain\n" +
                    "\n" +
                    "Request: Add a dog to this comment.\n" +
                    "Response: unknown\n" +
                    "\n" +
                    "Request: Add a function that returns the sum of two numbers\n" +
                    "Response: generate\n" +
                    "\n" +
                    "Request: {prompt}\n" +
                    "Response:";

    /**
     * Prompt for one Python notebook section. {topic}, {title} and {content} describe the section,
     * and {code} places the notebook's existing code inside a python-fenced block. The reply is
     * asked to be raw code without fences that passes codeop.compile_command.
     */
    public static final String WORKSPACE_NEW_NOTEBOOK_SECTION_MESSAGE =
            "You are an AI that writes Python code for a single section of a Jupyter notebook.\n" +
            "Overall topic of the notebook: {topic}\n" +
            "Title of the notebook section: {title}\n" +
            "Description of the notebook section: {content}\n" +
            "Given this information, write all the code for this section and this section only.\n" +
            "Your output should be valid Python code with inline comments.\n" +
            "You should return the code directly without any explantion.\n" +
            "You should not print message to explain the code or purpose of the code.\n" +
            "Code in the notebook so far:\n" +
            "```python\n{code}\n```\n" +
            "Please make sure the new code you generate works fine with the code above.\n" +
            "You should return the code directly, without wrapping it inside ```.\n" +
            "Please make sure that the new code is syntactically valid Python code. It can be validated by running it in a Python interpreter.\n" +
            "For example, it should pass the validation through builtin module codeop `codeop.compile_command(statement)`.\nRespond in the following locale: {locale}";

    /**
     * Asks for one follow-up question as plain text without quotation marks. {locale} is its only
     * placeholder, so the earlier questions and answers it refers to are not carried by this
     * string.
     */
    public static final String NEXT_QUESTION_FOLLOWUP_MESSAGE =
            "Write a short one-sentence question that the user can ask that naturally follows from the previous few questions and answers.\n" +
            "It should not ask a question which is already answered in the conversation.\n" +
            "It should be a question that you are capable of answering.\n" +
            "Reply with only the text of the question and nothing else and do not use quotation marks.\nRespond in the following locale: {locale}";


    /**
     * Context block for an active selection. {file} names the source file, and {code} goes inside
     * a fence tagged with {language}. The trailing blank line separates the block from any text
     * that follows it.
     */
    public static final String CONTEXT_REFERENCE_FOR_SELECTIONS =
            "Active selection:\n" +
            "\n" +
            "\n" +
            "From the file: {file}\n" +
            "```{language}\n" +
            "{code}\n" +
            "```\n" +
            "\n";

    /**
     * Bare selection template: after substitution the result is exactly the {code} value, with no
     * header, file name or fence.
     */
    public static final String CONTEXT_REFERENCE_FOR_SELECTIONS_CHAT_EXTRA = "{code}";

    public static final String CONTEXT_REFERENCE_FOR_VISIBLE_RANGES = "Active selection: \n" +
            "Excerpt from {file}, lines {start} to {end}: \n" +
            "```{language}\n" +
            "{code}\n" +
            "```\n" +
            "\n" +
            "The cursor is on line: {cursor}";

    /**
     * Framing for test generation. The file path goes on a // FILEPATH: line inside the fence, the
     * same marker the inline-chat prompt describes, followed by {code}. The block ends at the
     * closing fence with no newline.
     */
    public static final String CONTEXT_REFERENCE_TESTS =
            "I have the following code in the selection:\n" +
            "```{language}\n" +
            "// FILEPATH: {filePath}\n" +
            "{code}\n" +
            "```";

    /**
     * Prompt for questions about the editor's commands and settings, with {commands} and
     * {settings} taking the candidate lists. The reply must end with a section between [COMMANDS
     * START] and [COMMANDS END] that lists each command it referenced. It must also return any
     * setting that another setting references as #setting.id#.
     */
    public static final String VSCODE_COMMANDS_AND_SETTINGS_RELATED_INFORMATION_MESSAGE =
        "relevant information about vs code commands and settings:\n" +
            "The current question is related to VS Code with a focus on commands and settings. The application is currently open.\n" +
            "If a command or setting is not a valid answer, but it still relates to VS Code, please still respond.\n" +
            "Please do not guess a response and instead just respond with a polite apology if you are unsure.\n" +
            "If you believe the given context given to you is incorrect or not relevant you may ignore it.\n" +
            "At the end of your response, you must include a section wrapped with [COMMANDS START] and [COMMANDS END] that lists all commands you referenced in your response\n" +
            "The user cannot see the context you are given, so you must not mention it. If you want to refer to it, you must include it in your reply.\n" +
            "\n" +
            "\n" +
            "Below is a list of commands and settings we found which might be relevant to the question. For view related commands \"Toggle\" often means Show or Hide. A setting may reference another setting, that will appear as `#setting.id#`, you must return the referenced setting as well. You may use this context to help you formulate your response, but are not required to.\n" +
            "Here are some possible commands:\n" +
            "{commands}\n" +
            "\n" +
            "Here are some possible settings:\n" +
            "{settings}\n";
}
