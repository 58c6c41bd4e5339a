/*
 * Describes Homepage_section_preferences, which holds a preference string and an expand flag for
 * one user on one homepage section. Each row needs both a section id and a user id, each
 * hard-linked to its table. The preferences text is optional and capped at 1000 characters. No
 * default rows and no indices are declared.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QHomepageSectionPreferencesTable extends QIdTable<QHomepageSectionPreferencesTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Homepage_section_preferences";

	public static final QHomepageSectionPreferencesTable TABLE = new QHomepageSectionPreferencesTable();

	public final ObjectIDColumn hPSectionID = objectIDColumn("HP_Section_ID").build();
	public final ObjectIDColumn userID = objectIDColumn("User_ID").build();
	public final StringColumn preferences = stringColumn("Preferences").size(1000).nullable().build();
	/**
	 * The default of 1 is recorded only in the description text; no defaultValue call is made
	 * here, unlike the short columns in QHomepageSectionsTable.
	 */
	public final BooleanColumn expand = booleanColumn("Expand").description("Default value: '1'") .build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastHPSectionUserPrefsIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QHomepageSectionsTable homepageSections = new QHomepageSectionsTable();
		QUsersTable users = new QUsersTable();
		// Links are listed section first, then user, in the same order the columns are declared.
		return List.of(QLink.hardLink(hPSectionID, homepageSections).build(), QLink.hardLink(userID, users).build());
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// With no index declared, this definition does not make the section and user pair unique.
		return Collections.emptyList();
	}

	public QHomepageSectionPreferencesTable(String alias) {
		super(QHomepageSectionPreferencesTable.class, alias, TABLE_NAME);
	}

	public QHomepageSectionPreferencesTable() {
		super(QHomepageSectionPreferencesTable.class, TABLE_NAME);
	}
}
