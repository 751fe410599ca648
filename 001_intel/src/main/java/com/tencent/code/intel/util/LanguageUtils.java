/*
 * Decides whether a file, editor or language id counts as a GF supported language, and maps
 * between language ids, file suffixes and IDE file types. Three enums hold the data:
 * GF_IN_LANGUAGES lists excluded ids, GF_SP_LANGUAGES lists ids, and GF_SP_LANGUAGE_SUFFIX ties
 * each file suffix to one GF_SP_LANGUAGES entry. Lookups scan values() in declaration order and
 * stop at the first match, so entry order decides which suffix or id wins. When the platform
 * reports a file as text or textmate, isGfSpLanguage and getLanguageIdWithSuffix fall back to the
 * file extension and the suffix table.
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
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.tencent.code.intel.manager.LogManager;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.http.util.TextUtils;

public class LanguageUtils {
    /*
     * Language ids that are not treated as GF supported languages.
     */
    public enum GF_IN_LANGUAGES {
        MARKDOWN("markdown"), LOG("log"), GIT_COMMIT("git-commit"), GIT_REBASE("git-rebase"),
        DIFF("diff"), TEXTMATE("textmate"), TEXT("text"), PLAINTEXT("plaintext"),
        ;


        private String langId;

        GF_IN_LANGUAGES(String langId) {
            this.langId = langId;
        }

        public String getLangId() {
            return langId;
        }
    }

    /**
     * Used for suffix lookups only; isGfSpLanguageId never consults this list, so an id missing
     * from it can still count as supported.
     */
    public enum GF_SP_LANGUAGES {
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
        VUE("vue"),
        SWIFT("swift"),
        RUST("rust"),
        DART("dart"),
        POWER_SHELL("powershell"),
        SHELL_SCRIPT("shellscript"),
        BAT("bat"),
        CSS("css"),
        SCALA("scala"),
        RUBY("ruby"),
        SQL("sql"),
        SOL("sol"),
        HASKELL("haskell"),
        VISUAL_BASIC("vb"),
        JULIA("julia"),
        OBJECT_C("objective-c"),
        R("r"),
        TEX("tex"),
        COMPONENT_PROTO("proto"),

        ;

        private String langId;

        GF_SP_LANGUAGES(String langId) {
            this.langId = langId;
        }

        public String getLangId() {
            return langId;
        }
    }

    /**
     * Several suffixes may share one language; the first entry for a language in declaration order
     * is what getGfSpLanguageSuffix returns, e.g. cpp rather than hpp for CPP.
     */
    public enum GF_SP_LANGUAGE_SUFFIX {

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
         * Upper-case C maps to C++ while lower-case c maps to C; only the case-sensitive lookup in
         * getGfSpLanguageIdBySuffix tells them apart, while the ignore-case scan in isGfSpLanguage
         * treats both alike.
         */
        CPP_C_P("C", GF_SP_LANGUAGES.CPP),
        CPP_C_A_A("c++", GF_SP_LANGUAGES.CPP),
        CPP_CP("cp", GF_SP_LANGUAGES.CPP),
        CSHARP("cs", GF_SP_LANGUAGES.CSHARP),
        LUA("lua", GF_SP_LANGUAGES.LUA),
        JAVASCRIPT("js", GF_SP_LANGUAGES.JAVASCRIPT),
        JAVASCRIPT_JSX("jsx", GF_SP_LANGUAGES.JAVASCRIPT_JSX),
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
        CSS("css", GF_SP_LANGUAGES.CSS),
        SCALA("scala", GF_SP_LANGUAGES.SCALA),
        RUBY("rb", GF_SP_LANGUAGES.RUBY),
        SQL("sql", GF_SP_LANGUAGES.SQL),
        SOL("sol", GF_SP_LANGUAGES.SOL),
        HASKELL("hs", GF_SP_LANGUAGES.HASKELL),
        OBJECT_C_M("m", GF_SP_LANGUAGES.OBJECT_C),
        OBJECT_C_MM("mm", GF_SP_LANGUAGES.OBJECT_C),
        VISUAL_BASIC("vb", GF_SP_LANGUAGES.VISUAL_BASIC),
        JULIA("jl", GF_SP_LANGUAGES.JULIA),
        /**
         * Stored upper case, so the case-sensitive lookup by suffix matches only an upper-case R
         * extension.
         */
        R("R", GF_SP_LANGUAGES.R),
        TEX("tex", GF_SP_LANGUAGES.TEX),
        COMPONENT_PROTO("proto", GF_SP_LANGUAGES.COMPONENT_PROTO),

        ;

        private String langSuffix;

        private GF_SP_LANGUAGES gfSpLanguages;

        GF_SP_LANGUAGE_SUFFIX(String langSuffix, GF_SP_LANGUAGES gfSpLanguages) {
            this.langSuffix = langSuffix;
            this.gfSpLanguages = gfSpLanguages;
        }

        public String getLangSuffix() {
            return langSuffix;
        }

        public GF_SP_LANGUAGES getGfSpLanguages() {
            return gfSpLanguages;
        }
    }

    /**
     * According to the language id, get the first file suffix defined by GF.
     *
     * @param language language id
     * @return the first gf file suffix.
     */
    public static String getGfSpLanguageSuffix(String language) {
        // Null or empty input and ids with no entry both give an empty string; ids compare
        // ignoring case, so "Python" gives "py" and "shellscript" gives "sh".
        String result = "";
        if (!TextUtils.isEmpty(language)) {
            for (LanguageUtils.GF_SP_LANGUAGE_SUFFIX value : LanguageUtils.GF_SP_LANGUAGE_SUFFIX.values()) {
                if (value.getGfSpLanguages().getLangId().equalsIgnoreCase(language)) {
                    result = value.getLangSuffix();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * According to the file suffix, get the support language id defined by GF.
     *
     * @param suffix file suffix.
     * @return the gf support language id.
     */
    public static String getGfSpLanguageIdBySuffix(String suffix, String defaultLanguage) {
        // Suffixes compare case-sensitively, so "C" gives "cpp" and "c" gives "c"; an unknown,
        // null or empty suffix returns defaultLanguage unchanged, which may itself be null.
        String result = defaultLanguage;
        if (!TextUtils.isEmpty(suffix)) {
            for (LanguageUtils.GF_SP_LANGUAGE_SUFFIX value : LanguageUtils.GF_SP_LANGUAGE_SUFFIX.values()) {
                if(value.getLangSuffix().equals(suffix)){
                    result = value.getGfSpLanguages().getLangId();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 根据代码所属的语言返回 true or fasle来决定是否请求代码补全服务
     *
     * @param file 获取文件对应语言判断
     * @return true or false 优先验证是否是代码文件，如及确定是且语言是gf支持的语言，否则，由文件的后缀来判断
     */
    public static boolean isGfSpLanguage(PsiFile file) {
        boolean result = false;
        if (file != null) {
            // Any language id other than the excluded ones decides on its own; only text and
            // textmate ids get a second chance through the extension.
            String languageId = file.getLanguage().getID();
            result = isGfSpLanguageId(languageId);
            if (!result) {
                if (GF_IN_LANGUAGES.TEXT.langId.equalsIgnoreCase(languageId) ||
                        GF_IN_LANGUAGES.TEXTMATE.langId.equalsIgnoreCase(languageId)) {
                    if (file.getVirtualFile() == null) {
                        LogManager.warn(LanguageUtils.class, "isGfSpLanguage false for getVirtualFile is null");
                        return result;
                    }
                    // A file without an extension yields null here, which equalsIgnoreCase never
                    // matches, so the result stays false; a textmate file named main.RS matches rs
                    // ignoring case and returns true.
                    String suffix = file.getVirtualFile().getExtension();
                    for (LanguageUtils.GF_SP_LANGUAGE_SUFFIX value : LanguageUtils.GF_SP_LANGUAGE_SUFFIX.values()) {
                        if(value.getLangSuffix().equalsIgnoreCase(suffix)){
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /*
     * 忽略大小写比较，不在排除列表中的语言均视为支持
     * */
    public static boolean isGfSpLanguageId(String languageId) {
        // Null or empty ids are unsupported; e.g. "yaml" returns true and "Markdown" returns
        // false.
        boolean result = false;
        if (!TextUtils.isEmpty(languageId)) {
            result = true;
            for (LanguageUtils.GF_IN_LANGUAGES value : LanguageUtils.GF_IN_LANGUAGES.values()) {
                if (value.getLangId().equalsIgnoreCase(languageId)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 根据当前文件获取语言 模式
     *
     * @param editor --文件内容
     * @return 文件对应的语言模式
     */
    public static String getLanguageId(Editor editor) {
        String languageId = "";
        try {
            // A missing or disposed project gives an empty id; a null editor throws inside the
            // try, is logged, and also gives an empty id.
            if (editor.getProject() == null || editor.getProject().isDisposed()) {
                return languageId;
            }
            PsiFile psiFile = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
            if (null != psiFile) {
                languageId = psiFile.getLanguage().getID();
            }
        } catch (Exception e) {
            LogManager.error(LanguageUtils.class, "getLanguageId editor is null:" + e.toString());
            return languageId;
        }
        return languageId;
    }

    /**
     * 获取指定项目指定文件的语言类型
     *
     * @param project 项目
     * @param file    指定文件
     * @return 文件语言类型
     */
    public static String getLanguageId(Project project, VirtualFile file) {
        String languageId = "";
        if (project == null || project.isDisposed()) {
            return languageId;
        }
        try {
            // Any exception from the lookup is logged and leaves the result empty.
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (null != psiFile) {
                languageId = psiFile.getLanguage().getID();
            }
        } catch (Exception e) {
            LogManager.error(LanguageUtils.class, "getLanguageId failed, e:" + e.toString());
        }
        return languageId;
    }

    /**
     * 根据当前文件获取语言 模式(包括语言后缀)
     *
     * @param editor --文件内容
     * @return 文件对应的语言模式
     */
    public static String getLanguageIdWithSuffix(Editor editor) {
        // getLanguageId returns empty when the project is missing, and an empty id skips the block
        // below, so requireNonNull is reached only when the project was present for that call.
        String languageId = getLanguageId(editor);
        if (GF_IN_LANGUAGES.TEXT.langId.equalsIgnoreCase(languageId) ||
                GF_IN_LANGUAGES.TEXTMATE.langId.equalsIgnoreCase(languageId)) {
            PsiFile psiFile = PsiDocumentManager.getInstance(Objects.requireNonNull(editor.getProject())).getPsiFile(editor.getDocument());
            if (null != psiFile && psiFile.getVirtualFile() != null) {
                String extension = psiFile.getVirtualFile().getExtension();
                // Unlike isGfSpLanguage this lookup is case-sensitive: a text file main.rs becomes
                // rust, while main.RS keeps the text id.
                languageId = getGfSpLanguageIdBySuffix(extension, languageId);
            }
        }
        return languageId;
    }

    public static String getLanguageByProduct() {
        // Keys must equal the product name exactly; any other name falls back to Java. The
        // immutable map is built anew on each call.
        Map<String, String> langProductMap = Map.of("IDEA", "Java",
                "WebStorm", "javascript",
                "PyCharm", "python",
                "Clion", "C++",
                "GoLand", "Golang");
        String productName = ApplicationNamesInfo.getInstance().getProductName();
        return langProductMap.getOrDefault(productName, "Java");
    }

    public static FileType getFileTypeByLanguage(String language) {
        FileType fileType = UnknownFileType.INSTANCE;
        if (TextUtils.isBlank(language)) {
            return fileType;
        }

        Language currentLanguage = null;
        Locale locale = Locale.getDefault();
        // Display names compare lowercased in the default locale and the loop does not break, so
        // when several languages share a display name the last one wins.
        for (Language it : LanguageUtil.getFileLanguages()) {
            if (it.getDisplayName().toLowerCase(locale).equals(language.toLowerCase(locale))) {
                currentLanguage = it;
            }
        }
        if (currentLanguage != null) {
            LanguageFileType fileTypes = currentLanguage.getAssociatedFileType();
            // A matched language with no associated file type leaves UnknownFileType.
            fileType = fileTypes != null ? fileTypes : fileType;
        } else {
            FileTypeManager instance = FileTypeManager.getInstance();
            // With no display-name match the input is treated as a file extension, e.g. "py" gives
            // the type registered for py files.
            fileType = instance.getFileTypeByExtension(language);
        }
        return fileType;
    }
}
