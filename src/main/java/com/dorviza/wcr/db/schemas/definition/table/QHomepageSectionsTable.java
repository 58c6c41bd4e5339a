/*
 * Describes Homepage_sections, the parent table that both section preferences and section roles
 * link to. Each section has a required name of up to 100 characters, an optional label tag, a
 * required URL text, a scope, two required flags and an ordering number. The table links to
 * nothing itself, declares no indices and supplies no default rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QHomepageSectionsTable extends QIdTable<QHomepageSectionsTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Homepage_sections";

	public static final QHomepageSectionsTable TABLE = new QHomepageSectionsTable();

	public final StringColumn name = stringColumn("Name").size(100).build();
	public final StringColumn labelTag = stringColumn("Label_tag").size(100).nullable().build();
	/**
	 * Built with textColumn rather than a sized stringColumn, so no length limit is given here; it
	 * is also not marked nullable.
	 */
	public final TextColumn uRL = textColumn("URL").build();
	/**
	 * Declared with a default of 0 and also marked nullable, so the definition allows both a
	 * defaulted value and null.
	 */
	public final ShortColumn scope = shortColumn("Scope").defaultValue(0).nullable().build();
	public final BooleanColumn licenseType = booleanColumn("License_type").build();
	public final BooleanColumn isDefault = booleanColumn("Is_default").build();
	/**
	 * The declared default is 999, and the column stays nullable; like scope, the default is set
	 * with defaultValue rather than only in a description.
	 */
	public final ShortColumn defaultOrder = shortColumn("Default_order").defaultValue(999).nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastHPSectionIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		return Collections.emptyList();
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		return Collections.emptyList();
	}

	public QHomepageSectionsTable(String alias) {
		super(QHomepageSectionsTable.class, alias, TABLE_NAME);
	}

	public QHomepageSectionsTable() {
		super(QHomepageSectionsTable.class, TABLE_NAME);
	}
}
