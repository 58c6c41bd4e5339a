/*
 * Defines a view listing live companies with their locations and menu, built from the companies,
 * locations and menus tables. getQuery starts from companies and left-joins the other two, pairing
 * each source column with a field of the generated view type from getTable. The dependency methods
 * report these three tables and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QCompanyListWithLocationsQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QMenusTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class CompanyListWithLocationsQView extends QView {

    @Override
    public QCompanyListWithLocationsQView getTable() {
        return QCompanyListWithLocationsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QCompanyListWithLocationsQView q = getTable();
        QCompaniesTable companies = new QCompaniesTable();
        // A menuID that matches no live menu leaves the menu columns null rather than removing the
        // company.
        QMenusTable menus = new QMenusTable();
        QLocationsTable locations = new QLocationsTable();

        // Each row repeats the company and menu columns once per live location. A company with two
        // live locations and one deleted location gives two rows, while a company with no live
        // location gives one row whose location columns are null. Testing the location deleted
        // flag in the where clause instead would drop that company, since a null flag fails
        // isFalse.
        QList selection = list()
                .add(companies.id, q.cID)
                .add(companies.deleted, q.cDeleted)
                .add(companies.lastModified, q.cLastModified)
                .add(companies.companyName, q.cCompanyName)
                .add(companies.legalName, q.cLegalName)
                .add(companies.menuID, q.cMenuID)
                .add(menus.id, q.mID)
                .add(menus.deleted, q.mDeleted)
                .add(menus.lastModified, q.mLastModified)
                .add(menus.menuName, q.mMenuName)
                .add(menus.menuDescription, q.mMenuDescription)
                .add(locations.id, q.lID)
                .add(locations.deleted, q.lDeleted)
                .add(locations.lastModified, q.lLastModified)
                .add(locations.locationName, q.lLocationName)
                .add(locations.locationShortName, q.lLocationShortName)
                .add(locations.companyID, q.lCompanyID)
                .add(locations.addr1, q.lAddr1)
                .add(locations.addr2, q.lAddr2)
                .add(locations.city, q.lCity)
                .add(locations.locationState, q.lLocationState)
                .add(locations.zip, q.lZip)
                .add(locations.country, q.lCountry)
                .add(locations.phone, q.lPhone)
                .add(locations.fax, q.lFax)
                .build();

        // Deleted flags of the left-joined tables are tested in their join conditions; the where clause tests companies.
        return query()
                .select(selection)
                .from(companies)
                .leftJoin(locations).on(companies.id.eq(locations.companyID).and(locations.deleted.isFalse()))
                .leftJoin(menus).on(companies.menuID.eq(menus.id).and(menus.deleted.isFalse()))
                .where(companies.deleted.isFalse());
    }

    /**
     * The order here differs from the join order in getQuery; the list only names which tables the
     * view reads.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.LOCATIONS, TableSpecification.COMPANIES, TableSpecification.MENUS);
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
