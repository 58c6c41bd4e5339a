package com.dorviza.webcenter.sharesecurelink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.sharelink.ShareSecureLink;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: a link is shared with an e-mail
 * address and opened through its encrypted id, as the link's page does; an expired link no longer
 * opens.
 */
class ShareSecureLinkIT {

	private static String share(ShareSecureLinkTM links, String email, long expiresIn) {
		ShareSecureLink link = new ShareSecureLink();
		link.setCreatedBy("00001_0000000001");
		link.setEmail(email);
		link.setLinkExpiration(new Timestamp(System.currentTimeMillis() + expiresIn));
		return links.saveSecureLink(link);
	}

	@Test
	void aSharedLinkOpensThroughItsEncryptedIdUntilItExpires() throws Exception {
		ShareSecureLinkTM links = RemoteBeanFinder.findException(ShareSecureLinkTM.class);
		String id = share(links, "reviewer@example.org", 3_600_000L);
		String expired = share(links, "late@example.org", -1000L);

		ShareSecureLink opened = links.getSharedLinkWithDocuments(links.decryptShareId(links.encryptShareId(id)));
		assertEquals("reviewer@example.org", opened.getEmail());
		assertFalse(links.getSharedLink(expired).isLoaded());
	}
}
