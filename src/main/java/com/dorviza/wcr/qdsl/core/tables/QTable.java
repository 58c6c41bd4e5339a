/*
 * Base for table definitions that build their own columns. A subclass calls one of the protected
 * builder methods, and the builder hands its metadata to the matching private build overload. That
 * overload derives querydsl ColumnMetadata and creates the typed column through the superclass.
 * Each column passing through addMetadata is recorded in order, and that list backs the name
 * lookups and the index given to the next column. Subclasses also describe the primary key,
 * foreign keys, indices and optional default data.
 */
package com.dorviza.wcr.qdsl.core.tables;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.AColumnMetadata;
import com.dorviza.wcr.qdsl.core.columns.metadata.BinaryColumnMetadata;
import com.dorviza.wcr.qdsl.core.columns.metadata.BooleanColumMetadata;
import com.dorviza.wcr.qdsl.core.columns.metadata.DoubleColumnMetadata;
import com.dorviza.wcr.qdsl.core.columns.metadata.IntColumnMetadata;
import com.dorviza.wcr.qdsl.core.columns.metadata.ObjectIDColumnMetadata;
import com.dorviza.wcr.qdsl.core.columns.metadata.ShortColumnMetadata;
import com.dorviza.wcr.qdsl.core.columns.metadata.StringColumnMetadata;
import com.dorviza.wcr.qdsl.core.columns.metadata.TextColumnMetadata;
import com.dorviza.wcr.qdsl.core.columns.metadata.TimestampColumnMetadata;
import com.dorviza.wcr.qdsl.core.tables.builders.BinaryColumnBuilder;
import com.dorviza.wcr.qdsl.core.tables.builders.BooleanColumnBuilder;
import com.dorviza.wcr.qdsl.core.tables.builders.DoubleColumnBuilder;
import com.dorviza.wcr.qdsl.core.tables.builders.IntColumnBuilder;
import com.dorviza.wcr.qdsl.core.tables.builders.ObjectIDColumnBuilder;
import com.dorviza.wcr.qdsl.core.tables.builders.ShortColumnBuilder;
import com.dorviza.wcr.qdsl.core.tables.builders.StringColumnBuilder;
import com.dorviza.wcr.qdsl.core.tables.builders.TextColumnBuilder;
import com.dorviza.wcr.qdsl.core.tables.builders.TimestampColumnBuilder;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public abstract class QTable<T> extends WRelationalPath<T> {
	
	private static final long serialVersionUID=1L;

	/**
	 * Filled only through addMetadata, in the order columns are registered.
	 */
	private final List<IColumn<?,?>> tableColumns=new ArrayList<>();
	
	protected QTable(Class<? extends T> type, String alias,String table){
		super(type,alias,table);
	}
	
	protected QTable(Class<? extends T> type, String table){
		// The table name doubles as the alias.
		super(type,table,table);
	}

	/**
	 * isPrimaryKeyPart matches against the columnName of each column in this list.
	 */
	public abstract List<IColumn<?,?>> primaryKey();
	
	public abstract Optional<QDataList> defaultData();

	public abstract List<QLink> foreignKeys();

	public abstract List<QIndex> indices();
	
	public final List<IColumn<?, ?>> tableColumns(){
		// Read-only view over the live list, so columns registered later still appear in it.
		return Collections.unmodifiableList(tableColumns);
	}
	
	public Optional<? extends IColumn<?, ?>> column(String name){
		// Matching ignores case, so "id" finds a column named "Id"; if two names differ only in
		// case, the first one registered wins.
		return this.tableColumns.stream().filter(column->column.columnName().equalsIgnoreCase(name)).findFirst();
	}
	
	public IColumn<?, ?> requireColumn(String name){
		return column(name).orElseThrow(()-> new IllegalArgumentException("Column '%s' not found in table '%s'".formatted(name,getTableName())));
	}


	private ColumnMetadata createColumn(AColumnMetadata md){
		// The index is one more than the count registered so far, so the first column gets 1 and a
		// column created when two exist gets 3. It lines up with the column's position only if
		// each column reaches addMetadata before the next one is created.
		ColumnMetadata result=ColumnMetadata.named(md.columnName()).withIndex(this.tableColumns.size()+1);
		// The metadata stays nullable unless AColumnMetadata reports nullable as false.
		if(!md.nullable()) result=result.notNull();
		return result;
	}

	public boolean isPrimaryKeyPart(String columnName){
		// Compares names ignoring case, and calls primaryKey() again on every check.
		return primaryKey().stream().anyMatch(k->columnName.equalsIgnoreCase(k.columnName()));
	}
	
	@Override
	protected <V extends IColumn<?,?>> V addMetadata(V column, ColumnMetadata md) {
		// Records the instance the superclass returns rather than the argument.
		V result= super.addMetadata(column, md);
		this.tableColumns.add(result);
		return result;
	}


	//Column Builders
	//----------------------------------------------------------------------------------------------------------------------------------------------------------
	protected ObjectIDColumnBuilder objectIDColumn(String name){
		// The method reference resolves to the private build overload that takes an
		// ObjectIDColumnBuilder. The other builder methods follow the same pattern with their own
		// builder types.
		return new ObjectIDColumnBuilder(name, this::build);
	}

	private ObjectIDColumn build(ObjectIDColumnBuilder builder){
		ObjectIDColumnMetadata data=builder.metadata();
		ColumnMetadata md=createColumn(data);
		// createColumn runs before the column is passed on, so its index counts only the columns
		// registered earlier.
		return createObjectIDColumn(new ObjectIDColumn(this,data), md);
	}

	protected BooleanColumnBuilder booleanColumn(String name){
		return new BooleanColumnBuilder(name, this::build);
	}

	private BooleanColumn build(BooleanColumnBuilder builder){
		BooleanColumMetadata data=builder.metadata();
		ColumnMetadata md=createColumn(data);
		return createBooleanColumn(new BooleanColumn(this,data), md);
	}

	protected TimestampColumnBuilder timestampColumn(String name){
		return new TimestampColumnBuilder(name, this::build);
	}

	private TimestampColumn build(TimestampColumnBuilder builder){
		TimestampColumnMetadata data=builder.metadata();
		ColumnMetadata md=createColumn(data);
		return createTimestampColumn(new TimestampColumn(this,data), md);
	}

	protected StringColumnBuilder stringColumn(String name){
		return new StringColumnBuilder(name, this::build);
	}

	private StringColumn build(StringColumnBuilder builder){
		StringColumnMetadata data=builder.metadata();
		ColumnMetadata md=createColumn(data);
		return createStringColumn(new StringColumn(this,data), md);
	}

	protected DoubleColumnBuilder doubleColumn(String name){
		return new DoubleColumnBuilder(name, this::build);
	}

	private DoubleColumn build(DoubleColumnBuilder builder){
		DoubleColumnMetadata data=builder.metadata();
		ColumnMetadata md=createColumn(data);
		return createDoubleColumn(new DoubleColumn(this,data), md);
	}

	protected ShortColumnBuilder shortColumn(String name){
		return new ShortColumnBuilder(name, this::build);
	}

	private ShortColumn build(ShortColumnBuilder builder){
		ShortColumnMetadata data=builder.metadata();
		ColumnMetadata md=createColumn(data);
		return createSmallIntColumn(new ShortColumn(this,data), md);
	}

	protected IntColumnBuilder intColumn(String name){
		return new IntColumnBuilder(name, this::build);
	}

	private IntColumn build(IntColumnBuilder builder){
		IntColumnMetadata data=builder.metadata();
		ColumnMetadata md=createColumn(data);
		return createIntColumn(new IntColumn(this,data), md);
	}

	protected BinaryColumnBuilder binaryColumn(String name){
		return new BinaryColumnBuilder(name, this::build);
	}

	private BinaryColumn build(BinaryColumnBuilder builder){
		BinaryColumnMetadata data=builder.metadata();
		ColumnMetadata md=createColumn(data);
		return createBinaryColumn(new BinaryColumn(this,data), md);
	}

	protected TextColumnBuilder textColumn(String name){
		return new TextColumnBuilder(name, this::build);
	}

	private TextColumn build(TextColumnBuilder builder){
		TextColumnMetadata data=builder.metadata();
		ColumnMetadata md=createColumn(data);
		return createTextColumn(new TextColumn(this,data), md);
	}

	protected ObjectIDColumn defaultIDColumn() {
		// Goes through objectIDColumn, so this column is registered and indexed like any other.
		return objectIDColumn("Id").build();
	}

	protected BooleanColumn defaultDeletedColumn(){
		return booleanColumn("Deleted").build();
	}

	protected TimestampColumn defaultLastModifiedColumn(){
		// Unlike the other defaults, this one asks the builder for a current-date default before
		// building.
		return timestampColumn("Last_Modified").defaultCurrentDate().build();
	}
	
}
