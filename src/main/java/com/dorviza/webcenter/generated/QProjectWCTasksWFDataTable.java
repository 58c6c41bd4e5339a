/*
 * Describes the Project_WCTasks_WFData table for QueryDSL SQL. It has six columns: an id, a
 * modification timestamp, two binary columns and two object-id columns. The static TABLE serves as
 * the default reference, and the alias constructor gives an independently named one for queries
 * that need the table twice.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BinaryColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings("unused")
public class QProjectWCTasksWFDataTable extends QDSLWebcenterTable<QProjectWCTasksWFDataTable> {


    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Project_WCTasks_WFData";
    /**
     * Built during class initialization. TABLE_NAME is a compile-time constant, so it is never
     * read before it is set.
     */
    public static final QProjectWCTasksWFDataTable TABLE = new QProjectWCTasksWFDataTable();


    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(2));
    /**
     * From here to the end, no column carries notNull. In the metadata, only Id and Last_Modified
     * are declared not-null.
     */
    public final BinaryColumn workflowXML = createBinaryColumn("workflowXML", ColumnMetadata.named("Workflow_XML").withIndex(3));
    public final BinaryColumn wfReportXML = createBinaryColumn("wfReportXML", ColumnMetadata.named("Wf_Report_XML").withIndex(4));
    public final ObjectIDColumn workflowFPID = createObjectIDColumn("workflowFPID", ColumnMetadata.named("Workflow_FP_ID").withIndex(5));
    /**
     * Report_FP_ID is the last column, at index 6. A new column would take index 7 to keep
     * positions matching declaration order.
     */
    public final ObjectIDColumn reportFPID = createObjectIDColumn("reportFPID", ColumnMetadata.named("Report_FP_ID").withIndex(6));



    public QProjectWCTasksWFDataTable(String alias) {
        super(QProjectWCTasksWFDataTable.class, alias, TABLE_NAME);
    }

    public QProjectWCTasksWFDataTable() {
        super(QProjectWCTasksWFDataTable.class, TABLE_NAME);
    }


}
