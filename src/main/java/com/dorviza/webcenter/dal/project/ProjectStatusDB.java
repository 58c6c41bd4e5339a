/*
 * Maps custom project statuses to their table for the named-object base class, using statusName as
 * the name binding. The mapping is held in a static field and returned by tableDefinition, and
 * getIndexName supplies the Sites column named in its comment.
 */
package com.dorviza.webcenter.dal.project;

import com.dorviza.webcenter.generated.QProjectStatusesTable;
import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.core.ANamedBaseObjectDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;

import static com.dorviza.webcenter.core.MappingDefinition.builder;

public class ProjectStatusDB extends ANamedBaseObjectDB<CustomProjectStatus, QProjectStatusesTable> {
  private static final QProjectStatusesTable table = QProjectStatusesTable.TABLE;

  /**
   * Kept separate because it is added to tableDefinition and also passed to the base constructor
   * as the name binding.
   */
  private final static BindingLink<CustomProjectStatus, String> NAME = table.statusName.link(CustomProjectStatus::getStatusName, CustomProjectStatus::setStatusName);

  /**
   * The isActiveFlag column is bound to the project status type property. Every other column maps
   * to the property of the same name.
   */
  private static final MappingDefinition<CustomProjectStatus> tableDefinition = builder(CustomProjectStatus.class, table)
      .add(NAME)
      .add(table.translationTag.link(CustomProjectStatus::getTranslationTag, CustomProjectStatus::setTranslationTag))
      .add(table.iconID.link(CustomProjectStatus::getIconID, CustomProjectStatus::setIconID))
      .add(table.iconURL.link(CustomProjectStatus::getIconURL, CustomProjectStatus::setIconURL))
      .add(table.displayOrder.link(CustomProjectStatus::getDisplayOrder, CustomProjectStatus::setDisplayOrder))
      .add(table.isActiveFlag.link(CustomProjectStatus::getProjectStatusType, CustomProjectStatus::setProjectStatusType))
      .add(table.colorRGB.link(CustomProjectStatus::getColorRGB, CustomProjectStatus::setColorRGB))
      .build();

  public ProjectStatusDB() {
    super(table, NAME);
  }

  @Override
  protected String getIndexName() {
    // The Sites column that holds the last custom project status index.
    return "LastCustomProjStatusIndex";
  }

  @Override
  protected MappingDefinition<CustomProjectStatus> tableDefinition() {
    return tableDefinition;
  }
}
