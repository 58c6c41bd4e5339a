package com.dorviza.webcenter.structuredcontent;

public interface StructuredContentArtTagTM {

    String JNDI_NAME = "StructuredContentArtworkTagTM";

    String TAGS_KEY = "tags";
    String MAPPING_KEY = "mapping";
    String TEMPLATE_KEY = "template";
    String DOC_VERSION_ID_KEY = "docVersionId";
    String NAME_KEY = "name";
    String RELATED_KEY = "related";
    String LANGUAGE_CODE_KEY = "languageCode";
    String LANGUAGE_KEY = "language";

    /**
     * Get all live images that are a child of the (CO) document version ID that are to be used for image tags
     * @param documentId
     * @param docVersionId
     * @return {tags:'<json string>', mappings:'<json string>'}
     */
    String getSCArtTagsForFonto(String userId, String documentId, String docVersionId, ReadOnlyFontoEditorState fes);

    /**
     * Get all live images that are a child of the a doc version ID that are to be used for image tags as possible tags
     * @param documentId
     * @param docVersionId
     * @return {tags:'<json string>', mappings:'<json string>'}
     */
    String getRelatedSCArtTagsForFonto(String userId, String documentId, String docVersionId, ReadOnlyFontoEditorState fes);

    /**
     *
     * @param documentId
     * @param docVersionId
     * @param tags
     */
    void saveSCTagElementsForFonto(String userId, String documentId, String docVersionId, String tags, ReadOnlyFontoEditorState fes);
}
