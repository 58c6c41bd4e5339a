package com.dorviza.webcenter.sharesecurelink;

import static com.dorviza.webcenter.document.ProjectDocuments.project;
import static com.dorviza.webcenter.document.ProjectDocuments.upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.sharelink.ShareSecureLink;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.root.DocVersionPair;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: a document uploaded with ADMIN's
 * session is shared with an e-mail address; the link opens through its encrypted id, as the link's
 * page does, with the shared document, whose version then opens; an expired link no longer opens.
 */
class ShareSecureLinkIT {

	private static String share(ShareSecureLinkTM links, String email, long expiresIn, List<String> docVersionIds) {
		ShareSecureLink link = new ShareSecureLink();
		link.setCreatedBy("00001_0000000001");
		link.setEmail(email);
		link.setLinkExpiration(new Timestamp(System.currentTimeMillis() + expiresIn));
		link.setShareSecureLinkDocuments(docVersionIds.stream().map(id -> {
			ShareSecureLinkDocument document = new ShareSecureLinkDocument();
			document.setDocVersionId(id);
			return document;
		}).toList());
		return links.saveSecureLink(link);
	}

	@Test
	void aSharedLinkOpensItsDocumentThroughItsEncryptedIdUntilItExpires() throws Exception {
		String key = AdminLogin.key();
		DocVersionPair artwork = upload(key, project(key, "share").getObjectID(), "artwork.txt", "artwork".getBytes());
		ShareSecureLinkTM links = RemoteBeanFinder.findException(ShareSecureLinkTM.class);
		String id = share(links, "reviewer@example.org", 3_600_000L, List.of(artwork.getVersionID()));
		String expired = share(links, "late@example.org", -1000L, List.of());

		ShareSecureLink opened = links.getSharedLinkWithDocuments(links.decryptShareId(links.encryptShareId(id)));
		assertEquals("reviewer@example.org", opened.getEmail());
		assertEquals(List.of(artwork.getVersionID()),
				opened.getShareSecureLinkDocuments().stream().map(ShareSecureLinkDocument::getDocVersionId).toList());
		assertEquals("artwork.txt", links.getDocVersionViewById(artwork.getVersionID()).getDoc().getName());
		assertFalse(links.getSharedLink(expired).isLoaded());
	}
}
