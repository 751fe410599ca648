/*
 * Carries one diagnostic marker to the node side: a message, a numeric severity, and start and end
 * line and column, with accessors, toString, equals and hashCode. ExtHostDiagnostics sets all six
 * fields for each highlight it converts. Unlike the configuration beans, equals and hashCode here
 * never consult the superclass, so these six fields alone decide equality.
 */
package com.tencent.code.intel.apibridge.extension.extension.diagnostics;

import com.tencent.code.intel.bean.BaseBean;

/**
 * Fields are boxed Integers, so an unset field is null rather than 0, and equality treats null as
 * matching only null.
 */
public class IMarkerData extends BaseBean {
    private String message;
    /**
     * ExtHostDiagnostics sets this to 8, 4, 2 or 1 according to the highlight's severity name.
     */
    private Integer severity;
    /**
     * Line and column fields are zero-based. They are computed from Document line numbers and from
     * offsets relative to the line start.
     */
    private Integer startLineNumber;
    private Integer startColumn;
    private Integer endLineNumber;
    private Integer endColumn;

    public String getMessage() {
        return this.message;
    }

    public Integer getSeverity() {
        return this.severity;
    }

    public Integer getStartLineNumber() {
        return this.startLineNumber;
    }

    public Integer getStartColumn() {
        return this.startColumn;
    }

    public Integer getEndLineNumber() {
        return this.endLineNumber;
    }

    public Integer getEndColumn() {
        return this.endColumn;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setSeverity(final Integer severity) {
        this.severity = severity;
    }

    public void setStartLineNumber(final Integer startLineNumber) {
        this.startLineNumber = startLineNumber;
    }

    public void setStartColumn(final Integer startColumn) {
        this.startColumn = startColumn;
    }

    public void setEndLineNumber(final Integer endLineNumber) {
        this.endLineNumber = endLineNumber;
    }

    public void setEndColumn(final Integer endColumn) {
        this.endColumn = endColumn;
    }

    @Override
    public String toString() {
        // Prints all six fields, and any unset one appears as the text "null".
        return "IMarkerData(message=" + this.getMessage() + ", severity=" + this.getSeverity() + ", startLineNumber=" + this.getStartLineNumber() + ", startColumn=" + this.getStartColumn() + ", endLineNumber=" + this.getEndLineNumber() + ", endColumn=" + this.getEndColumn() + ")";
    }

    /**
     * Compares severity and the four position fields, then the message, with null matching only
     * null. super.equals is never called here, unlike in ConfigurationData and ConfigurationModel,
     * so any superclass state has no effect.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof IMarkerData)) {
            return false;
        } else {
            IMarkerData other = (IMarkerData)o;
            // The reverse canEqual check keeps equals symmetric if a subclass narrows what it
            // considers equal.
            if (!other.canEqual(this)) {
                return false;
            } else {
                label77: {
                    Object this$severity = this.getSeverity();
                    Object other$severity = other.getSeverity();
                    if (this$severity == null) {
                        if (other$severity == null) {
                            break label77;
                        }
                    } else if (this$severity.equals(other$severity)) {
                        break label77;
                    }

                    return false;
                }

                Object this$startLineNumber = this.getStartLineNumber();
                Object other$startLineNumber = other.getStartLineNumber();
                if (this$startLineNumber == null) {
                    if (other$startLineNumber != null) {
                        return false;
                    }
                } else if (!this$startLineNumber.equals(other$startLineNumber)) {
                    return false;
                }

                Object this$startColumn = this.getStartColumn();
                Object other$startColumn = other.getStartColumn();
                if (this$startColumn == null) {
                    if (other$startColumn != null) {
                        return false;
                    }
                } else if (!this$startColumn.equals(other$startColumn)) {
                    return false;
                }

                label56: {
                    Object this$endLineNumber = this.getEndLineNumber();
                    Object other$endLineNumber = other.getEndLineNumber();
                    if (this$endLineNumber == null) {
                        if (other$endLineNumber == null) {
                            break label56;
                        }
                    } else if (this$endLineNumber.equals(other$endLineNumber)) {
                        break label56;
                    }

                    return false;
                }

                label49: {
                    Object this$endColumn = this.getEndColumn();
                    Object other$endColumn = other.getEndColumn();
                    if (this$endColumn == null) {
                        if (other$endColumn == null) {
                            break label49;
                        }
                    } else if (this$endColumn.equals(other$endColumn)) {
                        break label49;
                    }

                    return false;
                }

                Object this$message = this.getMessage();
                Object other$message = other.getMessage();
                if (this$message == null) {
                    if (other$message != null) {
                        return false;
                    }
                } else if (!this$message.equals(other$message)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof IMarkerData;
    }

    /**
     * Starts at 1 instead of super.hashCode(), which matches equals ignoring the superclass. It
     * then hashes the fields in equals order with multiplier 59 and 43 for null. Example: severity
     * 8 gives 1·59+8 = 67, then a null startLineNumber gives 67·59+43 = 3996. Later steps can wrap
     * on int overflow.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $severity = this.getSeverity();
        result = result * 59 + ($severity == null ? 43 : $severity.hashCode());
        Object $startLineNumber = this.getStartLineNumber();
        result = result * 59 + ($startLineNumber == null ? 43 : $startLineNumber.hashCode());
        Object $startColumn = this.getStartColumn();
        result = result * 59 + ($startColumn == null ? 43 : $startColumn.hashCode());
        Object $endLineNumber = this.getEndLineNumber();
        result = result * 59 + ($endLineNumber == null ? 43 : $endLineNumber.hashCode());
        Object $endColumn = this.getEndColumn();
        result = result * 59 + ($endColumn == null ? 43 : $endColumn.hashCode());
        Object $message = this.getMessage();
        result = result * 59 + ($message == null ? 43 : $message.hashCode());
        return result;
    }
}
