/*
 * Describes one approval stage with fourteen fields: an id, a name and an index, a due date, a
 * lead time and a start date, two boolean flags, codes for rejection handling, review and cycle, a
 * status, and two lists of StageApproverInfo. Builder writes into one working instance. build()
 * returns a copy in which both approver lists are new ArrayLists, so later builder calls do not
 * reach stages already built. id, index and the two booleans are returned as plain values, while
 * the other scalar fields come back as Optional, and equals and hashCode cover all fourteen
 * fields, including list order.
 */
package com.dorviza.wcrsdk.v1.data.approval;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.Code;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.data.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class StageInfo implements SDKData {

    /**
     * Has no Optional accessor or Optional builder overload. If id(...) is never called, id()
     * returns null.
     */
    private String id;
    private String name;
    /**
     * An unset index reads as 0 and the unset booleans read as false, so they cannot be told apart
     * from explicitly set values.
     */
    private int index;
    private Timestamp dueDate;
    private boolean allowConditionalApproval;
    private boolean allowForwardApproval;
    private Code uponRejection;
    private Code requireReview;
    /**
     * Boxed as a Long, so absence (null, read as Optional.empty()) stays distinct from an explicit
     * 0L.
     */
    private Long leadTime;
    private Code cycle;
    private Reference status;
    private Timestamp startDate;
    /**
     * Two independent lists with the same element type. Moving an approver from approvers to
     * extraApprovers makes otherwise identical stages unequal.
     */
    private List<StageApproverInfo> approvers = new ArrayList<>();
    private List<StageApproverInfo> extraApprovers = new ArrayList<>();

    protected StageInfo() {
    }

    public String id() {
        return id;
    }

    public Optional<String> name() {
        return Optional.ofNullable(name);
    }

    public int index() {
        return index;
    }

    public Optional<Timestamp> dueDate() {
        return Optional.ofNullable(dueDate);
    }

    public boolean allowConditionalApproval() {
        return allowConditionalApproval;
    }

    public boolean allowForwardApproval() {
        return allowForwardApproval;
    }

    public Optional<Code> uponRejection() {
        return Optional.ofNullable(uponRejection);
    }

    public Optional<Code> requireReview() {
        return Optional.ofNullable(requireReview);
    }

    public Optional<Long> leadTime() {
        return Optional.ofNullable(leadTime);
    }

    public Optional<Code> cycle() {
        return Optional.ofNullable(cycle);
    }

    public Optional<Reference> status() {
        return Optional.ofNullable(status);
    }

    public Optional<Timestamp> startDate() {
        return Optional.ofNullable(startDate);
    }

    /**
     * Returns the live internal list. Edits made through it change this stage's equality and hash.
     */
    public List<StageApproverInfo> approvers() {
        return approvers;
    }

    public List<StageApproverInfo> extraApprovers() {
        return extraApprovers;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final StageInfo instance = new StageInfo();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        /**
         * Unlike id, name also has an Optional overload, so passing Optional.empty() clears a name
         * set earlier.
         */
        public Builder name(Optional<? extends String> name) {
            instance.name = name.orElse(null);
            return this;
        }

        public Builder index(int index) {
            instance.index = index;
            return this;
        }

        public Builder dueDate(Timestamp dueDate) {
            instance.dueDate = dueDate;
            return this;
        }

        public Builder dueDate(Optional<? extends Timestamp> dueDate) {
            instance.dueDate = dueDate.orElse(null);
            return this;
        }

        public Builder allowConditionalApproval(boolean allowConditionalApproval) {
            instance.allowConditionalApproval = allowConditionalApproval;
            return this;
        }

        public Builder allowForwardApproval(boolean allowForwardApproval) {
            instance.allowForwardApproval = allowForwardApproval;
            return this;
        }

        public Builder uponRejection(Code uponRejection) {
            instance.uponRejection = uponRejection;
            return this;
        }

        public Builder uponRejection(Optional<? extends Code> uponRejection) {
            instance.uponRejection = uponRejection.orElse(null);
            return this;
        }

        public Builder requireReview(Code requireReview) {
            instance.requireReview = requireReview;
            return this;
        }

        public Builder requireReview(Optional<? extends Code> requireReview) {
            instance.requireReview = requireReview.orElse(null);
            return this;
        }

        /**
         * Also accepts null directly, which gives the same result as leadTime(Optional.empty()).
         */
        public Builder leadTime(Long leadTime) {
            instance.leadTime = leadTime;
            return this;
        }

        public Builder leadTime(Optional<? extends Long> leadTime) {
            instance.leadTime = leadTime.orElse(null);
            return this;
        }

        public Builder cycle(Code cycle) {
            instance.cycle = cycle;
            return this;
        }

        public Builder cycle(Optional<? extends Code> cycle) {
            instance.cycle = cycle.orElse(null);
            return this;
        }

        public Builder status(Reference status) {
            instance.status = status;
            return this;
        }

        public Builder status(Optional<? extends Reference> status) {
            instance.status = status.orElse(null);
            return this;
        }

        public Builder startDate(Timestamp startDate) {
            instance.startDate = startDate;
            return this;
        }

        public Builder startDate(Optional<? extends Timestamp> startDate) {
            instance.startDate = startDate.orElse(null);
            return this;
        }

        /**
         * Copies the argument into an ArrayList, so a later addApprovers works even when an
         * unmodifiable List.of(...) was passed. It also discards any approvers added before this
         * call.
         */
        public Builder approvers(Collection<? extends StageApproverInfo> approvers) {
            instance.approvers = new ArrayList<>(approvers);
            return this;
        }

        public Builder addApprovers(StageApproverInfo element) {
            instance.approvers.add(element);
            return this;
        }

        public Builder addAllApprovers(Collection<? extends StageApproverInfo> elements) {
            instance.approvers.addAll(elements);
            return this;
        }

        /**
         * Works independently of approvers: setting or adding extra approvers never touches the
         * approvers list.
         */
        public Builder extraApprovers(Collection<? extends StageApproverInfo> extraApprovers) {
            instance.extraApprovers = new ArrayList<>(extraApprovers);
            return this;
        }

        public Builder addExtraApprovers(StageApproverInfo element) {
            instance.extraApprovers.add(element);
            return this;
        }

        public Builder addAllExtraApprovers(Collection<? extends StageApproverInfo> elements) {
            instance.extraApprovers.addAll(elements);
            return this;
        }

        /**
         * Each call returns a new StageInfo with its own two lists. So build(), then
         * addApprovers(x), then build() yields two stages whose approver lists differ by x.
         */
        public StageInfo build() {
            return instance.copy();
        }
    }

    private StageInfo copy() {
        StageInfo copy = new StageInfo();
        copy.id = id;
        copy.name = name;
        copy.index = index;
        copy.dueDate = dueDate;
        copy.allowConditionalApproval = allowConditionalApproval;
        copy.allowForwardApproval = allowForwardApproval;
        copy.uponRejection = uponRejection;
        copy.requireReview = requireReview;
        copy.leadTime = leadTime;
        copy.cycle = cycle;
        copy.status = status;
        copy.startDate = startDate;
        // Copying both lists is what keeps built stages separate from the builder. The
        // StageApproverInfo elements inside are shared, not copied.
        copy.approvers = new ArrayList<>(approvers);
        copy.extraApprovers = new ArrayList<>(extraApprovers);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StageInfo other)) return false;
        // The int and boolean fields compare by value after autoboxing, and the list fields
        // compare element by element in order.
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name)
                && Objects.equals(index, other.index)
                && Objects.equals(dueDate, other.dueDate)
                && Objects.equals(allowConditionalApproval, other.allowConditionalApproval)
                && Objects.equals(allowForwardApproval, other.allowForwardApproval)
                && Objects.equals(uponRejection, other.uponRejection)
                && Objects.equals(requireReview, other.requireReview)
                && Objects.equals(leadTime, other.leadTime)
                && Objects.equals(cycle, other.cycle)
                && Objects.equals(status, other.status)
                && Objects.equals(startDate, other.startDate)
                && Objects.equals(approvers, other.approvers)
                && Objects.equals(extraApprovers, other.extraApprovers);
    }

    @Override
    public int hashCode() {
        // Uses the same fourteen fields as equals, so equal stages always hash equally. Hashing
        // the lists visits every approver, so the cost grows with the number of approvers.
        return Objects.hash(id, name, index, dueDate, allowConditionalApproval, allowForwardApproval, uponRejection, requireReview, leadTime, cycle, status, startDate, approvers, extraApprovers);
    }

    @Override
    public String toString() {
        // Everything after the class name comes from SDKData's toJSON(), so the result always
        // starts with "StageInfo".
        return "StageInfo" + toJSON();
    }
}
