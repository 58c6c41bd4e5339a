/*
 * Base for query tables keyed by a single object-id column that also carry a deleted flag and a
 * last-modified timestamp. Subclasses supply their site-index column by implementing
 * getSiteIndex(QSitesTable), and the public no-argument getSiteIndex always passes the shared
 * QSitesTable.TABLE.
 */
package com.dorviza.wcr.db.definition.table;

import com.dorviza.wcr.db.schemas.definition.table.QSitesTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.interfaces.ISiteIndex;
import com.dorviza.wcr.qdsl.core.tables.QTable;

import java.util.Collections;
import java.util.List;

public abstract class QIdTable<T> extends QTable<T> implements ISiteIndex {
	private static final long serialVersionUID = 1L;
	public final ObjectIDColumn id = defaultIDColumn();
	public final BooleanColumn deleted = defaultDeletedColumn();
	public final TimestampColumn lastModified = defaultLastModifiedColumn();

	protected abstract IntColumn getSiteIndex(QSitesTable sitesTable);

	/**
	 * Final, so every subclass keys on id alone; the list is immutable and has one element.
	 */
	@Override
	public final List<IColumn<?, ?>> primaryKey() {
		return Collections.singletonList(id);
	}

	@Override
	public final ObjectIDColumn getIdColumn() {
		return id;
	}

	@Override
	public final IntColumn getSiteIndex() {
		return getSiteIndex(QSitesTable.TABLE);
	}

	protected QIdTable(Class<? extends T> type, String alias, String table) {
		super(type, alias, table);
	}

	protected QIdTable(Class<? extends T> type, String table) {
		super(type, table);
	}

}
