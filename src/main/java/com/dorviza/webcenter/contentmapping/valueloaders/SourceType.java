package com.dorviza.webcenter.contentmapping.valueloaders;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains the different types of value sources which can be loaded by the content mapper.
 * Note: References are sometimes expressed through their contained value, instead we actually use
 * document reference attributes, thus the resulting value is actually a document version ID. The ID is expected to be
 * used further on where we then finally request a name, file, ... object.
 */
public enum SourceType {

    /**
     * @see FixedValueLoader
     */
    FIXED_VALUE(FixedValueLoader.class),

    /**
     * @see AttributeValueLoader.DocumentAttributeValueLoader
     */
    DOCUMENT_ATTRIBUTE(AttributeValueLoader.DocumentAttributeValueLoader.class),

    /**
     * @see AttributeValueLoader.ProjectAttributeValueLoader
     */
    PROJECT_ATTRIBUTE(AttributeValueLoader.ProjectAttributeValueLoader.class),

    /**
     * Content of the document reference attribute exposed from the referenced document.
     * The document reference is already part of the loader, thus the loader continues on
     * the referenced document context.
     *
     * @see DocRefAttributeValueLoader.DocumentDocRefAttributeValueLoader
     */
    DOCUMENT_DOCUMENT_REFERENCE_ATTRIBUTE(DocRefAttributeValueLoader.DocumentDocRefAttributeValueLoader.class),

    /**
     * Content of the document reference attribute exposed from the referenced document.
     * The document reference is not part of the loader itself, instead the loader must first
     * load the corresponding document reference attribute from the target project.
     *
     * @see DocRefAttributeValueLoader.ProjectDocRefAttributeValueLoader
     */
    PROJECT_DOCUMENT_REFERENCE_ATTRIBUTE(DocRefAttributeValueLoader.ProjectDocRefAttributeValueLoader.class),

    /**
     * Reads a property of the document behind a document reference attribute.
     * The target document reference is already part of the document, the loader then redirects
     * further on this referenced document, instead of redirecting on the task's document.
     *
     * @see DocRefPropertyValueLoader.DocumentDocRefPropertyValueLoader
     */
    DOCUMENT_REFERENCE_PROPERTY(DocRefPropertyValueLoader.DocumentDocRefPropertyValueLoader.class),

    /**
     * Identical to {@link #DOCUMENT_REFERENCE_PROPERTY}, however here the reference is not obtained from
     * your task's document, instead we need to load the document reference from our project.
     */
    PROJECT_REFERENCE_PROPERTY(DocRefPropertyValueLoader.ProjectDocRefPropertyValueLoader.class),

    /**
     * Loads the reference attribute from the processed project, and then requests the documents behind
     * the document reference attribute. The resulting value is then the document reference itself.
     *
     * @see DocReferenceValueLoader.ProjectDocReferenceValueLoader
     */
    PROJECT_DOCUMENT_REFERENCE(DocReferenceValueLoader.ProjectDocReferenceValueLoader.class),

    /**
     * Basically the same as {@link #PROJECT_DOCUMENT_REFERENCE}, however when your goal is to request
     * the loader within your task document.
     *
     * @see DocReferenceValueLoader.DocumentDocReferenceValueLoader
     */
    DOCUMENT_DOCUMENT_REFERENCE(DocReferenceValueLoader.DocumentDocReferenceValueLoader.class);

    private final Class<? extends ValueLoader> valueLoaderClass;

    /**
     * This is filled once in the static block and keyed by exact loader class. Only the concrete
     * classes listed as constants can be found, never an abstract base such as
     * AttributeValueLoader.
     */
    private static Map<Class<? extends ValueLoader>, SourceType> reverseMap = new HashMap<>();

    static {
        // Each constant must name a distinct loader class. A duplicate would overwrite the earlier
        // entry, and lookups would then return the later constant.
        for (SourceType value : values()) {
            reverseMap.put(value.valueLoaderClass, value);
        }
    }

    /**
     * Obtains a source type from a loader.
     *
     * @return The SourceType which corresponds to the given loader.
     * @throws WebCenterRemoteException when we have no Java type for the given loader. This shouldn't ever happen.
     */
    public static SourceType getFromLoader(ValueLoader loader) {
        // The lookup uses the runtime class, not instanceof. A null loader throws
        // NullPointerException here instead of the exception below.
        Class<? extends ValueLoader> loaderClazz = loader.getClass();
        SourceType type = reverseMap.get(loaderClazz);
        if (type == null) {
            // This is reached only for a loader class that no constant lists. Adding a permitted
            // ValueLoader without a matching constant ends up here.
            throw new WebCenterRemoteException(
                GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                "Unknown loader class: %s".formatted(loaderClazz.getSimpleName())
            );
        }
        return type;
    }

    /**
     * The class given here becomes the reverse-map key for this constant, so it must be the
     * concrete class whose instances are looked up.
     */
    private SourceType(Class<? extends ValueLoader> valueLoaderClass) {
        this.valueLoaderClass = valueLoaderClass;
    }

    /**
     * Gets the corresponding java type for this source type.
     */
    public Class<? extends ValueLoader> getValueLoaderClass() {
        return valueLoaderClass;
    }
}
