/*
 * Selects old-table task ids for the XML migration, pages through them and counts them, and loads
 * a reduced task by id. selectTaskIds is the one query shared by the paging and counting methods.
 * It takes old rows flagged iSWF, not deleted, with a status in completedStatuses, and left-joins
 * the new table. It then keeps the rows where any workflow or report XML column is non-null in
 * either table.
 */
package com.dorviza.webcenter.dal.workflowtask;

import com.dorviza.webcenter.config.WCRQueryFactory;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.generated.QPROJECTWCTasksTable;
import com.dorviza.webcenter.generated.QProjectWCTasksWFDataTable;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.util.WCRQuery;
import com.google.common.collect.Lists;
import com.querydsl.core.types.dsl.BooleanExpression;

import jakarta.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class WorkflowXMLMigrationDB {

	@Inject
	private WCRQuery wcrQuery;
	
	private final Collection<String> completedStatuses = Lists.newArrayList("00001_0000000005", "00001_0000000003");

	private WCRSelectClause<String> selectTaskIds(WCRQueryFactory query) {
		QPROJECTWCTasksTable oldTable = OldProjectTaskDataTable.TABLE;
		QProjectWCTasksWFDataTable newTable = ProjectTaskDataTable.TABLE;
		
		BooleanExpression acceptWorkflowTask = 
				oldTable.iSWF.eq(true)
				.and(oldTable.deleted.eq(false))
				.and(oldTable.taskStatusID.in(completedStatuses));

		BooleanExpression oldXmlNotNull = 
				oldTable.wfReportXML.isNotNull()
				.or(oldTable.workflowXML.isNotNull());
		
		BooleanExpression newXmlNotNull = 
				newTable.workflowXML.isNotNull()
				.or(newTable.wfReportXML.isNotNull());
				
		// The left join keeps old rows with no new-table row; their new columns read as null, so
		// only the old XML can match them.
		return query
			.select(oldTable.id)
			.from(oldTable)
			.leftJoin(newTable).on(oldTable.id.eq(newTable.id))
			.where(acceptWorkflowTask.and(oldXmlNotNull.or(newXmlNotNull)));
	}
	
	public List<String> loadTaskIDsToMigrate(int offset, int batchsize){
		// Ordering by id gives the offset and limit a fixed sequence; offset counts rows, not
		// pages.
		return wcrQuery.select(q -> selectTaskIds(q).orderBy(OldProjectTaskDataTable.TABLE.id.asc()).limit(batchsize).offset(offset));
	}
	
	public int getAmountOfRecordsLeftToMigrate() {
		// The count from the shared query is narrowed to int.
		return (int) wcrQuery.count(this::selectTaskIds);
	}
	
	/**
	 * Uses ProjectTaskDB's migrationXMLLoader mapping and returns an empty Optional when no task
	 * has this id.
	 */
	public Optional<ProjectWcTask> loadMinimal(String taskid) {
		return wcrQuery.selectOne(q -> q.select(ProjectTaskDB.migrationXMLLoader).from(ProjectTaskDB.TABLE)
				.where(ProjectTaskDB.TABLE.id.eq(taskid)));
	}
}
