/*
 * Holds the ID of an attribute whose value is to be read, and picks the resolver by where that
 * attribute lives. The project variant hands the project ID to a project attribute resolver, and
 * the document variant hands the document version ID to a document attribute resolver. The sealed
 * hierarchy admits just these two subclasses.
 */
package com.dorviza.webcenter.contentmapping.valueloaders;

import com.dorviza.webcenter.contentmapping.resolvers.AttributeResolver;
import com.dorviza.webcenter.contentmapping.resolvers.ISourceTypeResolver;
import com.google.common.annotations.VisibleForTesting;
import com.google.gson.annotations.SerializedName;

/**
 * Implementation of {@link ValueLoader} which loads the value for a given attribute.
 */
public sealed abstract class AttributeValueLoader implements ValueLoader permits AttributeValueLoader.ProjectAttributeValueLoader, AttributeValueLoader.DocumentAttributeValueLoader {

    private static final long serialVersionUID = 1L;

    /**
     * Gson reads and writes this field under the JSON key "value", so renaming the Java field
     * leaves the serialized form unchanged.
     */
    @SerializedName("value")
    private String attributeID;

    protected AttributeValueLoader(String attributeID) {
        this.attributeID = attributeID;
    }

    /**
     * @return The ID of the attribute whose value should be loaded.
     */
    public String attributeID() {
        return attributeID;
    }

    /**
     * @see AttributeResolver.ProjectAttributeResolver
     */
    public static final class ProjectAttributeValueLoader extends AttributeValueLoader {

        private static final long serialVersionUID = 1L;

        @VisibleForTesting
        public ProjectAttributeValueLoader(String attributeID) {
            super(attributeID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ISourceTypeResolver<?> getResolver(String projectID, String docVersionID) {
            // Each call builds a new resolver; docVersionID is not used here.
            return new AttributeResolver.ProjectAttributeResolver(projectID);
        }
    }

    /**
     * @see AttributeResolver.DocumentAttributeResolver
     */
    public static final class DocumentAttributeValueLoader extends AttributeValueLoader {

        private static final long serialVersionUID = 1L;

        @VisibleForTesting
        public DocumentAttributeValueLoader(String attributeID) {
            super(attributeID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ISourceTypeResolver<?> getResolver(String projectID, String docVersionID) {
            // Here projectID is not used.
            return new AttributeResolver.DocumentAttributeResolver(docVersionID);
        }
    }
}
