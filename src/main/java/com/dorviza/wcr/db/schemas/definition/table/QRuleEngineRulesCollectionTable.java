/*
 * Describes the RuleEngine_RulesCollection table, which places rules into collections with an
 * order and an enabled flag. Only the rule column is hard-linked, to QRuleEngineRulesTable. The
 * collection column has no link and is covered by a non-unique index instead. The counter column
 * taken from QSitesTable is lastRERulesCollectionIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QRuleEngineRulesCollectionTable extends QIdTable<QRuleEngineRulesCollectionTable> {

  private static final long serialVersionUID = 1L;

  public static final String TABLE_NAME = "RuleEngine_RulesCollection";

  public static final QRuleEngineRulesCollectionTable TABLE = new QRuleEngineRulesCollectionTable();

  public final ObjectIDColumn ruleID = objectIDColumn("Rule_ID").build();

  public final ObjectIDColumn collectionID = objectIDColumn("Collection_ID").build();

  /**
   * Defaults to 0, so rows inserted without an order share that value and this column alone does
   * not rank them.
   */
  public final ShortColumn ruleOrder = shortColumn("Rule_Order").defaultValue(0).build();

  /**
   * Unlike Rule_Order, the default here is only description text; no defaultValue call is made.
   */
  public final BooleanColumn enabled = booleanColumn("Enabled").description("Default value: '1'").build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastRERulesCollectionIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    final QRuleEngineRulesTable ruleEngineRules = new QRuleEngineRulesTable();
    return List.of(QLink.hardLink(ruleID, ruleEngineRules).build());
  }

  @Override
  public Optional<QDataList> defaultData() {
    return Optional.empty();
  }

  @Override
  public List<QIndex> indices() {
    // Not unique, so as far as this table declares, a rule can be listed in the same collection
    // more than once.
    return List.of(
        QIndex.builder("RE_RulesCollection_Index")
            .columns(collectionID)
            .build()
    );
  }

  public QRuleEngineRulesCollectionTable(String alias) {
    super(QRuleEngineRulesCollectionTable.class, alias, TABLE_NAME);
  }

  public QRuleEngineRulesCollectionTable() {
    super(QRuleEngineRulesCollectionTable.class, TABLE_NAME);
  }
}
