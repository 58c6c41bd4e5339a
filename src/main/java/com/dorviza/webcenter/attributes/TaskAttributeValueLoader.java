/*
 * Loads task specification values for the TASK type. PROJECT_WCTASKS is the parent table, linked
 * by Task_type_ID. Project_WCTask_Specifications holds the values, keyed by Task_Id. The loader
 * also overrides the category map table and column with WCTask_Type_Specification_Map and
 * Task_Type_ID. The parent table selects that map's Is_Required and Display_order, so each
 * ProjectWcTaskSpecificationView carries them along with its task and project IDs. The public
 * methods differ only in the criteria they pass to loadValues.
 */
package com.dorviza.webcenter.attributes;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class TaskAttributeValueLoader extends AttributeValueLoader<ProjectWcTaskSpecificationView> {

   /**
    * TASK_ID pairs the value table's fkColumn, Task_Id, with the parent's ID column, which is
    * selected as PROJECT_WCTASKS.ID. ATTRIBUTE_ID uses Attr_Id on both sides.
    */
   private static class Column {
      private static final AttributeValueLoaderCriteriaColumn TASK_ID =
            AttributeValueLoaderCriteriaColumn.ofValueOrParent("Task_Id", "ID");

      private static final AttributeValueLoaderCriteriaColumn ATTRIBUTE_ID =
            AttributeValueLoaderCriteriaColumn.ofValueOrMap("Attr_Id", "Attr_Id");
   }

   public TaskAttributeValueLoader(Consumer<AttributeValueLoaderOptionsBuilder> loaderOptions,
         Supplier<ProjectWcTaskSpecificationView> createInstance) {
      super(loaderOptions, createInstance);
   }

   @Override
   protected AttributeType type() {
      return AttributeType.TASK;
   }

   @Override
   protected Table<ProjectWcTaskSpecificationView> initParentTable() {
      return new Table<ProjectWcTaskSpecificationView>() {
         // Each of the four aliases is written in addResultFields and read back in
         // applyExtraField, so the two sets must stay identical.
         private static final String TASK_ID = "parent_task_id";
         private static final String PROJECT_ID = "parent_project_id";
         private static final String REQUIRED = "map_required";
         private static final String DISPLAY_ORDER = "map_display_order";

         @Override
         public String tableName() {
            return "PROJECT_WCTASKS";
         }

         @Override
         public String fkColumn() {
            return "Task_type_ID";
         }

         // The last two fields are qualified with WCTask_Type_Specification_Map, the table that
         // categoryMapTable returns, rather than with PROJECT_WCTASKS. Both names must stay in
         // step.
         @Override
         public void addResultFields(SqlSelectFormatter formatter) {
            formatter.addResultField("PROJECT_WCTASKS.ID", TASK_ID);
            formatter.addResultField("PROJECT_WCTASKS.Project_ID", PROJECT_ID);
            formatter.addResultField("WCTask_Type_Specification_Map.Is_Required", REQUIRED);
            formatter.addResultField("WCTask_Type_Specification_Map.Display_order", DISPLAY_ORDER);
         }

         @Override
         public void applyExtraField(ProjectWcTaskSpecificationView value, ResultSet rs) throws SQLException {
            value.setTaskID(JdbcUtility.getID(rs, TASK_ID));
            value.setProjectID(JdbcUtility.getID(rs, PROJECT_ID));
            // The required flag and the display order come from the category map row, not from the
            // task row or the value row.
            value.setIsRequired(JdbcUtility.getBoolean(rs, REQUIRED));
            value.setDisplayOrder(JdbcUtility.getInt(rs, DISPLAY_ORDER));
         }
      };
   }

   @Override
   protected Table<ProjectWcTaskSpecificationView> initValueTable() {
      return new Table<ProjectWcTaskSpecificationView>() {
         @Override
         public String tableName() {
            return "Project_WCTask_Specifications";
         }

         @Override
         public String fkColumn() {
            return "Task_Id";
         }

         @Override
         public void addResultFields(SqlSelectFormatter formatter) {
            // nothing to select
         }

         // Reads Task_Id and Project_Id by their plain names, as no extra fields are selected for
         // this table.
         @Override
         public void applyExtraField(ProjectWcTaskSpecificationView value, ResultSet rs) throws SQLException {
            value.setTaskID(JdbcUtility.getID(rs, "Task_Id"));
            value.setProjectID(JdbcUtility.getID(rs, "Project_Id"));
         }
      };
   }

   /**
    * The parent's fkColumn, Task_type_ID, and categoryMapCategoryColumn, Task_Type_ID, name the
    * task type on the task side and on the map side.
    */
   @Override
   protected String categoryMapTable() {
      return "WCTask_Type_Specification_Map";
   }

   @Override
   protected String categoryMapCategoryColumn() {
      return "Task_Type_ID";
   }

   public List<ProjectWcTaskSpecificationView> loadTaskAttributes(AppContext ctx, String taskID) throws SQLException {
      return loadValues(ctx, criteria -> criteria.addIDWhereField(taskID, Column.TASK_ID));
   }

   /**
    * attributeIDs is nullable and is passed on unchanged together with the single task filter.
    */
   public List<ProjectWcTaskSpecificationView> loadTaskAttributesByAttributeIDs(AppContext ctx, String taskID,
         @Nullable Collection<String> attributeIDs) throws SQLException {
      return loadValues(ctx, criteria -> {
         criteria.addIDWhereField(taskID, Column.TASK_ID);
         criteria.addIDSetWhereField(attributeIDs, Column.ATTRIBUTE_ID);
      });
   }

   /**
    * Runs one query per batch of at most BATCH_SIZE task IDs, each repeating the same attribute
    * filter. Results are concatenated in batch order, with no duplicate removal here.
    */
   public List<ProjectWcTaskSpecificationView> loadTasksAttributesByAttributeIDs(AppContext ctx, Collection<String> taskIDs,
         @Nullable Collection<String> attributeIDs) throws SQLException {
      List<ProjectWcTaskSpecificationView> result = new ArrayList<>();
      for (List<String> batch : CollectionUtils.batch(taskIDs, BATCH_SIZE)) {
         result.addAll(loadValues(ctx, criteria -> {
            criteria.addIDSetWhereField(batch, Column.TASK_ID);
            criteria.addIDSetWhereField(attributeIDs, Column.ATTRIBUTE_ID);
         }));
      }
      return result;
   }

   public Optional<ProjectWcTaskSpecificationView> loadTaskAttributeByAttributeID(AppContext ctx, String taskID, String attributeID)
         throws SQLException {
      List<ProjectWcTaskSpecificationView> values = loadValues(ctx, criteria -> {
         criteria.addIDWhereField(taskID, Column.TASK_ID);
         criteria.addIDWhereField(attributeID, Column.ATTRIBUTE_ID);
      });
      // Keeps only the first row when checkForValue accepts the list, and any other matches are
      // dropped.
      return CollectionUtils.checkForValue(values) ? Optional.of(values.get(0)) : Optional.empty();
   }
}
