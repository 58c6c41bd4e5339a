/*
 * Defines a database view listing each user's homepage sections together with that user's order
 * and column for each section. getQuery joins the user homepage setup rows to their homepage
 * section and to their user. It keeps only rows whose deleted flag is false in all three tables.
 * It then maps each selected source column onto a column of the generated view type returned by
 * getTable. tableDependencies names the same three tables the query reads, and the view needs no
 * other view or procedure.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserHomepageSetupQView;
import com.dorviza.wcr.db.schemas.definition.table.QHomepageSectionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserHomepageSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class UserHomepageSetupQView extends QView {

  /**
   * Returns the shared generated view instance; getQuery reads its column paths as the targets of
   * the selection.
   */
  @Override
  public QUserHomepageSetupQView getTable() {
    return QUserHomepageSetupQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    QUserHomepageSetupQView q = getTable();
    QUserHomepageSetupTable userHomepageSetup = new QUserHomepageSetupTable();
    QHomepageSectionsTable homepageSections = new QHomepageSectionsTable();
    QUsersTable users = new QUsersTable();
    // Each add pairs a source column with the view column it fills, so a new view column needs an
    // entry here. The users table contributes only its id to the selection, while its deleted flag
    // is used in the filter below.
    QList selection = list()
        .add(userHomepageSetup.id, q.uhpssID)
        .add(userHomepageSetup.sectionOrder, q.uhpssSectionOrder)
        .add(userHomepageSetup.layoutColumn, q.uhpssLayoutColumn)
        .add(homepageSections.id, q.hpsID)
        .add(homepageSections.name, q.hpsName)
        .add(homepageSections.labelTag, q.hpsLabelTag)
        .add(homepageSections.uRL, q.hpsURL)
        .add(homepageSections.scope, q.hpsScope)
        .add(homepageSections.licenseType, q.hpsLicenseType)
        .add(homepageSections.isDefault, q.hpsIsDefault)
        .add(homepageSections.defaultOrder, q.hpsDefaultOrder)
        .add(users.id, q.uID)
        .build();
    // A result row is built from a setup row whose section id and user id match existing section
    // and user rows, provided none of the three is marked deleted.
    return query().select(selection)
        .from(userHomepageSetup)
        .join(homepageSections).on(userHomepageSetup.homepageSectionID.eq(homepageSections.id))
        .join(users).on(userHomepageSetup.userID.eq(users.id))
        .where(userHomepageSetup.deleted.isFalse().and(homepageSections.deleted.isFalse()).and(users.deleted.isFalse()));
  }

  /**
   * Lists exactly the three tables used in getQuery; the order here differs from the query's from
   * and join order.
   */
  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(TableSpecification.HOMEPAGE_SECTIONS, TableSpecification.USERS, TableSpecification.USER_HOMEPAGE_SETUP);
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
