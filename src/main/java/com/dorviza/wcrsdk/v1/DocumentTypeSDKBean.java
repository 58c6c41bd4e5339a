package com.dorviza.wcrsdk.v1;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.dao.db.DocumentTypeDBDao;
import com.dorviza.webcenter.document.dto.UploadConfigurationOptions;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeDB;

import jakarta.inject.Inject;

import java.util.Optional;

public class DocumentTypeSDKBean extends SDKBean {

    @Inject
    private DocumentTypeDBDao documentTypeDB;


    /**
     * Filters an explicit document type so that it is {@link DocType#isEnabled()}. If not, will return {@link Optional#empty()}. Otherwise, it will convert
     * the choice to a document type enum.
     *
     * @param type the potential document type
     * @return the enum value corresponding to the type, or
     * {@link Optional#empty()} when the document type is not enabled
     */
    public Optional<DocumentTypes> filterEnabled(DocumentTypes type) {
        // Empty when the type record is missing, disabled, or its ID does not map to a
        // DocumentTypes value.
        return
                lookupContext
                        .loadByID(type.getId(), documentTypeDB)
                        .filter(DocType::isEnabled)
                        .map(BaseObject::getObjectID)
                        .flatMap(DocumentTypes::getByID);
    }

    /**
     * Calculates the default document type depending on upload context.
     * It will try to match the file extension with known document type. If unable to determine, it will use
     * {@link DocumentTypes#OTHER} as default
     *
     * @param fileName the name of the file
     * @param options configuration options that determine which extensions reflect specific document types.
     * @return the calculated document type.
     */
    public Optional<DocumentTypes> calculateDocumentType(String fileName, UploadConfigurationOptions options) {
        Optional<String> extension = FileUtils.getExtension(fileName);
        // Without an extension the result is OTHER, which is empty if OTHER itself is disabled.
        if (!extension.isPresent()) {
            // when there is no extension, we use the default one.
            return filterEnabled(DocumentTypes.OTHER);
        }

        // Lowercased so that the equals checks below ignore case.
        String ext = extension.get().toLowerCase();


        DocumentTypes docType = DocumentTypes.OTHER;

        // the order of the checks is important, so don't change it

        if (DocTypeDB.IsArtiosCADDesignFileExtension(ext) == true) {
            docType = DocumentTypes.ARTIOSCAD_DESIGN;
        }
        else if (ext.equals("mfg")) {
            docType = DocumentTypes.ARTIOSCAD_MANUFACTURING;
        }
        else if (ext.equals("acd")) {
            docType = DocumentTypes.ARTIOSCAD_CANVAS;
        }
        else if (ext.equals("a3d")) {
            docType = DocumentTypes.ARTIOSCAD_3D;
        }
        else if (ext.equals("zae")) {
            docType = DocumentTypes.ZIPPED_COLLADA;
        }
        else if (ext.equals("dae")) {
            docType = DocumentTypes.COLLADA;
        }
        else if (ext.equals("zcp")) {
            docType = DocumentTypes.CAPE;
        }
        else if (ext.equalsIgnoreCase("zip")) {
            // In this branch ext is "zip", so these checks ask whether "zip" itself is listed. If
            // neither matches, the type stays OTHER and is never tested as UNKNOWN_GRAPHICS.
            if (DocTypeDB.isConfigExtension(ext, options.getDigitalFilmExtensions())) {
                docType = DocumentTypes.DIGITAL_FILM;
            }
            else if (DocTypeDB.IsGraphicFileExtension(ext, options.getSupportedDesktopGraphics())) {
                docType = DocumentTypes.GRAPHIC_DESIGN;
            }
        }
        else if (DocTypeDB.IsGraphicFileExtension(ext, options.getSupportedDesktopGraphics())) {
            docType = DocumentTypes.UNKNOWN_GRAPHICS;
        }
        else if (DocTypeDB.IsChiliFileExtension(ext)) {
            docType = DocumentTypes.CHILI_PACKAGE;
        }
        else if (DocTypeDB.IsTextContentFileExtension(ext)) {
            docType = DocumentTypes.TEXT_CONTENT;
        }
        else if (DocTypeDB.isStructuredContentFileExtension(ext) && StructuredContentLicense.hasLicense()) {
            docType = DocumentTypes.STRUCTURED_CONTENT;
        }
        else if (DocTypeDB.isInDesignFileExtension(ext)) {
            docType = DocumentTypes.INDESIGN;
        }

        // A recognized but disabled type falls back to OTHER, which may itself be empty.
        if (docType != DocumentTypes.OTHER && filterEnabled(docType).isEmpty()) {
            return filterEnabled(DocumentTypes.OTHER);
        }

        // An unmatched extension returns OTHER here, which is empty if OTHER itself is disabled.
        return docType == DocumentTypes.OTHER ? filterEnabled(DocumentTypes.OTHER) : Optional.of(docType);
    }
}
