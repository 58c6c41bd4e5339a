/*
 * Describes the Doctype_AutoNaming table as typed column fields plus four overridden hooks: the
 * sites-table column it uses, its outgoing links, its indices and its seed data, of which there is
 * none. Each row ties a document type, optionally with a project, to a prefix, a suffix, a counter
 * length and several integer option codes. Two of those options each come with their own task type
 * id column. The link and index lists are rebuilt with List.of on every call, so each call returns
 * a new immutable list.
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

import java.util.List;
import java.util.Optional;

public class QDoctypeAutoNamingTable extends QIdTable<QDoctypeAutoNamingTable>
{

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Doctype_AutoNaming";
	// TODO cl√©s primaires???
	public static final QDoctypeAutoNamingTable TABLE = new QDoctypeAutoNamingTable();

	public final ObjectIDColumn projectID = objectIDColumn("Project_ID").nullable().build();
	public final ObjectIDColumn docTypeID = objectIDColumn("DocType_ID").build();
	public final StringColumn prefix = stringColumn("Prefix").size(150).nullable().build();
	public final StringColumn suffix = stringColumn("Suffix").size(150).nullable().build();
	/**
	 * Counter_Length defaults to 0 while the option columns default to 2; being nullable, they can
	 * still hold an explicit null.
	 */
	public final IntColumn counterLength = intColumn("Counter_Length").defaultValue(0).nullable().build();
	public final IntColumn autonameOption = intColumn("Autoname_Option").defaultValue(2).nullable().build();
	/**
	 * Scope gets no defaultValue call, so its default of 1 exists only as description text and not
	 * as a column default.
	 */
	public final BooleanColumn scope = booleanColumn("Scope").description("Default value: '1'").build();
	public final ObjectIDColumn categoryId = objectIDColumn("Category_Id").nullable().build();
	public final IntColumn categoryOption = intColumn("Category_Option").defaultValue(2).nullable().build();
	/**
	 * Unlike Autoname_Option and Category_Option, the two start-task options are not nullable, so
	 * every row carries a value, 2 when none is given.
	 */
	public final IntColumn startTaskNewOption = intColumn("StartTask_New_Option").defaultValue(2).build();
	public final ObjectIDColumn startTaskNewTaskTypeID = objectIDColumn("StartTask_New_TaskTypeID").nullable().build();
	public final IntColumn startTaskVersionOption = intColumn("StartTask_Version_Option").defaultValue(2).build();
	public final ObjectIDColumn startTaskVersionTaskTypeID = objectIDColumn("StartTask_Version_TaskTypeID").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		// Selects sites.lastDocTypeAutoNamingIndex; each table in this package returns its own
		// column of the sites table here.
		return sites.lastDocTypeAutoNamingIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		QProjectsTable projects = new QProjectsTable();
		QDocTypesTable docTypes = new QDocTypesTable();
		QCategoriesTable categories = new QCategoriesTable();
		QWCTaskTypeTable tasktypes = new QWCTaskTypeTable();

		// projectID and categoryId are nullable yet use hard links, while both task type columns
		// use soft links that share the one tasktypes instance.
		return List.of(
			QLink.hardLink(projectID, projects).build(),
			QLink.hardLink(docTypeID, docTypes).build(),
			QLink.hardLink(categoryId, categories).build(),
			QLink.softLink(startTaskNewTaskTypeID, tasktypes).build(),
			QLink.softLink(startTaskVersionTaskTypeID, tasktypes).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData()
	{
		return Optional.empty();
	}
	
	@Override
	public List<QIndex> indices() 
	{	
	    // Three single-column indices cover the category and the two task type columns;
	    // DocTypeAutoNamingIndex covers project then document type, and since none is unique,
	    // several rows may share a project and document type.
	    return List.of(
	    		QIndex.builder("DoctypeAutoName_CatId_Indx").columns(categoryId).build(),
	    		QIndex.builder("DoctypeAutoName_VerTaskId_Indx").columns(startTaskVersionTaskTypeID).build(),
	    		QIndex.builder("DocTypeAutoNamingIndex").columns(projectID, docTypeID).build(),
	    		QIndex.builder("DoctypeAutoName_NewTaskId_Indx").columns(startTaskNewTaskTypeID).build()
		);
	}

	public QDoctypeAutoNamingTable(String alias)
	{
		// Both constructors pass the class and TABLE_NAME to the base constructor; this one also
		// hands over an alias.
		super(QDoctypeAutoNamingTable.class, alias, TABLE_NAME);
	}

	public QDoctypeAutoNamingTable()
	{
		super(QDoctypeAutoNamingTable.class, TABLE_NAME);
	}

}
