/*
 * Builds the saved-search visibility view, which gives one row per visibility entry with the names
 * of the group, company and location it refers to. The saved search is inner-joined to its
 * visibility rows. Each of the three target kinds is left-joined, so an entry that names only one
 * kind keeps null columns for the other two.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QSavedSearchVisibilityQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QSavedSearchVisibilityTable;
import com.dorviza.wcr.db.schemas.definition.table.QSavedSearchesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class SavedSearchVisibilityQView extends QView {

	@Override
	public QSavedSearchVisibilityQView getTable() {
		return QSavedSearchVisibilityQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		QSavedSearchVisibilityQView q = getTable();
		QSavedSearchVisibilityTable savedSearchVisibility = new QSavedSearchVisibilityTable();
		QSavedSearchesTable savedSearches = new QSavedSearchesTable();
		QGroupsTable groups = new QGroupsTable();
		QCompaniesTable companies = new QCompaniesTable();
		QLocationsTable locations = new QLocationsTable();

		// Only ids and display names are selected. The saved search supplies only its id, and none
		// of the target tables' deleted flags appear in the view.
		QList selection = list().add(savedSearchVisibility.id, q.ssvID)
				.add(savedSearches.id, q.ssID)
				.add(groups.id, q.gID)
				.add(groups.groupName, q.gGroupName)
				.add(companies.id, q.cID)
				.add(companies.companyName, q.cCompanyName)
				.add(locations.id, q.lID)
				.add(locations.locationName, q.lLocationName)
				.build();

		// A saved search with no visibility entries produces no row. Only the visibility rows are
		// filtered on deleted. A visibility row whose groupID, companyID or locationID is null or
		// unmatched still appears, with those name columns null. Referenced groups, companies or
		// locations that are flagged deleted are still joined.
		return query()
				.select(selection)
				.from(savedSearches)
				.join(savedSearchVisibility)
				.on(savedSearches.id.eq(savedSearchVisibility.savedSearchID))
				.leftJoin(groups)
				.on(savedSearchVisibility.groupID.eq(groups.id))
				.leftJoin(companies)
				.on(savedSearchVisibility.companyID.eq(companies.id))
				.leftJoin(locations)
				.on(savedSearchVisibility.locationID.eq(locations.id))
				.where(savedSearchVisibility.deleted.isFalse());
	}

	@Override
	public List<TableSpecification> tableDependencies() {
		// Lists all five tables the query reads, including the three that are only left-joined.
		return List.of(TableSpecification.LOCATIONS, TableSpecification.COMPANIES,
				TableSpecification.SAVED_SEARCH_VISIBILITY, TableSpecification.GROUPS,
				TableSpecification.SAVED_SEARCHES);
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
