/*
 * Loads project attribute values for the PROJECT type on top of AttributeValueLoader. Projects
 * rows, linked through their Category_Id, form the parent table. Project_Attributes, keyed by
 * Project_Id, holds the values. The public methods differ only in the criteria lambda they pass to
 * loadValues, and the Table implementations then extend the select and set the project ID on every
 * ProjectAttribute.
 */
package com.dorviza.webcenter.attributes;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.ProjectAttribute;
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

public class ProjectAttributeValueLoader extends AttributeValueLoader<ProjectAttribute> {

   /**
    * PROJECT_ID pairs the value table's fkColumn, Project_Id, with the parent's ID column, which
    * is selected as Projects.ID. ATTRIBUTE_ID uses Attr_Id on both sides.
    */
   private static class Column {
      private static final AttributeValueLoaderCriteriaColumn PROJECT_ID =
            AttributeValueLoaderCriteriaColumn.ofValueOrParent("Project_Id", "ID");

      private static final AttributeValueLoaderCriteriaColumn ATTRIBUTE_ID =
            AttributeValueLoaderCriteriaColumn.ofValueOrMap("Attr_Id", "Attr_Id");
   }

   public ProjectAttributeValueLoader(Consumer<AttributeValueLoaderOptionsBuilder> loaderOptions, Supplier<ProjectAttribute> createInstance) {
      super(loaderOptions, createInstance);
   }

   @Override
   protected AttributeType type() {
      return AttributeType.PROJECT;
   }

   @Override
   protected Table<ProjectAttribute> initParentTable() {
      return new Table<ProjectAttribute>() {
         // addResultFields and applyExtraField share this alias, and both must use the same string
         // for getID to find Projects.ID.
         private static final String PROJECT_ID = "parent_project_id";

         @Override
         public String tableName() {
            return "Projects";
         }

         @Override
         public String fkColumn() {
            return "Category_Id";
         }

         @Override
         public void addResultFields(SqlSelectFormatter formatter) {
            formatter.addResultField("Projects.ID", PROJECT_ID);
         }

         @Override
         public void applyExtraField(ProjectAttribute value, ResultSet rs) throws SQLException {
            value.setProjectID(JdbcUtility.getID(rs, PROJECT_ID));
         }
      };
   }

   @Override
   protected Table<ProjectAttribute> initValueTable() {
      return new Table<ProjectAttribute>() {
         @Override
         public String tableName() {
            return "Project_Attributes";
         }

         @Override
         public String fkColumn() {
            return "Project_Id";
         }

         @Override
         public void addResultFields(SqlSelectFormatter formatter) {
            // nothing to select
         }

         // No result fields are added for this table, so Project_Id is read by its plain column
         // name from what the base query returns.
         @Override
         public void applyExtraField(ProjectAttribute value, ResultSet rs) throws SQLException {
            value.setProjectID(JdbcUtility.getID(rs, "Project_Id"));
         }
      };
   }

   public List<ProjectAttribute> loadProjectAttributes(AppContext ctx, String projectID) throws SQLException {
      return loadValues(ctx, criteria -> criteria.addIDWhereField(projectID, Column.PROJECT_ID));
   }

   /**
    * Makes one loadValues call per batch of at most BATCH_SIZE project IDs. Rows from all batches
    * are concatenated in batch order, and duplicates are not removed here.
    */
   public List<ProjectAttribute> loadProjectsAttributes(AppContext ctx, Collection<String> projectIDs) throws SQLException {
      List<ProjectAttribute> result = new ArrayList<>();
      for (List<String> batch : CollectionUtils.batch(projectIDs, BATCH_SIZE)) {
         result.addAll(loadValues(ctx, criteria -> {
            criteria.addIDSetWhereField(batch, Column.PROJECT_ID);
         }));
      }
      return result;
   }

   /**
    * Batches the project IDs the same way as loadProjectsAttributes and repeats the same
    * attributeIDs filter in every batch's query. attributeIDs is marked nullable and reaches the
    * criteria unchanged.
    */
   public List<ProjectAttribute> loadProjectsAttributesByAttributeIDs(AppContext ctx, Collection<String> projectIDs,
         @Nullable Collection<String> attributeIDs) throws SQLException {
      List<ProjectAttribute> result = new ArrayList<>();
      for (List<String> batch : CollectionUtils.batch(projectIDs, BATCH_SIZE)) {
         result.addAll(loadValues(ctx, criteria -> {
            criteria.addIDSetWhereField(batch, Column.PROJECT_ID);
            criteria.addIDSetWhereField(attributeIDs, Column.ATTRIBUTE_ID);
         }));
      }
      return result;
   }

   /**
    * Single-project variant, in which a possibly null attributeIDs is passed to addIDSetWhereField
    * as it is.
    */
   public List<ProjectAttribute> loadProjectAttributesByAttributeIDs(AppContext ctx, String projectID,
         @Nullable Collection<String> attributeIDs) throws SQLException {
      return loadValues(ctx, criteria -> {
         criteria.addIDWhereField(projectID, Column.PROJECT_ID);
         criteria.addIDSetWhereField(attributeIDs, Column.ATTRIBUTE_ID);
      });
   }

   public Optional<ProjectAttribute> loadProjectAttributeByAttributeID(AppContext ctx, String projectID, String attributeID)
         throws SQLException {
      List<ProjectAttribute> values = loadValues(ctx, criteria -> {
         criteria.addIDWhereField(projectID, Column.PROJECT_ID);
         criteria.addIDWhereField(attributeID, Column.ATTRIBUTE_ID);
      });
      // Returns only the first row when checkForValue accepts the list, and the remaining rows are
      // ignored.
      return CollectionUtils.checkForValue(values) ? Optional.of(values.get(0)) : Optional.empty();
   }
}
