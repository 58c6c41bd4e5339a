/*
 * Object-ID column metadata carries only the shared name, description and nullable settings, and
 * it comes from the builder that the static factory returns.
 */
package com.dorviza.wcr.qdsl.core.columns.metadata;

public class ObjectIDColumnMetadata extends AColumnMetadata {

    public static Builder builder(final String name) {
        return new Builder(name);
    }

    public static class Builder extends ABuilder<Builder, ObjectIDColumnMetadata> {

        public Builder(final String columnName) {
            super(new ObjectIDColumnMetadata(), columnName);
        }

        @Override
        protected Builder builder() {
            return this;
        }
    }
}
