package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.cache.InDesignLicense;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.DocTypeTM;
import com.dorviza.webcenter.src.util.ViewType;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;

/**
 * The document type rules the upload pages apply to a file.
 */
public final class DocTypeUtils {

	private DocTypeUtils() {
	}

	/**
	 * The document type the file's name gives (by its extension, the licences and the configured
	 * graphics extensions); Other when that type is disabled.
	 */
	public static String getDocType(HttpSession session, HttpServletResponse response, String fileSpec) throws IOException {
		String docTypeID = DocTypeDB.getDocTypeIdFromDocName(new File(fileSpec).getName(), PCMLicense.hasLicense(),
				StructuredContentLicense.hasLicense(), InDesignLicense.hasLicense(),
				ConfigurationMgr.getInstance().getSupportedDesktopGraphicsList());
		DocType docType = DBTMUtils.findBean(response, session, DocTypeTM.class)
				.findById(LoginMgr.getLoginMgr(session).getLoginID(), docTypeID);
		return docType != null && !docType.isEnabled() ? DocTypeDB.DocTypeIDValues.Other : docTypeID;
	}

	/** Whether the viewer makes view files for a document of this type and name after its upload. */
	public static boolean requiresViewFiles(String docTypeID, String docName) {
		return DocTypeIdUtils.hasViewFilesDocType(docTypeID, docName);
	}

	/**
	 * The viewer's view type (ViewType) of a document of this type and file name; ViewTypeNone
	 * when the viewer cannot show it.
	 */
	public static int getViewType(String docTypeID, String docName) {
		if (DocTypeIdUtils.isViewableGraphics(docTypeID) || DocTypeIdUtils.isInDesign(docTypeID)) {
			return ViewType.ViewTypeGraphic;
		}
		if (DocTypeIdUtils.is2DViewableArtiosCADDocument(docTypeID)) {
			return ViewType.ViewTypeArtios;
		}
		if (DocTypeDB.DocTypeIDValues.Chili.equalsIgnoreCase(docTypeID)) {
			return ViewType.ViewTypeCHILI;
		}
		if (ConfigMgrUtil.isViewableOther(docTypeID, docName)) {
			return ViewType.ViewTypeOther;
		}
		return ViewType.ViewTypeNone;
	}
}
