/*
 * Maps secure link objects to the Share_Secure_Link table by overriding BaseObjectDB hooks.
 * tableName and makeItem give the table and a fresh item. setupData fills the columns for a write.
 * loadData copies the link's own columns after the base class has loaded the row. saveSubitems
 * inserts the link's documents whose object id is not yet in id format, giving each the link's id
 * and a newly built id.
 */
package com.dorviza.webcenter.src.sharesecurelink;

import com.dorviza.webcenter.sharelink.ShareSecureLink;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes secure links (table Share_Secure_Link); saving a link inserts its documents
 * that are not stored yet.
 */
public class ShareSecureLinkDB extends BaseObjectDB<ShareSecureLink> {

	public static final String TABLENAME = "Share_Secure_Link";
	/**
	 * Name of the per-site counter that new document ids are drawn from in saveSubitems.
	 */
	private static final String DOCUMENTS_INDEX = "LastShareSecureLinkDocumentsIndex";

	public static class Columns {
		public static final String CREATED_BY = "Created_By";
		public static final String EMAIL = "Email";
		public static final String LINK_EXPIRATION = "Link_Expiration";
		public static final String VERIFICATION_CODE = "Verification_Code";
		public static final String CODE_EXPIRATION = "Code_Expiration";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected ShareSecureLink makeItem() {
		return new ShareSecureLink();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ShareSecureLink link) {
		formatter.addStringField(Columns.CREATED_BY, link.getCreatedBy(), false);
		formatter.addStringField(Columns.EMAIL, link.getEmail(), false);
		formatter.addTimestampField(Columns.LINK_EXPIRATION, link.getLinkExpiration());
		formatter.addStringField(Columns.VERIFICATION_CODE, link.getVerificationCode(), false);
		// With no code expiration, the column is nulled through nullifyTimestampField instead of
		// being added with a null timestamp.
		if (link.getCodeExpiration() != null) {
			formatter.addTimestampField(Columns.CODE_EXPIRATION, link.getCodeExpiration());
		} else {
			formatter.nullifyTimestampField(Columns.CODE_EXPIRATION);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, ShareSecureLink link) throws Exception {
		ShareSecureLinkDocumentsDB documentsDB = new ShareSecureLinkDocumentsDB();
		for (ShareSecureLinkDocument document : link.getShareSecureLinkDocuments()) {
			// Only documents whose object id is not in id format are inserted; documents that
			// already have one are skipped here.
			if (!IdGenerator.isIDFormat(document.getObjectID())) {
				// Set before the insert so the new document row carries this link's id.
				document.setShareId(link.getObjectID());
				// The id is built from the site id and that site's next index of the documents
				// counter.
				documentsDB.insert(ctx, IdGenerator.buildId(ctx.getSiteID(),
						ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), DOCUMENTS_INDEX)), document);
			}
		}
	}

	@Override
	public boolean loadData(ResultSet rs, ShareSecureLink link) throws SQLException {
		// The link's own columns are read only when the base class accepted the row; otherwise
		// false is returned and these fields are left untouched.
		boolean loaded = super.loadData(rs, link);
		if (loaded) {
			link.setCreatedBy(JdbcUtility.getString(rs, Columns.CREATED_BY));
			link.setEmail(JdbcUtility.getString(rs, Columns.EMAIL));
			link.setLinkExpiration(rs.getTimestamp(Columns.LINK_EXPIRATION));
			link.setVerificationCode(JdbcUtility.getString(rs, Columns.VERIFICATION_CODE, true));
			// getTimestamp returns null for a NULL column, matching the null that setupData writes
			// when there is no code expiration.
			link.setCodeExpiration(rs.getTimestamp(Columns.CODE_EXPIRATION));
			link.successfulUpdate();
		}
		return loaded;
	}
}
