/*
 * Gathers a status, a cycle code, an index, an optional workflow task id, and four lists:
 * approvers, stages, approval action lists and approval types. The Builder writes into one working
 * instance. build() returns a copy whose four lists are new ArrayLists, so each built object owns
 * its lists while sharing the element objects. status, cycle and index are returned as plain
 * values rather than as Optional, and equals and hashCode cover all eight fields.
 */
package com.dorviza.wcrsdk.v1.data.approval;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.ApprovalTypeInfo;
import com.dorviza.wcrsdk.v1.data.Code;
import com.dorviza.wcrsdk.v1.data.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ApprovalInfo implements SDKData {

    /**
     * Has no Optional wrapper and no Optional builder overload. If status(...) is never called,
     * status() returns null, and the same holds for cycle.
     */
    private Reference status;
    private Code cycle;
    /**
     * A primitive, so an unset index reads as 0. Objects.equals compares it after autoboxing,
     * which gives the same result as ==.
     */
    private int index;
    private String workflowTaskID;
    /**
     * All four lists start empty and are only replaced by new ArrayLists, so none of them is ever
     * null.
     */
    private List<ApproverInfo> approvers = new ArrayList<>();
    private List<StageInfo> stages = new ArrayList<>();
    private List<ApprovalActionList> approvals = new ArrayList<>();
    private List<ApprovalTypeInfo> types = new ArrayList<>();

    protected ApprovalInfo() {
    }

    public Reference status() {
        return status;
    }

    public Code cycle() {
        return cycle;
    }

    public int index() {
        return index;
    }

    public Optional<String> workflowTaskID() {
        return Optional.ofNullable(workflowTaskID);
    }

    /**
     * Each list accessor returns the internal list, not a copy. Changes made through it show up in
     * this object's equals, hashCode and toString.
     */
    public List<ApproverInfo> approvers() {
        return approvers;
    }

    public List<StageInfo> stages() {
        return stages;
    }

    public List<ApprovalActionList> approvals() {
        return approvals;
    }

    public List<ApprovalTypeInfo> types() {
        return types;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ApprovalInfo instance = new ApprovalInfo();

        public Builder status(Reference status) {
            instance.status = status;
            return this;
        }

        public Builder cycle(Code cycle) {
            instance.cycle = cycle;
            return this;
        }

        public Builder index(int index) {
            instance.index = index;
            return this;
        }

        public Builder workflowTaskID(String workflowTaskID) {
            instance.workflowTaskID = workflowTaskID;
            return this;
        }

        public Builder workflowTaskID(Optional<? extends String> workflowTaskID) {
            instance.workflowTaskID = workflowTaskID.orElse(null);
            return this;
        }

        /**
         * Setting a list discards earlier adds, and adding after setting appends. For example,
         * addApprovers(a), then approvers(List.of(b, c)), then addApprovers(d) yields [b, c, d]. A
         * null collection throws NullPointerException.
         */
        public Builder approvers(Collection<? extends ApproverInfo> approvers) {
            instance.approvers = new ArrayList<>(approvers);
            return this;
        }

        public Builder addApprovers(ApproverInfo element) {
            instance.approvers.add(element);
            return this;
        }

        public Builder addAllApprovers(Collection<? extends ApproverInfo> elements) {
            instance.approvers.addAll(elements);
            return this;
        }

        public Builder stages(Collection<? extends StageInfo> stages) {
            instance.stages = new ArrayList<>(stages);
            return this;
        }

        public Builder addStages(StageInfo element) {
            instance.stages.add(element);
            return this;
        }

        public Builder addAllStages(Collection<? extends StageInfo> elements) {
            instance.stages.addAll(elements);
            return this;
        }

        public Builder approvals(Collection<? extends ApprovalActionList> approvals) {
            instance.approvals = new ArrayList<>(approvals);
            return this;
        }

        public Builder addApprovals(ApprovalActionList element) {
            instance.approvals.add(element);
            return this;
        }

        public Builder addAllApprovals(Collection<? extends ApprovalActionList> elements) {
            instance.approvals.addAll(elements);
            return this;
        }

        public Builder types(Collection<? extends ApprovalTypeInfo> types) {
            instance.types = new ArrayList<>(types);
            return this;
        }

        public Builder addTypes(ApprovalTypeInfo element) {
            instance.types.add(element);
            return this;
        }

        public Builder addAllTypes(Collection<? extends ApprovalTypeInfo> elements) {
            instance.types.addAll(elements);
            return this;
        }

        /**
         * Can be called repeatedly. Each call yields a separate object with its own copies of the
         * four lists.
         */
        public ApprovalInfo build() {
            return instance.copy();
        }
    }

    private ApprovalInfo copy() {
        ApprovalInfo copy = new ApprovalInfo();
        copy.status = status;
        copy.cycle = cycle;
        copy.index = index;
        copy.workflowTaskID = workflowTaskID;
        // The new lists separate the result from the builder's working lists, so an addStages call
        // after build() does not reach the built object.
        copy.approvers = new ArrayList<>(approvers);
        copy.stages = new ArrayList<>(stages);
        copy.approvals = new ArrayList<>(approvals);
        copy.types = new ArrayList<>(types);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApprovalInfo other)) return false;
        return Objects.equals(status, other.status)
                && Objects.equals(cycle, other.cycle)
                && Objects.equals(index, other.index)
                && Objects.equals(workflowTaskID, other.workflowTaskID)
                && Objects.equals(approvers, other.approvers)
                && Objects.equals(stages, other.stages)
                && Objects.equals(approvals, other.approvals)
                && Objects.equals(types, other.types);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares. The list hashes visit every element,
        // so the cost grows with list size.
        return Objects.hash(status, cycle, index, workflowTaskID, approvers, stages, approvals, types);
    }

    @Override
    public String toString() {
        return "ApprovalInfo" + toJSON();
    }
}
