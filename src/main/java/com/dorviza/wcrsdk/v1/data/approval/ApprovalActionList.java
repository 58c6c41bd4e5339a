/*
 * Holds seven optional fields plus an ordered list of ApprovalActionInfo actions. The Builder sets
 * the scalar fields directly or from an Optional, and it can replace the actions list wholesale or
 * append to it, with the effects following call order. build() copies the working instance,
 * including a new ArrayList for actions, so later builder calls leave built objects unchanged.
 * equals and hashCode include the actions list, so the order of its elements matters.
 */
package com.dorviza.wcrsdk.v1.data.approval;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.GroupInfo;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.data.RoleInfo;
import com.dorviza.wcrsdk.v1.data.Timestamp;
import com.dorviza.wcrsdk.v1.data.UserInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ApprovalActionList implements SDKData {

    private UserInfo user;
    private RoleInfo role;
    private GroupInfo group;
    private Reference status;
    private Timestamp date;
    private Integer copiedFromVersion;
    private Reference forwardedBy;
    /**
     * Starts empty and is only ever replaced by a new ArrayList, so it is never null. It can still
     * hold null elements, because addActions(null) appends one.
     */
    private List<ApprovalActionInfo> actions = new ArrayList<>();

    protected ApprovalActionList() {
    }

    public Optional<UserInfo> user() {
        return Optional.ofNullable(user);
    }

    public Optional<RoleInfo> role() {
        return Optional.ofNullable(role);
    }

    public Optional<GroupInfo> group() {
        return Optional.ofNullable(group);
    }

    public Optional<Reference> status() {
        return Optional.ofNullable(status);
    }

    public Optional<Timestamp> date() {
        return Optional.ofNullable(date);
    }

    public Optional<Integer> copiedFromVersion() {
        return Optional.ofNullable(copiedFromVersion);
    }

    public Optional<Reference> forwardedBy() {
        return Optional.ofNullable(forwardedBy);
    }

    /**
     * Returns the internal list itself, not a copy. Adding to it or removing from it changes this
     * object and therefore what equals and hashCode return.
     */
    public List<ApprovalActionInfo> actions() {
        return actions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ApprovalActionList instance = new ApprovalActionList();

        public Builder user(UserInfo user) {
            instance.user = user;
            return this;
        }

        public Builder user(Optional<? extends UserInfo> user) {
            instance.user = user.orElse(null);
            return this;
        }

        public Builder role(RoleInfo role) {
            instance.role = role;
            return this;
        }

        public Builder role(Optional<? extends RoleInfo> role) {
            instance.role = role.orElse(null);
            return this;
        }

        public Builder group(GroupInfo group) {
            instance.group = group;
            return this;
        }

        public Builder group(Optional<? extends GroupInfo> group) {
            instance.group = group.orElse(null);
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

        public Builder date(Timestamp date) {
            instance.date = date;
            return this;
        }

        public Builder date(Optional<? extends Timestamp> date) {
            instance.date = date.orElse(null);
            return this;
        }

        public Builder copiedFromVersion(Integer copiedFromVersion) {
            instance.copiedFromVersion = copiedFromVersion;
            return this;
        }

        public Builder copiedFromVersion(Optional<? extends Integer> copiedFromVersion) {
            instance.copiedFromVersion = copiedFromVersion.orElse(null);
            return this;
        }

        public Builder forwardedBy(Reference forwardedBy) {
            instance.forwardedBy = forwardedBy;
            return this;
        }

        public Builder forwardedBy(Optional<? extends Reference> forwardedBy) {
            instance.forwardedBy = forwardedBy.orElse(null);
            return this;
        }

        /**
         * Discards whatever was collected so far and stores a copy of the argument. Order matters:
         * addActions(a) then actions(List.of(b)) leaves [b], while actions(List.of(b)) then
         * addActions(a) leaves [b, a]. A null collection throws NullPointerException from the
         * ArrayList constructor.
         */
        public Builder actions(Collection<? extends ApprovalActionInfo> actions) {
            instance.actions = new ArrayList<>(actions);
            return this;
        }

        public Builder addActions(ApprovalActionInfo element) {
            instance.actions.add(element);
            return this;
        }

        /**
         * Appends the elements in the argument's iteration order. Because the field always holds
         * an ArrayList, this works even after an unmodifiable list such as List.of(...) was passed
         * to actions().
         */
        public Builder addAllActions(Collection<? extends ApprovalActionInfo> elements) {
            instance.actions.addAll(elements);
            return this;
        }

        public ApprovalActionList build() {
            return instance.copy();
        }
    }

    private ApprovalActionList copy() {
        ApprovalActionList copy = new ApprovalActionList();
        copy.user = user;
        copy.role = role;
        copy.group = group;
        copy.status = status;
        copy.date = date;
        copy.copiedFromVersion = copiedFromVersion;
        copy.forwardedBy = forwardedBy;
        // The new ArrayList keeps the built object's list apart from the builder's list, so adding
        // to the builder after build() does not grow the built list. The ApprovalActionInfo
        // elements themselves are shared.
        copy.actions = new ArrayList<>(actions);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApprovalActionList other)) return false;
        // List equality is checked element by element in order, so the same actions in a different
        // order make two objects unequal.
        return Objects.equals(user, other.user)
                && Objects.equals(role, other.role)
                && Objects.equals(group, other.group)
                && Objects.equals(status, other.status)
                && Objects.equals(date, other.date)
                && Objects.equals(copiedFromVersion, other.copiedFromVersion)
                && Objects.equals(forwardedBy, other.forwardedBy)
                && Objects.equals(actions, other.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user, role, group, status, date, copiedFromVersion, forwardedBy, actions);
    }

    @Override
    public String toString() {
        return "ApprovalActionList" + toJSON();
    }
}
