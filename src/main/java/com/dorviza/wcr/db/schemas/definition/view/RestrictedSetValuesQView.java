/*
 * Builds the view of restricted-set values, each row carrying the columns of the set it belongs
 * to. The values table drives the query, and the set table is attached through the value's rSetId.
 * Like the other views, it depends only on base tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QRestrictedSetValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QRestrictedSetValuesTable;
import com.dorviza.wcr.db.schemas.definition.table.QRestrictedSetsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class RestrictedSetValuesQView extends QView {

	@Override
	public QRestrictedSetValuesQView getTable() {
		return QRestrictedSetValuesQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		QRestrictedSetValuesQView q = getTable();
		QRestrictedSetValuesTable restrictedSetValues = new QRestrictedSetValuesTable();
		QRestrictedSetsTable restrictedSets = new QRestrictedSetsTable();

		// The value columns come first, then the set columns. Both deleted flags are selected as
		// columns, not filtered on.
		QList selection = list().add(restrictedSetValues.id, q.rsetvalID)
				.add(restrictedSetValues.deleted, q.rsetvalDeleted)
				.add(restrictedSetValues.lastModified, q.rsetvalLastModified)
				.add(restrictedSetValues.value, q.rsetvalValue)
				.add(restrictedSets.id, q.rsetID)
				.add(restrictedSets.deleted, q.rsetDeleted)
				.add(restrictedSets.lastModified, q.rsetLastModified)
				.add(restrictedSets.rSetName, q.rsetName)
				.add(restrictedSets.allowManual, q.rsetAllowManual)
				.add(restrictedSets.unitTypeId, q.rsetUnitTypeID)
				.add(restrictedSets.rightToLeft, q.rsetRightToLeft)
				.build();

		// The left join keeps every value row. A value whose rSetId is null or matches no set
		// still appears, with all rset columns null. Neither table is filtered on deleted, so
		// callers must check rsetvalDeleted and rsetDeleted themselves.
		return
		query()
				.select(selection)
				.from(restrictedSetValues)
				.leftJoin(restrictedSets)
				.on(restrictedSetValues.rSetId.eq(restrictedSets.id));
	}

	@Override
	public List<TableSpecification> tableDependencies() {
		// Lists both tables read by the query.
		return List.of(TableSpecification.RESTRICTED_SETS, TableSpecification.RESTRICTED_SET_VALUES);
	}

	@Override
	public List<ViewSpecification> viewDependencies() {
		return Collections.emptyList();
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		return Collections.emptyList();
	}
}
