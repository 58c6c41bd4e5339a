/*
 * Carries the same type, user, role and group fields as ApproverInfo, plus an active flag, an
 * optional forwardedBy reference and an optional nested ApprovalActionInfo. StageInfo holds its
 * approvers as lists of this type. Builder writes into a working instance and build() returns a
 * shallow copy of it. equals and hashCode use all seven fields, so the nested action's own
 * equality takes part in the result.
 */
package com.dorviza.wcrsdk.v1.data.approval;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.GroupInfo;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.data.RoleInfo;
import com.dorviza.wcrsdk.v1.data.UserInfo;
import java.util.Objects;
import java.util.Optional;

public class StageApproverInfo implements SDKData {

    private String type;
    private UserInfo user;
    private RoleInfo role;
    private GroupInfo group;
    /**
     * A primitive boolean, so it reads false unless the builder sets it to true. It has no
     * separate unset state.
     */
    private boolean active;
    private Reference forwardedBy;
    /**
     * The nested action feeds into this object's equals and hashCode. Two approvers are unequal if
     * their actions differ in any of the ten ApprovalActionInfo fields.
     */
    private ApprovalActionInfo action;

    protected StageApproverInfo() {
    }

    public Optional<String> type() {
        return Optional.ofNullable(type);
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

    public boolean active() {
        return active;
    }

    public Optional<Reference> forwardedBy() {
        return Optional.ofNullable(forwardedBy);
    }

    public Optional<ApprovalActionInfo> action() {
        return Optional.ofNullable(action);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final StageApproverInfo instance = new StageApproverInfo();

        public Builder type(String type) {
            instance.type = type;
            return this;
        }

        public Builder type(Optional<? extends String> type) {
            instance.type = type.orElse(null);
            return this;
        }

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

        public Builder active(boolean active) {
            instance.active = active;
            return this;
        }

        public Builder forwardedBy(Reference forwardedBy) {
            instance.forwardedBy = forwardedBy;
            return this;
        }

        /**
         * An empty Optional clears forwardedBy to null, which matters when reusing a builder after
         * a value was set. A null Optional reference throws NullPointerException.
         */
        public Builder forwardedBy(Optional<? extends Reference> forwardedBy) {
            instance.forwardedBy = forwardedBy.orElse(null);
            return this;
        }

        public Builder action(ApprovalActionInfo action) {
            instance.action = action;
            return this;
        }

        public Builder action(Optional<? extends ApprovalActionInfo> action) {
            instance.action = action.orElse(null);
            return this;
        }

        /**
         * Because copy() is shallow, the built object and the builder refer to the same
         * ApprovalActionInfo. That class exposes no setters outside its own builder, so the shared
         * object cannot be changed through either side.
         */
        public StageApproverInfo build() {
            return instance.copy();
        }
    }

    private StageApproverInfo copy() {
        StageApproverInfo copy = new StageApproverInfo();
        copy.type = type;
        copy.user = user;
        copy.role = role;
        copy.group = group;
        copy.active = active;
        copy.forwardedBy = forwardedBy;
        copy.action = action;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StageApproverInfo other)) return false;
        return Objects.equals(type, other.type)
                && Objects.equals(user, other.user)
                && Objects.equals(role, other.role)
                && Objects.equals(group, other.group)
                && Objects.equals(active, other.active)
                && Objects.equals(forwardedBy, other.forwardedBy)
                && Objects.equals(action, other.action);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, user, role, group, active, forwardedBy, action);
    }

    @Override
    public String toString() {
        return "StageApproverInfo" + toJSON();
    }
}
