package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeMgrTM;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.ProfileFields;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The document types for the web pages, read once through DocTypeMgrTM and kept until
 * clearCache, which the doc type setup page calls after saving.
 */
public final class DocTypeCache {

	private static final DocTypeCache INSTANCE = new DocTypeCache();

	private volatile Vector<DocType> docTypes;

	private DocTypeCache() {
	}

	public static DocTypeCache getInstance() {
		return INSTANCE;
	}

	/** All document types. */
	@SuppressWarnings("unchecked")
	public Vector<DocType> getDBObjectsCache(HttpServletResponse response, HttpSession session) throws IOException {
		Vector<DocType> cached = docTypes;
		if (null == cached) {
			DocTypeMgrTM manager = DBTMUtils.findBean(response, session, DocTypeMgrTM.class);
			cached = manager.loadList(LoginMgr.getLoginMgr(session).getLoginID(), null);
			docTypes = cached = null == cached ? new Vector<>() : cached;
		}
		return cached;
	}

	/** The enabled document types, the ones a document can be uploaded as. */
	public Vector<DocType> getUploadDocTypes(HttpServletResponse response, HttpSession session) throws IOException {
		Vector<DocType> uploadDocTypes = new Vector<>();
		for (DocType docType : getDBObjectsCache(response, session)) {
			if (docType.isEnabled()) {
				uploadDocTypes.add(docType);
			}
		}
		return uploadDocTypes;
	}

	/** The ids of the document types whose advanced search page is searchPageName, ignoring case. */
	public List<String> getSearchDocTypeIdsBySearchPageName(HttpServletResponse response, HttpSession session, String searchPageName)
			throws IOException {
		List<String> ids = new ArrayList<>();
		for (DocType docType : getDBObjectsCache(response, session)) {
			if (searchPageName.equalsIgnoreCase(docType.getAdvSearchJSP())) {
				ids.add(docType.getObjectID());
			}
		}
		return ids;
	}

	public void clearCache() {
		docTypes = null;
	}

	/** A document type with only its id and enabled state, for saving those settings. */
	public static DocType createDocTypeObject(String docTypeID, boolean enabled) {
		DocType docType = new DocType();
		docType.setObjectID(docTypeID);
		docType.setIsEnabled(enabled);
		return docType;
	}

	/** The PDF download setting to add the approval information: 1 when set, else 0. */
	public static int getAddApprovalToPDF(HttpServletResponse response, HttpSession session) throws IOException {
		ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(response, session, ProfileDefaultTM.class);
		return "1".equals(profileDefaultTM.load(LoginMgr.getLoginMgr(session).getLoginID(), ProfileFields.PDFDOWNLOADOPTION)) ? 1 : 0;
	}
}
