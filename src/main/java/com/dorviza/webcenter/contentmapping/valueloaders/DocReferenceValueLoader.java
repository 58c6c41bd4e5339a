package com.dorviza.webcenter.contentmapping.valueloaders;

import com.dorviza.webcenter.contentmapping.resolvers.DocReferenceResolver;
import com.dorviza.webcenter.contentmapping.resolvers.ISourceTypeResolver;
import com.google.gson.annotations.SerializedName;

/**
 * Implementation of {@link ValueLoader} which loads the value for a given attribute which is
 * marked as document reference in the context of document referenced by another attribute.
 * <p>
 * Example:
 * Assume a document with the attribute A is being resolved as reference attribute. As reference attribute
 * we load the attribute R, which has a document reference to O1. The document object IDs are referenced as
 * VERSION_IDs. The first part is the actual Document Object ID, whereas the second part is the document version
 * where you can find the same document.
 * <p>
 * The goal is to obtain the value of the attribute with the attribute ID "B". From our loader we can now
 * request the wanted attribute B, which is attached on our document O1 as attribute Y.
 * However in this case we are in the end actually resolving the ID of the document behind attribute Y!
 * <p>
 * Factors which define the uniqueness:<br>
 * A: Referenced Attribute<br>
 * R: Reference Attribute<br>
 * Y: Result value of the transformation<br>
 * B: Expected attribute ID from the reference target which is marked as the document reference<br>
 * O: Document Object ID
 * <p>
 * Example for O1:
 * LogicalObjectID: DO1
 * <br>VersionsID: DO1:PV1:DO1:PV2:..
 */
public sealed abstract class DocReferenceValueLoader implements ValueLoader permits DocReferenceValueLoader.ProjectDocReferenceValueLoader, DocReferenceValueLoader.DocumentDocReferenceValueLoader {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -4899756303857010533L;

    /**
     * The JSON key "referenceAttribute" is the only serialized setting. DocReferenceResolver
     * groups loaders by this ID, so loaders with equal IDs share one load.
     */
    @SerializedName("referenceAttribute")
    private String refAttributeID;

    /**
     * The ID is stored without checks. DocReferenceResolver uses it as a map key, so a null ID
     * still groups and is passed into the batch request.
     */
    public DocReferenceValueLoader(String refAttributeID) {
        this.refAttributeID = refAttributeID;
    }

    /**
     * The ID of the reference attribute where to get the value from.
     */
    public String refAttributeID() {
        return refAttributeID;
    }

    /**
     * @see DocReferenceResolver.ProjectDocReferenceResolver
     */
    public static final class ProjectDocReferenceValueLoader extends DocReferenceValueLoader {

        private static final long serialVersionUID = 1L;

        public ProjectDocReferenceValueLoader(String refAttributeID) {
            super(refAttributeID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ISourceTypeResolver<?> getResolver(String projectID, String docVersionID) {
            // Only the project ID is passed on, and the document version ID is ignored.
            return new DocReferenceResolver.ProjectDocReferenceResolver(projectID);
        }
    }

    /**
     * @see DocReferenceResolver.DocumentDocReferenceResolver
     */
    public static final class DocumentDocReferenceValueLoader extends DocReferenceValueLoader {

        private static final long serialVersionUID = 1L;

        public DocumentDocReferenceValueLoader(String refAttributeID) {
            super(refAttributeID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ISourceTypeResolver<?> getResolver(String projectID, String docVersionID) {
            // Only the document version ID is passed on, and the project ID is ignored.
            return new DocReferenceResolver.DocumentDocReferenceResolver(docVersionID);
        }
    }
}
