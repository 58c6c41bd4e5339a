package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.ProfileDefault.ACADOpenTypeOption;

import org.json.JSONObject;

/**
 * Values the pages' XSL templates and scripts are given.
 */
public final class XSLUtils {

	private XSLUtils() {
	}

	/** The text as a JSON string literal, quotes included. */
	public static String encodeJSONString(String text) {
		return JSONObject.quote(text);
	}

	/**
	 * How a document of the type opens in ArtiosCAD: the user's open type (Standard, Enterprise)
	 * for the ArtiosCAD design types when it may be opened ("1"), else None.
	 */
	public static String getACADOpenModeVal(String docTypeID, String canOpen, String userACADOpenType) {
		if (!"1".equals(canOpen) || !DocTypeDB.Is2DViewableArtiosCADDocument(docTypeID) || userACADOpenType == null) {
			return ACADOpenTypeOption.NONE;
		}
		return userACADOpenType;
	}
}
