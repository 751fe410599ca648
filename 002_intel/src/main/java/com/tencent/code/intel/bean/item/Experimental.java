/*
 * Carries a single nullable Boolean partialResult flag, which defaults to true when the
 * no-argument constructor is used. Equality and hashing take in this flag and also whatever
 * BaseBean's own equals and hashCode yield, so two instances match only if both levels agree.
 */
package com.tencent.code.intel.bean.item;

import com.tencent.code.intel.bean.BaseBean;

public class Experimental extends BaseBean {
    /**
     * The true default applies only to the no-argument constructor; the one-argument constructor
     * can store null, which equals and hashCode treat as a distinct value.
     */
    private Boolean partialResult = true;

    public Boolean getPartialResult() {
        return this.partialResult;
    }

    public void setPartialResult(Boolean partialResult) {
        this.partialResult = partialResult;
    }

    public String toString() {
        return "Experimental(partialResult=" + this.getPartialResult() + ")";
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Experimental)) return false;
        final Experimental other = (Experimental) o;
        if (!other.canEqual(this)) return false;
        // Unlike a plain field check, this makes the result depend on BaseBean's equals as well,
        // so a change there changes equality here.
        if (!super.equals(o)) return false;
        final Object this$partialResult = this.getPartialResult();
        final Object other$partialResult = other.getPartialResult();
        if (this$partialResult == null ? other$partialResult != null : !this$partialResult.equals(other$partialResult))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Experimental;
    }

    public int hashCode() {
        final int PRIME = 59;
        // Seeds the hash from BaseBean's hashCode rather than 1, keeping it consistent with the
        // super-inclusive equals.
        int result = super.hashCode();
        final Object $partialResult = this.getPartialResult();
        result = result * PRIME + ($partialResult == null ? 43 : $partialResult.hashCode());
        return result;
    }

    public Experimental() {
    }

    public Experimental(Boolean partialResult) {
        this.partialResult = partialResult;
    }
}
