/*
 * Gives a script typed views of one document version. Each getter first asks validateDocType
 * whether the document's type matches a fixed type ID and throws UnsupportedOperationException
 * when it does not. Otherwise it builds its view from the shared context and document on the first
 * request and returns that same instance afterwards. The type check runs on every call, including
 * calls that return a view already built.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSROMD;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public class WebCenterJSROMD implements JSROMD {

	private final WebCenterJSAPIContext context;
	private final WebCenterJSDocumentVersion document;

	/**
	 * Each view field stays null until its getter has passed the type check once; after that the
	 * getter returns the stored instance.
	 */
	private WebCenterJSACADCanvas ACADCanvas = null;
	private WebCenterJSACADDesign ACADDesign = null;
	private WebCenterJSACADMFG ACADMFG = null;
	private WebCenterJSCape cape = null;
	private WebCenterJSGraphic graphic = null;
	private WebCenterJSImage imageGraphic = null;
	private WebCenterJSTextContent textContent = null;

	WebCenterJSROMD(WebCenterJSAPIContext context, WebCenterJSDocumentVersion document) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		if (document == null) {
			throw new IllegalArgumentException("Document cannot be null");
		}
		this.context = context;
		this.document = document;
	}

	/**
	 * Returns whether the document's own type matches the given ID, ignoring case. An argument
	 * that is not in ID format throws IllegalArgumentException before any lookup. A type the
	 * context cannot load raises WebCenterRemoteException rather than returning false, so false
	 * means only a mismatch.
	 */
	private boolean validateDocType(String docTypeID) {
		if (!IdGenerator.isIDFormat(docTypeID)) {
			throw new IllegalArgumentException("Invalid docTypeID " + docTypeID);
		}
		// The type is looked up from the document version's type ID on every call; nothing here
		// keeps the result.
		DocType docType = context.getDocType(document.getDocumentVersion().getDocVersion().getDocTypeID());
		if (docType == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Document Type");
		}

		return docTypeID.equalsIgnoreCase(docType.getObjectID());
	}

	@Override
	public WebCenterJSACADDesign getACADDesign() {
		if (!validateDocType("00001_0000000001")) {
			throw new UnsupportedOperationException("This is not an ACAD Design document.");
		}

		if (ACADDesign == null) {
			ACADDesign = new WebCenterJSACADDesign(context, document);
		}

		return ACADDesign;
	}

	@Override
	public WebCenterJSACADMFG getACADMFG() {
		if (!validateDocType("00001_0000000002")) {
			throw new UnsupportedOperationException("This is not an ACAD MFG document.");
		}

		if (ACADMFG == null) {
			ACADMFG = new WebCenterJSACADMFG(context, document);
		}

		return ACADMFG;
	}

	@Override
	public WebCenterJSImage getImage() {
		// Two type IDs are accepted; the || stops at the first match, so a document of the first
		// type costs one lookup and any other costs two.
		if (validateDocType("00001_0000000012")
				|| validateDocType("00001_0000000007")) {
			if (imageGraphic == null) {
				imageGraphic = new WebCenterJSImage(context, document);
			}
			return imageGraphic;
		} else {
			throw new UnsupportedOperationException("This is not an Image Graphic document.");
		}
	}
	
	@Override
	public WebCenterJSCape getCape() {
		if (!validateDocType("00001_0000000008")) {
			throw new UnsupportedOperationException("This is not a Cape document.");
		}

		if (cape == null) {
			cape = new WebCenterJSCape(context, document);
		}

		return cape;
	}

	@Override
	public WebCenterJSACADCanvas getACADCanvas() {
		if (!validateDocType("00001_0000000020")) {
			throw new UnsupportedOperationException("This is not a Canvas document.");
		}

		if (ACADCanvas == null) {
			ACADCanvas = new WebCenterJSACADCanvas(context, document);
		}

		return ACADCanvas;
	}

	@Override
	public WebCenterJSGraphic getGraphic() {
	    // Same pattern with three accepted IDs: a document matching none costs three type lookups
	    // before the exception.
	    if (validateDocType("00001_0000000004") || validateDocType("00001_0000000006") || validateDocType("00001_0000000009")) {
	        if (graphic == null) {
	            graphic = new WebCenterJSGraphic(context, document);
	        }
	        return graphic;
	    } else {
	        throw new UnsupportedOperationException("This is not a Graphic document.");
	    }
	}

	@Override
	public WebCenterJSTextContent getTextContent() {
		if (!validateDocType("00001_0000000019")) {
			throw new UnsupportedOperationException("This is not a Text Content document.");
		}
		if (textContent == null) {
			textContent = new WebCenterJSTextContent(context, document);
		}

		return textContent;
	}

}
