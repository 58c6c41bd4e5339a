/*
 * Defines a view of each company's homepage layout, with one row per homepage setup entry. Each
 * row carries the entry's order and column, the homepage section it places and the company id.
 * getQuery builds this from the setup, sections and companies tables with inner joins. The
 * dependency methods report those three tables and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QCompanyHomepageSetupQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QCompanyHomepageSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QHomepageSectionsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class CompanyHomepageSetupQView extends QView {

    @Override
    public QCompanyHomepageSetupQView getTable() {
        return QCompanyHomepageSetupQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QCompanyHomepageSetupQView q = getTable();
        QCompanyHomepageSetupTable companyHomepageSetup = new QCompanyHomepageSetupTable();
        QHomepageSectionsTable homepageSections = new QHomepageSectionsTable();
        QCompaniesTable companies = new QCompaniesTable();

        // Setup and section columns are selected in full, but only the company id is taken from
        // companies.
        QList selection = list()
                .add(companyHomepageSetup.id, q.chpssID)
                .add(companyHomepageSetup.sectionOrder, q.chpssSectionOrder)
                .add(companyHomepageSetup.layoutColumn, q.chpssLayoutColumn)
                .add(homepageSections.id, q.hpsID)
                .add(homepageSections.name, q.hpsName)
                .add(homepageSections.labelTag, q.hpsLabelTag)
                .add(homepageSections.uRL, q.hpsURL)
                .add(homepageSections.scope, q.hpsScope)
                .add(homepageSections.licenseType, q.hpsLicenseType)
                .add(homepageSections.isDefault, q.hpsIsDefault)
                .add(homepageSections.defaultOrder, q.hpsDefaultOrder)
                .add(companies.id, q.cID)
                .build();

        // The companies join adds only cID, but together with the where clause it drops setup rows
        // whose company is deleted or absent. Likewise, a setup row pointing at a deleted section
        // is dropped: a company with five setup rows, one of which uses a deleted section, yields
        // four rows.
        return query()
                .select(selection)
                .from(companyHomepageSetup)
                .join(homepageSections).on(companyHomepageSetup.homepageSectionID.eq(homepageSections.id))
                .join(companies).on(companyHomepageSetup.companyID.eq(companies.id))
                .where(companyHomepageSetup.deleted.isFalse()
                        .and(homepageSections.deleted.isFalse())
                        .and(companies.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.COMPANIES, TableSpecification.HOMEPAGE_SECTIONS,
                TableSpecification.COMPANY_HOMEPAGE_SETUP);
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
