/*
 * Describes PageList_User_Approval, with columns for a document version, a user, an optional
 * group, an approver, a page index, an approval status, an optional comment of up to 512
 * characters and an optional object id. It extends QIdTable and names lastPLUserApprovalIndex as
 * its site index. It defines no indices and no default data.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QPageListUserApprovalTable extends QIdTable<QPageListUserApprovalTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PageList_User_Approval";
	public static final QPageListUserApprovalTable TABLE = new QPageListUserApprovalTable();

	public final ObjectIDColumn docVersionId = objectIDColumn("DocVersion_Id").build();
	public final ObjectIDColumn userID = objectIDColumn("User_ID").build();
	public final ObjectIDColumn groupID = objectIDColumn("Group_ID").nullable().build();
	public final ObjectIDColumn approverID = objectIDColumn("Approver_ID").build();
	/**
	 * A plain int defaulting to 0. No link ties it to PageList_Page_Properties.
	 */
	public final IntColumn versionPageIndex = intColumn("VersionPageIndex").defaultValue(0).build();
	public final ObjectIDColumn approvalStatus = objectIDColumn("Approval_Status").build();
	public final StringColumn approvalComment = stringColumn("Approval_Comment").size(512).nullable().build();
	/**
	 * Nullable and, unlike the other id columns here, given no foreign key.
	 */
	public final ObjectIDColumn aPPObjectID = objectIDColumn("APP_Object_ID").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastPLUserApprovalIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QDocVersionTable docVersion = new QDocVersionTable();
		QUsersTable users = new QUsersTable();
		return List.of(
				QLink.hardLink(docVersionId, docVersion).build(),
				QLink.hardLink(userID, users).build(),
				QLink.softLink(groupID, new QGroupsTable()).build(),
				QLink.softLink(approverID, users).build(),
				QLink.softLink(approvalStatus, new QApprovalStatusTable()).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return Collections.emptyList();
	}

	public QPageListUserApprovalTable(String alias) {
		super(QPageListUserApprovalTable.class, alias, TABLE_NAME);
	}

	public QPageListUserApprovalTable() {
		super(QPageListUserApprovalTable.class, TABLE_NAME);
	}
}
