/*
 * Lists the known document types, each with a display name, a fixed ID and a flag for whether it
 * views files. A static map built once from all constants lets find resolve either an ID or a type
 * name, ignoring case. getByID goes through the same map, so it also accepts a type name.
 */
package com.dorviza.webcenter.enums;

import com.dorviza.util.StringUtils;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public enum DocumentTypes {

    ARTIOSCAD_DESIGN("ArtiosCAD Design", "00001_0000000001"),
    ARTIOSCAD_MANUFACTURING("ArtiosCAD Manufacturing", "00001_0000000002"),
    ARTIOSCAD_3D("ArtiosCAD 3D", "00001_0000000003"),
    GRAPHIC_DESIGN("Graphics and Images", "00001_0000000004", true),
    OTHER("Other", "00001_0000000005"),
    GRAPHIC_STEPNREPEAT("Graphic Step And Repeat", "00001_0000000006",true),
    DIGITAL_FILM("Digital Film", "00001_0000000007",true),
    CAPE("Cape", "00001_0000000008"),
    DESKTOP_GRAPHICS("Desktop Graphics", "00001_0000000009",true),
    EXTERNAL_RESOURCE("External Resource", "00001_0000000010"),
    SCOPE_GRAPHICS("Scope Graphics", "00001_0000000011",true),
    IMAGE_GRAPHICS("Image Graphics", "00001_0000000012",true),
    UNKNOWN_GRAPHICS("Unknown Graphics", "00001_0000000013",true),
    PAGE_LIST("Page List", "00001_0000000014",true),
    CUSTOMER_SPECIFIC("Customer Specific", "00001_0000000015"),
    ZIPPED_COLLADA("Zipped Collada", "00001_0000000016"),
    COLLADA("Collada", "00001_0000000017"),
    CHILI_PACKAGE("CHILI Package", "00001_0000000018"),
    TEXT_CONTENT("Text Content", "00001_0000000019"),
    ARTIOSCAD_CANVAS("ArtiosCAD Canvas", "00001_0000000020"),
    COMPONENT("Component", "00001_0000000021"),
    STRUCTURED_CONTENT("StructuredContent", "00001_0000000022"),
    INDESIGN("InDesign", "00001_0000000023",true);


    private final String id;
    private final String typeName;
    /**
     * This field is not final so the three-argument constructor can set it; the two-argument
     * constructor leaves it false.
     */
    private boolean viewFiles = false;
    private static final Map<String, DocumentTypes> valueCache; // Common Document types cache.

    static {
        // CASE_INSENSITIVE_ORDER makes "collada" and "COLLADA" hit the same entry. Each constant
        // is stored twice, under its ID and under its type name. The block runs after every
        // constant is constructed, so values() is complete here.
        valueCache = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for(DocumentTypes type: DocumentTypes.values()) {
            valueCache.put(type.getId(), type);
            valueCache.put(type.getTypeName(), type);
        }
    }

    DocumentTypes(String typeName, String id) {
        this.typeName = typeName;
        this.id = id;
    }

    DocumentTypes(String typeName, String id, boolean viewFiles) {
        this.typeName = typeName;
        this.id = id;
        this.viewFiles = viewFiles;
    }

    public boolean isViewFiles() {
        return viewFiles;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getId() {
        return id;
    }

    /**
     * This is an exact, case-sensitive match, unlike the map lookup in find.
     */
    public boolean isId(String id) {
        return this.id.equals(id);
    }

    public static Optional<DocumentTypes> find(String key) {
        // A key that StringUtils.checkForValue rejects returns empty without touching the map, and
        // an unknown key also gives empty through ofNullable.
        if(! StringUtils.checkForValue(key)) return Optional.empty();
        return Optional.ofNullable(valueCache.get(key));
    }

    public static Optional<DocumentTypes> getByID(String id) {
        return find(id);
    }
}
