/*
 * Describes the Project_WCtask_Spec_ValueQ database view as a Querydsl relational path with 24
 * typed columns, grouped by name prefix into PWCTATTR_ (positions 1–2), BATTR_ (3–9), DOCREF_
 * (10–18) and DRPROP_ (19–24). Each public final field is built in its initializer by an inherited
 * create…Column factory from a ColumnMetadata giving the column's name and position, so every
 * instance, the shared TABLE included, has its own column objects. Values are exposed both as
 * TextColumn and as BinaryColumn, each paired with a boolean flag. Queries use TABLE directly or
 * an aliased instance when the view appears more than once.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QProjectWCtaskSpecValueQView is a Querydsl query type for Project_WCtask_Spec_ValueQ view
 */
public class QProjectWCtaskSpecValueQView extends WRelationalPath<QProjectWCtaskSpecValueQView> {

  /**
   * Fixed serialization version for the path object; changing it breaks deserialization of
   * instances written under the old value.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Both constructors pass this view name to the superclass, so aliased and default instances
   * target the same view.
   */
  public static final String TABLE_NAME = "Project_WCtask_Spec_ValueQ";
  /**
   * Shared default instance built once at class initialization; a self-join needs an aliased
   * instance as the second reference.
   */
  public static final QProjectWCtaskSpecValueQView TABLE = new QProjectWCtaskSpecValueQView();
  
  /**
   * The withIndex values run from 1 to 24 without gaps in field order; adding or moving a column
   * means renumbering every later index.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwctattrTaskID = this.createObjectIDColumn(ColumnMetadata.named("PWCTATTR_Task_Id").withIndex(1));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwctattrProjectID = this.createObjectIDColumn(ColumnMetadata.named("PWCTATTR_Project_Id").withIndex(2));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn battrID = this.createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(3));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn battrDeleted = this.createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(4));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn battrLastModified = this.createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(5));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn battrAttrID = this.createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(6));
  
  /**
   * The BATTR_ group carries a TextColumn value, a BinaryColumn XML value and the Uses_XML_Value
   * boolean side by side; nothing in this class picks one, so any choice between them is made by
   * the query or its caller.
   */
  public final com.dorviza.wcr.qdsl.core.columns.TextColumn battrAttrValue = this.createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(7));
  
  public final com.dorviza.wcr.qdsl.core.columns.BinaryColumn battrAttrValueXML = this.createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(8));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn battrUsesXMLValue = this.createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(9));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docrefID = this.createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(10));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn docrefDeleted = this.createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(11));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn docrefLastModified = this.createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(12));
  
  /**
   * DOCREF_Order is the only ShortColumn in this view; every other DOCREF_ column is an ID, a flag
   * or a timestamp.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ShortColumn docrefOrder = this.createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(13));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docrefDocVersionID = this.createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(14));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docrefDocAttrID = this.createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(15));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docrefProjAttrID = this.createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(16));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docrefTaskAttrID = this.createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(17));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docrefSubVersionAttrID = this.createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(18));
  
  /**
   * The DRPROP_ group repeats the value, XML value and flag triple under its own names and, unlike
   * the BATTR_ and DOCREF_ groups, has no deleted or last-modified columns.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn drpropID = this.createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(19));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn drpropDocRefAttrID = this.createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(20));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn drpropAttrID = this.createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(21));
  
  public final com.dorviza.wcr.qdsl.core.columns.TextColumn drpropAttrValue = this.createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(22));
  
  public final com.dorviza.wcr.qdsl.core.columns.BinaryColumn drpropAttrValueXML = this.createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(23));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn drpropUsesXMLValue = this.createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(24));

  /**
   * Builds another path over the same view under the given alias; expressions for the aliased view
   * must use this object's column fields, which are built again for it.
   */
  public QProjectWCtaskSpecValueQView(String alias) {
    super(QProjectWCtaskSpecValueQView.class, alias, TABLE_NAME);
  }

  /**
   * No-argument form used by TABLE; it passes no alias and leaves the default to WRelationalPath.
   */
  public QProjectWCtaskSpecValueQView() {
    super(QProjectWCtaskSpecValueQView.class, TABLE_NAME);
  }
}
