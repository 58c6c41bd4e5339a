/*
 * Saves three links for one creator through ShareSecureLinkMgrDB, one already past its expiry,
 * then reads them back one at a time and as sorted table pages. Every call takes the ctx that
 * SchemaDB provides. The share helper must run before any lookup, since the lookups only see what
 * it saved.
 */
package com.dorviza.webcenter.src.sharesecurelink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorviza.webcenter.SchemaDB;
import com.dorviza.webcenter.sharelink.ShareSecureLink;
import com.dorviza.webcenter.src.sharesecurelink.types.SortColumn;
import com.dorviza.webcenter.src.sharesecurelink.types.SortOrder;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Sharing secure links and opening them, on the H2 stand-in with the shipped schema. */
class ShareSecureLinkMgrDBTest extends SchemaDB {
	/**
	 * ADMIN is the createdBy of every saved link and also the owner filter of the count and page
	 * queries, so all three links belong to it.
	 */
	private static final String ADMIN = "00001_0000000001";
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. It is added to the current time to
	 * set the expiry.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private final ShareSecureLinkMgrDB db = new ShareSecureLinkMgrDB();

	/**
	 * Returns the share id that saveShareLink hands back. A negative expiresIn gives a link whose
	 * expiration is already past.
	 */
	private String share(String email, long expiresIn) throws Exception {
		ShareSecureLink link = new ShareSecureLink();
		link.setCreatedBy(ADMIN);
		link.setEmail(email);
		link.setLinkExpiration(new Timestamp(System.currentTimeMillis() + expiresIn));
		return db.saveShareLink(ctx, link);
	}

	private static List<String> emails(List<ShareSecureLink> links) {
		return links.stream().map(ShareSecureLink::getEmail).toList();
	}

	@Test
	void sharedLinksOpenUntilTheyExpireAndArePagedInTheChosenOrder() throws Exception {
		String b = share("b@example.org", DAY);
		String a = share("a@example.org", 2 * DAY);
		String expired = share("c@example.org", -DAY);

		assertEquals("a@example.org", db.getSharedLink(ctx, a, true).getEmail());
		// An expired link still yields an object, but one that is not loaded, rather than null.
		assertFalse(db.getSharedLink(ctx, expired, true).isLoaded());

		// Two of the three saved links are counted: the expired one is left out of the table
		// count.
		assertEquals(2, db.getTotalTableCount(ctx, ADMIN));
		// One row per call under email ascending: start 0 gives a and start 1 gives b, so a sorts
		// first by email even though b was saved first.
		assertEquals(List.of("a@example.org"), emails(db.getDataToPopulateTablePage(ctx, ADMIN, 0, 1, SortColumn.EMAIL, SortOrder.ASC)));
		assertEquals(List.of("b@example.org"), emails(db.getDataToPopulateTablePage(ctx, ADMIN, 1, 1, SortColumn.EMAIL, SortOrder.ASC)));
		// Sorted by expiration descending, a (two days out) comes before b (one day out). The
		// expired link is absent here too.
		List<ShareSecureLink> latestFirst = db.getDataToPopulateTablePage(ctx, ADMIN, 0, 5, SortColumn.LINK_EXPIRATION, SortOrder.DESC);
		assertEquals(List.of(a, b), latestFirst.stream().map(ShareSecureLink::getShareId).toList());
		// A start of 3, past the two live links, gives an empty list rather than an error.
		assertEquals(List.of(), db.getDataToPopulateTablePage(ctx, ADMIN, 3, 5, SortColumn.EMAIL, SortOrder.ASC));
	}
}
