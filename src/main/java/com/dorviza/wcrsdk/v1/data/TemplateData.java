/*
 * Holds a name, an optional ProjectAutonameResponse, an optional CustomerInfo and a list of
 * DocTypeAutonameResponse entries. Everything is set through the nested Builder, which edits one
 * private instance; build() copies it and gives the copy its own list, so later changes to the
 * builder's list do not reach results already built. name() and doctypes() return raw values,
 * while the other two getters wrap theirs in Optional. equals and hashCode use all four fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class TemplateData implements SDKData {

    private String name;
    private ProjectAutonameResponse projectAutonaming;
    private CustomerInfo customerInfo;
    /**
     * Starts as an empty list, not null, so addDoctypes works on a fresh builder.
     */
    private List<DocTypeAutonameResponse> doctypes = new ArrayList<>();

    protected TemplateData() {
    }

    public String name() {
        return name;
    }

    public Optional<ProjectAutonameResponse> projectAutonaming() {
        return Optional.ofNullable(projectAutonaming);
    }

    public Optional<CustomerInfo> customerInfo() {
        return Optional.ofNullable(customerInfo);
    }

    /**
     * Returns this object's own list, so changes made through it also change this object's equals
     * and hashCode results.
     */
    public List<DocTypeAutonameResponse> doctypes() {
        return doctypes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final TemplateData instance = new TemplateData();

        public Builder name(String name) {
            instance.name = name;
            return this;
        }

        public Builder projectAutonaming(ProjectAutonameResponse projectAutonaming) {
            instance.projectAutonaming = projectAutonaming;
            return this;
        }

        public Builder projectAutonaming(Optional<? extends ProjectAutonameResponse> projectAutonaming) {
            instance.projectAutonaming = projectAutonaming.orElse(null);
            return this;
        }

        public Builder customerInfo(CustomerInfo customerInfo) {
            instance.customerInfo = customerInfo;
            return this;
        }

        public Builder customerInfo(Optional<? extends CustomerInfo> customerInfo) {
            instance.customerInfo = customerInfo.orElse(null);
            return this;
        }

        /**
         * Replaces the list with a copy of the argument, dropping anything added before; a null
         * collection throws NullPointerException.
         */
        public Builder doctypes(Collection<? extends DocTypeAutonameResponse> doctypes) {
            instance.doctypes = new ArrayList<>(doctypes);
            return this;
        }

        /**
         * Appends to the builder's list. Adding X, building, adding Y and building again gives a
         * first result holding [X] and a second holding [X, Y].
         */
        public Builder addDoctypes(DocTypeAutonameResponse element) {
            instance.doctypes.add(element);
            return this;
        }

        /**
         * A null collection throws NullPointerException; null elements inside it are kept.
         */
        public Builder addAllDoctypes(Collection<? extends DocTypeAutonameResponse> elements) {
            instance.doctypes.addAll(elements);
            return this;
        }

        public TemplateData build() {
            return instance.copy();
        }
    }

    /**
     * Only the doctypes list is newly made; the ProjectAutonameResponse, the CustomerInfo and the
     * list elements are shared with the builder's instance.
     */
    private TemplateData copy() {
        TemplateData copy = new TemplateData();
        copy.name = name;
        copy.projectAutonaming = projectAutonaming;
        copy.customerInfo = customerInfo;
        copy.doctypes = new ArrayList<>(doctypes);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TemplateData other)) return false;
        return Objects.equals(name, other.name)
                && Objects.equals(projectAutonaming, other.projectAutonaming)
                && Objects.equals(customerInfo, other.customerInfo)
                && Objects.equals(doctypes, other.doctypes);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares; the list's hash depends on element
        // order, so [X, Y] and [Y, X] generally hash differently and never compare equal.
        return Objects.hash(name, projectAutonaming, customerInfo, doctypes);
    }

    @Override
    public String toString() {
        return "TemplateData" + toJSON();
    }
}
