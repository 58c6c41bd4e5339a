package com.dorviza.webcenter.contentmapping.valueloaders;

import com.dorviza.webcenter.contentmapping.resolvers.DocRefAttributeResolver;
import com.dorviza.webcenter.contentmapping.resolvers.ISourceTypeResolver;
import com.google.common.annotations.VisibleForTesting;
import com.google.gson.annotations.SerializedName;

/**
 * Implementation of {@link ValueLoader} which loads the value for a given attribute of the
 * document which is referenced by a given reference attribute.
 * <p>
 * Example:
 * Assume a document with the attribute A is being resolved as reference attribute/Object. As reference attribute
 * we load the attribute R, which has a document reference to O1. The document object IDs are referenced as
 * VERSION_IDs. The first part is the actual Document Object ID, whereas the second part is the document version
 * where you can find the same document.
 * <p>
 * The goal is to obtain the value of the attribute with the attribute ID "B". From our loader we can now
 * request the wanted attribute B, which is attached on our document O1 as attribute Y.
 * <p>
 * Factors which define the uniqueness:<br>
 * A: Referenced Attribute<br>
 * R: Reference Attribute<br>
 * Y: Value attribute<br>
 * B: Expected attribute ID from the reference target<br>
 * O: Document Object ID
 * <p>
 * Example for O1:
 * LogicalObjectID: DO1
 * <br>VersionsID: DO1:PV1:DO1:PV2:..
 */
public sealed abstract class DocRefAttributeValueLoader implements ValueLoader permits DocRefAttributeValueLoader.ProjectDocRefAttributeValueLoader, DocRefAttributeValueLoader.DocumentDocRefAttributeValueLoader {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The JSON key "referenceAttribute" holds the attribute that carries the document reference.
     * Changing the key breaks existing JSON.
     */
    @SerializedName("referenceAttribute")
    private String refAttributeID;

    /**
     * The JSON key "value" holds the attribute read from the referenced document, not from the
     * current one.
     */
    @SerializedName("value")
    private String attributeID;

    /**
     * Both IDs are stored without checks, so null or empty values reach the resolver as given.
     */
    protected DocRefAttributeValueLoader(String refAttributeID, String attributeID) {
        this.refAttributeID = refAttributeID;
        this.attributeID = attributeID;
    }

    /**
     * The ID of the attribute which should be loaded from the referenced object.
     */
    public String attributeID() {
        return attributeID;
    }

    /**
     * The ID of the reference attribute which itself contains a document reference in its value.
     */
    public String refAttributeID() {
        return refAttributeID;
    }

    /**
     * @see DocRefAttributeResolver.ProjectDocRefAttributeResolver
     */
    public static final class ProjectDocRefAttributeValueLoader extends DocRefAttributeValueLoader {

        private static final long serialVersionUID = 1L;

        @VisibleForTesting
        public ProjectDocRefAttributeValueLoader(String referenceAttribute, String attributeID) {
            super(referenceAttribute, attributeID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ISourceTypeResolver<?> getResolver(String projectID, String docVersionID) {
            // The project variant resolves against the project ID and ignores the document version
            // ID. The reference attribute is therefore read from the project.
            return new DocRefAttributeResolver.ProjectDocRefAttributeResolver(projectID);
        }
    }

    /**
     * @see DocRefAttributeResolver.DocumentDocRefAttributeResolver
     */
    public static final class DocumentDocRefAttributeValueLoader extends DocRefAttributeValueLoader {

        private static final long serialVersionUID = 1L;

        @VisibleForTesting
        public DocumentDocRefAttributeValueLoader(String referenceAttribute, String attributeID) {
            super(referenceAttribute, attributeID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ISourceTypeResolver<?> getResolver(String projectID, String docVersionID) {
            // The document variant resolves against the document version ID and ignores the
            // project ID. The reference attribute is therefore read from that document.
            return new DocRefAttributeResolver.DocumentDocRefAttributeResolver(docVersionID);
        }
    }
}
