/*
 * Defines a database view that pairs each live default homepage setup row with the homepage
 * section it places. getTable supplies the generated view columns, and getQuery maps setup and
 * section columns onto them through a single inner join. The three dependency methods report what
 * that query reads: the two tables, and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDefaultHomepageSetupQView;
import com.dorviza.wcr.db.schemas.definition.table.QDefaultHomepageSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QHomepageSectionsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DefaultHomepageSetupQView extends QView {

    @Override
    public QDefaultHomepageSetupQView getTable() {
        return QDefaultHomepageSetupQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QDefaultHomepageSetupQView q = getTable();

        final QDefaultHomepageSetupTable defaultHomepageSetup = new QDefaultHomepageSetupTable();
        final QHomepageSectionsTable homepageSections = new QHomepageSectionsTable();

        // Each add pairs a source column with the view column it fills; the dhpss columns come
        // from the setup row and the hps columns from the joined section.
        final QList selection = list()
            .add(defaultHomepageSetup.id, q.dhpssID)
            .add(defaultHomepageSetup.defaultOrder, q.dhpssDefaultOrder)
            .add(defaultHomepageSetup.layoutColumn, q.dhpssLayoutColumn)
            .add(homepageSections.id, q.hpsID)
            .add(homepageSections.name, q.hpsName)
            .add(homepageSections.labelTag, q.hpsLabelTag)
            .add(homepageSections.uRL, q.hpsURL)
            .add(homepageSections.scope, q.hpsScope)
            .add(homepageSections.licenseType, q.hpsLicenseType)
            .add(homepageSections.isDefault, q.hpsIsDefault)
            .add(homepageSections.defaultOrder, q.hpsDefaultOrder)
            .build();

        // The join is inner, so a setup row whose homepageSectionID matches no section id gives no
        // row at all rather than a row with null hps columns. Both deleted flags must be false, so
        // a live setup row that points at a deleted section is dropped too.
        return query()
            .select(selection)
            .from(defaultHomepageSetup)
            .join(homepageSections).on(defaultHomepageSetup.homepageSectionID.eq(homepageSections.id))
            .where(defaultHomepageSetup.deleted.isFalse().and(homepageSections.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Kept in step with the two tables joined in getQuery.
        return List.of(TableSpecification.DEFAULT_HOMEPAGE_SETUP, TableSpecification.HOMEPAGE_SECTIONS);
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
