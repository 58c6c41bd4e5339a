/*
 * Declares Project_WCTasks_WFData, a side table holding a task's workflow and report XML blobs
 * together with optional file-pointer references to JSON copies of them. Its id is both the
 * primary key and a hard link to PROJECT_WCTasks, so each row belongs to one task and there is at
 * most one row per task. It extends QTable directly rather than QIdTable, so the id and
 * last-modified columns are created explicitly.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QProjectWCTasksWFDataTable extends QTable<QProjectWCTasksWFDataTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_WCTasks_WFData";

    public static final QProjectWCTasksWFDataTable TABLE = new QProjectWCTasksWFDataTable();

    /**
     * Not generated independently: its value must be the id of an existing PROJECT_WCTasks row.
     */
    public final ObjectIDColumn id = defaultIDColumn();
    public final TimestampColumn lastModified = defaultLastModifiedColumn();
    public final BinaryColumn workflowXML = binaryColumn("Workflow_XML").nullable().build();
    public final BinaryColumn wfReportXML = binaryColumn("Wf_Report_XML").nullable().build();
    /**
     * Soft links to the file-pointer table, so the blob columns and the file pointers may each be
     * empty.
     */
    public final ObjectIDColumn workflowFPID = objectIDColumn("Workflow_FP_ID").nullable()
    	.description("Identifies a file storing the workflow xml in json generic data format").build();
    public final ObjectIDColumn reportFPID = objectIDColumn("Report_FP_ID").nullable()
    	.description("Identifies a file storing the report xml in json generic data format").build();
    
    @Override
    public List<IColumn<?, ?>> primaryKey() {
    	// The key is the id column alone, which keeps a single workflow-data row per task.
    	return Collections.singletonList(id);
    }
    
    @Override
    public List<QLink> foreignKeys() {
        QProjectWCTasksTable pROJECTWCTasks = new QProjectWCTasksTable();
        QFilePointerTable filePointer = new QFilePointerTable();
        // Both file-pointer columns target the same QFilePointerTable instance.
        return List.of(
            QLink.hardLink(id, pROJECTWCTasks).build()
            , QLink.softLink(workflowFPID, filePointer).build()
            , QLink.softLink(reportFPID, filePointer).build()
        );
    }
    
    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }
    
    @Override
    public List<QIndex> indices() {
    	return Collections.emptyList();
    }
    
    public QProjectWCTasksWFDataTable(String alias) {
        super(QProjectWCTasksWFDataTable.class, alias, TABLE_NAME);
        
    }
    
    public QProjectWCTasksWFDataTable() {
        super(QProjectWCTasksWFDataTable.class, TABLE_NAME);
    }
}
