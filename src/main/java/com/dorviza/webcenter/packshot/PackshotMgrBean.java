/*
 * Builds a PackshotJob from the attributes of a document version. The job's item references become
 * output items, and its assembly reference supplies a CAD structure plus graphic documents that
 * become artworks. The public entry points run get3DComponent inside EjbSetup.withContext, and one
 * of them also renders the job as XML. Each attribute lookup goes through loadAttributes, one
 * document version at a time, and getLatestVersionId maps finishing-profile ids to their latest
 * version. Attributes on the starting document serve as defaults for every item and as the last
 * fallback for artwork finishing profiles. Missing references, a missing structure, no graphics, a
 * CAD mismatch or a missing file format all end in a WebCenterRemoteException.
 */
package com.dorviza.webcenter.packshot;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Stateless bean with bean-managed transactions, exposed both locally and through the PackshotMgr
 * remote interface; it keeps no per-call state in fields, so each call builds its job from freshly
 * loaded attributes.
 */
@Stateless(name = "PackshotMgr")
@LocalBean
@Remote(PackshotMgr.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class PackshotMgrBean implements PackshotMgr {

    private static final Logger logger = LogMgr.getLogger(PackshotMgrBean.class.getName());

    /**
     * The %1$s placeholder reuses the single argument, so both halves of the message name
     * CAD_REFERENCE; it is thrown when a graphic points at a different structured document than
     * the assembly.
     */
    private static final String GRAPHIC_CAD_ASSEMBLY_CAD_MISMATCH_MESSAGE =
        String.format("%1$s of the graphic does not match with %1$s of the assembly", "CAD_REFERENCE");

    /**
     * Builds a map whose keys equal their values, so callers can use it as a name set through
     * containsKey and keySet; repeated names collapse into one entry.
     */
    private static Map<String, String> toMap(String[] packshotFields) {
        Map<String, String> map = new HashMap<>();
        for (String packshotField : packshotFields) {
            map.put(packshotField, packshotField);
        }
        return map;
    }

    /**
     * Attribute names collected from the starting document in get3DComponent's first pass; they
     * act as per-item defaults and, through STUDIO_FINISHING_PROFILE_REFERENCE, as the last
     * finishing-profile fallback for artworks.
     */
    private static final Map<String, String> DEFAULT_PACKSHOT_FIELDS =
        toMap(new String[] { "PACKSHOT_FILEFORMAT", "PACKSHOT_WIDTH", "PACKSHOT_HEIGHT",
            "PACKSHOT_RESOLUTION", "PACKSHOT_RESOLUTION_UNIT", "PACKSHOT_TRANSPARENCY",
            "STUDIO_SCENE_PRESET_REFERENCE", "STUDIO_VIEW_PRESET_REFERENCE", "PACKSHOT_IMAGEQUALITY",
            "STUDIO_FINISHING_PROFILE_REFERENCE" });

    /**
     * Same names as the defaults except STUDIO_FINISHING_PROFILE_REFERENCE; these keys seed each
     * item's attribute map, so the finishing profile never reaches an item from the defaults.
     */
    private static final Map<String, String> PACKSHOT_JOBITEM_FIELDS =
        toMap(new String[] { "PACKSHOT_FILEFORMAT", "PACKSHOT_WIDTH", "PACKSHOT_HEIGHT",
            "PACKSHOT_RESOLUTION", "PACKSHOT_RESOLUTION_UNIT", "PACKSHOT_TRANSPARENCY",
            "STUDIO_SCENE_PRESET_REFERENCE", "STUDIO_VIEW_PRESET_REFERENCE", "PACKSHOT_IMAGEQUALITY" });

    @EJB
    private DocumentMgrTMBean documentMgrTM;

    /**
     * Copies the known reference properties onto the artwork and returns true only when a
     * non-empty CAD_PRINTABLE_PART was set; callers use that result to decide whether the artwork
     * is kept. If the list fails CollectionUtils.checkForValue, the artwork is left untouched and
     * false is returned.
     */
    private boolean readGraphicDocRefProperties(AppContext ctx, PackshotArtwork artwork, List<DocumentRefAttrProperty> refProperties)
        throws SQLException {

        boolean isPrintablePartFound = false;
        if (CollectionUtils.checkForValue(refProperties)) {
            for (DocumentRefAttrProperty refProperty : refProperties) {
                String propertyName = refProperty.getAttribute().getName();
                String value = refProperty.getValueAsString();

                switch (propertyName) {
                case "CAD_FINISHING_PROFILE":
                    // The finishing profile is taken only when the value has the id format, and it
                    // is swapped for its latest version id (or kept as is when no latest version
                    // loads); any other text is ignored.
                    if (IdGenerator.isIDFormat(value)) {
                        String newValue = getLatestVersionId(ctx, value);
                        artwork.setFinishingProfile(newValue);
                    }
                    break;
                case "CAD_PRINTABLE_PART":
                    if (StringUtils.checkForValue(value)) {
                        artwork.setPrintablePart(value);
                        isPrintablePartFound = true;
                    }
                    break;
                case "CAD_PRINTABLE_PART_SIDE":
                    if (StringUtils.checkForValue(value)) {
                        // Compared ignoring case, so "Back" and "BACK" both count; a value other
                        // than back or front leaves the side unset.
                        if ("back".equalsIgnoreCase(value)) {
                            artwork.setBack(true);
                        } else if ("front".equalsIgnoreCase(value)) {
                            artwork.setBack(false);
                        }
                    }
                    break;
                case "CAD_ALIGNMENT":
                    if (StringUtils.checkForValue(value))
                        artwork.setAlignment(value);
                    break;
                case "CAD_ARTWORKANCHOR":
                    if (StringUtils.checkForValue(value))
                        artwork.setArtworkAnchor(value);
                    break;
                case "CAD_OFFSET_X":
                    if (StringUtils.checkForValue(value))
                        artwork.setOffsetX(Float.parseFloat(value));
                    break;
                case "CAD_OFFSET_Y":
                    if (StringUtils.checkForValue(value))
                        artwork.setOffsetY(Float.parseFloat(value));
                    break;
                case "CAD_ORIENTATION":
                    if (StringUtils.checkForValue(value))
                        artwork.setOrientation(Integer.parseInt(value));
                    break;
                case "CAD_ARTWORKBOX":
                    if (StringUtils.checkForValue(value))
                        artwork.setArtworkBox(value);
                    break;
                default:
                    break;
                }
            }
        }
        return isPrintablePartFound;
    }

    /**
     * Builds the job in stages: it reads the starting document, then the first assembly reference,
     * then that assembly's CAD structure, then each graphic, then each job item and its view
     * preset. Every stage calls loadAttributes again, so the database is queried once per document
     * version visited.
     */
    private PackshotJob get3DComponent(AppContext ctx, String docVerId) throws SQLException, Exception, WebCenterRemoteException {

        Map<String, BaseAttrValue> defaultAttributeMap = new HashMap<>();

        // Store the necessary attributes to variables
        BaseAttrValue packshotJobItemReference = null;
        BaseAttrValue assemblyReference = null;
        String gs1GDTINumber = null;
        String gs1ExpDate = null;
        boolean newDataModel = false;

        // If an attribute name appears more than once, the last value read wins for the
        // single-value variables and for the defaults map.
        for (DocVerAttrValue attrValue : loadAttributes(ctx, docVerId)) {
            Attribute attr = attrValue.getAttribute();
            String attrName = attr.getName();

            if (attrName.equals("PACKSHOT_JOBITEM_REFERENCE")) {
                packshotJobItemReference = attrValue;
            } else if (attrName.equals("ASSEMBLY_REFERENCE")) {
                assemblyReference = attrValue;
            } else if (attrName.equals("GS1_GDTI_NUMBER")) {
                gs1GDTINumber = attrValue.getValueAsString();
            } else if (attrName.equals("GS1_EXP_DATE")) {
                gs1ExpDate = attrValue.getValueAsString();
            } else if (DEFAULT_PACKSHOT_FIELDS.containsKey(attrName)) {
                defaultAttributeMap.put(attrName, attrValue);
            }
        }

        // Both references must carry document references before anything is built; otherwise the
        // matching exception at the end of the method is thrown.
        if (packshotJobItemReference != null && packshotJobItemReference.hasDocReferences()) {
            if (assemblyReference != null && assemblyReference.hasDocReferences()) {
                // Start building the PackshotJob instance
                PackshotJob job = new PackshotJob();
                if (StringUtils.checkForValue(gs1GDTINumber))
                    job.setGS1GDTINumber(gs1GDTINumber);
                if (StringUtils.checkForValue(gs1ExpDate))
                    job.setGS1ExpDate(gs1ExpDate);

                DocumentReferenceAttributeView cadReference = null;
                List<DocumentReferenceAttributeView> otherReferences = new ArrayList<>();
                Map<String, String> assemblyMetadata = new HashMap<>();
                // Only the first assembly reference is read; any further assembly references are
                // ignored.
                for (DocVerAttrValue attrValue : loadAttributes(ctx,
                    assemblyReference.getDocReferences().get(0).getDocVersionID())) {
                    String attributeName = attrValue.getAttribute().getName();
                    if (attrValue.hasDocReferences()) {
                        if (attributeName.equals("CAD_REFERENCE")) {
                            // Only the first referenced document of CAD_REFERENCE is used as the
                            // structure.
                            cadReference = attrValue.getDocReferences().get(0);
                        } else {
                            List<DocumentReferenceAttributeView> docReferences = attrValue.getDocReferences();
                            // Each referencing attribute's own list is sorted in place by
                            // getOrder, so the graphics from one attribute enter otherReferences
                            // in ascending order; the attributes themselves follow load order.
                            // Every document reference attribute other than CAD_REFERENCE is
                            // treated as a source of graphics.
                            Collections.sort(docReferences, new Comparator<DocumentReferenceAttributeView>() {
                                @Override
                                public int compare(DocumentReferenceAttributeView a, DocumentReferenceAttributeView b) {
                                    return Integer.compare(a.getOrder(), b.getOrder());
                                }
                            });
                            if (attributeName.equals("GRAPHICS_REFERENCE")) {
                                // If document has this attribute then it is created with the new data
                                // model and the graphic doc refs have references to the structured doc
                                // as well
                                if (docReferences != null && docReferences.size() > 0) {
                                    // Once set, newDataModel applies to every graphic of the
                                    // assembly, including graphics listed under other attributes.
                                    newDataModel = true;
                                }
                            }
                            docReferences.forEach(docReference -> otherReferences.add(docReference));
                        }
                    } else if (attributeName.equals("CAD_OFFSET_ANGLE")) {
                        // Found the angle offset of the packshot
                        assemblyMetadata.put("angleOffset", attrValue.getValueAsString());
                    }
                }

                if (cadReference == null) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        String.format("Could not find a structured document in %s of %s", "CAD_REFERENCE",
                            "ASSEMBLY_REFERENCE"));
                }

                if (otherReferences.size() == 0) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        String.format("Could not find any graphic documents in %s", "ASSEMBLY_REFERENCE"));
                }

                // Start building the PackshotAssembly instance
                PackshotAssembly assembly = new PackshotAssembly();
                PackshotStructure structure = new PackshotStructure();
                structure.setDocVersionId(cadReference.getDocVersionID());
                String attributeName;
                String attributeValue;
                // The structure's GS1 state comes from the CAD document's own attributes, and only
                // when it is non-empty.
                for (DocVerAttrValue attrValue : loadAttributes(ctx, cadReference.getDocVersionID())) {
                    attributeName = attrValue.getAttribute().getName();
                    attributeValue = attrValue.getValueAsString();
                    if (attributeName.equals("GS1_STATE")) {
                        if (StringUtils.checkForValue(attributeValue)) {
                            structure.setGS1State(attributeValue);
                        }
                    }
                }
                assembly.setStructure(structure);
                assembly.setMetadata(assemblyMetadata);
                List<PackshotArtwork> newDMArtworks = new ArrayList<>();
                List<PackshotArtwork> oldDMArtworks = new ArrayList<>();
                for (DocumentReferenceAttributeView graphicsReference : otherReferences) {
                    DocumentReferenceAttributeView graphicsCadReference = null;
                    DocumentReferenceAttributeView graphicsFinishingProfileReference = null;
                    PackshotArtwork artworkInOldDM = null;
                    PackshotArtwork artwork = new PackshotArtwork();
                    artwork.setDocVersionId(graphicsReference.getDocVersionID());
                    List<DocumentRefAttrProperty> refProperties = null;

                    // In the new model, a graphic's placement properties sit on the assembly's
                    // reference to that graphic. The graphic's CAD defaults to the assembly's CAD,
                    // but a CAD_REFERENCE on the graphic itself replaces that default in the loop
                    // below.
                    if (newDataModel) {
                        graphicsCadReference = cadReference;
                        refProperties = graphicsReference.getDocRefProperties();
                    }

                    List<DocVerAttrValue> graphicsDocAttrValues = loadAttributes(ctx, graphicsReference.getDocVersionID());

                    // If the graphic has several CAD or finishing-profile reference attributes,
                    // the last one read wins, each taking the first document it references.
                    for (DocVerAttrValue attrValue : graphicsDocAttrValues) {
                        if (attrValue.hasDocReferences()) {
                            attributeName = attrValue.getAttribute().getName();
                            if (attributeName.equals("CAD_REFERENCE")) {
                                graphicsCadReference = attrValue.getDocReferences().get(0);
                            } else if (attributeName.equals("STUDIO_FINISHING_PROFILE_REFERENCE")) {
                                graphicsFinishingProfileReference =
                                    attrValue.getDocReferences().get(0);
                            }
                        }
                    }

                    // A graphic whose CAD differs from the assembly's aborts the whole job instead
                    // of skipping that graphic; in the old model a graphic with no CAD_REFERENCE
                    // fails here too.
                    if (graphicsCadReference != null
                        && graphicsCadReference.getDocVersionID().equals(cadReference.getDocVersionID())) {
                        if (!newDataModel) {
                            // In the old model, placement properties come from the graphic's own
                            // reference to the CAD document.
                            refProperties = graphicsCadReference.getDocRefProperties();
                        }
                        boolean isPrintablePartFound = readGraphicDocRefProperties(ctx, artwork, refProperties);
                        if (!isPrintablePartFound && !newDataModel) {
                            // Without a printable part the artwork cannot be placed, so it is skipped.
                            continue;
                        }
                        // Fallback for new-model graphics: if the assembly's reference gives no
                        // printable part, the graphic's CAD reference properties are read into a
                        // fresh artwork. When that succeeds, the fresh artwork replaces the first
                        // one and is filed as an old-model artwork.
                        if (!isPrintablePartFound && newDataModel) {
                            // if the data is in the new data model and no printable part is found
                            // then we are checking the old data model to init the artwork
                            artworkInOldDM = new PackshotArtwork();
                            artworkInOldDM.setDocVersionId(artwork.getDocVersionId());
                            if (!readGraphicDocRefProperties(ctx, artworkInOldDM, graphicsCadReference.getDocRefProperties())) {
                                // If no printable part is found in the old data model as well, we will have to continue to the next
                                // iteration. No need to continue further.
                                continue;
                            }
                            artwork = artworkInOldDM;
                        }

                        // Finishing profile order of precedence: first CAD_FINISHING_PROFILE from
                        // the reference properties, then the graphic's
                        // STUDIO_FINISHING_PROFILE_REFERENCE, then the starting document's
                        // default. Each step runs only while no profile is set, and each id is
                        // resolved to its latest version.
                        if (!artwork.getFinishingProfile().isPresent() && graphicsFinishingProfileReference != null) {
                            String newFinishingProfile = graphicsFinishingProfileReference.getDocVersionID();
                            if (IdGenerator.isIDFormat(newFinishingProfile)) {
                                String newValue = getLatestVersionId(ctx, newFinishingProfile);
                                artwork.setFinishingProfile(newValue);
                            }
                        }
                        if (!artwork.getFinishingProfile().isPresent()
                            && defaultAttributeMap.containsKey("STUDIO_FINISHING_PROFILE_REFERENCE")) {
                            BaseAttrValue fallbackFinishingProfile =
                                defaultAttributeMap.get("STUDIO_FINISHING_PROFILE_REFERENCE");
                            if (fallbackFinishingProfile != null && fallbackFinishingProfile.hasDocReferences()) {
                                String newFinishingProfile =
                                    (fallbackFinishingProfile.getDocReferences().get(0))
                                        .getDocVersionID();
                                if (IdGenerator.isIDFormat(newFinishingProfile)) {
                                    String newValue = getLatestVersionId(ctx, newFinishingProfile);
                                    artwork.setFinishingProfile(newValue);
                                }
                            }
                        }
                        if (newDataModel && artworkInOldDM == null) {
                            // if the new data model is used and the artwork is not backward compatible with the old data model,
                            // then it is a "new data model artwork" and we will add it to the list
                            // if the new data model is used and the artwork is backward compatible, this will be added as "old data
                            // model artwork" later
                            newDMArtworks.add(artwork);
                            continue;
                        }
                        // if no new data model is used, then it is an "old data model artwork"
                        // if the new data model is used but backward compatible with old data model, it will be considered as
                        // an old data model artwork
                        oldDMArtworks.add(artwork);
                    } else {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                            GRAPHIC_CAD_ASSEMBLY_CAD_MISMATCH_MESSAGE);
                    }
                }
                // all new data model artworks have to be read first
                // then we will iterate over old data model artwork and only add them if no new data model artwork is found for the
                // corresponding print area
                for (PackshotArtwork item : newDMArtworks) {
                    assembly.addArtwork(item);
                }

                // Printable part is always present here, because only artworks whose part was
                // found reach this list. An old-model artwork is added only when
                // getPackshotOfPrintArea returns null for its part and side.
                for (PackshotArtwork item : oldDMArtworks) {
                    if (assembly.getPackshotOfPrintArea(item.getPrintablePart().get(), item.getBack().get()) == null) {
                        assembly.addArtwork(item);
                    }
                }

                // The job always holds exactly one assembly.
                List<PackshotAssembly> assemblies = new ArrayList<>();
                assemblies.add(assembly);
                job.setAssemblies(assemblies);

                // Start building the PackshotItem instances list
                List<PackshotItem> items = new ArrayList<>();
                // One output item is built for each job item reference, in reference order.
                for (DocumentReferenceAttributeView attrView : packshotJobItemReference.getDocReferences()) {
                    String packshotDocVerID = attrView.getDocVersionID();
                    Map<String, BaseAttrValue> m = new HashMap<>();
                    // Seeds the item's map with the starting document's values; a name missing
                    // there maps to null, which the null checks below treat as unset.
                    for (String key : PACKSHOT_JOBITEM_FIELDS.keySet()) {
                        m.put(key, defaultAttributeMap.get(key));
                    }
                    // The item document's own attributes override the defaults. Attributes of the
                    // checked unit type override only when they carry references, and all others
                    // only when their string value is non-empty, so an empty value never hides a
                    // default.
                    loadAttributes(ctx, packshotDocVerID).forEach(loadedValue -> {
                        // unit type of document reference attributes
                        if (loadedValue.getAttribute().getUnitTypeID().equals("00001_0000000022")) {
                            if (loadedValue.hasDocReferences()) {
                                m.put(loadedValue.getAttribute().getName(), loadedValue);
                            }
                        } else {
                            if (StringUtils.checkForValue(loadedValue.getValueAsString())) {
                                m.put(loadedValue.getAttribute().getName(), loadedValue);
                            }
                        }
                    });
                    PackshotItem item = null;
                    // File format is mandatory for every item. "collada", matched ignoring case,
                    // yields a Collada item with no image settings; any other value, such as
                    // "png", yields an image item whose numeric fields are parsed, for example
                    // width "800" gives 800.
                    BaseAttrValue fileFormatValue = m.get("PACKSHOT_FILEFORMAT");
                    if (fileFormatValue != null && StringUtils.checkForValue(fileFormatValue.getValueAsString())) {
                        String fileFormat = fileFormatValue.getValueAsString();
                        boolean isCollada = "collada".equalsIgnoreCase(fileFormat);
                        if (isCollada) {
                            item = new PackshotItemCollada();
                        } else {
                            PackshotItemImage image = new PackshotItemImage();
                            image.setFileFormat(fileFormat);

                            BaseAttrValue width = m.get("PACKSHOT_WIDTH");
                            if ((width != null) && (StringUtils.checkForValue(width.getValueAsString()))) {
                                // Integer.parseInt rejects decimals, so a width or height stored
                                // as "800.0" throws and ends the parse.
                                image.setWidth(Integer.parseInt(width.getValueAsString()));
                            }

                            BaseAttrValue height = m.get("PACKSHOT_HEIGHT");
                            if ((height != null) && (StringUtils.checkForValue(height.getValueAsString()))) {
                                image.setHeight(Integer.parseInt(height.getValueAsString()));
                            }

                            BaseAttrValue resolution = m.get("PACKSHOT_RESOLUTION");
                            if ((resolution != null) && (StringUtils.checkForValue(resolution.getValueAsString()))) {
                                image.setResolution(Float.parseFloat(resolution.getValueAsString()));
                            }

                            BaseAttrValue resolutionUnit = m.get("PACKSHOT_RESOLUTION_UNIT");
                            if ((resolutionUnit != null) && (StringUtils.checkForValue(resolutionUnit.getValueAsString()))) {
                                image.setResolutionUnit(resolutionUnit.getValueAsString());
                            }

                            BaseAttrValue transparency = m.get("PACKSHOT_TRANSPARENCY");
                            if ((transparency != null) && (StringUtils.checkForValue(transparency.getValueAsString()))) {
                                // Transparency is true only for "TRANSPARENT" ignoring case; any
                                // other non-empty value, such as "opaque", sets false.
                                image.setTransparent("TRANSPARENT".equalsIgnoreCase(transparency.getValueAsString()));
                            }

                            BaseAttrValue imageQuality = m.get("PACKSHOT_IMAGEQUALITY");
                            if ((imageQuality != null) && (StringUtils.checkForValue(imageQuality.getValueAsString()))) {
                                image.setImageQuality(Float.parseFloat(imageQuality.getValueAsString()));
                            }
                            item = image;
                        }

                        // Scene and view presets apply to both item kinds and take the first
                        // referenced document version.
                        BaseAttrValue scenePreset = m.get("STUDIO_SCENE_PRESET_REFERENCE");
                        if ((scenePreset != null) && (scenePreset.hasDocReferences())) {
                            item.setScenePreset(scenePreset.getDocReferences().get(0).getDocVersionID());
                        }

                        BaseAttrValue viewPreset = m.get("STUDIO_VIEW_PRESET_REFERENCE");
                        if ((viewPreset != null) && (viewPreset.hasDocReferences())) {
                            String viewPresetDocVerId = viewPreset.getDocReferences().get(0).getDocVersionID();
                            item.setViewPreset(viewPresetDocVerId);
                            // The view preset document is loaded to copy its non-empty GS1_ANGLE
                            // and GS1_FACING onto the item.
                            for (DocVerAttrValue attrValue : loadAttributes(ctx, viewPresetDocVerId)) {
                                attributeName = attrValue.getAttribute().getName();
                                attributeValue = attrValue.getValueAsString();
                                if (StringUtils.checkForValue(attributeValue)) {
                                    if (attributeName.equals("GS1_ANGLE")) {
                                        item.setGS1Angle(attributeValue);
                                    } else if (attributeName.equals("GS1_FACING")) {
                                        item.setGS1Facing(attributeValue);
                                    }
                                }
                            }
                        }

                        // GS1_IMAGETYPE is not among the seeded names, so it can only come from
                        // the item's own document.
                        BaseAttrValue gs1ImageType = m.get("GS1_IMAGETYPE");
                        if (gs1ImageType != null) {
                            if (StringUtils.checkForValue(gs1ImageType.getValueAsString())) {
                                item.setGS1ImageType(gs1ImageType.getValueAsString());
                            }
                        }

                        item.setDocVersionId(packshotDocVerID);

                        items.add(item);
                    } else {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                            String.format("Could not find any value for %s", "PACKSHOT_FILEFORMAT"));
                    }
                }
                job.setItems(items);
                return job;
            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    (String.format("There are no document references attached to %s", "ASSEMBLY_REFERENCE")));
            }
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                (String.format("There are no document references attached to %s", "PACKSHOT_JOBITEM_REFERENCE")));
        }
    }

    /**
     * Runs get3DComponent inside the context supplied by EjbSetup.withContext and returns the
     * built job.
     */
    public PackshotJob parsePackshot(String docVerId) {

        return EjbSetup.withContext((ctx) -> {
            return get3DComponent(ctx, docVerId);

        });
    }

    /**
     * Same parse as the single-argument form; the method body does not read userIdentity itself.
     */
    @WCRUser
    public PackshotJob parsePackshot(String userIdentity, String docVerId) {

        return EjbSetup.withContext((ctx) -> {
            return get3DComponent(ctx, docVerId);

        });
    }

    @WCRUser
    public String parsePackshotAndFormatInXml(String userIdentity, String docVerId) {

        return EjbSetup.withContext((ctx) -> {

            // The formatter shares the call's context; job.format writes the whole job into it,
            // and toString returns the resulting XML text.
            PackshotXmlFormatter formatter = new PackshotXmlFormatter(ctx);
            PackshotJob job = get3DComponent(ctx, docVerId);
            job.format(formatter);
            return formatter.toString();

        });
    }

    /**
     * Loads the attributes of a single document version by passing a one-element id list to the
     * batch loader, which fills a table keyed by version id.
     */
    private List<DocVerAttrValue> loadAttributes(AppContext ctx, String docVerId) throws SQLException {
        DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
        List<String> idList = new ArrayList<>();
        idList.add(docVerId);

        Hashtable<String, Vector<DocVerAttrValue>> attributeValues = new Hashtable<>();
        docVerAttrMgrDB.loadDocVersionAttributesByCategoryAndIds(ctx, idList, attributeValues);

        // When the loader adds no entry for the id, an empty Vector is returned, so callers can
        // loop over the result without a null check.
        if (attributeValues.containsKey(docVerId)) {
            return attributeValues.get(docVerId);
        } else {
            return new Vector<>();
        }
    }

    /**
     * Loads the latest version of the document that owns the given version id and returns that
     * version's object id. When nothing loads, the input id is returned unchanged, so callers
     * always get a usable id.
     */
    private String getLatestVersionId(AppContext ctx, String docVerId) throws SQLException {
        DocumentDB docdb = new DocumentDB();
        DocVersion latestDocVer = new DocVersion();
        docdb.loadLatestVersionByVersionId(ctx, docVerId, latestDocVer);
        if (latestDocVer.isLoaded()) {
            return latestDocVer.getObjectID();
        }
        return docVerId;
    }

}
