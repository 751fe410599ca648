/*
 * Loads each plugin icon from an SVG on the classpath and keeps it as a shared constant. Each
 * field calls IconLoader.getIcon with an absolute resource path and SdkIcons.class, whose class
 * loader finds the file. Interface fields are implicitly public static final. None is a
 * compile-time constant, so reading any one of them initializes the interface and runs every
 * getIcon call in declaration order. Several fields load the same SVG under different names and so
 * show the same image.
 */
package com.tencent.code.intel.common;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 *  插件Icon
 */
public interface SdkIcons {

    /**
     * /icons 下的图片
     */
    Icon COPILOT_ACTIVATE = IconLoader.getIcon("/icons/copilot_activate.svg", SdkIcons.class);
    /**
     * The leading slash makes the path start at the classpath root, not at the package folder of
     * SdkIcons. Each path below follows this rule, and a file that is moved or renamed must be
     * changed here by hand because the paths are plain literals.
     */
    Icon COPILOT_CLOSED = IconLoader.getIcon("/icons/copilot_closed.svg", SdkIcons.class);
    Icon COPILOT_ERROR = IconLoader.getIcon("/icons/copilot_error.svg", SdkIcons.class);
    Icon COPILOT_WARNING = IconLoader.getIcon("/icons/copilot_warning.svg", SdkIcons.class);
    /**
     * copilot_tools_window.svg is loaded again for CODINGCOPILOT_SHORTCUTS, so the two fields show
     * the same image.
     */
    Icon COPILOT_TOOLS_WINDOW = IconLoader.getIcon("/icons/copilot_tools_window.svg", SdkIcons.class);

    /**
     * Left and right are separate files, so swapping the two paths would reverse the arrow
     * direction shown.
     */
    Icon COPILOT_LEFT = IconLoader.getIcon("/icons/copilot_left.svg", SdkIcons.class);
    Icon COPILOT_RIGHT = IconLoader.getIcon("/icons/copilot_right.svg", SdkIcons.class);
    Icon COPILOT_LOADING = IconLoader.getIcon("/icons/copilot_loading.svg", SdkIcons.class);
    /**
     * The _10 and _14 variants are their own SVG files rather than scaled copies of
     * COPILOT_ACTIVATE, and each must exist under /icons.
     */
    Icon COPILOT_ACTIVATE_10 = IconLoader.getIcon("/icons/copilot_activate_10.svg", SdkIcons.class);
    Icon COPILOT_ACTIVATE_14 = IconLoader.getIcon("/icons/copilot_activate_14.svg", SdkIcons.class);
    Icon COPILOT_SEND = IconLoader.getIcon("/icons/copilot_send.svg", SdkIcons.class);
    /**
     * Thumbs up and thumbs down are two independent files with no shared base image.
     */
    Icon COPILOT_THUMBS_UP = IconLoader.getIcon("/icons/copilot_thumbs_up.svg", SdkIcons.class);
    Icon COPILOT_THUMBS_DOWN = IconLoader.getIcon("/icons/copilot_thumbs_down.svg", SdkIcons.class);
    /**
     * QUESTION loads this same copilot_document.svg, so the two fields look identical.
     */
    Icon COPILOT_DOCUMENT = IconLoader.getIcon("/icons/copilot_document.svg", SdkIcons.class);
    Icon COPILOT_FEEDBACK = IconLoader.getIcon("/icons/copilot_feedback.svg", SdkIcons.class);
    Icon COPILOT_WX_WORK = IconLoader.getIcon("/icons/copilot_wx_work.svg", SdkIcons.class);
    /**
     * CODINGCOPILOT_HISTORY loads this same file again.
     */
    Icon COPILOT_HISTORY = IconLoader.getIcon("/icons/copilot_history.svg", SdkIcons.class);
    /**
     * The chat icons live in the /icons/chat subfolder, and dropping that folder from a path would
     * point at a different resource.
     */
    Icon COPILOT_CHAT_ROLE_SYSTEM = IconLoader.getIcon("/icons/chat/chat_role_system.svg", SdkIcons.class);
    Icon COPILOT_CHAT_ROLE_USER = IconLoader.getIcon("/icons/chat/chat_role_user.svg", SdkIcons.class);
    Icon COPILOT_CHAT_CODE_COMPARE = IconLoader.getIcon("/icons/chat/chat_code_compare.svg", SdkIcons.class);
    Icon COPILOT_CHAT_CODE_COPY = IconLoader.getIcon("/icons/chat/chat_code_copy.svg", SdkIcons.class);
    Icon COPILOT_CHAT_CODE_INSERT = IconLoader.getIcon("/icons/chat/chat_code_insert.svg", SdkIcons.class);
    Icon COPILOT_CHAT_CODE_CREATE_FILE = IconLoader.getIcon("/icons/chat/chat_code_create_file.svg", SdkIcons.class);
    Icon COPILOT_CHAT_CODE_TERMINAL = IconLoader.getIcon("/icons/chat/chat_code_terminal.svg", SdkIcons.class);
    Icon COPILOT_CHAT_SEND = IconLoader.getIcon("/icons/chat/chat_send.svg", SdkIcons.class);
    /**
     * DEBUG_STOP loads this same chat_stop.svg, so the stop images match.
     */
    Icon COPILOT_CHAT_STOP = IconLoader.getIcon("/icons/chat/chat_stop.svg", SdkIcons.class);
    Icon COPILOT_CHAT_CODE_APPLY_TO = IconLoader.getIcon("/icons/chat/chat_code_apply_to.svg", SdkIcons.class);
    Icon COPILOT_CHAT_CODE_APPLY_TO_CANCEL = IconLoader.getIcon("/icons/chat/chat_code_apply_to_cancel.svg", SdkIcons.class);
    /**
     * The field name ends in APPLY_ACCEPT but the file is chat_code_apply_to_accept.svg, so a
     * search by field name will not find the file.
     */
    Icon COPILOT_CHAT_CODE_APPLY_ACCEPT = IconLoader.getIcon("/icons/chat/chat_code_apply_to_accept.svg", SdkIcons.class);
    Icon COPILOT_CHAT_ACTION_RESEND = IconLoader.getIcon("/icons/chat/chat_action_resend.svg", SdkIcons.class);
    Icon COPILOT_CHAT_ACTION_COPY = IconLoader.getIcon("/icons/chat/chat_action_copy.svg", SdkIcons.class);
    /**
     * Helpful and unhelpful each have a plain file and a _SELECTED file, so the two states are
     * separate images.
     */
    Icon COPILOT_CHAT_HELPFUL = IconLoader.getIcon("/icons/chat/chat_helpful.svg", SdkIcons.class);
    Icon COPILOT_CHAT_HELPFUL_SELECTED = IconLoader.getIcon("/icons/chat/chat_helpful_selected.svg", SdkIcons.class);
    Icon COPILOT_CHAT_UNHELPFUL = IconLoader.getIcon("/icons/chat/chat_unhelpful.svg", SdkIcons.class);
    Icon COPILOT_CHAT_UNHELPFUL_SELECTED = IconLoader.getIcon("/icons/chat/chat_unhelpful_selected.svg", SdkIcons.class);
    /**
     * These entries come from /icons/statusbar/popup, which is one folder deeper than the chat
     * icons.
     */
    Icon COPILOT_OPEN_CHAT = IconLoader.getIcon("/icons/statusbar/popup/open_chat.svg", SdkIcons.class);
    Icon COPILOT_DEACTIVATE_COMPLETION = IconLoader.getIcon("/icons/statusbar/popup/deactivate_completion.svg", SdkIcons.class);
    Icon COPILOT_ACTIVATE_COMPLETION = IconLoader.getIcon("/icons/statusbar/popup/activate_completion.svg", SdkIcons.class);
    Icon COPILOT_OPEN_LOG = IconLoader.getIcon("/icons/statusbar/popup/open_log.svg", SdkIcons.class);
    Icon COPILOT_RESET_STATUS = IconLoader.getIcon("/icons/statusbar/popup/reset_status.svg", SdkIcons.class);
    Icon COPILOT_ISSUE_FEEDBACK = IconLoader.getIcon("/icons/statusbar/popup/feedback.svg", SdkIcons.class);
    Icon COPILOT_START_PAGE = IconLoader.getIcon("/icons/statusbar/popup/start_page.svg", SdkIcons.class);
    Icon COPILOT_CHECK_UPDATE = IconLoader.getIcon("/icons/statusbar/popup/check_update.svg", SdkIcons.class);
    /**
     * CODINGCOPILOT_SETTINGS reloads this exact path.
     */
    Icon COPILOT_SETTINGS = IconLoader.getIcon("/icons/statusbar/popup/settings.svg", SdkIcons.class);
    Icon COPILOT_LOGOUT = IconLoader.getIcon("/icons/statusbar/popup/logout.svg", SdkIcons.class);
    /**
     * Although the field has a code review prefix, the file is read from the status bar popup
     * folder, not from /icons/cr.
     */
    Icon COPILOT_CODE_REVIEW_MORE_STROKE = IconLoader.getIcon("/icons/statusbar/popup/more_stroke.svg", SdkIcons.class);
    Icon COPILOT_PACKAGE = IconLoader.getIcon("/icons/statusbar/popup/package.svg", SdkIcons.class);
    /**
     * This is the only icon read from /icons/cr/comment, while the code review error and warning
     * icons come from the /icons root.
     */
    Icon COPILOT_CODE_REVIEW_COMMENT = IconLoader.getIcon("/icons/cr/comment/comment.svg", SdkIcons.class);

    Icon COPILOT_LOADING_TITLE = IconLoader.getIcon("/icons/copilot_loading_title.svg", SdkIcons.class);
    Icon COPILOT_CONSOLE = IconLoader.getIcon("/icons/copilot_console.svg", SdkIcons.class);
    Icon COPILOT_COPY_TEXT = IconLoader.getIcon("/icons/copilot_copy_text.svg", SdkIcons.class);

    /**
     * The file name toolWindowInternal.svg is camelCase, unlike the snake_case names around it.
     * Entries inside a jar are matched case-sensitively, so the path must keep this exact casing.
     */
    Icon COPILOT_CODE_INDEX_FIX = IconLoader.getIcon("/icons/statusbar/popup/toolWindowInternal.svg", SdkIcons.class);

    /**
     * Down, right and up are three separate files.
     */
    Icon COPILOT_DIFF_DOWN = IconLoader.getIcon("/icons/copilot_diff_down.svg", SdkIcons.class);
    Icon COPILOT_DIFF_RIGHT = IconLoader.getIcon("/icons/copilot_diff_right.svg", SdkIcons.class);
    Icon COPILOT_DIFF_UP = IconLoader.getIcon("/icons/copilot_diff_up.svg", SdkIcons.class);

    /**
     * This uses the same path as COPILOT_DOCUMENT.
     */
    Icon QUESTION = IconLoader.getIcon("/icons/copilot_document.svg", SdkIcons.class);

    /**
     * 编程助手
     */
    Icon CODINGCOPILOT_SETTINGS = IconLoader.getIcon("/icons/statusbar/popup/settings.svg", SdkIcons.class);
    /**
     * This group mixes new files with reused ones. Settings, history and shortcuts reuse paths
     * already loaded above, while new_chat.svg and mcp_market.svg appear only here; new_chat.svg
     * is a different file from copilot_chat_new.svg.
     */
    Icon CODINGCOPILOT_NEW_CHAT = IconLoader.getIcon("/icons/chat/new_chat.svg", SdkIcons.class);
    Icon CODINGCOPILOT_HISTORY = IconLoader.getIcon("/icons/copilot_history.svg", SdkIcons.class);
    /**
     * This is the only icon read from /icons/mcp.
     */
    Icon CODINGCOPILOT_MCP = IconLoader.getIcon("/icons/mcp/mcp_market.svg", SdkIcons.class);
    Icon CODINGCOPILOT_SHORTCUTS = IconLoader.getIcon("/icons/copilot_tools_window.svg", SdkIcons.class);

    /**
     * This is the same file as COPILOT_CHAT_STOP.
     */
    Icon DEBUG_STOP = IconLoader.getIcon("/icons/chat/chat_stop.svg", SdkIcons.class);

    /**
     * From here on, each file name is the field name in lower case plus .svg, placed in /icons,
     * /icons/chat or /icons/guide. For example, COPILOT_CHAT_EDIT becomes
     * /icons/chat/copilot_chat_edit.svg.
     */
    Icon COPILOT_ANGLE_DOUBLE_DOWN = IconLoader.getIcon("/icons/copilot_angle_double_down.svg", SdkIcons.class);
    Icon COPILOT_ANGLE_DOUBLE_UP = IconLoader.getIcon("/icons/copilot_angle_double_up.svg", SdkIcons.class);
    Icon COPILOT_CARD_BACK = IconLoader.getIcon("/icons/copilot_card_back.svg", SdkIcons.class);
    Icon COPILOT_CHAT_ACTION_AGENT = IconLoader.getIcon("/icons/chat/copilot_chat_action_agent.svg", SdkIcons.class);
    Icon COPILOT_CHAT_ACTION_SLASH = IconLoader.getIcon("/icons/chat/copilot_chat_action_slash.svg", SdkIcons.class);
    Icon COPILOT_CHAT_ACTION_VARIABLE = IconLoader.getIcon("/icons/chat/copilot_chat_action_variable.svg", SdkIcons.class);
    Icon COPILOT_CHAT_CLEAN = IconLoader.getIcon("/icons/chat/copilot_chat_clean.svg", SdkIcons.class);
    Icon COPILOT_CHAT_CODEBASE = IconLoader.getIcon("/icons/chat/copilot_chat_codebase.svg", SdkIcons.class);
    /**
     * This is a different file from chat_code_apply_to.svg, which COPILOT_CHAT_CODE_APPLY_TO
     * loads, so the two images can differ.
     */
    Icon COPILOT_CHAT_CODE_APPLY_DIFF_TO = IconLoader.getIcon("/icons/chat/copilot_chat_code_apply_diff_to.svg", SdkIcons.class);
    Icon COPILOT_CHAT_DELETE = IconLoader.getIcon("/icons/chat/copilot_chat_delete.svg", SdkIcons.class);
    Icon COPILOT_CHAT_DIFF = IconLoader.getIcon("/icons/chat/copilot_chat_diff.svg", SdkIcons.class);
    Icon COPILOT_CHAT_EDIT = IconLoader.getIcon("/icons/chat/copilot_chat_edit.svg", SdkIcons.class);
    Icon COPILOT_CHAT_EXPORT = IconLoader.getIcon("/icons/chat/copilot_chat_export.svg", SdkIcons.class);
    Icon COPILOT_CHAT_FILE = IconLoader.getIcon("/icons/chat/copilot_chat_file.svg", SdkIcons.class);
    Icon COPILOT_CHAT_GUILD = IconLoader.getIcon("/icons/chat/copilot_chat_guild.svg", SdkIcons.class);
    /**
     * This is not the file behind CODINGCOPILOT_NEW_CHAT, which loads new_chat.svg.
     */
    Icon COPILOT_CHAT_NEW = IconLoader.getIcon("/icons/chat/copilot_chat_new.svg", SdkIcons.class);
    Icon COPILOT_CHAT_RAG_SOURCE_KNOWLEDGE = IconLoader.getIcon("/icons/chat/copilot_chat_rag_source_knowledge.svg", SdkIcons.class);
    Icon COPILOT_CHAT_REFERENCE = IconLoader.getIcon("/icons/chat/copilot_chat_reference.svg", SdkIcons.class);
    /**
     * Three send images exist as three files: copilot_send.svg at the root, chat_send.svg, and
     * this disabled variant.
     */
    Icon COPILOT_CHAT_SEND_DISABLED = IconLoader.getIcon("/icons/chat/copilot_chat_send_disabled.svg", SdkIcons.class);
    Icon COPILOT_CHAT_SUGGESTION = IconLoader.getIcon("/icons/chat/copilot_chat_suggestion.svg", SdkIcons.class);
    Icon COPILOT_CLOSE = IconLoader.getIcon("/icons/copilot_close.svg", SdkIcons.class);
    /**
     * The error and warning variants sit in the /icons root, not beside
     * COPILOT_CODE_REVIEW_COMMENT in /icons/cr/comment.
     */
    Icon COPILOT_CODE_REVIEW_COMMENT_ERROR = IconLoader.getIcon("/icons/copilot_code_review_comment_error.svg", SdkIcons.class);
    Icon COPILOT_CODE_REVIEW_COMMENT_WARNING = IconLoader.getIcon("/icons/copilot_code_review_comment_warning.svg", SdkIcons.class);
    /**
     * Copy, expand, fold and insert each come as a plain file plus a _white file, so the two
     * variants of each pair are separate files.
     */
    Icon COPILOT_COPY_CODE = IconLoader.getIcon("/icons/copilot_copy_code.svg", SdkIcons.class);
    Icon COPILOT_COPY_CODE_WHITE = IconLoader.getIcon("/icons/copilot_copy_code_white.svg", SdkIcons.class);
    Icon COPILOT_EXPAND_CODE = IconLoader.getIcon("/icons/copilot_expand_code.svg", SdkIcons.class);
    Icon COPILOT_EXPAND_CODE_WHITE = IconLoader.getIcon("/icons/copilot_expand_code_white.svg", SdkIcons.class);
    Icon COPILOT_FOLD_CODE = IconLoader.getIcon("/icons/copilot_fold_code.svg", SdkIcons.class);
    Icon COPILOT_FOLD_CODE_WHITE = IconLoader.getIcon("/icons/copilot_fold_code_white.svg", SdkIcons.class);
    /**
     * These eight are the only icons loaded from /icons/guide.
     */
    Icon COPILOT_GUIDE_CHAT = IconLoader.getIcon("/icons/guide/copilot_guide_chat.svg", SdkIcons.class);
    Icon COPILOT_GUIDE_COMPLETION = IconLoader.getIcon("/icons/guide/copilot_guide_completion.svg", SdkIcons.class);
    Icon COPILOT_GUIDE_DONE = IconLoader.getIcon("/icons/guide/copilot_guide_done.svg", SdkIcons.class);
    Icon COPILOT_GUIDE_LOGIN = IconLoader.getIcon("/icons/guide/copilot_guide_login.svg", SdkIcons.class);
    Icon COPILOT_GUIDE_LOGO = IconLoader.getIcon("/icons/guide/copilot_guide_logo.svg", SdkIcons.class);
    Icon COPILOT_GUIDE_MARK = IconLoader.getIcon("/icons/guide/copilot_guide_mark.svg", SdkIcons.class);
    Icon COPILOT_GUIDE_SETTINGS = IconLoader.getIcon("/icons/guide/copilot_guide_settings.svg", SdkIcons.class);
    Icon COPILOT_GUIDE_UNDO = IconLoader.getIcon("/icons/guide/copilot_guide_undo.svg", SdkIcons.class);
    Icon COPILOT_HEAD_PIC = IconLoader.getIcon("/icons/copilot_head_pic.svg", SdkIcons.class);
    Icon COPILOT_INSERT_CODE = IconLoader.getIcon("/icons/copilot_insert_code.svg", SdkIcons.class);
    Icon COPILOT_INSERT_CODE_WHITE = IconLoader.getIcon("/icons/copilot_insert_code_white.svg", SdkIcons.class);
    /**
     * COPILOT_LOGIN, COPILOT_LOGIN_TITLE and COPILOT_GUIDE_LOGIN load three different files.
     */
    Icon COPILOT_LOGIN = IconLoader.getIcon("/icons/copilot_login.svg", SdkIcons.class);
    Icon COPILOT_LOGIN_TITLE = IconLoader.getIcon("/icons/copilot_login_title.svg", SdkIcons.class);
    Icon COPILOT_QRCODE_REFRESH = IconLoader.getIcon("/icons/copilot_qrcode_refresh.svg", SdkIcons.class);
    Icon COPILOT_REPLACE_CODE = IconLoader.getIcon("/icons/copilot_replace_code.svg", SdkIcons.class);
    Icon COPILOT_SAY_HI = IconLoader.getIcon("/icons/copilot_say_hi.svg", SdkIcons.class);
    Icon COPILOT_SIGNUP = IconLoader.getIcon("/icons/copilot_signup.svg", SdkIcons.class);
    /**
     * This pair uses _select and _un_select, not the _SELECTED suffix of the helpful icons, so
     * file names cannot be derived from a single naming scheme.
     */
    Icon COPILOT_STAR_SELECT = IconLoader.getIcon("/icons/copilot_star_select.svg", SdkIcons.class);
    Icon COPILOT_STAR_UN_SELECT = IconLoader.getIcon("/icons/copilot_star_un_select.svg", SdkIcons.class);
    Icon COPILOT_SUCCESS = IconLoader.getIcon("/icons/copilot_success.svg", SdkIcons.class);
    Icon COPILOT_WECHAT = IconLoader.getIcon("/icons/copilot_wechat.svg", SdkIcons.class);
    Icon COPILOT_WECHAT_INFO = IconLoader.getIcon("/icons/copilot_wechat_info.svg", SdkIcons.class);
    Icon COPILOT_WECHAT_SCAN_SUCCESS = IconLoader.getIcon("/icons/copilot_wechat_scan_success.svg", SdkIcons.class);
    Icon COPILOT_WX_LOGIN_LOGO = IconLoader.getIcon("/icons/copilot_wx_login_logo.svg", SdkIcons.class);
}
