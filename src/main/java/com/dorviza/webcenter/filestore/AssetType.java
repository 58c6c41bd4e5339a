package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * This enum determines which asset types are available, and it also holds the default (active) accessor for each asset type.
 * The active accessor of an asset type ({@link #getActiveAccessorID()}) is updated through {@link #updateFromList(List)}.
 */
public enum AssetType {
    /**
     * Base asset types have their own legacy and default active accessor IDs, an accessor supplier
     * and no fallback. Codes must be unique across all entries, because codeToTypeMap keeps only
     * the last entry for each code.
     */
    DocumentData(0, "Document Data", "00001_0000000001", "00002_0000000001", LegacyAccessor::getDocumentAccessor),
    Perspective(1, "Perspectives", "00001_0000000002", "00002_0000000002", LegacyAccessor::getPerspectiveAccessor),
    /**
     * ROMD reuses the document accessor supplier but has its own accessor IDs, so it still gets a
     * separate accessor.
     */
    ROMD(2, "ROMD Data", "00001_0000000003", "00002_0000000003", LegacyAccessor::getDocumentAccessor),
    DocumentThumbnail(3, "Document Thumbnails", "00001_0000000004", "00002_0000000004", LegacyAccessor::getDocumentThumbnailAccessor),
    ProjectThumbnail(4, "Project Thumbnails", "00001_0000000005", "00002_0000000005", LegacyAccessor::getThumbnailAccessor),
    FolderThumbnail(5, "Folder Thumbnails", "00001_0000000006", "00002_0000000006", LegacyAccessor::getThumbnailAccessor),
    /**
     * Codes 6 to 20 are taken by the doctype entries below, so base codes resume at 21.
     */
    AVATAR(21, "Avatars", "00001_0000000008", "00002_0000000007", LegacyAccessor::getAvatarAccessor),
    Icon(22, "Icons", "00001_0000000009", "00002_0000000008", LegacyAccessor::getIconAccessor),
    ViewFiles(23, "View Files", "00001_0000000010", "00002_0000000009", LegacyAccessor::getViewAccessor),
    /**
     * The workflow definitions and reports of tasks; they were kept in the database before, so
     * there is no legacy accessor.
     */
    WORKFLOW_BLOB_STORAGE(25, "Workflow Blob Storage", null, "00002_0000000010", LegacyAccessor::getWorkflowBlobAccessor),
    // -------------------------------------------------------------------------------------------------------------------------------------
    // Note that the following doctypes should be unique (each doctypeID should be associated to exactly 1 asset type!).
    // -------------------------------------------------------------------------------------------------------------------------------------
    DOCTYPE_DESIGN(6, DocumentData, "ArtiosCAD Design Documents", "00001_0000000001"),
    DOCTYPE_MANUFACTURING(7, DocumentData, "ArtiosCAD Manufacturing Documents", "00001_0000000002"),
    DOCTYPE_TREED(8, DocumentData, "ArtiosCAD 3D Documents", "00001_0000000003"),
    DOCTYPE_OTHER(9, DocumentData, "Other Documents", "00001_0000000005"),
    /**
     * One asset type may own several doctype IDs, and all seven of these resolve to
     * DOCTYPE_GRAPHICS.
     */
    DOCTYPE_GRAPHICS(10, DocumentData, "Graphics and Images Documents", "00001_0000000013", "00001_0000000009", "00001_0000000007", "00001_0000000004", "00001_0000000006", "00001_0000000011", "00001_0000000012"),
    DOCTYPE_CAPE(11, DocumentData, "Cape Documents", "00001_0000000008"),
    DOCTYPE_PAGELIST(12, DocumentData, "Page List Documents", "00001_0000000014"),
    DOCTYPE_COLLADA(13, DocumentData, "Collada Documents", "00001_0000000017", "00001_0000000016"),
    DOCTYPE_CHILI(14, DocumentData, "CHILI Package Documents", "00001_0000000018"),
    DOCTYPE_TEXTCONTENT(15, DocumentData, "Text Content Documents", "00001_0000000019"),
    DOCTYPE_CANVAS(16, DocumentData, "ArtiosCAD Canvas Documents", "00001_0000000020"),
    DOCTYPE_COMPONENT(17, DocumentData, "Component Documents", "00001_0000000021"),
    DOCTYPE_STRUCTUREDCONTENT(18, DocumentData, "Structured Content Documents", "00001_0000000022"),
    DOCTYPE_EXTERNAL_RESOURCE(19, DocumentData, "External Resource Documents", "00001_0000000010"),
    DOCTYPE_CUSTOMERSPECIFIC(20, DocumentData, "Customer Specific Documents", "00001_0000000015"),
    DOCTYPE_INDESIGN(24, DocumentData, "InDesign Documents", "00001_0000000023");

    private static final Map<Integer, AssetType> codeToTypeMap = new HashMap<>();
    private static final Map<String, AssetType> docTypeMapByID = new HashMap<>();
    private static final Map<String, AssetType> labelToTypeMap = new HashMap<>();
    static {
        // values() is walked in declaration order and HashMap.put replaces, so a duplicate code,
        // label or doctype ID silently overwrites the earlier entry.
        for(AssetType type : AssetType.values()) {
            codeToTypeMap.put(type.code, type);
            labelToTypeMap.put(type.getLabel(), type);
            // Only doctype entries carry doctype IDs. Base entries hold an empty Optional.
            type.doctypeIDs.ifPresent((docTypeIDs) -> {
                for(String docTypeID : docTypeIDs) {
                    docTypeMapByID.put(docTypeID, type);
                }
            });
        }
    }

    /**
     * An unknown ID throws UNSUPPORTED_OPERATION rather than returning null.
     */
    public static AssetType getAssetTypeFromDocTypeID(final String doctypeID) {
        AssetType type = docTypeMapByID.get(doctypeID);
        if(type == null) {
            throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "Trying to get the AssetType of an unknown document type ID, please make sure to extend the AssetType enum when adding a new DocTypeID");
        } else {
            return type;
        }
    }

    public static AssetType getAssetTypeByTypeCode(final int typeCode) {
        AssetType type = codeToTypeMap.get(typeCode);
        if(type == null) {
            throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "Trying to get the AssetType of an unknown type, please make sure to extend the AssetType enum when adding an Asset Type.");
        } else {
            return type;
        }
    }

    /**
     * Labels match exactly: "Avatars" gives AVATAR, while "avatars" throws.
     */
    public static AssetType getAssetTypeByLabel(final String label) {
        AssetType type = labelToTypeMap.get(label);
        if(type == null) {
            throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "Trying to get the AssetType of an unknown label, please make sure to extend the AssetType enum when adding an Asset Type.");
        } else {
            return type;
        }
    }

    /**
     * This derives all asset types for which the data will be stored by the given accessorID, as per the last used configuration.
     * This configuration is loaded by either {@link #updateFromList(List)} OR {@link #loadFromDB(AppContext)}!
     *
     * @param accessorID the ID of the accessor
     * @return all asset types that will have accessor with given ID as output.
     */
    public static List<AssetType> getAssetTypesForWhichAccessorIsActive(final String accessorID) {
        List<AssetType> assetTypes = new ArrayList<>();
        for(AssetType type : AssetType.values()) {
            // This uses the resolved ID, so doctype types without an ID of their own are listed
            // whenever DocumentData's accessor matches.
            if(Objects.equals(accessorID, type.getActiveAccessorID())) {
                assetTypes.add(type);
            }
        }
        return assetTypes;
    }

    public int getTypeCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public static List<NTFSAccessor> getLegacyAccessors() {
        Set<String> knownLegacyIDs = new HashSet<>();
        List<NTFSAccessor> accessors = new ArrayList<>();
        for(AssetType type : AssetType.values()) {
            // Doctype entries have no legacy ID and are skipped. A legacy ID shared by several
            // types yields one accessor, named after the first type declared.
            if(type.legacyAccessorID != null && !knownLegacyIDs.contains(type.legacyAccessorID)) {
                NTFSAccessor accessor = type.accessorConstructor.get();
                accessor.setObjectID(type.legacyAccessorID);
                // For example, AVATAR gives "ACCESSOR_AVATAR_LEGACY".
                accessor.setName("ACCESSOR_" + type.name().toUpperCase() + "_LEGACY");
                accessors.add(accessor);
                knownLegacyIDs.add(type.legacyAccessorID);
            }
        }
        return accessors;
    }

    /**
     * Builds the default accessor of each of the given asset types.
     *
     * @param defaultAssetTypes the set of asset types whose default accessors are built
     * @return immutable list of accessors
     */
    public static List<NTFSAccessor> getDefaultAccessors(final Set<AssetType> defaultAssetTypes) {
        // The set's iteration order decides the list order, and for a HashSet that order is
        // unspecified.
        return Collections.unmodifiableList(defaultAssetTypes.stream().map(AssetType::getDefaultAccessor).collect(Collectors.toList()));
    }

    private static NTFSAccessor getDefaultAccessor(final AssetType assetType) {
        NTFSAccessor accessor = assetType.accessorConstructor.get();
        accessor.setObjectID(assetType.defaultAccessorID);
        // For example, Icon gives "ACCESSOR_ICON".
        accessor.setName("ACCESSOR_" + assetType.name().toUpperCase());
        return accessor;
    }

    public static Set<AssetType> getDefaultAssetTypes() {
        Set<String> knownDefaultAccessorIDs = new HashSet<>();
        Set<AssetType> defAssetTypes = new HashSet<>();
        for(AssetType type : AssetType.values()) {
            // This reads the raw default field rather than getDefaultAccessorID. Types that only fall back
            // are left out, and types sharing a default ID are reduced to the first one declared.
            if(type.defaultAccessorID != null && !knownDefaultAccessorIDs.contains(type.defaultAccessorID)) {
                defAssetTypes.add(type);
                knownDefaultAccessorIDs.add(type.defaultAccessorID);
            }
        }
        return Collections.unmodifiableSet(defAssetTypes);
    }

    /*
     * Loads the active accessor configuration from the database and applies it.
     * */
    static void loadFromDB(final AppContext ctx) {
        List<AccessorSetup> setupList = new AccessorSetupDB().loadActiveAccessors(ctx);
        updateFromList(setupList);
    }

    public static void updateFromList(final List<AccessorSetup> setupList) {
        // toMap throws IllegalStateException when two setups name the same asset type, and
        // NullPointerException when an accessor ID is null.
        Map<AssetType, String> newConfig = setupList.stream().collect(Collectors.toMap(AccessorSetup::getAssetType, AccessorSetup::getAccessorID));

        for (AssetType type : AssetType.values()) {
            String newActiveID = newConfig.get(type);
            if (newActiveID != null) {
                type.updateActiveAccessorID(newActiveID);
            } else if(type.fallback == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No Active accessorID for asset type: " + type.name());
            } else {
                // Clearing the ID lets getActiveAccessorID resolve through the fallback.
                type.updateActiveAccessorID(null);
            }
        }
    }

    private final int code;
    private final String legacyAccessorID;
    /**
     * This is the only mutable field. updateFromList replaces it, and every user of the constant
     * sees the change.
     */
    private String activeAccessorID;
    /** The active accessor ID the type starts with, before any configuration is applied. */
    private final String defaultAccessorID;
    private final Supplier<NTFSAccessor> accessorConstructor;
    private final AssetType fallback;
    private final String label;
    private final Optional<String[]> doctypeIDs;

    AssetType(final int code, final String label, final String legacyAccessorID, final String activeAccessorID, final Supplier<NTFSAccessor> accessorConstructor) {
        this.code = code;
        this.legacyAccessorID = legacyAccessorID;
        this.activeAccessorID = activeAccessorID;
        this.defaultAccessorID = activeAccessorID;
        this.accessorConstructor = accessorConstructor;
        this.fallback = null;
        this.label = label;
        this.doctypeIDs = Optional.empty();
    }

    /**
     * Doctype entries have no accessor IDs or supplier of their own and resolve through the
     * fallback type.
     */
    AssetType(final int code, final AssetType fallback, final String label, final String... doctypeIDs) {
        this.code = code;
        this.legacyAccessorID = null;
        this.activeAccessorID = null;
        this.defaultAccessorID = null;
        this.accessorConstructor = null;
        this.fallback = fallback;
        this.label = label;
        this.doctypeIDs = Optional.of(doctypeIDs);
    }

    /**
     * Gives the currently active accessorID for this type, if this type does not have a dedicated storage location,
     * the fall back type accessorID will be given.
     *
     * @return the currently active accessorID
     */
    public String getActiveAccessorID() {
        // An own ID that fails IdGenerator.isIDFormat is replaced by the fallback's ID. Base types
        // have no fallback and return their value unchanged.
        if(!IdGenerator.isIDFormat(activeAccessorID)) {
            if(fallback != null) {
                return fallback.getActiveAccessorID();
            }
        }
        return activeAccessorID;
    }

    /**
     * Gives the currently configured legacy accessorID for this type, if this type does not have a dedicated storage location,
     * the fall back type accessorID will be given.
     *
     * @return the legacy accessorID
     */
    public String getLegacyAccessorID() {
        // This applies the same rule as getActiveAccessorID, but to the legacy ID.
        if(!IdGenerator.isIDFormat(legacyAccessorID)) {
            if(fallback != null) {
                return fallback.getLegacyAccessorID();
            }
        }
        return legacyAccessorID;
    }

    /**
     * The accessorID this type uses as long as no other one is configured; for a type without a
     * dedicated storage location, the one of the fall back type.
     */
    public String getDefaultAccessorID() {
        if (defaultAccessorID == null && fallback != null) {
            return fallback.getDefaultAccessorID();
        }
        return defaultAccessorID;
    }

    public boolean supportsFallback() {
        return fallback != null;
    }

    public JSONObject toJSON() {
        // Only the type code is serialized, e.g. {"type":21} for AVATAR.
        return new JSONObject()
                .put("type", code);
    }

    private void updateActiveAccessorID(String activeID) {
        this.activeAccessorID = activeID;
    }
}
