/*
 * Builds and holds the request for a chat call made over JSON-RPC from an IntelliJ project; every
 * request goes out under the method name from LspMethods.GFChat. Every static getChat… overload
 * fills in defaults and hands off to one seventeen-argument factory. That factory sets the
 * inherited token, id and timeout, copies the caller's values into a fresh Params, and adds the
 * project's base directory URI when the IDE can find one. Params is a flat bean whose equals,
 * hashCode and toString cover all twenty-two of its fields plus BaseBean's, and ChatRpcRequest's
 * own equality layers params on top of the inherited fields. A public static seed lives beside the
 * request and can be redrawn at any time, but the factory never reads it.
 */
package com.tencent.code.intel.bean.request.Rpc;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.bean.BaseBean;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.ChatMessageV3;
import com.tencent.code.intel.bean.item.ChatRequestExtras;
import com.tencent.code.intel.bean.item.CodeReferencesBean;
import com.tencent.code.intel.bean.item.ReviewCommitRequestExtras;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.bean.request.BaseRequest;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.util.JsonRpcUtils;

import java.util.List;
import java.util.Random;

/**
 * Beyond what BaseRequest keeps, an instance holds only params, so two requests are equal when the
 * inherited state matches and the two Params objects are equal or both null.
 */
public class ChatRpcRequest extends BaseRequest {
    /**
     * Assigned once at class load through changeSeed, so from first access it holds a number from
     * 0 to 999999. It is public and not final, and each later changeSeed call replaces it for
     * every reader. The factory below stores the caller's seed argument in Params, never this
     * field.
     */
    public static int SEED = changeSeed();
    /**
     * A fixed, public, non-final value that this class never reads, so any effect it has depends
     * on code outside this file.
     */
    public static int SEED_TECH_WEEK = 746439;
    /**
     * Becomes Params.max_tokens in every overload that takes no maxToken argument. Only the two
     * overloads with an explicit int maxToken bypass it.
     */
    public static final int DEFAULT_MAX_TOKEN = 1600;
    /**
     * Passed to the inherited setTimeout by every overload that takes no timeout argument. The
     * unit is whatever setTimeout expects, and the value never enters Params.
     */
    public static final int DEFAULT_TIMEOUT = 120000;
    /**
     * Assigned only through setParams. The factory always fills it, but a request built with the
     * bare constructor keeps null params, and equals, hashCode and toString all accept that null.
     */
    private Params params;

    /**
     * Passes null as the first inherited constructor argument and the project as the second. The
     * factory starts from this constructor and only then sets id, token, params and timeout, so a
     * request built here alone has none of them.
     */
    public ChatRpcRequest(Project project) {
        super(null, project);
    }

    /**
     * Explicit maxToken with the default timeout. It forwards to the fifteen-argument form with an
     * empty chatMessageId and no V3 messages, and that form then leaves extra and chatExtra null.
     */
    public static ChatRpcRequest getChatRpcRequest(Project project,
                                                   long seed,
                                                   String chatSource,
                                                   List<ChatMessage> noEmptyMessages,
                                                   String conversationId,
                                                   String messageId,
                                                   String topic,
                                                   String instruction,
                                                   List<CodeReferencesBean> references,
                                                   String codeActionType,
                                                   String engine,
                                                   int maxToken) {
        return getChatRpcRequest(project, seed, chatSource, noEmptyMessages, conversationId, messageId, topic, instruction
                , references, codeActionType, engine, maxToken, DEFAULT_TIMEOUT, "", null);
    }

    /**
     * The only overload that passes a ReviewCommitRequestExtras; it lands in Params.extra beside
     * chatExtra and the V3 messages. Max tokens and timeout take their defaults. chatMessageId
     * becomes an empty string rather than null, so equality against a request built with a null
     * chatMessageId fails.
     */
    public static ChatRpcRequest getChatCommitRpcRequest(Project project,
                                                         long seed,
                                                         String chatSource,
                                                         List<ChatMessage> noEmptyMessages,
                                                         String conversationId,
                                                         String messageId,
                                                         String topic,
                                                         String instruction,
                                                         List<CodeReferencesBean> references,
                                                         String codeActionType,
                                                         String engine, ReviewCommitRequestExtras extra,
                                                         ChatRequestExtras chatExtra,
                                                         List<ChatMessageV3> messagesV3) {
        // The argument order here matches the full factory exactly, so extra and chatExtra keep
        // their positions; swapping them would still compile because both end up in Object fields.
        return getChatRpcRequest(project, seed, chatSource, noEmptyMessages, conversationId, messageId, topic, instruction
                , references, codeActionType, engine, DEFAULT_MAX_TOKEN, DEFAULT_TIMEOUT, extra, chatExtra, "", messagesV3);
    }

    /**
     * Adds chat extras to the plain call while leaving the review extra and V3 messages null. Max
     * tokens is 1600, the timeout is DEFAULT_TIMEOUT and chatMessageId is empty.
     */
    public static ChatRpcRequest getChatRpcRequest(Project project,
                                                   long seed,
                                                   String chatSource,
                                                   List<ChatMessage> noEmptyMessages,
                                                   String conversationId,
                                                   String messageId,
                                                   String topic,
                                                   String instruction,
                                                   List<CodeReferencesBean> references,
                                                   String codeActionType,
                                                   String engine, ChatRequestExtras chatExtra) {
        return getChatRpcRequest(project, seed, chatSource, noEmptyMessages, conversationId, messageId, topic, instruction
                , references, codeActionType, engine, DEFAULT_MAX_TOKEN, DEFAULT_TIMEOUT, null, chatExtra, "", null);
    }

    /**
     * Every optional value takes its default: max_tokens 1600, timeout DEFAULT_TIMEOUT,
     * chatMessageId empty, and extra, chatExtra and messagesV3 null. It reaches the full factory
     * through two forwarding steps.
     */
    public static ChatRpcRequest getChatRpcRequest(Project project,
                                                   long seed,
                                                   String chatSource,
                                                   List<ChatMessage> noEmptyMessages,
                                                   String conversationId,
                                                   String messageId,
                                                   String topic,
                                                   String instruction,
                                                   List<CodeReferencesBean> references,
                                                   String codeActionType,
                                                   String engine) {
        return getChatRpcRequest(project, seed, chatSource, noEmptyMessages, conversationId, messageId, topic, instruction
                , references, codeActionType, engine, DEFAULT_MAX_TOKEN, DEFAULT_TIMEOUT, "", null);
    }

    /**
     * Besides the full factory, the only overload that exposes timeout, chatMessageId and V3
     * messages. It always sends null for both extras, so review-commit calls must use
     * getChatCommitRpcRequest or the full form instead.
     */
    public static ChatRpcRequest getChatRpcRequest(Project project,
                                                   long seed,
                                                   String chatSource,
                                                   List<ChatMessage> noEmptyMessages,
                                                   String conversationId,
                                                   String messageId,
                                                   String topic,
                                                   String instruction,
                                                   List<CodeReferencesBean> references,
                                                   String codeActionType,
                                                   String engine,
                                                   int maxToken,
                                                   int timeout,
                                                   String chatMessageId,
                                                   List<ChatMessageV3> messagesV3) {
        return getChatRpcRequest(project, seed, chatSource, noEmptyMessages, conversationId, messageId, topic, instruction
                , references, codeActionType, engine, maxToken, timeout, null, null, chatMessageId, messagesV3);
    }

    /**
     * Every overload ends here, so a new Params field the factory should fill belongs only in this
     * body. No argument is checked. Null strings, null lists and a zero or negative maxToken are
     * stored exactly as given. Lists are kept by reference through the plain setters, so a caller
     * that later changes them also changes this request and its hashCode.
     */
    public static ChatRpcRequest getChatRpcRequest(Project project,
                                                   long seed,
                                                   String chatSource,
                                                   List<ChatMessage> noEmptyMessages,
                                                   String conversationId,
                                                   String messageId,
                                                   String topic,
                                                   String instruction,
                                                   List<CodeReferencesBean> references,
                                                   String codeActionType,
                                                   String engine,
                                                   int maxToken,
                                                   int timeout,
                                                   ReviewCommitRequestExtras extra,
                                                   ChatRequestExtras chatExtra,
                                                   String chatMessageId,
                                                   List<ChatMessageV3> messagesV3) {
        ChatRpcRequest chatRpcRequest = new ChatRpcRequest(project);
        // messageId is used three times: as the inherited token here, and as both messageId and
        // partialResultToken in Params. After this factory all three always hold the same string.
        chatRpcRequest.setToken(messageId);
        // The id comes from JsonRpcUtils.getUniqueId on every call rather than from any argument,
        // so callers cannot choose it through these factories.
        chatRpcRequest.setId(JsonRpcUtils.getUniqueId());
        Params params = new Params();
        // maxToken is stored without a range check. For example, 0 passed to the twelve-argument
        // overload goes out as max_tokens 0.
        params.setMax_tokens(maxToken);

        params.setConversationId(conversationId);
        params.setMessageId(messageId);
        // The seed is the caller's long, not the static SEED. A caller who wants the shared seed
        // passes ChatRpcRequest.SEED, which widens from int to long without loss.
        params.setSeed(seed);
        params.setChatSource(chatSource);
        params.setCodeActionType(codeActionType);
        params.setMessages(noEmptyMessages);
        params.setPartialResultToken(messageId);
        params.setChatMessageId(chatMessageId);
        params.setReferences(references);
        params.setTopic(topic);
        params.setInstruction(instruction);
        params.setEngine(engine);
        // Both extras go into Object-typed fields. extra is non-null only through
        // getChatCommitRpcRequest or a direct call to this full form.
        params.setExtra(extra);
        params.setChatExtra(chatExtra);
        // guessProjectDir returns null when IntelliJ cannot find a base directory. The request is
        // still built then, with workspaceUri left null.
        VirtualFile baseDir = ProjectUtil.guessProjectDir(project);
        if (baseDir != null) {
            // The URI string comes from VirtualFileUriBean built from the base directory, so its
            // format is whatever that bean produces.
            params.setWorkspaceUri(VirtualFileUriBean.from(baseDir).getUri());
        }
        params.setMessagesV3(messagesV3);

        // Params is attached only after every field is filled. The timeout is then set on the
        // request itself rather than in Params, so two requests that differ only in timeout still
        // have equal Params.
        chatRpcRequest.setParams(params);
        chatRpcRequest.setTimeout(timeout);
        return chatRpcRequest;
    }

    /**
     * 随机种子变化
     */
    public static int changeSeed() {
        // Draws a fresh Random on each call; nextInt(1000000) yields 0 to 999999 inclusive, and
        // that value is stored in SEED and returned. At class load this method is also SEED's
        // initializer, so the assignment inside and the field initializer store the same number.
        SEED = new Random().nextInt(1000000);
        return SEED;
    }

    /**
     * The JSON-RPC method name is the same for every ChatRpcRequest, whatever its chatSource,
     * codeActionType or extras, because it always comes from LspMethods.GFChat's toString.
     */
    @Override
    public String getMethod() {
        return LspMethods.GFChat.toString();
    }

    public Params getParams() {
        return this.params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Prints only params. The inherited id, token and timeout are left out, so two printed
     * requests can look identical while equals still tells them apart.
     */
    public String toString() {
        return "ChatRpcRequest(params=" + this.getParams() + ")";
    }

    /**
     * Follows the canEqual pattern. o must be a ChatRpcRequest, o's canEqual must accept this,
     * super.equals must pass for the inherited fields, and params must be equal or both null. The
     * first failing step returns false.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ChatRpcRequest)) {
            return false;
        } else {
            ChatRpcRequest other = (ChatRpcRequest)o;
            // Calling canEqual on the other object keeps equals symmetric: a subclass that narrows
            // canEqual refuses equality in both directions, not just one.
            if (!other.canEqual(this)) {
                return false;
            } else if (!super.equals(o)) {
                return false;
            } else {
                Object this$params = this.getParams();
                Object other$params = other.getParams();
                if (this$params == null) {
                    if (other$params != null) {
                        return false;
                    }
                } else if (!this$params.equals(other$params)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Any ChatRpcRequest, subclasses included, is accepted unless a subclass overrides this to
     * narrow it.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ChatRpcRequest;
    }

    /**
     * Hashes the same state equals compares, so equal requests share a hash. Starting from
     * super.hashCode, params is mixed in with multiplier 59, and null params counts as 43. For
     * example, a super hash of 7 with null params gives 7*59+43 = 456.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        Object $params = this.getParams();
        result = result * 59 + ($params == null ? 43 : $params.hashCode());
        return result;
    }

    /**
     * Holds every argument of the chat call. The factory always fills sixteen fields and fills
     * workspaceUri only when a base directory exists. trace, contextVariables, state, action and
     * actionResult are never set there, so they stay null unless a caller uses their setters or
     * the all-arguments constructor.
     */
    public static class Params extends BaseBean {
        private int max_tokens;
        /**
         * Unlike most fields this list has package access, so code in the same package can read or
         * replace it without the accessor.
         */
        List<ChatMessage> messages;
        /**
         * The factory always fills this with the same value as messageId.
         */
        private String partialResultToken;
        /**
         * A long, while the static SEED is an int, so both the shared seed and wider caller values
         * fit.
         */
        private long seed;
        private String chatSource;
        private String conversationId;
        private String codeActionType;
        private String messageId;
        private String chatMessageId;
        private String topic;
        private String instruction;
        private String trace;
        private List<CodeReferencesBean> references;
        private String engine;
        /**
         * Typed as Object although the factory passes a ReviewCommitRequestExtras. Comparison
         * delegates to whatever type is stored here, as does chatExtra below with
         * ChatRequestExtras.
         */
        private Object extra;
        private Object chatExtra;
        /**
         * Null whenever the IDE found no project base directory at build time.
         */
        private String workspaceUri;
        private List<ContextVariable> contextVariables;

        /**
         * state, action and actionResult are never touched by the factory. They take part in
         * equals, hashCode and toString like any other field.
         */
        private Object state;

        private String action;

        private Object actionResult;

        /**
         * Package access, like messages. Null from every overload except the commit variant and
         * the fifteen- and seventeen-argument forms.
         */
        List<ChatMessageV3> messagesV3;

        /**
         * super.equals covers BaseBean's part first. Then max_tokens and seed are compared as
         * primitives, and every reference field follows in declaration order, where null equals
         * only null. Lists compare with List.equals, so the same elements in a different order
         * make two Params unequal.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof Params)) {
                return false;
            } else {
                ChatRpcRequest.Params other = (ChatRpcRequest.Params)o;
                // canEqual is asked of the other object so that a subclass narrowing it cannot be
                // equal to a plain Params in one direction only.
                if (!other.canEqual(this)) {
                    return false;
                } else if (!super.equals(o)) {
                    return false;
                } else if (this.getMax_tokens() != other.getMax_tokens()) {
                    return false;
                } else if (this.getSeed() != other.getSeed()) {
                    return false;
                } else {
                    Object this$messages = this.getMessages();
                    Object other$messages = other.getMessages();
                    if (this$messages == null) {
                        if (other$messages != null) {
                            return false;
                        }
                    } else if (!this$messages.equals(other$messages)) {
                        return false;
                    }

                    Object this$partialResultToken = this.getPartialResultToken();
                    Object other$partialResultToken = other.getPartialResultToken();
                    if (this$partialResultToken == null) {
                        if (other$partialResultToken != null) {
                            return false;
                        }
                    } else if (!this$partialResultToken.equals(other$partialResultToken)) {
                        return false;
                    }

                    Object this$chatSource = this.getChatSource();
                    Object other$chatSource = other.getChatSource();
                    if (this$chatSource == null) {
                        if (other$chatSource != null) {
                            return false;
                        }
                    } else if (!this$chatSource.equals(other$chatSource)) {
                        return false;
                    }

                    Object this$conversationId = this.getConversationId();
                    Object other$conversationId = other.getConversationId();
                    if (this$conversationId == null) {
                        if (other$conversationId != null) {
                            return false;
                        }
                    } else if (!this$conversationId.equals(other$conversationId)) {
                        return false;
                    }

                    Object this$codeActionType = this.getCodeActionType();
                    Object other$codeActionType = other.getCodeActionType();
                    if (this$codeActionType == null) {
                        if (other$codeActionType != null) {
                            return false;
                        }
                    } else if (!this$codeActionType.equals(other$codeActionType)) {
                        return false;
                    }

                    Object this$messageId = this.getMessageId();
                    Object other$messageId = other.getMessageId();
                    if (this$messageId == null) {
                        if (other$messageId != null) {
                            return false;
                        }
                    } else if (!this$messageId.equals(other$messageId)) {
                        return false;
                    }

                    Object this$chatMessageId = this.getChatMessageId();
                    Object other$chatMessageId = other.getChatMessageId();
                    if (this$chatMessageId == null) {
                        if (other$chatMessageId != null) {
                            return false;
                        }
                    } else if (!this$chatMessageId.equals(other$chatMessageId)) {
                        return false;
                    }

                    Object this$topic = this.getTopic();
                    Object other$topic = other.getTopic();
                    if (this$topic == null) {
                        if (other$topic != null) {
                            return false;
                        }
                    } else if (!this$topic.equals(other$topic)) {
                        return false;
                    }

                    Object this$instruction = this.getInstruction();
                    Object other$instruction = other.getInstruction();
                    if (this$instruction == null) {
                        if (other$instruction != null) {
                            return false;
                        }
                    } else if (!this$instruction.equals(other$instruction)) {
                        return false;
                    }

                    Object this$trace = this.getTrace();
                    Object other$trace = other.getTrace();
                    if (this$trace == null) {
                        if (other$trace != null) {
                            return false;
                        }
                    } else if (!this$trace.equals(other$trace)) {
                        return false;
                    }

                    Object this$references = this.getReferences();
                    Object other$references = other.getReferences();
                    if (this$references == null) {
                        if (other$references != null) {
                            return false;
                        }
                    } else if (!this$references.equals(other$references)) {
                        return false;
                    }

                    Object this$engine = this.getEngine();
                    Object other$engine = other.getEngine();
                    if (this$engine == null) {
                        if (other$engine != null) {
                            return false;
                        }
                    } else if (!this$engine.equals(other$engine)) {
                        return false;
                    }

                    Object this$extra = this.getExtra();
                    Object other$extra = other.getExtra();
                    if (this$extra == null) {
                        if (other$extra != null) {
                            return false;
                        }
                    } else if (!this$extra.equals(other$extra)) {
                        return false;
                    }

                    Object this$chatExtra = this.getChatExtra();
                    Object other$chatExtra = other.getChatExtra();
                    if (this$chatExtra == null) {
                        if (other$chatExtra != null) {
                            return false;
                        }
                    } else if (!this$chatExtra.equals(other$chatExtra)) {
                        return false;
                    }

                    // The labeled blocks for workspaceUri and contextVariables apply the same rule
                    // as the plain checks: both null or equal continues, anything else returns
                    // false.
                    workspaceUriCheck: {
                        Object this$workspaceUri = this.getWorkspaceUri();
                        Object other$workspaceUri = other.getWorkspaceUri();
                        if (this$workspaceUri == null) {
                            if (other$workspaceUri == null) {
                                break workspaceUriCheck;
                            }
                        } else if (this$workspaceUri.equals(other$workspaceUri)) {
                            break workspaceUriCheck;
                        }

                        return false;
                    }

                    contextVariablesCheck: {
                        Object this$contextVariables = this.getContextVariables();
                        Object other$contextVariables = other.getContextVariables();
                        if (this$contextVariables == null) {
                            if (other$contextVariables == null) {
                                break contextVariablesCheck;
                            }
                        } else if (this$contextVariables.equals(other$contextVariables)) {
                            break contextVariablesCheck;
                        }

                        return false;
                    }

                    Object this$state = this.getState();
                    Object other$state = other.getState();
                    if (this$state == null) {
                        if (other$state != null) {
                            return false;
                        }
                    } else if (!this$state.equals(other$state)) {
                        return false;
                    }

                    Object this$action = this.getAction();
                    Object other$action = other.getAction();
                    if (this$action == null) {
                        if (other$action != null) {
                            return false;
                        }
                    } else if (!this$action.equals(other$action)) {
                        return false;
                    }

                    Object this$actionResult = this.getActionResult();
                    Object other$actionResult = other.getActionResult();
                    if (this$actionResult == null) {
                        if (other$actionResult != null) {
                            return false;
                        }
                    } else if (!this$actionResult.equals(other$actionResult)) {
                        return false;
                    }

                    Object this$messagesV3 = this.getMessagesV3();
                    Object other$messagesV3 = other.getMessagesV3();
                    if (this$messagesV3 == null) {
                        if (other$messagesV3 != null) {
                            return false;
                        }
                    } else if (!this$messagesV3.equals(other$messagesV3)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        /**
         * Accepts any Params, subclasses included, unless a subclass overrides it.
         */
        protected boolean canEqual(Object other) {
            return other instanceof Params;
        }

        /**
         * Covers exactly the fields equals compares, in the same order, so equal Params always
         * hash equally. Each step multiplies by 59 and adds the field's hash, with 43 standing in
         * for null.
         */
        public int hashCode() {
            int PRIME = 59;
            int result = super.hashCode();
            // max_tokens is added as its raw value, so with the default of 1600 this step gives
            // the previous result times 59, plus 1600.
            result = result * 59 + this.getMax_tokens();
            long $seed = this.getSeed();
            // Folds the long seed into an int by XOR-ing its high and low words. For seed
            // 4294967301 (high word 1, low word 5), seed>>>32 is 1, the XOR gives high word 1 and
            // low word 4, and the cast keeps 4.
            result = result * 59 + (int)($seed >>> 32 ^ $seed);
            Object $messages = this.getMessages();
            // A list's hash depends on its elements, so changing a stored list after hashing
            // changes this value and can break lookups in hash-based collections that hold this
            // Params.
            result = result * 59 + ($messages == null ? 43 : $messages.hashCode());
            Object $partialResultToken = this.getPartialResultToken();
            result = result * 59 + ($partialResultToken == null ? 43 : $partialResultToken.hashCode());
            Object $chatSource = this.getChatSource();
            result = result * 59 + ($chatSource == null ? 43 : $chatSource.hashCode());
            Object $conversationId = this.getConversationId();
            result = result * 59 + ($conversationId == null ? 43 : $conversationId.hashCode());
            Object $codeActionType = this.getCodeActionType();
            result = result * 59 + ($codeActionType == null ? 43 : $codeActionType.hashCode());
            Object $messageId = this.getMessageId();
            result = result * 59 + ($messageId == null ? 43 : $messageId.hashCode());
            Object $chatMessageId = this.getChatMessageId();
            result = result * 59 + ($chatMessageId == null ? 43 : $chatMessageId.hashCode());
            Object $topic = this.getTopic();
            result = result * 59 + ($topic == null ? 43 : $topic.hashCode());
            Object $instruction = this.getInstruction();
            result = result * 59 + ($instruction == null ? 43 : $instruction.hashCode());
            Object $trace = this.getTrace();
            result = result * 59 + ($trace == null ? 43 : $trace.hashCode());
            Object $references = this.getReferences();
            result = result * 59 + ($references == null ? 43 : $references.hashCode());
            Object $engine = this.getEngine();
            result = result * 59 + ($engine == null ? 43 : $engine.hashCode());
            Object $extra = this.getExtra();
            result = result * 59 + ($extra == null ? 43 : $extra.hashCode());
            Object $chatExtra = this.getChatExtra();
            result = result * 59 + ($chatExtra == null ? 43 : $chatExtra.hashCode());
            Object $workspaceUri = this.getWorkspaceUri();
            result = result * 59 + ($workspaceUri == null ? 43 : $workspaceUri.hashCode());
            Object $contextVariables = this.getContextVariables();
            result = result * 59 + ($contextVariables == null ? 43 : $contextVariables.hashCode());
            Object $state = this.getState();
            result = result * 59 + ($state == null ? 43 : $state.hashCode());
            Object $action = this.getAction();
            result = result * 59 + ($action == null ? 43 : $action.hashCode());
            Object $actionResult = this.getActionResult();
            result = result * 59 + ($actionResult == null ? 43 : $actionResult.hashCode());
            Object $messagesV3 = this.getMessagesV3();
            result = result * 59 + ($messagesV3 == null ? 43 : $messagesV3.hashCode());
            return result;
        }

        public int getMax_tokens() {
            return this.max_tokens;
        }

        /**
         * Returns the stored list itself, not a copy, so edits through it change this object's
         * equality and hash.
         */
        public List<ChatMessage> getMessages() {
            return this.messages;
        }

        public String getPartialResultToken() {
            return this.partialResultToken;
        }

        /**
         * The value stored here is the caller's argument, which may or may not match the static
         * SEED.
         */
        public long getSeed() {
            return this.seed;
        }

        public String getChatSource() {
            return this.chatSource;
        }

        public String getConversationId() {
            return this.conversationId;
        }

        public String getCodeActionType() {
            return this.codeActionType;
        }

        public String getMessageId() {
            return this.messageId;
        }

        public String getChatMessageId() {
            return this.chatMessageId;
        }

        public String getTopic() {
            return this.topic;
        }

        public String getInstruction() {
            return this.instruction;
        }

        public String getTrace() {
            return this.trace;
        }

        public List<CodeReferencesBean> getReferences() {
            return this.references;
        }

        public String getEngine() {
            return this.engine;
        }

        /**
         * Returns the Object as stored. Callers must cast it, and only the commit variant stores a
         * ReviewCommitRequestExtras here.
         */
        public Object getExtra() {
            return this.extra;
        }

        public Object getChatExtra() {
            return this.chatExtra;
        }

        /**
         * Null when the project had no base directory the IDE could find when the request was
         * built.
         */
        public String getWorkspaceUri() {
            return this.workspaceUri;
        }

        /**
         * Always null for requests from the factory unless set afterwards.
         */
        public List<ContextVariable> getContextVariables() {
            return this.contextVariables;
        }

        public Object getState() {
            return this.state;
        }

        public String getAction() {
            return this.action;
        }

        public Object getActionResult() {
            return this.actionResult;
        }

        public List<ChatMessageV3> getMessagesV3() {
            return this.messagesV3;
        }

        /**
         * No range check, so any int, including 0 or a negative, is kept.
         */
        public void setMax_tokens(int max_tokens) {
            this.max_tokens = max_tokens;
        }

        /**
         * Stores the reference as given. Passing null is allowed and is handled by equals,
         * hashCode and toString.
         */
        public void setMessages(List<ChatMessage> messages) {
            this.messages = messages;
        }

        /**
         * The factory sets this to the same string as messageId; setting it separately breaks that
         * match.
         */
        public void setPartialResultToken(String partialResultToken) {
            this.partialResultToken = partialResultToken;
        }

        /**
         * Takes a long, so an int seed such as the static SEED widens without loss.
         */
        public void setSeed(long seed) {
            this.seed = seed;
        }

        public void setChatSource(String chatSource) {
            this.chatSource = chatSource;
        }

        public void setConversationId(String conversationId) {
            this.conversationId = conversationId;
        }

        public void setCodeActionType(String codeActionType) {
            this.codeActionType = codeActionType;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setChatMessageId(String chatMessageId) {
            this.chatMessageId = chatMessageId;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public void setTrace(String trace) {
            this.trace = trace;
        }

        public void setReferences(List<CodeReferencesBean> references) {
            this.references = references;
        }

        public void setEngine(String engine) {
            this.engine = engine;
        }

        /**
         * Accepts any Object, so the stored type is decided by the caller. equals and hashCode
         * then depend on that type's own implementations.
         */
        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public void setChatExtra(Object chatExtra) {
            this.chatExtra = chatExtra;
        }

        /**
         * The factory calls this only when a base directory was found. Calling it with null
         * restores the no-directory state.
         */
        public void setWorkspaceUri(String workspaceUri) {
            this.workspaceUri = workspaceUri;
        }

        /**
         * The only way besides the all-arguments constructor to fill contextVariables, since the
         * factory never does.
         */
        public void setContextVariables(List<ContextVariable> contextVariables) {
            this.contextVariables = contextVariables;
        }

        public void setState(Object state) {
            this.state = state;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setActionResult(Object actionResult) {
            this.actionResult = actionResult;
        }

        public void setMessagesV3(List<ChatMessageV3> messagesV3) {
            this.messagesV3 = messagesV3;
        }

        /**
         * Prints every field, including full message and reference lists through their own
         * toString, so the output grows with the conversation's length.
         */
        public String toString() {
            return "ChatRpcRequest.Params(max_tokens=" + this.getMax_tokens() + ", messages=" + this.getMessages() + ", partialResultToken=" + this.getPartialResultToken() + ", seed=" + this.getSeed() + ", chatSource=" + this.getChatSource() + ", conversationId=" + this.getConversationId() + ", codeActionType=" + this.getCodeActionType() + ", messageId=" + this.getMessageId() + ", chatMessageId=" + this.getChatMessageId() + ", topic=" + this.getTopic() + ", instruction=" + this.getInstruction() + ", trace=" + this.getTrace() + ", references=" + this.getReferences() + ", engine=" + this.getEngine() + ", extra=" + this.getExtra() + ", chatExtra=" + this.getChatExtra() + ", workspaceUri=" + this.getWorkspaceUri() + ", contextVariables=" + this.getContextVariables() + ", state=" + this.getState() + ", action=" + this.getAction() + ", actionResult=" + this.getActionResult() + ", messagesV3=" + this.getMessagesV3() + ")";
        }

        /**
         * Leaves max_tokens and seed at 0 and every reference field null. The factory starts from
         * this and sets fields one by one.
         */
        public Params() {
        }

        /**
         * Parameters follow field declaration order, not the factory's order. Many neighboring
         * parameters are Strings, so two swapped arguments still compile. The lists are stored as
         * passed, without copying.
         */
        public Params(int max_tokens, List<ChatMessage> messages, String partialResultToken, long seed, String chatSource, String conversationId, String codeActionType, String messageId, String chatMessageId, String topic, String instruction, String trace, List<CodeReferencesBean> references, String engine, Object extra, Object chatExtra, String workspaceUri, List<ContextVariable> contextVariables, Object state, String action, Object actionResult, List<ChatMessageV3> messagesV3) {
            this.max_tokens = max_tokens;
            this.messages = messages;
            this.partialResultToken = partialResultToken;
            this.seed = seed;
            this.chatSource = chatSource;
            this.conversationId = conversationId;
            this.codeActionType = codeActionType;
            this.messageId = messageId;
            this.chatMessageId = chatMessageId;
            this.topic = topic;
            this.instruction = instruction;
            this.trace = trace;
            this.references = references;
            this.engine = engine;
            this.extra = extra;
            this.chatExtra = chatExtra;
            this.workspaceUri = workspaceUri;
            this.contextVariables = contextVariables;
            this.state = state;
            this.action = action;
            this.actionResult = actionResult;
            this.messagesV3 = messagesV3;
        }
    }
}
