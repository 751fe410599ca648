/*
 * Runs a scripted, multi-step chat activity. A fixed sequence of user commands moves a
 * per-instance state forward, and each step builds a system prompt that tells the chat model
 * exactly how to reply. getTechWeekResult checks the trimmed input against the last accepted step
 * and records the new step. Whenever the start command arrives, it also redraws a random task and
 * quiz question. getSystemPrompt reads that same state and assembles a cumulative prompt from the
 * chosen TASK's fragments. For each input, call getTechWeekResult before getSystemPrompt;
 * otherwise the prompt uses the previous draw or misses the final step. isTechWeekCmd and isTime
 * are stateless checks for command text and for the activity time window.
 */
package com.tencent.code.intel.manager;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.common.ChatRole;

import java.time.LocalDateTime;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.http.util.TextUtils;

public class TechWeekManager {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile TechWeekManager singleton;

    /**
     * Each constant serves as both the literal command text and the step marker stored in lastCmd.
     * DEFAULT and FINISH have empty content and are never compared with input; they only mark the
     * states before the start and after the answer.
     */
    public enum CMD_INPUT {
        DEFAULT(""),
        SLASH1024("/1024"),
        ROTATE("转动命运齿轮"),
        CHALLENGE("开始挑战"),
        FINISH("");
        String content;

        CMD_INPUT(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * The text that starts the flow and restarts it from any state.
     */
    public static final String TECH_WEEK_CMD = CMD_INPUT.SLASH1024.getContent();

    /**
     * Looked up from LocaleManager once, when the class is initialized.
     */
    public static final String TECH_WEEK_ACTIVITY_DES = LocaleManager.get("tec_week_activity_des");

    /**
     * Step 1 of the reply script. Every TASK uses it as its first fragment, so every stage's
     * prompt begins with it.
     */
    public static final String SYSTEM_TECH_WEEK_HEAD = "你是一个遵循以下流程的AI任务机器人：\n" +
            "\n" +
            "1. 当用户发送\"/1024\"时，回复：“你好！欢迎参加软件代码管理Oteam-2023技术周特别活动。接下来请跟随指引，解锁任务吧！\n" +
            "请发送‘转动命运齿轮’，我将为你抽取体验任务。”\n";

    /**
     * The step 2 and step 3 fragments come in pairs, one pair per task, and are wired together in
     * TASK below.
     */
    public static final String SYSTEM_TECH_WEEK_IDE = "2. 当用户回复“转动命运齿轮”时，回复：\n" +
            "“命运齿轮为你抽中了工蜂IDE的体验任务。\n" +
            "\n" +
            "工蜂IDE是一款轻量级的云端IDE，与工蜂git紧密集成。工蜂IDE目前提供两个版本，Lite版：超轻量级的在线代码编辑器，秒级启动，轻松编辑代码；Pro版：使用 k8s集群资源 或 DevCloud开发机，支持通过浏览器或本地多种IDE连接使用。点击查看[工蜂IDE详细介绍](https://code.example/help/menu/solutions/webide/introduction_to_webide.html)\n" +
            "\n" +
            "接下来，请回复‘开始挑战’，获取任务详情。”\n";

    public static final String SYSTEM_TECH_WEEK_IDE_TASK = "3. 当用户回复“开始挑战”时，回复：\n" +
            "“已为你随机匹配三个备选任务，你可挑选其中一个来完成。\n" +
            "\n" +
            "\n" +
            "\n" +
            "任务一：使用工蜂IDE在线解决冲突\n" +
            "\n" +
            "任务指引：\n" +
            "\n" +
            "1. 选择任一MR冲突页面进入工蜂IDE\n" +
            "\n" +
            "2. 在工蜂IDE中解决冲突，选择接受哪些变更\n" +
            "\n" +
            "3. 提交代码变更\n" +
            "\n" +
            "\n" +
            "\n" +
            "任务二：使用工蜂IDE助力代码评审\n" +
            "\n" +
            "任务指引：\n" +
            "\n" +
            "1. 从CR评审页面进入工蜂IDE\n" +
            "\n" +
            "2. 浏览全部变更文件并添加评审评论\n" +
            "\n" +
            "\n" +
            "\n" +
            "任务三：使用工蜂IDE完成轻量化云开发\n" +
            "\n" +
            "任务指引：\n" +
            "\n" +
            "1. 进入工蜂IDE[控制台](https://code.example/dashboard/ide/)\n" +
            "\n" +
            "\n" +
            "2. 选择任一项目创建工作空间\n" +
            "\n" +
            "3. 在线编辑运行代码，体验云端开发\n" +
            "\n" +
            "\n" +
            "完成任务后，截图发布在[活动](https://kb.example/group/git/articles/show/553511)评论区，即视为完成本任务。\n" +
            "\n" +
            "点击查看更多[工蜂IDE的操作指南](https://code.example/help/menu/solutions/webide/introduction_to_webide.html) ”\n";

    public static final String SYSTEM_TECH_WEEK_CLI = "2. 当用户回复“转动命运齿轮”时，回复：\n" +
            "“命运齿轮为你抽中了工蜂CLI的体验任务。\n" +
            "\n" +
            "工蜂 CLI 是工蜂官方的开源命令行工具，它将工蜂带到了命令行上。通过工蜂CLI，开发者可避免频繁切换到 web，在本地命令行即可完成发起合并请求、浏览议题、管理 Release 等常见操作，避免频繁切换 web 和本地开发环境，提高工作效率。点击查看[工蜂CLI详细介绍](https://kb.example/group/git/articles/show/540682)\n" +
            "\n" +
            "接下来，请回复‘开始挑战’，获取任务详情。”\n";

    public static final String SYSTEM_TECH_WEEK_CLI_TASK = "3. 当用户回复“开始挑战”时，回复：\n" +
            "“已为你随机匹配三个备选任务，你需要先[安装工蜂CLI](https://code.example/help/menu/solutions/CLI/introduction.html#%E5%AE%89%E8%A3%85%E5%B7%A5%E8%9C%82-cli)，然后挑选一个任务来完成。\n" +
            "\n" +
            "任务一：使用工蜂CLI拉取与查看仓库\n" +
            "\n" +
            "任务指引：\n" +
            "\n" +
            "1. 在命令行使用命令‘gf repo clone’拉取指定Git仓库\n" +
            "\n" +
            "```Bash\n" +
            "gf repo clone\n" +
            "```\n" +
            "\n" +
            "2. 进入仓库目录\n" +
            "\n" +
            "3. 使用命令‘gf repo show’查看仓库介绍以及快捷打开仓库首页\n" +
            "\n" +
            "```Bash\n" +
            "gf repo show\n" +
            "```\n" +
            "\n" +
            "任务二：使用工蜂CLI发起MR\n" +
            "\n" +
            "任务指引：\n" +
            "\n" +
            "1.  在Git仓库下切分支并提交一个新文件\n" +
            "\n" +
            "2. 使用命令‘gf mr create’发起MR\n" +
            "\n" +
            "```Bash\n" +
            "gf mr create\n" +
            "```\n" +
            "\n" +
            "3. 使用命令‘gf mr status’查看与自己相关的MR，并使用命令‘gf mr show’查看指定MR详情\n" +
            "\n" +
            "```Bash\n" +
            "gf mr status\n" +
            "gf mr show\n" +
            "```\n" +
            "\n" +
            "\n" +
            "\n" +
            "任务三：使用工蜂CLI查看issue\n" +
            "\n" +
            "1. 使用命令‘gf issue list’查看项目下issue列表\n" +
            "\n" +
            "```Bash\n" +
            "gf issue list\n" +
            "```\n" +
            "\n" +
            "2. 使用命令‘gf issue show’查看指定issue详情\n" +
            "\n" +
            "```Bash\n" +
            "gf issue show\n" +
            "```\n" +
            "\n" +
            "完成任务后，截图发布在[活动](https://kb.example/group/git/articles/show/553511)评论区，即视为完成本任务。\n" +
            "\n" +
            "点击查看更多[工蜂CLI的操作指南](https://kb.example/group/git/articles/show/540682) ”\n";

    public static final String SYSTEM_TECH_WEEK_COPILOT = "2. 当用户回复“转动命运齿轮”时，回复：\n" +
            "“命运齿轮为你抽中了工蜂Copilot的体验任务。\n" +
            "\n" +
            "工蜂Copilot是由工蜂智能化团队发布的一款代码智能补全&生成工具，包括插件、智能语言服务、代码大模型，当前支持 Python, JavaScript/TypeScript, Java, C/C++, Go ,C#,Lua,Kotlin,PHP 语言。点击查看[工蜂Copilot详细介绍](https://kb.example/group/git/articles/show/549616)\n" +
            "\n" +
            "接下来，请回复‘开始挑战’，获取任务详情。”\n";

    public static final String SYSTEM_TECH_WEEK_COPILOT_TASK = "3. 当用户回复“开始挑战”时，回复：\n" +
            "“已为你随机匹配三个备选任务，你可挑选其中一个来完成。\n" +
            "\n" +
            "任务一：使用工蜂Copilot辅助编程\n" +
            "\n" +
            "任务指引：\n" +
            "\n" +
            "1. 根据你的体验语言选择对应的代码文件\n" +
            "\n" +
            "2. 编写一个函数注释\n" +
            "\n" +
            "3. 回车获取推荐\n" +
            "\n" +
            "4. 采纳推荐代码\n" +
            "\n" +
            "\n" +
            "\n" +
            "任务二：通过工蜂Copilot辅助代码阅读\n" +
            "\n" +
            "任务指引：\n" +
            "\n" +
            "1. 根据你的体验语言选择对应的代码文件\n" +
            "2. 选取想解释的代码\n" +
            "3.  触发代码解释任务\n" +
            "4. 获取代码解释\n" +
            "\n" +
            "任务三：通过工蜂Copilot生成单元测试用例\n" +
            "\n" +
            "任务指引：\n" +
            "\n" +
            "1. 根据你的体验语言选择对应的代码文件\n" +
            "2. 选取目标函数\n" +
            "3. 触发单元测试任务\n" +
            "4. 获取单元测试结果\n" +
            "\n" +
            "\n" +
            "\n" +
            "完成任务后，截图发布在[活动](https://kb.example/group/git/articles/show/553511)评论区，即视为完成本任务。\n" +
            "\n" +
            "点击查看更多[工蜂Copilot的操作指南](https://code.example/help/menu/solutions/copilot.html) ”";
    /**
     * Selects which fragments the prompts use. It is drawn in the constructor and again on every
     * start command while isTaskRandom is true.
     */
    private TASK nowTASK;

    /**
     * One entry of LEGAL_QUESTION, redrawn on every start command regardless of isTaskRandom. It
     * reaches a prompt only when nowTASK is LEGAL.
     */
    private String legalQuestion;

    /**
     * The quiz pool, picked uniformly through getRandom. With these twenty entries the index
     * ranges from 0 to 19.
     */
    public static final String[] LEGAL_QUESTION = {
            "1. 这句描述是否正确：所有开源许可证都允许用户自由地使用、修改和分发软件。（判断题）\n" +
                    "\n" +
                    "A. 正确\n" +
                    "\n" +
                    "B. 错误\n",
            "2. 这句描述是否正确：商业代码的使用不遵守购买时的许可协议，将会被全行业鼓励认可。（判断题）\n" +
                    "\n" +
                    "A. 正确\n" +
                    "\n" +
                    "B. 错误",
            "3. 这句描述是否正确：Apache许可证是一种宽松的开源许可证，它允许用户使用、复制、修改、合并、发布、分发、但不允许再许可和/或销售软件副本。（判断题）\n" +
                    "\n" +
                    "A. 正确\n" +
                    "\n" +
                    "B. 错误",
            "4. 这句描述是否正确：GPL（GNU通用公共许可证）是最常见的开源许可证之一，它要求：任何分发的软件，如果包含了GPL许可的代码，那么该软件也必须声明GPL许可。（判断题）\n" +
                    "\n" +
                    "A. 正确\n" +
                    "\n" +
                    "B. 错误",
            "5. 这句描述是否正确：LGPL（GNU通用公共许可证）允许将代码用于商业软件，但如果修改了代码，那么修改后的库必须开源。（判断题）\n" +
                    "\n" +
                    "A. 正确\n" +
                    "\n" +
                    "B. 错误",
            "6. 这句描述是否正确：BSD许可证（Berkeley Software Distribution license）是一种宽松的开源许可证，它允许几乎任何使用和分发。（判断题）\n" +
                    "\n" +
                    "A. 正确\n" +
                    "\n" +
                    "B. 错误",
            "7. 这句描述是否正确：工蜂代码合规功能支持实时、t+1、定时等多种扫描方式。（判断题）\n" +
                    "\n" +
                    "A. 正确\n" +
                    "\n" +
                    "B. 错误",
            "8. 这句描述是否正确：工蜂支持法务合规流程，将《示例公司开源软件使用政策》中规定的高风险、有风险许可证进行告警处理。（判断题）\n" +
                    "\n" +
                    "A. 正确\n" +
                    "\n" +
                    "B. 错误",
            "9. 以下哪些范畴是开源许可证中对使用代码的详细规定？（多选题）\n" +
                    "\n" +
                    "A. 分发\n" +
                    "\n" +
                    "B. 修改\n" +
                    "\n" +
                    "C. 使用",
            "10. 商业代码合规通常涉及到哪些问题？(多选题)\n" +
                    "\n" +
                    "A. 知识产权\n" +
                    "\n" +
                    "B. 版权\n" +
                    "\n" +
                    "C. 专利\n" +
                    "\n" +
                    "D. 商业秘密",
            "11. MIT许可证是一种宽松的开源许可证，允许以下哪些代码使用行为？（多选题）\n" +
                    "\n" +
                    "A. 任意使用\n" +
                    "\n" +
                    "B. 任意复制、修改、合并\n" +
                    "\n" +
                    "C. 发布、分发\n" +
                    "\n" +
                    "D. 再许可和/或销售软件副本",
            "12. 开源代码的使用如果不遵守其许可证的规定，以下会发生的是？ （多选题）\n" +
                    "\n" +
                    "A. 侵犯版权\n" +
                    "\n" +
                    "B. 被追责甚至惹上官司\n" +
                    "\n" +
                    "C. 被领导表扬",
            "13. 在分发包含开源代码的软件时，必须遵守开源许可证的规定，例如，许可证要求使用者需要提供源代码。以下做法哪些是正确的？（多选题）\n" +
                    "\n" +
                    "A. 偷偷改掉这个许可证的描述内容\n" +
                    "\n" +
                    "B. 如实提供源代码\n" +
                    "\n" +
                    "C. 修改库里的代码，不使用该开源代码",
            "14. 以下说法正确的是：（多选题）\n" +
                    "\n" +
                    "A. 示例公司工蜂代码合规功能已开放全公司所有仓库\n" +
                    "\n" +
                    "B. 许可证合规扫描可以一键扫描全库\n" +
                    "\n" +
                    "C. 工蜂代码合规功能的代码扫描能力精确到行级",
            "15. 作为程序员，怎样才是在公司合法合规地使用开源代码呢？（多选题）\n" +
                    "\n" +
                    "A. 文档记录：在项目文档中记录所使用的开源代码及其许可证信息。这有助于跟踪项目中使用的开源组件，确保合规性。\n" +
                    "\n" +
                    "B. 代码审查：在代码审查过程中，检查是否有不合规的开源代码使用。这有助于及时发现并纠正潜在的问题。\n" +
                    "\n" +
                    "C. 考虑内部政策：遵循公司内部关于开源代码使用的政策和指南。",
            "16. 根据《示例公司开源软件使用政策》规定，常见的高危开源许可证有？（多选题）\n" +
                    "\n" +
                    "A. GPL\n" +
                    "\n" +
                    "B. LGPL\n" +
                    "\n" +
                    "C. AGPL\n" +
                    "\n" +
                    "D. MPL",
            "17. 根据《示例公司开源软件使用政策》规定，__许可证的使用须经示例公司法务部的事先批准。（多选题）\n" +
                    "\n" +
                    "A. 高风险\n" +
                    "\n" +
                    "B. 有风险\n" +
                    "\n" +
                    "C. 低风险",
            "18. 根据《示例公司开源软件使用政策》规定，所有团队都不可使用__的代码？（单选题）\n" +
                    "\n" +
                    "A. mongoDB\n" +
                    "\n" +
                    "B. MySQL\n" +
                    "\n" +
                    "C. Oracle",
            "19. 根据《示例公司开源软件使用政策》规定，声明了__种高风险许可证。（单选题）\n" +
                    "\n" +
                    "A. 11\n" +
                    "\n" +
                    "B. 50\n" +
                    "\n" +
                    "C. 86",
            "20. 工蜂代码许可证合规扫描可以精确到代码行，并支持和第三方开源软件进行_（单选题）\n" +
                    "\n" +
                    "A. 行级对比\n" +
                    "\n" +
                    "B. 函数级对比\n" +
                    "\n" +
                    "C. 文件级对比"
    };

    public static final String SYSTEM_TECH_WEEK_LEGAL = "2. 当用户回复“转动命运齿轮”时，回复：\n" +
            "“命运齿轮为你抽中了工蜂代码合规的体验任务。\n" +
            "\n" +
            "工蜂代码合规功能是针对项目中代码使用的第三方组件及许可证的代码分析功能，可对其中涵盖的风险进行识别并分类，为代码合规流程提供支持。点击查看[工蜂代码合规介绍](https://code.example/help/menu/instruction/product-docs/code_analysis.html)\n" +
            "\n" +
            "接下来，请回复‘开始挑战’，获取任务详情。”";

    /**
     * Opens step 3 for LEGAL. getSystemPrompt appends the drawn question and the closing text as
     * the question argument; TASK does not store them.
     */
    public static final String SYSTEM_TECH_WEEK_LEGAL_TASK_BEGIN = "3. 当用户回复“开始挑战”时，回复：\n" +
            "\n" +
            "“已为你随机匹配一道题目：\n";

    public static final String SYSTEM_TECH_WEEK_LEGAL_TASK_MIDDLE = "\n" +
            "\n" +
            "请发送答案并截图发布在[活动](https://kb.example/group/git/articles/show/553511)评论区，即视为完成本任务。”";

    /**
     * The step 4 fragment shared by all tasks. It reaches a prompt only through getForth, once the
     * flow has reached FINISH.
     */
    public static final String SYSTEM_TECH_WEEK_TASK_END = "4. 收到用户的消息或指令后，回复：“我已经收到你的回复~\n" +
            "\n" +
            "请根据任务指引，将相关截图发布在[活动](https://kb.example/group/git/articles/show/553511)评论区。抽奖结果将会在活动页面公示。如有疑问，可企微联系demo_user。";

    /**
     * The last accepted step. It starts at DEFAULT, so every input except the start command is
     * rejected until the flow begins.
     */
    private CMD_INPUT lastCmd = CMD_INPUT.DEFAULT;

    /**
     * Static, so all instances share it. While true, each start command redraws the task as well
     * as the question.
     */
    private static boolean isTaskRandom = true;

    public static final int BEGIN_DAY = 16;
    public static final int END_DAY = 27;

    private boolean legalTry;

    /**
     * Binds four prompt fragments. Each getter returns a cumulative prefix, so the prompt for step
     * n holds steps 1 through n and the model always sees the whole script up to the current step.
     */
    public enum TASK {
        COPILOT(SYSTEM_TECH_WEEK_HEAD, SYSTEM_TECH_WEEK_COPILOT, SYSTEM_TECH_WEEK_COPILOT_TASK, SYSTEM_TECH_WEEK_TASK_END),
        CLI(SYSTEM_TECH_WEEK_HEAD, SYSTEM_TECH_WEEK_CLI, SYSTEM_TECH_WEEK_CLI_TASK, SYSTEM_TECH_WEEK_TASK_END),
        IDE(SYSTEM_TECH_WEEK_HEAD, SYSTEM_TECH_WEEK_IDE, SYSTEM_TECH_WEEK_IDE_TASK, SYSTEM_TECH_WEEK_TASK_END),

        LEGAL(SYSTEM_TECH_WEEK_HEAD, SYSTEM_TECH_WEEK_LEGAL, SYSTEM_TECH_WEEK_LEGAL_TASK_BEGIN, SYSTEM_TECH_WEEK_TASK_END);
        private final String first;
        private final String second;
        private final String third;
        private final String forth;

        TASK(String first, String second, String third, String forth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.forth = forth;
        }

        public String getFirst() {
            return first + "\n";
        }

        public String getSecond() {
            // Fragments are joined with one newline, so the step 2 text directly follows step 1.
            return first + "\n" +
                    second;
        }

        /**
         * The question is appended right after the third fragment with no separator. For tasks
         * other than LEGAL, getSystemPrompt passes an empty string, so the prompt simply ends with
         * the third fragment and a newline.
         */
        public String getThird(String question) {
            return first + "\n" +
                    second + "\n" +
                    third + question + "\n";
        }

        /**
         * Takes the same question argument as getThird, so the LEGAL quiz text in step 4 matches
         * what step 3 showed.
         */
        public String getForth(String question) {
            return first + "\n" +
                    second + "\n" +
                    third + question + "\n" +
                    forth;
        }
    }


    /**
     * Lazy creation with double-checked locking. The second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static TechWeekManager getInstance() {
        if (singleton == null) {
            synchronized (TechWeekManager.class) {
                if (singleton == null) {
                    singleton = new TechWeekManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Draws an initial task and question so that both fields are non-null before any start
     * command; the first start command redraws them anyway.
     */
    public TechWeekManager() {
        TASK[] values = TASK.values();
        nowTASK = values[getRandom(values.length)];
        legalQuestion = LEGAL_QUESTION[getRandom(LEGAL_QUESTION.length)];
    }

    /**
     * Returns null for empty input, and for text that is none of the three commands unless lastCmd
     * is FINISH. The three commands are matched on trimmed text alone, not on lastCmd, so the
     * challenge command yields the step 3 prompt even out of order. Enforcing the order is left to
     * isOk from getTechWeekResult.
     */
    public ChatMessage getSystemPrompt(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // Trimmed, so input with surrounding spaces still counts here, unlike in isTechWeekCmd.
        String cmd = input.trim();
        String prompt = "";
        if (CMD_INPUT.SLASH1024.getContent().equals(cmd)) {
            prompt = nowTASK.getFirst();
        } else if (CMD_INPUT.ROTATE.content.equals(cmd)) {
            prompt = nowTASK.getSecond();
        } else if (CMD_INPUT.CHALLENGE.content.equals(cmd)) {
            prompt = nowTASK.getThird(nowTASK == TASK.LEGAL ? legalQuestion + "\n" + "\n" + "请发送答案并截图发布在[活动](https://kb.example/group/git/articles/show/553511)评论区，即视为完成本任务。”" : "");
        } else if (lastCmd == CMD_INPUT.FINISH) {
            prompt = nowTASK.getForth(nowTASK == TASK.LEGAL ? legalQuestion + "\n" + "\n" + "请发送答案并截图发布在[活动](https://kb.example/group/git/articles/show/553511)评论区，即视为完成本任务。”" : "");
        }
        if (TextUtils.isEmpty(prompt)) {
            return null;
        }
        // The role is the string form of ChatRole.SYSTEM; the prompt is the cumulative text built
        // above.
        return new ChatMessage(ChatRole.SYSTEM.toString(), prompt);
    }


    /**
     * Advances the step state machine by one input. Only the expected next command is accepted,
     * except for the start command, which is always accepted, and free text after the challenge
     * step.
     */
    public TechWeekResult getTechWeekResult(String input) {
        TechWeekResult techWeekResult = new TechWeekResult();
        // The generic error text is set up front, so every rejected input returns it unless it is
        // replaced by the not-started message below.
        techWeekResult.message = LocaleManager.get("chat_tech_week_err_response");
        if (TextUtils.isEmpty(input)) {
            return techWeekResult;
        }
        String cmd = input.trim();
        // Accepted from any state. It resets the flow to its first step and redraws the question,
        // and the task too while isTaskRandom is true.
        if (CMD_INPUT.SLASH1024.content.equals(cmd)) {
            techWeekResult.isOk = true;
            lastCmd = CMD_INPUT.SLASH1024;
            legalQuestion = LEGAL_QUESTION[getRandom(LEGAL_QUESTION.length)];
            if (isTaskRandom) {
                TASK[] values = TASK.values();
                nowTASK = values[getRandom(values.length)];
            }
            return techWeekResult;
        } else {
            // The flow has not started yet, so the user is told to send the start command.
            if (lastCmd == CMD_INPUT.DEFAULT) {
                techWeekResult.message = LocaleManager.get("err_cmd_input");
            } else if (lastCmd == CMD_INPUT.SLASH1024) {
                // An unexpected input leaves lastCmd unchanged and isOk false, so the user can
                // simply resend the correct command.
                if (CMD_INPUT.ROTATE.content.equals(cmd)) {
                    techWeekResult.isOk = true;
                    lastCmd = CMD_INPUT.ROTATE;
                }
            } else if (lastCmd == CMD_INPUT.ROTATE) {
                if (CMD_INPUT.CHALLENGE.content.equals(cmd)) {
                    techWeekResult.isOk = true;
                    lastCmd = CMD_INPUT.CHALLENGE;
                }
            } else if (lastCmd == CMD_INPUT.CHALLENGE) {
                // Any non-empty input after the challenge step counts as the answer. Trace: start
                // command, then rotate, then challenge, then "A" gives isOk and isFinish true,
                // with lastCmd at FINISH.
                techWeekResult.isOk = true;
                lastCmd = CMD_INPUT.FINISH;
                techWeekResult.isFinish = true;
            } else if (lastCmd == CMD_INPUT.FINISH) {
                // Stays FINISH for every later message until a start command restarts the flow.
                techWeekResult.isOk = true;
                techWeekResult.isFinish = true;
            }
        }
        return techWeekResult;
    }


    /**
     * matches() requires the whole string to equal one alternative, and the input is not trimmed.
     * "/1024" matches, but "/1024 " or "x/1024" do not. The pattern is compiled anew on every
     * call.
     */
    public static boolean isTechWeekCmd(String input) {
        Pattern pattern = Pattern.compile("/1024|转动命运齿轮|开始挑战", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /**
     * Both comparisons are strict, so the exact start and end instants count as outside. The end
     * has zero seconds, so later seconds of that last minute also fall outside. now() reads the
     * system default time zone.
     */
    public static boolean isTime() {
        int startYear = 2023;
        int startMonth = 10;
        int startDay = 16;
        int startHour = 0;
        int startMinute = 0;
        LocalDateTime startDate = LocalDateTime.of(startYear, startMonth, startDay, startHour, startMinute);
        int endYear = 2023;
        int endMonth = 10;
        int endDay = 27;
        int endHour = 23;
        int endMinute = 59;
        LocalDateTime endDate = LocalDateTime.of(endYear, endMonth, endDay, endHour, endMinute);
        LocalDateTime today = LocalDateTime.now();
        return today.isAfter(startDate) && today.isBefore(endDate);
    }

    public static int getRandom(int max) {
        // nextInt(max) returns a value from 0 to max-1 and throws IllegalArgumentException when
        // max is zero or negative. A new Random is created on every call.
        return new Random().nextInt(max);
    }

    /**
     * Lombok generates the accessors and both constructors; the outer class writes the private
     * fields directly. isOk means the input was accepted as the next step, isFinish means the flow
     * has reached the answer stage, and message carries an error text that callers need only when
     * isOk is false.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class TechWeekResult {
        private boolean isOk;
        private String message;
        private boolean isFinish;
    }

}
