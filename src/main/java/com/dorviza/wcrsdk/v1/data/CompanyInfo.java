/*
 * Holds a company's id, name and optional legal name as an immutable SDK value built through its
 * Builder, whose build() returns a copy of the builder's working instance. id and name are
 * returned as stored and may be null, while legalName is wrapped in an Optional. Equality and hash
 * compare all three fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class CompanyInfo implements SDKData {

    private String id;
    private String name;
    private String legalName;

    protected CompanyInfo() {
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Optional<String> legalName() {
        // Empty when the legal name was never set, was set to null, or was set from an empty
        // Optional.
        return Optional.ofNullable(legalName);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CompanyInfo instance = new CompanyInfo();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public Builder legalName(String legalName) {
            instance.legalName = legalName;
            return this;
        }

        public Builder legalName(Optional<? extends String> legalName) {
            // Passing Optional.empty() clears a legal name set earlier on the same builder; a null
            // Optional throws a NullPointerException.
            instance.legalName = legalName.orElse(null);
            return this;
        }

        public CompanyInfo build() {
            return instance.copy();
        }
    }

    private CompanyInfo copy() {
        CompanyInfo copy = new CompanyInfo();
        copy.id = id;
        copy.name = name;
        copy.legalName = legalName;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CompanyInfo other)) return false;
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name)
                && Objects.equals(legalName, other.legalName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, legalName);
    }

    @Override
    public String toString() {
        return "CompanyInfo" + toJSON();
    }
}
