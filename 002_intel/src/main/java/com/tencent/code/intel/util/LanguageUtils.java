/*
 * Resolves language IDs for the editor and for file suffixes using three enum tables: built-in IDs
 * that name no specific language, the special language IDs, and the suffixes that map onto them.
 * When the IDE reports a generic text or textmate ID, the file's extension is looked up in the
 * suffix table so a concrete language can still be found. isGfSpLanguageId treats any non-empty ID
 * outside the built-in table as special, and isGfSpLanguage and getLanguageIdWithSuffix add the
 * extension fallback on top of that. It also maps the host product name to a default language and
 * a language name to an IntelliJ FileType.
 */
package com.tencent.code.intel.util;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.manager.LogManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.http.util.TextUtils;

public class LanguageUtils {
    /**
     * 已知内置语言类型
     * 从IDE拿到此值时，需穿透指定语言
     */
    public enum GF_IN_LANGUAGES {

        /**
         * Compared case-insensitively with IDE language IDs; a match means the language is not
         * special, and TEXT or TEXTMATE also trigger the suffix lookup.
         */
        MARKDOWN("markdown"),
        LOG("log"),
        GIT_COMMIT("git-commit"),
        GIT_REBASE("git-rebase"),
        DIFF("diff"),
        TEXTMATE("textmate"),
        TEXT("text"),
        PLAINTEXT("plaintext");

        private String langId;

        // 其构造器与枚举类型不同也是私有的
        private GF_IN_LANGUAGES(String langId) {
            this.langId = langId;
        }

        public String getLangId() {
            return langId;
        }
    }

    /**
     * 工蜂特有语言类型
     */
    public enum GF_SP_LANGUAGES {
        /**
         * Canonical IDs returned by the suffix lookup; getGfSpLanguageSuffix matches against these
         * ignoring case.
         */
        PYTHON("python"),
        GO("go"),
        JAVA("java"),
        C("c"),
        CPP("cpp"),
        CSHARP("csharp"),
        LUA("lua"),
        JAVASCRIPT("javascript"),
        TYPESCRIPT("typescript"),
        KOTLIN("kotlin"),
        PHP("php"),
        JAVASCRIPT_JSX("javascriptreact"),
        TYPESCRIPT_JSX("typescriptreact"),

        // 前端
        VUE("vue"),

        // iOS
        SWIFT("swift"),

        RUST("rust"),
        DART("dart"),
        POWER_SHELL("powershell"),
        SHELL_SCRIPT("shellscript"),
        BAT("bat"),
        // Component
        CSS("css"),

        SCALA("scala"),
        RUBY("ruby"),

        // Component
        SQL("sql"),

        // Block chain
        SOL("sol"),

        HASKELL("haskell"),
        VISUAL_BASIC("vb"),
        JULIA("julia"),
        OBJECT_C("objective-c"),
        R("r"),
        TEX("tex"),

        // Component
        COMPONENT_PROTO("proto");

        private String langId;

        // 其构造器与枚举类型不同也是私有的
        private GF_SP_LANGUAGES(String langId) {
            this.langId = langId;
        }

        public String getLangId() {
            return langId;
        }
    }

    /**
     * 工蜂特有语言后缀类型
     */
    public enum GF_SP_LANGUAGE_SUFFIX {
        /**
         * Entries are scanned in declaration order and the first match wins, so a language's
         * primary suffix must stay first among its entries: getGfSpLanguageSuffix("cpp") returns
         * "cpp", not "hpp".
         */
        PYTHON("py", GF_SP_LANGUAGES.PYTHON),
        GO("go", GF_SP_LANGUAGES.GO),
        JAVA("java", GF_SP_LANGUAGES.JAVA),
        C("c", GF_SP_LANGUAGES.C),
        C_H("h", GF_SP_LANGUAGES.C),
        CPP("cpp", GF_SP_LANGUAGES.CPP),
        CPP_HPP("hpp", GF_SP_LANGUAGES.CPP),
        CPP_HXX("hxx", GF_SP_LANGUAGES.CPP),
        CPP_CC("cc", GF_SP_LANGUAGES.CPP),
        CPP_CXX("cxx", GF_SP_LANGUAGES.CPP),
        /**
         * Distinct from "c" only in getGfSpLanguageIdBySuffix, which compares exactly: "C" gives
         * "cpp" and "c" gives "c".
         */
        CPP_C_P("C", GF_SP_LANGUAGES.CPP),
        CPP_C_A_A("c++", GF_SP_LANGUAGES.CPP),
        CPP_CP("cp", GF_SP_LANGUAGES.CPP),
        CSHARP("cs", GF_SP_LANGUAGES.CSHARP),
        LUA("lua", GF_SP_LANGUAGES.LUA),
        JAVASCRIPT("js", GF_SP_LANGUAGES.JAVASCRIPT),
        JAVASCRIPT_JSX("jsx", GF_SP_LANGUAGES.JAVASCRIPT_JSX),

        // 前端
        VUE("vue", GF_SP_LANGUAGES.VUE),
        TYPESCRIPT("ts", GF_SP_LANGUAGES.TYPESCRIPT),
        TYPESCRIPT_JSX("tsx", GF_SP_LANGUAGES.TYPESCRIPT_JSX),

        KOTLIN("kt", GF_SP_LANGUAGES.KOTLIN),
        PHP("php", GF_SP_LANGUAGES.PHP),

        SWIFT("swift", GF_SP_LANGUAGES.SWIFT),
        RUST("rs", GF_SP_LANGUAGES.RUST),
        DART("dart", GF_SP_LANGUAGES.DART),
        POWERSHELL_1("ps1", GF_SP_LANGUAGES.POWER_SHELL),
        POWERSHELL_M("psm", GF_SP_LANGUAGES.POWER_SHELL),
        BAT("bat", GF_SP_LANGUAGES.BAT),
        BAT_CMD("cmd", GF_SP_LANGUAGES.BAT),
        SHELL("sh", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_BASHRC("bashrc", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_PROFILE("profile", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_BASH_PROFILE("bash_profile", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_B("bash", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_Z("zsh", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_C("csh", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_TC("tcsh", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_SC("shrc", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_K("ksh", GF_SP_LANGUAGES.SHELL_SCRIPT),
        SHELL_F("fish", GF_SP_LANGUAGES.SHELL_SCRIPT),

        // Component
        CSS("css", GF_SP_LANGUAGES.CSS),

        SCALA("scala", GF_SP_LANGUAGES.SCALA),
        RUBY("rb", GF_SP_LANGUAGES.RUBY),

        // Component
        SQL("sql", GF_SP_LANGUAGES.SQL),

        // Block chain
        SOL("sol", GF_SP_LANGUAGES.SOL),

        HASKELL("hs", GF_SP_LANGUAGES.HASKELL),
        OBJECT_C_M("m", GF_SP_LANGUAGES.OBJECT_C),
        OBJECT_C_MM("mm", GF_SP_LANGUAGES.OBJECT_C),
        VISUAL_BASIC("vb", GF_SP_LANGUAGES.VISUAL_BASIC),
        JULIA("jl", GF_SP_LANGUAGES.JULIA),
        /**
         * Stored upper-case, so the exact lookup resolves "R" to "r" but leaves an "r" extension
         * at its raw ID.
         */
        R("R", GF_SP_LANGUAGES.R),
        TEX("tex", GF_SP_LANGUAGES.TEX),

        // Component
        COMPONENT_PROTO("proto", GF_SP_LANGUAGES.COMPONENT_PROTO);

        private String langSuffix;
        /**
         * Several suffixes may share one target language, as "h" and "c" both give C.
         */
        private GF_SP_LANGUAGES gfSpLanguages;

        // 其构造器与枚举类型不同也是私有的
        private GF_SP_LANGUAGE_SUFFIX(String langSuffix, GF_SP_LANGUAGES langId) {
            this.langSuffix = langSuffix;
            this.gfSpLanguages = langId;
        }

        public String getLangSuffix() {
            return langSuffix;
        }

        public GF_SP_LANGUAGES getGfSpLanguages() {
            return gfSpLanguages;
        }
    }

    /**
     * 根据 LanguageId 获取对应后缀
     *
     * @param language LanguageId
     * @return suffix
     */
    public static String getGfSpLanguageSuffix(String language) {
        // Returns the suffix of the first entry whose language ID equals the argument ignoring
        // case, e.g. "shellscript" gives "sh"; null, empty or unlisted IDs give the empty string.
        if (!TextUtils.isEmpty(language)) {
            Iterator<GF_SP_LANGUAGE_SUFFIX> it = Arrays.asList(GF_SP_LANGUAGE_SUFFIX.values()).iterator();
            while (it.hasNext()) {
                GF_SP_LANGUAGE_SUFFIX langItem = it.next();
                if (langItem.getGfSpLanguages().getLangId().equalsIgnoreCase(language)) {
                    return langItem.getLangSuffix();
                }
            }
        }
        return "";
    }

    /**
     * 获取后缀对应 LanguageId
     *
     * @param suffix        文件后缀
     * @param languageIdRaw 原始 LanguageId
     * @return LanguageId
     */
    public static String getGfSpLanguageIdBySuffix(String suffix, String languageIdRaw) {
        // Empty or unknown suffixes return the caller's raw ID unchanged: ("hpp", "text") gives
        // "cpp", ("txt", "text") gives "text".
        if (!TextUtils.isEmpty(suffix)) {
            Iterator<GF_SP_LANGUAGE_SUFFIX> it = Arrays.asList(GF_SP_LANGUAGE_SUFFIX.values()).iterator();
            while (it.hasNext()) {
                GF_SP_LANGUAGE_SUFFIX langItem = it.next();
                // Case-sensitive, unlike the other suffix comparisons here.
                if (langItem.getLangSuffix().equals(suffix)) {
                    return langItem.getGfSpLanguages().getLangId();
                }
            }
        }
        return languageIdRaw;
    }

    /**
     * 判断 file 对象是否为工蜂特有语言
     *
     * @param psiFile File virtual
     * @return boolean
     */
    public static boolean isGfSpLanguage(PsiFile psiFile) {
        boolean ret = false;
        if (psiFile != null) {
            // A special ID returns true at once; the extension scan runs only for text or textmate
            // files, so other built-in IDs such as markdown stay false.
            String languageId = psiFile.getLanguage().getID();
            ret = isGfSpLanguageId(languageId);
            if (!ret &&
                    (GF_IN_LANGUAGES.TEXT.langId.equalsIgnoreCase(languageId)
                            || GF_IN_LANGUAGES.TEXTMATE.langId.equalsIgnoreCase(languageId))) {
                if (psiFile.getVirtualFile() != null) {
                    String suffix = psiFile.getVirtualFile().getExtension();
                    Iterator<GF_SP_LANGUAGE_SUFFIX> it = Arrays.asList(GF_SP_LANGUAGE_SUFFIX.values()).iterator();
                    while (it.hasNext()) {
                        // Ignores case, so "PY" matches like "py"; a null extension matches
                        // nothing and the result stays false.
                        if (it.next().getLangSuffix().equalsIgnoreCase(suffix)) {
                            return true;
                        }
                    }
                } else {
                    LogManager.warn(LanguageUtils.class, "isGfSpLanguage false for getVirtualFile is null");
                }
            }
        }
        return ret;
    }

    /**
     * 是否是工蜂特有语言
     *
     * @param languageId languageId
     * @return boolean
     */
    public static boolean isGfSpLanguageId(String languageId) {
        boolean ret = false;
        // Null or empty IDs are not special; any other ID is special unless it matches a built-in
        // entry ignoring case, so "JSON" gives true and "Markdown" false.
        if (!TextUtils.isEmpty(languageId)) {
            ret = true;
            Iterator<GF_IN_LANGUAGES> it = Arrays.asList(GF_IN_LANGUAGES.values()).iterator();
            while (it.hasNext()) {
                if (it.next().getLangId().equalsIgnoreCase(languageId)) {
                    return false;
                }
            }
        }
        return ret;
    }

    /**
     * 此方法为 LanguageId
     *
     * @return language 支持所有文件类型
     */
    public static String getLanguageId(Editor editor) {
        String language = "";
        try {
            // Without a live project there is no PsiDocumentManager to ask, so the empty string is
            // returned.
            if (editor.getProject() == null || editor.getProject().isDisposed()) {
                return language;
            }
            PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
            if (file != null) {
                language = file.getLanguage().getID();
            }
        } catch (Exception e) {
            LogManager.error(LanguageUtils.class, "getLanguageId editor is null:" + e.toString());
        }
        return language;
    }

    /**
     * 获取 languageId，文本类型时根据文件后缀推断
     *
     * @return 获取languageId
     */
    public static String getLanguageIdWithSuffix(Editor editor) {
        // Only text and textmate results are refined; the PSI file is fetched again because
        // getLanguageId returns just the ID string.
        String languageId = getLanguageId(editor);
        if (GF_IN_LANGUAGES.TEXT.langId.equalsIgnoreCase(languageId)
                || GF_IN_LANGUAGES.TEXTMATE.langId.equalsIgnoreCase(languageId)) {
            PsiFile file = PsiDocumentManager.getInstance(Objects.requireNonNull(editor.getProject()))
                    .getPsiFile(editor.getDocument());
            if (file != null && file.getVirtualFile() != null) {
                // get extension
                String suffix = file.getVirtualFile().getExtension();
                languageId = getGfSpLanguageIdBySuffix(suffix, languageId);
            }
        }
        return languageId;
    }

    /**
     * 获取当前语言类型
     *
     * @return language
     */
    public static String getLanguageByProduct() {
        // Lookup needs the exact product name: "PyCharm" gives "python", while any other or
        // differently cased name gives "Java".
        Map<String, String> mapProduct = Map.of("IDEA", "Java",
                "WebStorm", "javascript",
                "PyCharm", "python",
                "Clion", "C++",
                "GoLand", "Golang");
        String name = ApplicationNamesInfo.getInstance().getProductName();
        return mapProduct.getOrDefault(name, "Java");
    }

    /**
     * 获取filetype
     *
     * @return fileType
     */
    public static FileType getFileTypeByLanguage(String language) {
        // Also returned when a display-name match has no associated file type.
        final FileType fileType = UnknownFileType.INSTANCE;
        if (TextUtils.isBlank(language)) {
            return fileType;
        }

        Language foundLanguage = null;
        Locale locale = Locale.getDefault();
        // No break, so if several languages share a display name the last one iterated wins; both
        // sides are lowercased with the default locale.
        for (Language register : LanguageUtil.getFileLanguages()) {
            if (register.getDisplayName().toLowerCase(locale).equals(language.toLowerCase(locale))) {
                foundLanguage = register;
            }
        }
        if (foundLanguage != null) {
            LanguageFileType languageFileType = foundLanguage.getAssociatedFileType();
            return languageFileType != null ? languageFileType : fileType;
        }
        // No display-name match: the input is treated as an extension, e.g. "py", and resolved by
        // FileTypeManager.
        return FileTypeManager.getInstance().getFileTypeByExtension(language);
    }
}
