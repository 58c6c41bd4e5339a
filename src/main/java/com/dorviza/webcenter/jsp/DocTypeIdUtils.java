/*
 * Sorts document type ids into capability groups (viewable, graphics, 3D generation, editable,
 * print modelling) by matching them against fixed id strings. Most checks first require
 * IdGenerator.isIDFormat and return false when it fails. Several methods build on each other:
 * isViewableGraphics extends isStandardGraphics, isGraphics extends isViewableGraphics, and
 * isViewableDocType and hasViewFilesDocType combine several checks with
 * ConfigMgrUtil.isViewableOther. Only getDocTypeId and the checks that call isViewableOther look
 * beyond the id strings, using configuration and the database.
 */
package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;

public class DocTypeIdUtils {

    /**
     * True unless the id is one of four always-excluded ids, or it is "00001_0000000005" with a
     * non-null documentName that isViewableOther rejects; for example ("00001_0000000005", null)
     * gives true. No format check runs here, and docTypeId must be non-null.
     */
    public static boolean isDocTaskStatusInfoRequired(String docTypeId, String documentName) {
        if (!docTypeId.equalsIgnoreCase("00001_0000000003")
                && !docTypeId.equalsIgnoreCase("00001_0000000010")
                && !docTypeId.equalsIgnoreCase("00001_0000000017")
                && !docTypeId.equalsIgnoreCase("00001_0000000016")
                && (!docTypeId.equalsIgnoreCase("00001_0000000005")
                || documentName == null || ConfigMgrUtil.isViewableOther(docTypeId, documentName))) {
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive match against seven ids, applied only after the format check passes.
     */
    public static boolean isStandardGraphics(String docTypeID) {
        boolean isViewableType = false;
        if (IdGenerator.isIDFormat(docTypeID)) {
            if (docTypeID.equalsIgnoreCase("00001_0000000013") || docTypeID.equalsIgnoreCase("00001_0000000009")
                    || docTypeID.equalsIgnoreCase("00001_0000000007") || docTypeID.equalsIgnoreCase("00001_0000000004")
                    || docTypeID.equalsIgnoreCase("00001_0000000006") || docTypeID.equalsIgnoreCase("00001_0000000011")
                    || docTypeID.equalsIgnoreCase("00001_0000000012")) {
                isViewableType = true;
            }
        }
        return isViewableType;
    }

    /**
     * Adds "00001_0000000014" to the ids that isStandardGraphics accepts.
     */
    public static boolean isViewableGraphics(String docTypeID) {
        boolean isViewableType = false;
        if (IdGenerator.isIDFormat(docTypeID)) {
            if (isStandardGraphics(docTypeID) || docTypeID.equalsIgnoreCase("00001_0000000014")) {
                isViewableType = true;
            }
        }
        return isViewableType;
    }

    /**
     * Accepts every id that isViewableGraphics accepts; canBePrintModeled uses this as its type
     * check.
     */
    public static boolean isGraphics(String docTypeID) {
        boolean isViewableType = false;
        if (IdGenerator.isIDFormat(docTypeID)) {
            if (isViewableGraphics(docTypeID) || docTypeID.equalsIgnoreCase("00001_0000000013")) {
                isViewableType = true;
            }
        }
        return isViewableType;
    }

    public static boolean isInDesign(String docTypeID) {
        if (IdGenerator.isIDFormat(docTypeID)) {
            return docTypeID.equalsIgnoreCase("00001_0000000023");
        }
        return false;
    }

    public static boolean is2DViewableArtiosCADDocument(String docTypeID) {
        boolean isViewableType = false;
        if (IdGenerator.isIDFormat(docTypeID)) {
            if (docTypeID.equals("00001_0000000001")
                    || docTypeID.equals("00001_0000000020")
                    || docTypeID.equals("00001_0000000002")) {
                isViewableType = true;
            }
        }
        return isViewableType;
    }

    /**
     * The || chain short-circuits, so ConfigMgrUtil.isViewableOther runs only when the built-in
     * viewable checks fail. Unlike hasViewFilesDocType, this also accepts InDesign ids and ids
     * that canGenerate3DFromDocType accepts.
     */
    public static boolean isViewableDocType(String docTypeID, String documentName) {
        boolean isViewableType = false;
        if (IdGenerator.isIDFormat(docTypeID)) {
            isViewableType = isViewableGraphics(docTypeID) || is2DViewableArtiosCADDocument(docTypeID)
                    || isInDesign(docTypeID) || ConfigMgrUtil.isViewableOther(docTypeID, documentName)
                    || canGenerate3DFromDocType(docTypeID);
        }
        return isViewableType;
    }

    /**
     * The same test as isViewableDocType, minus the InDesign and 3D-generation checks.
     */
    public static boolean hasViewFilesDocType(String docTypeID, String documentName) {
        boolean hasViewFilesType = false;
        if (IdGenerator.isIDFormat(docTypeID)) {
            hasViewFilesType = isViewableGraphics(docTypeID) || is2DViewableArtiosCADDocument(docTypeID)
                    || ConfigMgrUtil.isViewableOther(docTypeID, documentName);
        }
        return hasViewFilesType;
    }

    public static boolean isArtiosCADDocument(String docTypeID) {
        if (IdGenerator.isIDFormat(docTypeID)) {
            return docTypeID.equalsIgnoreCase("00001_0000000001")
                    || docTypeID.equalsIgnoreCase("00001_0000000002")
                    || docTypeID.equalsIgnoreCase("00001_0000000020")
                    || docTypeID.equalsIgnoreCase("00001_0000000003");
        }
        return false;
    }

    /**
     * "00001_0000000003" also passes isArtiosCADDocument, so that id counts in both groups.
     */
    public static boolean canGenerate3DFromDocType(String docTypeID) {
        if (IdGenerator.isIDFormat(docTypeID)) {
            return docTypeID.equalsIgnoreCase("00001_0000000016")
                    || docTypeID.equalsIgnoreCase("00001_0000000017")
                    || docTypeID.equalsIgnoreCase("00001_0000000003");
        }
        return false;
    }

    /**
     * Strips one leading dot, so ".pdf" and "pdf" both match, ignoring case; for example
     * ("00001_0000000009", ".PDF") gives true. A null extension gives false.
     */
    public static boolean isCadXSupportedGraphicsDocument(String docTypeID, String extension) {
        if (IdGenerator.isIDFormat(docTypeID) && extension != null) {
            String extensionWithoutDot = extension.startsWith(".") ? extension.substring(1) : extension;
            if (docTypeID.equalsIgnoreCase("00001_0000000004") || docTypeID.equalsIgnoreCase("00001_0000000009")) {
                return "pdf".equalsIgnoreCase(extensionWithoutDot);
            }
        }
        return false;
    }

    /**
     * Unlike isCadXSupportedGraphicsDocument, this needs the leading dot: ".TIF" matches after
     * lowercasing, but "tif" does not.
     */
    public static boolean canBePrintModeled(String docTypeID, String extension) {
        if (DocTypeIdUtils.isGraphics(docTypeID) && StringUtils.checkForValue(extension)) {
            String lowerCaseExt = extension.toLowerCase();
            return lowerCaseExt.equals(".pdf") || lowerCaseExt.equals(".ai") ||
                    lowerCaseExt.equals(".psd") || lowerCaseExt.equals(".tif");
        }
        return false;
    }

    /**
     * True only for two ids. No format check runs, and docTypeId must be non-null.
     */
    public static boolean isRomdFileSameAsDocFile(String docTypeID) {
        if (!docTypeID.equalsIgnoreCase("00001_0000000015") && !docTypeID.equalsIgnoreCase("00001_0000000019")) {
            return false;
        }
        return true;
    }

    /**
     * True for eleven ids without conditions, or for four ids gated by licenses.
     * "00001_0000000023" needs the InDesign license plus PCM or structured content: (InDesign,
     * PCM) gives true, InDesign alone gives false.
     */
    public static boolean isEditableDocType(String docTypeID, boolean hasChiliLicense, boolean hasPCMLicense, boolean hasStructuredContentLicense, boolean hasInDesignLicense) {
        if (!docTypeID.equalsIgnoreCase("00001_0000000008")
                && !docTypeID.equalsIgnoreCase("00001_0000000001")
                && !docTypeID.equalsIgnoreCase("00001_0000000004") && !docTypeID.equalsIgnoreCase("00001_0000000002")
                && !docTypeID.equalsIgnoreCase("00001_0000000005") && !docTypeID.equalsIgnoreCase("00001_0000000003")
                && !docTypeID.equalsIgnoreCase("00001_0000000020") && !docTypeID.equalsIgnoreCase("00001_0000000014")
                && !docTypeID.equalsIgnoreCase("00001_0000000015") && !docTypeID.equalsIgnoreCase("00001_0000000017")
                && !docTypeID.equalsIgnoreCase("00001_0000000021")
                && !(docTypeID.equalsIgnoreCase("00001_0000000018") && hasChiliLicense)
                && !(docTypeID.equalsIgnoreCase("00001_0000000019") && hasPCMLicense)
                && !(docTypeID.equalsIgnoreCase("00001_0000000022") && hasStructuredContentLicense)
                && !(docTypeID.equalsIgnoreCase("00001_0000000023") && hasInDesignLicense && (hasPCMLicense || hasStructuredContentLicense))) {
            return false;
        }
        return true;
    }

    /**
     * Reads the configuration on each call and passes its supported desktop graphics list to the
     * DocTypeDB lookup by file name. Database and configuration exceptions propagate to the
     * caller.
     */
    public static String getDocTypeId(AppContext ctx, String fileName) throws SQLException, Exception {
        ConfigData config = ConfigMgrUtil.getConfiguration();
        return new DocTypeDB().getDocTypeIdFromDocName(ctx, fileName, config.getSupportedDesktopGraphicsList());
    }

    /**
     * The call is made on the literal, so a null id returns false instead of throwing.
     */
    public static boolean isStructuredContentDocument(String docTypeID) {
        return "00001_0000000022".equalsIgnoreCase(docTypeID);
    }

    /**
     * Maps ids "00001_0000000004" and "00001_0000000006" to "00001_0000000009"; every other value,
     * null included, is returned unchanged.
     */
    public static String getDownloadGraphicDocTypeId(String docTypeId) {
        if ("00001_0000000004".equalsIgnoreCase(docTypeId)
                || "00001_0000000006".equalsIgnoreCase(docTypeId)) {
            return  "00001_0000000009";
        } else {
            return docTypeId;
        }
    }
}
