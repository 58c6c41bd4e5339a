/*
 * Wraps one boolean flag, advanced, set through a nested Builder that returns a copy of its
 * private instance on build.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

public class UserOptions implements SDKData {

    /**
     * Defaults to false if the builder never sets it.
     */
    private boolean advanced;

    protected UserOptions() {
    }

    public boolean advanced() {
        return advanced;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final UserOptions instance = new UserOptions();

        public Builder advanced(boolean advanced) {
            instance.advanced = advanced;
            return this;
        }

        public UserOptions build() {
            // Returns a copy, so toggling advanced on the builder afterwards leaves the built
            // object unchanged.
            return instance.copy();
        }
    }

    private UserOptions copy() {
        UserOptions copy = new UserOptions();
        copy.advanced = advanced;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserOptions other)) return false;
        // Objects.equals boxes the flag, so two options are equal exactly when both flags match.
        return Objects.equals(advanced, other.advanced);
    }

    @Override
    public int hashCode() {
        return Objects.hash(advanced);
    }

    @Override
    public String toString() {
        return "UserOptions" + toJSON();
    }
}
