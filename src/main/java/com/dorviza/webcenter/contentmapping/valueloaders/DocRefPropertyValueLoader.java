package com.dorviza.webcenter.contentmapping.valueloaders;

import com.dorviza.webcenter.contentmapping.resolvers.DocRefPropertyResolver;
import com.dorviza.webcenter.contentmapping.resolvers.ISourceTypeResolver;
import com.google.gson.annotations.SerializedName;

/**
 * Implementation of {@link ValueLoader} which loads the value for a given property of the
 * document which is referenced by a given reference attribute.
 * <p>
 * Example:
 * Assume a document with the attribute A is being resolved as reference attribute/Object. As reference attribute
 * we load the attribute R, which has a document reference to O1. The document object IDs are referenced as
 * VERSION_IDs. The first part is the actual Document Object ID, whereas the second part is the document version
 * where you can find the same document.
 * <p>
 * The goal is to obtain the name of the document behind the document reference from the reference attribute R.
 * <p>
 * Factors which define the uniqueness:<br>
 * R: Reference Attribute<br>
 * P: Property to read on the document behind the reference<br>
 * O: Document Object ID
 * <p>
 * Example for O1:
 * LogicalObjectID: DO1
 * <br>VersionsID: DO1:PV1:DO1:PV2:..
 */
public sealed abstract class DocRefPropertyValueLoader implements ValueLoader permits DocRefPropertyValueLoader.ProjectDocRefPropertyValueLoader, DocRefPropertyValueLoader.DocumentDocRefPropertyValueLoader {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The JSON key "referenceAttribute" names the attribute holding the document reference.
     * Changing the key breaks existing JSON.
     */
    @SerializedName("referenceAttribute")
    private String refAttributeID;

    /**
     * The JSON key "value" holds the property ID, not an attribute ID, to be read on the
     * referenced document.
     */
    @SerializedName("value")
    private String propertyID;

    /**
     * The loaded reference attribute.
     */
    public String refAttributeID() {
        return refAttributeID;
    }

    /**
     * The property which should be returned from the referenced target document.
     */
    public String propertyID() {
        return propertyID;
    }

    /**
     * Both IDs are stored without checks. The class is sealed, so only the two nested variants can
     * call this.
     */
    public DocRefPropertyValueLoader(String refAttributeID, String propertyID) {
        this.refAttributeID = refAttributeID;
        this.propertyID = propertyID;
    }

    /**
     * @see DocRefPropertyResolver.ProjectDocRefPropertyResolver
     */
    public static final class ProjectDocRefPropertyValueLoader extends DocRefPropertyValueLoader {

        private static final long serialVersionUID = 1L;

        public ProjectDocRefPropertyValueLoader(String refAttributeID, String propertyID) {
            super(refAttributeID, propertyID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ISourceTypeResolver<?> getResolver(String projectID, String docVersionID) {
            // Only the project ID is passed on, so the reference attribute is read from the
            // project.
            return new DocRefPropertyResolver.ProjectDocRefPropertyResolver(projectID);
        }
    }

    /**
     * @see DocRefPropertyResolver.DocumentDocRefPropertyResolver
     */
    public static final class DocumentDocRefPropertyValueLoader extends DocRefPropertyValueLoader {

        private static final long serialVersionUID = 1L;

        public DocumentDocRefPropertyValueLoader(String refAttributeID, String propertyID) {
            super(refAttributeID, propertyID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ISourceTypeResolver<?> getResolver(String projectID, String docVersionID) {
            // Only the document version ID is passed on, so the reference attribute is read from
            // that document.
            return new DocRefPropertyResolver.DocumentDocRefPropertyResolver(docVersionID);
        }
    }
}
