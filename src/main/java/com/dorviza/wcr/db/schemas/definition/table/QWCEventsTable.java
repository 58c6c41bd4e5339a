/*
 * Describes WC_Events, a QIdTable whose rows carry an event name, two language strings, short flag
 * columns, and integer notify and ordering values. getSiteIndex maps it to the sites table's
 * lastEventIndex column. Two unique indices keep event names distinct and let each display
 * position be used only once within an event type.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QWCEventsTable extends QIdTable<QWCEventsTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "WC_Events";
	public static final QWCEventsTable TABLE = new QWCEventsTable();

	public final StringColumn eventName = stringColumn( "Event_name" ).size( 400 ).build();
	public final StringColumn eventLanguageStr = stringColumn( "Event_Language_Str" ).size( 256 ).build();
	public final StringColumn displayLangStr = stringColumn( "Display_Lang_Str" ).size( 256 ).build();
	/**
	 * The short flag columns default to 0 when an insert omits them.
	 */
	public final ShortColumn eventType = shortColumn( "Event_Type" ).defaultValue( 0 ).build();
	public final ShortColumn fireHistoryEvent = shortColumn( "Fire_History_Event" ).defaultValue( 0 ).build();
	public final ShortColumn fireMailEvent = shortColumn( "Fire_Mail_Event" ).defaultValue( 0 ).build();
	/**
	 * Defaults to -1 rather than 0, unlike the other numeric columns here.
	 */
	public final IntColumn notifyAt = intColumn( "NotifyAt" ).defaultValue( -1 ).build();
	public final IntColumn displayOrder = intColumn( "Display_Order" ).defaultValue( 0 ).build();
	public final ShortColumn syncToWF = shortColumn( "SyncToWF" ).defaultValue( 0 ).build();

	@Override
	protected IntColumn getSiteIndex( final QSitesTable sites ) {
		return sites.lastEventIndex;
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
		// WCEVENTS_ORDER_UK is unique over the pair. Rows (Event_Type 1, Display_Order 3) and
		// (Event_Type 2, Display_Order 3) may coexist, but a second (1, 3) is rejected, so
		// reordering within a type must avoid passing through a duplicate position.
		return List.of(
			QIndex.builder( "WCEVENTS_ORDER_UK" ).columns( this.eventType, this.displayOrder ).unique().build(),
			QIndex.builder( "eventindex" ).columns( this.eventName ).unique().build() );
	}

	public QWCEventsTable( final String alias ) {
		super( QWCEventsTable.class, alias, TABLE_NAME );
	}

	public QWCEventsTable() {
		super( QWCEventsTable.class, TABLE_NAME );
	}

}
