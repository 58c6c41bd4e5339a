/*
 * Carries a user record: an id and a name, optional name parts and email, an optional
 * LocationInfo, an active flag, four tri-state Boolean flags and an optional ownerID. Values are
 * set only through the nested Builder, which edits one private instance; build() returns a copy,
 * so one builder can be reused and results built earlier stay unchanged. id, name and active are
 * returned raw, and every other field is wrapped in Optional. equals and hashCode cover all twelve
 * fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class UserInfo implements SDKData {

    private String id;
    private String name;
    private String lastName;
    private String firstName;
    private String email;
    private LocationInfo location;
    /**
     * Primitive boolean, so a user built without calling active() reads as inactive (false).
     */
    private boolean active;
    /**
     * Boxed Booleans give three states: true, false, or null when not set; the matching getter
     * turns null into an empty Optional.
     */
    private Boolean registered;
    private Boolean canCreateTaskType;
    private Boolean canCreateUser;
    private Boolean ldapUser;
    private String ownerID;

    protected UserInfo() {
    }

    /**
     * id and name are returned unwrapped and are null if the builder never set them.
     */
    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Optional<String> lastName() {
        return Optional.ofNullable(lastName);
    }

    public Optional<String> firstName() {
        return Optional.ofNullable(firstName);
    }

    public Optional<String> email() {
        return Optional.ofNullable(email);
    }

    public Optional<LocationInfo> location() {
        return Optional.ofNullable(location);
    }

    public boolean active() {
        return active;
    }

    /**
     * An empty result means the flag was never set, which is not the same as false.
     */
    public Optional<Boolean> registered() {
        return Optional.ofNullable(registered);
    }

    public Optional<Boolean> canCreateTaskType() {
        return Optional.ofNullable(canCreateTaskType);
    }

    public Optional<Boolean> canCreateUser() {
        return Optional.ofNullable(canCreateUser);
    }

    public Optional<Boolean> ldapUser() {
        return Optional.ofNullable(ldapUser);
    }

    public Optional<String> ownerID() {
        return Optional.ofNullable(ownerID);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final UserInfo instance = new UserInfo();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public Builder lastName(String lastName) {
            instance.lastName = lastName;
            return this;
        }

        /**
         * An empty Optional stores null, and a null Optional throws NullPointerException from
         * orElse; the other Optional overloads in this builder behave the same way.
         */
        public Builder lastName(Optional<? extends String> lastName) {
            instance.lastName = lastName.orElse(null);
            return this;
        }

        public Builder firstName(String firstName) {
            instance.firstName = firstName;
            return this;
        }

        public Builder firstName(Optional<? extends String> firstName) {
            instance.firstName = firstName.orElse(null);
            return this;
        }

        public Builder email(String email) {
            instance.email = email;
            return this;
        }

        public Builder email(Optional<? extends String> email) {
            instance.email = email.orElse(null);
            return this;
        }

        /**
         * Keeps the given LocationInfo by reference, so the built UserInfo shares it, and its
         * nested CompanyInfo, with the caller.
         */
        public Builder location(LocationInfo location) {
            instance.location = location;
            return this;
        }

        public Builder location(Optional<? extends LocationInfo> location) {
            instance.location = location.orElse(null);
            return this;
        }

        public Builder active(boolean active) {
            instance.active = active;
            return this;
        }

        public Builder registered(Boolean registered) {
            instance.registered = registered;
            return this;
        }

        /**
         * Optional.of(false) stores false, while Optional.empty() stores null, so the two lead to
         * unequal users.
         */
        public Builder registered(Optional<? extends Boolean> registered) {
            instance.registered = registered.orElse(null);
            return this;
        }

        public Builder canCreateTaskType(Boolean canCreateTaskType) {
            instance.canCreateTaskType = canCreateTaskType;
            return this;
        }

        public Builder canCreateTaskType(Optional<? extends Boolean> canCreateTaskType) {
            instance.canCreateTaskType = canCreateTaskType.orElse(null);
            return this;
        }

        public Builder canCreateUser(Boolean canCreateUser) {
            instance.canCreateUser = canCreateUser;
            return this;
        }

        public Builder canCreateUser(Optional<? extends Boolean> canCreateUser) {
            instance.canCreateUser = canCreateUser.orElse(null);
            return this;
        }

        public Builder ldapUser(Boolean ldapUser) {
            instance.ldapUser = ldapUser;
            return this;
        }

        public Builder ldapUser(Optional<? extends Boolean> ldapUser) {
            instance.ldapUser = ldapUser.orElse(null);
            return this;
        }

        public Builder ownerID(String ownerID) {
            instance.ownerID = ownerID;
            return this;
        }

        public Builder ownerID(Optional<? extends String> ownerID) {
            instance.ownerID = ownerID.orElse(null);
            return this;
        }

        public UserInfo build() {
            return instance.copy();
        }
    }

    /**
     * Copies all twelve fields by reference; the only mutable-looking nested value, location, is
     * shared and not cloned.
     */
    private UserInfo copy() {
        UserInfo copy = new UserInfo();
        copy.id = id;
        copy.name = name;
        copy.lastName = lastName;
        copy.firstName = firstName;
        copy.email = email;
        copy.location = location;
        copy.active = active;
        copy.registered = registered;
        copy.canCreateTaskType = canCreateTaskType;
        copy.canCreateUser = canCreateUser;
        copy.ldapUser = ldapUser;
        copy.ownerID = ownerID;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Returns false for null and accepts subclasses. All twelve fields must match, so a user
        // with registered = false differs from one with registered unset.
        if (!(o instanceof UserInfo other)) return false;
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name)
                && Objects.equals(lastName, other.lastName)
                && Objects.equals(firstName, other.firstName)
                && Objects.equals(email, other.email)
                && Objects.equals(location, other.location)
                && Objects.equals(active, other.active)
                && Objects.equals(registered, other.registered)
                && Objects.equals(canCreateTaskType, other.canCreateTaskType)
                && Objects.equals(canCreateUser, other.canCreateUser)
                && Objects.equals(ldapUser, other.ldapUser)
                && Objects.equals(ownerID, other.ownerID);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields in declaration order, so equal users hash alike and the
        // nested location adds its own LocationInfo hash.
        return Objects.hash(id, name, lastName, firstName, email, location, active, registered, canCreateTaskType, canCreateUser, ldapUser, ownerID);
    }

    @Override
    public String toString() {
        // Puts the class name in front of the output of the toJSON method that comes from SDKData.
        return "UserInfo" + toJSON();
    }
}
