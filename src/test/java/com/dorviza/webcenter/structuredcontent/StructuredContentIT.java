/*
 * Checks the structured-content save round trip as ADMIN on a running server. setUpAttributes
 * creates the six SC_ attributes only if they are missing, and edit opens a fresh editor session
 * on a version. The two tests save through StructuredContentTM with the session id and editor
 * document id that edit returns. The second test also checks that reusing a session id is refused.
 */
package com.dorviza.webcenter.structuredcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.document.ProjectDocuments;
import com.dorviza.webcenter.exceptions.StructuredContentErrorTags;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Project;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The structured-content editor's save with ADMIN's session: a DITA topic (which names its DTD,
 * topic.dtd, as DITA files do) is saved twice, each save a new version read back with its text;
 * a save on a version that is no longer the latest is refused. The attributes the editor needs
 * (the reference attributes, the reference index and the master id) are made first, as an
 * administrator sets them up.
 */
class StructuredContentIT {

	private static final String STRUCTURED_CONTENT = "00001_0000000022";
	private static final String ADMIN_ID = "00001_0000000001";
	private static final String TEXT = "00001_0000000001";
	private static final String DOC_REFERENCE = "00001_0000000022";

	/**
	 * Wraps the given text in one paragraph of a fixed topic with id "label", so each save differs
	 * only in that paragraph.
	 */
	private static String topic(String text) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE topic PUBLIC \"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\">\n"
				+ "<topic id=\"label\"><title>Label</title><body><p>" + text + "</p></body></topic>";
	}

	/**
	 * Creates only the attributes that findByNames does not already report, so repeated runs
	 * against the same server add no duplicates; an existing attribute is left as it is, whatever
	 * its unit type.
	 */
	private static void setUpAttributes(String key) throws Exception {
		AttributeTM attributes = RemoteBeanFinder.findException(AttributeTM.class);
		for (String name : List.of("SC_REFERENCE", "SC_REFERENCE_IMAGE", "SC_REFERENCE_STATEMENT", "SC_REFERENCE_SEGMENT", "SC_REFERENCE_INDEX", "SC_MASTER_ID")) {
			if (attributes.findByNames(key, List.of(name)).isEmpty()) {
				Attribute attribute = new Attribute();
				attribute.setName(name);
				attribute.setDescription(name);
				// Names starting with SC_REFERENCE get DOC_REFERENCE as unit type, except
				// SC_REFERENCE_INDEX; for example SC_REFERENCE_IMAGE gets DOC_REFERENCE, while
				// SC_REFERENCE_INDEX and SC_MASTER_ID get TEXT.
				attribute.setUnitTypeID(name.startsWith("SC_REFERENCE") && !name.equals("SC_REFERENCE_INDEX") ? DOC_REFERENCE : TEXT);
				attributes.save(key, attribute);
			}
		}
	}

	/** An edit session on the version; the editor's id of its document. */
	private static String[] edit(String key, String versionID) throws Exception {
		// A new random session id on each call; the second test shows that starting a session
		// again with an id already used is refused.
		String session = UUID.randomUUID().toString();
		// Element 0 is the session id and element 1 the id initializeFontoEditorState returns;
		// callers pass both back to saveStructuredContentDocument.
		return new String[] { session, RemoteBeanFinder.findException(FontoEditorStatesTM.class).initializeFontoEditorState(key, ADMIN_ID, session,
				versionID, false, ADMIN_ID, FontoEditorStatesTM.SessionIntent.Edit) };
	}

	@Test
	void topicSavedTwiceReadsBackWithTheNewText() throws Exception {
		String key = AdminLogin.key();
		setUpAttributes(key);
		Project project = ProjectDocuments.project(key, "structured content");
		DocVersionPair first = ProjectDocuments.upload(key, project.getObjectID(), "label.dita", STRUCTURED_CONTENT, topic("first").getBytes(), false);
		StructuredContentTM content = RemoteBeanFinder.findException(StructuredContentTM.class);
		String[] editor = edit(key, first.getVersionID());

		// Both saves reuse the one session opened on the first version; each returns its own new
		// doc version id, and a null error code means success.
		StructuredContentDocumentFonto second = content.saveStructuredContentDocument(key, editor[0], editor[1], topic("second"), "{}");
		assertNull(second.getErrorCode());
		StructuredContentDocumentFonto third = content.saveStructuredContentDocument(key, editor[0], editor[1], topic("third"), "{}");
		assertNull(third.getErrorCode());
		// Each version is read back by its own id, checking only that the saved paragraph is in
		// the returned text.
		assertTrue(content.getContentOfSCDocumentRevByDocVerId(key, second.getDocVersionId(), editor[0]).contains("<p>second</p>"));
		assertTrue(content.getContentOfSCDocumentRevByDocVerId(key, third.getDocVersionId(), editor[0]).contains("<p>third</p>"));

		// After the third save, the second version is no longer the latest, so a new session
		// opened on it can only hold a stale version.
		String[] stale = edit(key, second.getDocVersionId());
		assertEquals(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, assertThrows(WebCenterRemoteException.class,
				() -> content.saveStructuredContentDocument(key, stale[0], stale[1], topic("lost"), "{}")).getTag());
	}

	@Test
	void aSecondStartOfAnEditSessionIsRefusedAndTheFirstKeepsSaving() throws Exception {
		String key = AdminLogin.key();
		setUpAttributes(key);
		Project project = ProjectDocuments.project(key, "structured content session");
		DocVersionPair first = ProjectDocuments.upload(key, project.getObjectID(), "label.dita", STRUCTURED_CONTENT, topic("first").getBytes(), false);
		String[] editor = edit(key, first.getVersionID());

		FontoEditorStatesTM states = RemoteBeanFinder.findException(FontoEditorStatesTM.class);
		// Reusing editor[0] for a second Edit start fails with the already-exists tag, yet the
		// first session's save afterwards still succeeds.
		assertEquals(StructuredContentErrorTags.SC_FES_ALREADY_EXIST_FOR_THIS_EDIT_SESSION, assertThrows(WebCenterRemoteException.class,
				() -> states.initializeFontoEditorState(key, ADMIN_ID, editor[0], first.getVersionID(), false, ADMIN_ID, FontoEditorStatesTM.SessionIntent.Edit)).getTag());
		assertNull(RemoteBeanFinder.findException(StructuredContentTM.class).saveStructuredContentDocument(key, editor[0], editor[1], topic("second"), "{}").getErrorCode());
	}
}
