/*
 * Carries one editor selection for the chat input check: file name, language, selected text, full
 * file text, the selection's offsets and line numbers, and the absolute path. Each field is tied
 * by a fastjson annotation to a snake_case key, so renaming a key changes the JSON sent to the
 * server. checkChatInput fills it with offsets already converted to UTF-8 byte positions in
 * newline-normalized text. It leaves the file text empty when the file is too large or the feature
 * is off.
 */
package com.tencent.code.intel.util;

import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.code.intel.bean.BaseBean;

class ChatInputCheckRequesActiveSelection extends BaseBean {

    /**
     * This is the only declared constructor, so instances always start fully populated. The last
     * argument, path, is stored as fileAbsPath.
     */
    public ChatInputCheckRequesActiveSelection(String filename, String language, String text,
                                               String file, int textStart, int textEnd,
                                               int textStartLine, int textEndLine, String path) {
        this.filename = filename;
        this.language = language;
        this.text = text;
        this.file = file;
        this.textStart = textStart;
        this.textEnd = textEnd;
        this.textStartLine = textStartLine;
        this.textEndLine = textEndLine;
        this.fileAbsPath = path;
    }

    @JSONField(name = "filename")
    public String filename;
    @JSONField(name = "language")
    public String language;
    @JSONField(name = "text")
    public String text;
    /**
     * Holds the whole file text, not a file name. It is empty when the caller chose not to send
     * the file content.
     */
    @JSONField(name = "file")
    public String file;
    /**
     * This is a byte offset, not a character offset. For a selection that starts after "é\r\n",
     * the caller passes 3: the CRLF becomes one LF, and "é" takes two UTF-8 bytes.
     */
    @JSONField(name = "text_start")
    public int textStart;
    @JSONField(name = "text_end")
    public int textEnd;
    /**
     * Line numbers are zero-based, as returned by the editor document.
     */
    @JSONField(name = "text_start_line")
    public int textStartLine;
    @JSONField(name = "text_end_line")
    public int textEndLine;

    /**
     * Unlike the other fields, this one is private and is reachable only through its accessors.
     */
    @JSONField(name = "file_abs_path")
    private String fileAbsPath;

    public String getFilename() {
        return filename;
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }

    public String getFile() {
        return file;
    }

    public int getTextStart() {
        return textStart;
    }

    public int getTextEnd() {
        return textEnd;
    }

    public int getTextStartLine() {
        return textStartLine;
    }

    public int getTextEndLine() {
        return textEndLine;
    }

    public String getFileAbsPath() {
        return fileAbsPath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setTextStart(int textStart) {
        this.textStart = textStart;
    }

    public void setTextEnd(int textEnd) {
        this.textEnd = textEnd;
    }

    public void setTextStartLine(int textStartLine) {
        this.textStartLine = textStartLine;
    }

    public void setTextEndLine(int textEndLine) {
        this.textEndLine = textEndLine;
    }

    public void setFileAbsPath(String fileAbsPath) {
        this.fileAbsPath = fileAbsPath;
    }

    @Override
    public String toString() {
        return "ChatInputCheckRequesActiveSelection(filename=" + getFilename() + ", language=" + getLanguage()
                + ", text=" + getText() + ", file=" + getFile() + ", textStart=" + getTextStart() + ", textEnd="
                + getTextEnd() + ", textStartLine=" + getTextStartLine() + ", textEndLine=" + getTextEndLine()
                + ", fileAbsPath=" + getFileAbsPath() + ")";
    }

    /**
     * Compares the BaseBean part first via super.equals, then the four ints, then the five
     * strings, where null equals only null. The canEqual check lets a subclass that overrides it
     * refuse equality, which keeps the relation symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ChatInputCheckRequesActiveSelection)) {
            return false;
        }
        ChatInputCheckRequesActiveSelection other = (ChatInputCheckRequesActiveSelection) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (getTextStart() != other.getTextStart()) {
            return false;
        }
        if (getTextEnd() != other.getTextEnd()) {
            return false;
        }
        if (getTextStartLine() != other.getTextStartLine()) {
            return false;
        }
        if (getTextEndLine() != other.getTextEndLine()) {
            return false;
        }
        Object thisFilename = getFilename();
        Object otherFilename = other.getFilename();
        if (thisFilename == null ? otherFilename != null : !thisFilename.equals(otherFilename)) {
            return false;
        }
        Object thisLanguage = getLanguage();
        Object otherLanguage = other.getLanguage();
        if (thisLanguage == null ? otherLanguage != null : !thisLanguage.equals(otherLanguage)) {
            return false;
        }
        Object thisText = getText();
        Object otherText = other.getText();
        if (thisText == null ? otherText != null : !thisText.equals(otherText)) {
            return false;
        }
        Object thisFile = getFile();
        Object otherFile = other.getFile();
        if (thisFile == null ? otherFile != null : !thisFile.equals(otherFile)) {
            return false;
        }
        Object thisFileAbsPath = getFileAbsPath();
        Object otherFileAbsPath = other.getFileAbsPath();
        if (thisFileAbsPath == null ? otherFileAbsPath != null : !thisFileAbsPath.equals(otherFileAbsPath)) {
            return false;
        }
        return true;
    }

    /**
     * equals calls this on the other object. If a subclass overrides it to accept only its own
     * type, instances of this class will not equal instances of that subclass.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ChatInputCheckRequesActiveSelection;
    }

    /**
     * Folds in the BaseBean hash and then each field, in the same order as equals. At each step it
     * multiplies by 59 and adds the field's hash, using 43 for a null string. For example, a
     * running result of 1 followed by a zero textStart gives 1*59+0 = 59. Every field compared in
     * equals must feed in here so that equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + getTextStart();
        result = result * PRIME + getTextEnd();
        result = result * PRIME + getTextStartLine();
        result = result * PRIME + getTextEndLine();
        Object filenameValue = getFilename();
        result = result * PRIME + (filenameValue == null ? 43 : filenameValue.hashCode());
        Object languageValue = getLanguage();
        result = result * PRIME + (languageValue == null ? 43 : languageValue.hashCode());
        Object textValue = getText();
        result = result * PRIME + (textValue == null ? 43 : textValue.hashCode());
        Object fileValue = getFile();
        result = result * PRIME + (fileValue == null ? 43 : fileValue.hashCode());
        Object fileAbsPathValue = getFileAbsPath();
        result = result * PRIME + (fileAbsPathValue == null ? 43 : fileAbsPathValue.hashCode());
        return result;
    }

}
