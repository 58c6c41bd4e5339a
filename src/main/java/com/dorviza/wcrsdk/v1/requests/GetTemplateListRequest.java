/*
 * Holds three boolean flags, set through the nested Builder because the constructor is protected.
 * The builder fills one private instance, and each build call returns a fresh copy, so a builder
 * can be reused and later setter calls leave earlier results unchanged. Equality and hashing
 * compare all three flags, and toString puts the class name before toJSON from SDKData.
 */
package com.dorviza.wcrsdk.v1.requests;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.Objects;

public class GetTemplateListRequest implements SDKData {

    /**
     * All three flags start false, so any flag the caller never sets reads as false.
     */
    private boolean includeProjectAutonameInfo;
    private boolean includeCustomerInfo;
    private boolean includeDoctypeAutonameInfo;

    protected GetTemplateListRequest() {
    }

    public boolean includeProjectAutonameInfo() {
        return includeProjectAutonameInfo;
    }

    public boolean includeCustomerInfo() {
        return includeCustomerInfo;
    }

    public boolean includeDoctypeAutonameInfo() {
        return includeDoctypeAutonameInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Setters write into this scratch object and build copies it, so the object itself is
         * never handed out.
         */
        private final GetTemplateListRequest instance = new GetTemplateListRequest();

        public Builder includeProjectAutonameInfo(boolean includeProjectAutonameInfo) {
            instance.includeProjectAutonameInfo = includeProjectAutonameInfo;
            return this;
        }

        public Builder includeCustomerInfo(boolean includeCustomerInfo) {
            instance.includeCustomerInfo = includeCustomerInfo;
            return this;
        }

        public Builder includeDoctypeAutonameInfo(boolean includeDoctypeAutonameInfo) {
            instance.includeDoctypeAutonameInfo = includeDoctypeAutonameInfo;
            return this;
        }

        public GetTemplateListRequest build() {
            // Example: includeCustomerInfo(true).build() gives A, then
            // includeCustomerInfo(false).build() on the same builder gives B, and A still reports
            // true.
            return instance.copy();
        }
    }

    /**
     * Copies field by field, so a flag added to the class must also be added here, or builds will
     * drop it.
     */
    private GetTemplateListRequest copy() {
        GetTemplateListRequest copy = new GetTemplateListRequest();
        copy.includeProjectAutonameInfo = includeProjectAutonameInfo;
        copy.includeCustomerInfo = includeCustomerInfo;
        copy.includeDoctypeAutonameInfo = includeDoctypeAutonameInfo;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GetTemplateListRequest other)) return false;
        return Objects.equals(includeProjectAutonameInfo, other.includeProjectAutonameInfo)
                && Objects.equals(includeCustomerInfo, other.includeCustomerInfo)
                && Objects.equals(includeDoctypeAutonameInfo, other.includeDoctypeAutonameInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(includeProjectAutonameInfo, includeCustomerInfo, includeDoctypeAutonameInfo);
    }

    @Override
    public String toString() {
        return "GetTemplateListRequest" + toJSON();
    }
}
