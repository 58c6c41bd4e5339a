/*
 * Describes the RuleEngine_Triggers table, which ties a project to a rule with an optional
 * timestamp. Both reference columns are hard-linked, to QProjectsTable and QRuleEngineRulesTable,
 * and the same pair backs a non-unique index. The counter column taken from QSitesTable is
 * lastRETriggersID.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QRuleEngineTriggersTable extends QIdTable<QRuleEngineTriggersTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "RuleEngine_Triggers";

  public static final QRuleEngineTriggersTable TABLE = new QRuleEngineTriggersTable();

  public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();

  public final ObjectIDColumn ruleId = objectIDColumn("Rule_Id").build();

  /**
   * Nullable, so a trigger row may exist with no time recorded.
   */
  public final TimestampColumn timestamp = timestampColumn("Timestamp")
      .nullable()
      .description("Unexpected database column type: datetime2")
      .build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastRETriggersID;
  }

  @Override
  public List<QLink> foreignKeys() {
    final QProjectsTable projects = new QProjectsTable();
    final QRuleEngineRulesTable ruleEngineRules = new QRuleEngineRulesTable();
    // Links are returned in column order: project first, then rule.
    return List.of(
        QLink.hardLink(projectId, projects).build(),
        QLink.hardLink(ruleId, ruleEngineRules).build());
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    // Not unique, so the same project and rule pair may occur in several rows, for example with
    // different timestamps.
    return List.of(
        QIndex.builder("RE_Triggers_ProjectRule_Index")
            .columns(projectId, ruleId)
            .build()
    );
  }

  public QRuleEngineTriggersTable(String alias) {
    super(QRuleEngineTriggersTable.class, alias, TABLE_NAME);
  }

  public QRuleEngineTriggersTable() {
    super(QRuleEngineTriggersTable.class, TABLE_NAME);
  }
}
