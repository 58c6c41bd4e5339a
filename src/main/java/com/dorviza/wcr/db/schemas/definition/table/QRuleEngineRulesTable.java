/*
 * Describes the RuleEngine_Rules table, which holds a required name, an optional description and a
 * binary rule body. It declares no links, default data or indices of its own. The rules collection
 * and triggers tables point at it, and its counter column from QSitesTable is
 * lastRuleEngineRulesIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QRuleEngineRulesTable extends QIdTable<QRuleEngineRulesTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "RuleEngine_Rules";

  public static final QRuleEngineRulesTable TABLE = new QRuleEngineRulesTable();

  /**
   * No unique index is declared, so two rules may share the same name.
   */
  public final StringColumn ruleName = stringColumn("RuleName").size(256).build();

  public final StringColumn ruleDescription = stringColumn("RuleDescription").size(256).nullable().build();

  /**
   * A binary payload with no size or nullable call, unlike the string columns.
   */
  public final BinaryColumn ruleData = binaryColumn("RuleData").build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastRuleEngineRulesIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    // Empty because this table is only a link target for other tables.
    return Collections.emptyList();
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    return Collections.emptyList();
  }

  public QRuleEngineRulesTable(String alias) {
    super(QRuleEngineRulesTable.class, alias, TABLE_NAME);
  }

  public QRuleEngineRulesTable() {
    super(QRuleEngineRulesTable.class, TABLE_NAME);
  }
}
