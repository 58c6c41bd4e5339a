/*
 * Carries an id, a name and an optional CompanyInfo, set through the nested Builder, whose build()
 * returns a copy of its private instance so one builder can be reused. id and name are returned
 * raw, while company is wrapped in Optional. equals and hashCode cover all three fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;
import java.util.Optional;

public class LocationInfo implements SDKData {

    private String id;
    private String name;
    /**
     * Null when no company was set; company() then returns an empty Optional.
     */
    private CompanyInfo company;

    protected LocationInfo() {
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Optional<CompanyInfo> company() {
        return Optional.ofNullable(company);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final LocationInfo instance = new LocationInfo();

        public Builder id(String id) {
            instance.id = id;
            return this;
        }

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public Builder company(CompanyInfo company) {
            instance.company = company;
            return this;
        }

        /**
         * An empty Optional stores null, and a null Optional throws NullPointerException from
         * orElse.
         */
        public Builder company(Optional<? extends CompanyInfo> company) {
            instance.company = company.orElse(null);
            return this;
        }

        public LocationInfo build() {
            return instance.copy();
        }
    }

    /**
     * Shallow copy: the built object and the builder share the same CompanyInfo instance.
     */
    private LocationInfo copy() {
        LocationInfo copy = new LocationInfo();
        copy.id = id;
        copy.name = name;
        copy.company = company;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationInfo other)) return false;
        // Equality also depends on CompanyInfo.equals for the nested field; two null companies
        // count as equal.
        return Objects.equals(id, other.id)
                && Objects.equals(name, other.name)
                && Objects.equals(company, other.company);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, company);
    }

    @Override
    public String toString() {
        return "LocationInfo" + toJSON();
    }
}
