/*
 * Maps S2Application objects to the applications table and loads them, with both loaders skipping
 * rows flagged deleted.
 */
package com.dorviza.webcenter.dal.applications;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.applications.S2Application;
import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QS2ApplicationsTable;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class S2ApplicationDB extends ABaseObjectDB<S2Application, QS2ApplicationsTable> {

  private static final QS2ApplicationsTable TABLE = QS2ApplicationsTable.TABLE;
  /**
   * The extensions list is stored as one comma-joined string: ["pdf","ai"] becomes "pdf,ai", and
   * reading " pdf, ,ai " trims the parts and drops blank ones to give ["pdf","ai"]; values
   * rejected by checkForValue give an empty list. Empty optional translation keys and icons are
   * written as null.
   */
  private static final MappingDefinition<S2Application> tableDefinition = MappingDefinition.builder(S2Application.class, TABLE)
      .add(TABLE.applicationId.link(S2Application::applicationId, S2Application::setApplicationId))
      .add(TABLE.url.link(S2Application::url, S2Application::setUrl))
      .add(TABLE.extensions.link(a -> String.join(",", a.extensions()), (a, v) -> a.setExtensions(!StringUtils.checkForValue(v) ? List.of() : Arrays.stream(v.split(",")).map(String::trim).filter(s -> !s.isBlank()).toList())))
      .add(TABLE.translationKey.link(obj -> obj.translationKey().orElse(null), S2Application::setTranslationKey))
      .add(TABLE.icon.link(obj -> obj.icon().orElse(null), S2Application::setIcon))
      .build();

  public S2ApplicationDB() {
    super(TABLE);
  }

  @Override
  protected MappingDefinition<S2Application> tableDefinition() {
    return tableDefinition;
  }

  public List<S2Application> loadAll() {
    return wcrQuery.select(query -> query.select(tableDefinition).from(TABLE).where(TABLE.deleted.isFalse()));
  }

  @Override
  protected String getIndexName() {
    return "LastS2ApplicationsIndex";
  }

  public Optional<S2Application> loadByApplicationId(String applicationId) {
    // Matches the application ID only among rows not flagged deleted, so a soft-deleted
    // application is not found.
    return wcrQuery.selectOne(
        query -> query.select(tableDefinition).from(TABLE)
            .where(TABLE.applicationId.eq(applicationId).and(TABLE.deleted.isFalse())));
  }


}
