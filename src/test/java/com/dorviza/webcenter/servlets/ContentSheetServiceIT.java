package com.dorviza.webcenter.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.textcontent.ContentFixture;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: ContentSheetService.wcr refuses a
 * request without a web session; with ADMIN's web session (the servlet called in this process
 * on the deployed beans) the content sheet of an uploaded document lists the two text contents
 * its two reference attributes refer to, a current one and the first version of one saved again
 * since, and a request without a document version, or for one that does not exist, is answered
 * with an error.
 */
class ContentSheetServiceIT {

	@Test
	void theContentSheetOfADocumentListsItsReferencedTexts() throws Exception {
		HttpURLConnection anonymous = (HttpURLConnection) URI.create("http://127.0.0.1:8080/wcr-ear/" + ContentSheetServiceServlet.NAME).toURL().openConnection();
		// deployed (no longer 404), and refused without a logged-in web session
		assertEquals(500, anonymous.getResponseCode());

		ContentFixture admin = ContentFixture.admin();
		String projectId = admin.project("Sheet");
		admin.languages(projectId);
		DocVersionPair claim = admin.textContent(projectId, "claim", Map.of("en-US", "Keep dry"));
		DocVersionPair warning = admin.textContent(projectId, "warning", Map.of("en-US", "Not for children"));
		// the claim saved again before the artwork refers to its first version: that version is in no project
		ContentMgrTM contents = RemoteBeanFinder.findException(ContentMgrTM.class);
		String claimId = ((TextContent) contents.getContent(admin.key, new ContentRequest(claim.getVersionID()))).getContentId();
		assertNotEquals(claim.getVersionID(), contents.saveAndGet(admin.key, new ContentRequest(claim.getVersionID()), ContentUtil.deserializeSaveActions(
				"[{\"type\": \"TextContentElementTextDataSaveAction\", \"affectedTextContent\": \"" + claimId + "\", \"affectedTextContentElement\": \""
				+ claimId + "_en-US\", \"newTextData\": {\"textDataString\": \"Keep dry!\"}, \"timeStamp\": " + System.currentTimeMillis() + "}]")).getLeft().getDocVersionId());
		String front = admin.attribute("Front " + System.nanoTime(), "00001_0000000022");
		String back = admin.attribute("Back " + System.nanoTime(), "00001_0000000022");
		String artwork = admin.categorised(projectId, "artwork.txt", Map.of(front, claim.getVersionID(), back, warning.getVersionID()), Set.of(front, back));
		// the reference property the content sheet reads (part of the content set-up an administrator deploys)
		if (RemoteBeanFinder.findException(AttributeTM.class).findByNames(admin.key, List.of("INSTANCE_SEQUENCE")).isEmpty()) {
			admin.attribute("INSTANCE_SEQUENCE", "00001_0000000001");
		}
		String noFilter = Base64.getEncoder().encodeToString("{}".getBytes(StandardCharsets.UTF_8));

		WebTier sheet = WebTier.asAdmin().with("docVerId", artwork).with("threadFilter", noFilter);
		sheet.requestBody = "{\"master\": [\"en-US\"], \"translation\": [\"fr-FR\"]}";
		new ContentSheetServiceServlet().service(sheet.request(), sheet.response());
		JSONObject text = new JSONObject(sheet.body.toString()).getJSONObject("text");
		JSONObject rows = text.getJSONObject("renderFWData").getJSONObject("resultsjson");
		assertEquals(2, rows.getInt("hits"));
		Set<String> names = new HashSet<>();
		for (String uid : rows.getJSONObject("datamap").keySet()) {
			JSONObject thumbnail = rows.getJSONObject("datamap").getJSONObject(uid).getJSONObject("thumbnail").getJSONArray("values").getJSONObject(0);
			names.add(thumbnail.getString("name") + " " + thumbnail.getString("id"));
		}
		assertEquals(Set.of("claim.wcc " + claim.getVersionID(), "warning.wcc " + warning.getVersionID()), names);
		assertEquals(2, text.getJSONObject("docRefMapData").length());

		WebTier missing = WebTier.asAdmin().with("threadFilter", noFilter);
		new ContentSheetServiceServlet().service(missing.request(), missing.response());
		assertEquals("Document version id is not specified.", new JSONObject(missing.body.toString()).getString("error"));

		// the text contents of a document version that does not exist, with the reference scope shown
		WebTier unknown = WebTier.asAdmin().with("getTextContent", "true").with("showAllReferenceScope", "true").with("docVerId", "00001_9999999999")
				.with("threadFilter", noFilter);
		new ContentSheetServiceServlet().service(unknown.request(), unknown.response());
		assertEquals("Document version could not be found.", new JSONObject(unknown.body.toString()).getString("error"));
	}
}
