/*
 * Loads the attribute values of document versions through the shared AttributeValueLoader for the
 * DOCUMENT type. Doc_Version is the parent table, linked by its Category_Id. Doc_Attributes holds
 * the values, keyed by Version_Id. Each public method only builds criteria in a lambda and hands
 * them to loadValues. The two Table implementations then extend the select and copy the version
 * and document IDs onto each DocVerAttrValue.
 */
package com.dorviza.webcenter.attributes;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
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

public class DocumentAttributeValueLoader extends AttributeValueLoader<DocVerAttrValue> {

   /**
    * VERSION_ID pairs the value table's fkColumn, Version_Id, with the parent key Doc_Version.ID
    * that addResultFields selects. ATTRIBUTE_ID uses Attr_Id on both sides.
    */
   private static class Column {
      private static final AttributeValueLoaderCriteriaColumn VERSION_ID =
            AttributeValueLoaderCriteriaColumn.ofValueOrParent("Version_Id", "ID");

      private static final AttributeValueLoaderCriteriaColumn ATTRIBUTE_ID =
            AttributeValueLoaderCriteriaColumn.ofValueOrMap("Attr_Id", "Attr_Id");
   }

   public DocumentAttributeValueLoader(Consumer<AttributeValueLoaderOptionsBuilder> loaderOptions,
         Supplier<DocVerAttrValue> createInstance) {
      super(loaderOptions, createInstance);
   }

   @Override
   protected AttributeType type() {
      return AttributeType.DOCUMENT;
   }

   @Override
   protected Table<DocVerAttrValue> initParentTable() {
      return new Table<DocVerAttrValue>() {
         // Each alias is written in addResultFields and read back in applyExtraField. Changing one
         // copy without the other makes the getID lookup miss the column.
         private static final String VERSION_ID = "parent_version_id";
         private static final String DOCUMENT_ID = "parent_doc_id";

         @Override
         public String tableName() {
            return "Doc_Version";
         }

         @Override
         public String fkColumn() {
            return "Category_Id";
         }

         @Override
         public void addResultFields(SqlSelectFormatter formatter) {
            formatter.addResultField("Doc_Version.ID", VERSION_ID);
            formatter.addResultField("Doc_Version.Doc_Id", DOCUMENT_ID);
         }

         // Copies the two aliased parent columns onto the value, so the version and document IDs
         // come from Doc_Version.
         @Override
         public void applyExtraField(DocVerAttrValue value, ResultSet rs) throws SQLException {
            value.setDocumentVersionID(JdbcUtility.getID(rs, VERSION_ID));
            value.setDocumentID(JdbcUtility.getID(rs, DOCUMENT_ID));
         }
      };
   }

   @Override
   protected Table<DocVerAttrValue> initValueTable() {
      return new Table<DocVerAttrValue>() {
         @Override
         public String tableName() {
            return "Doc_Attributes";
         }

         @Override
         public String fkColumn() {
            return "Version_Id";
         }

         @Override
         public void addResultFields(SqlSelectFormatter formatter) {
            // nothing to select
         }

         // Reads Doc_Id and Version_Id by their plain names, because this table adds no result
         // fields of its own. The base query must already return those columns.
         @Override
         public void applyExtraField(DocVerAttrValue value, ResultSet rs) throws SQLException {
            value.setDocumentID(JdbcUtility.getID(rs, "Doc_Id"));
            value.setDocumentVersionID(JdbcUtility.getID(rs, "Version_Id"));
         }
      };
   }

   public List<DocVerAttrValue> loadDocumentAtttributes(AppContext ctx, String versionID) throws SQLException {
      return loadValues(ctx, criteria -> criteria.addIDWhereField(versionID, Column.VERSION_ID));
   }

   /**
    * Splits versionIDs into lists of at most BATCH_SIZE and runs one loadValues call per list, so
    * a large ID set is spread over several queries. Rows from all batches are appended in batch
    * order, and nothing here removes duplicates.
    */
   public List<DocVerAttrValue> loadDocumentsAttributes(AppContext ctx, Collection<String> versionIDs) throws SQLException {
      List<DocVerAttrValue> result = new ArrayList<>();
      for (List<String> batch : CollectionUtils.batch(versionIDs, BATCH_SIZE)) {
         result.addAll(loadValues(ctx, criteria -> {
            criteria.addIDSetWhereField(batch, Column.VERSION_ID);
         }));
      }
      return result;
   }

   /**
    * Both filters apply together: the single version and any of the given attribute IDs.
    */
   public List<DocVerAttrValue> loadDocumentAtttributesByAttributeIDs(AppContext ctx, String docVersionID, Collection<String> attributeIDs)
         throws SQLException {
      return loadValues(ctx, criteria -> {
         criteria.addIDWhereField(docVersionID, Column.VERSION_ID);
         criteria.addIDSetWhereField(attributeIDs, Column.ATTRIBUTE_ID);
      });
   }

   public List<DocVerAttrValue> loadDocumentsAtttributesByAttributeIDs(AppContext ctx, Collection<String> docVersionIDs,
         Collection<String> attributeIDs) throws SQLException {
      // An empty collection returns an empty list without querying, while null is not treated as
      // empty and goes on to the criteria. Unlike loadDocumentsAttributes, this method sends all
      // version IDs in one query, without batching.
      if (docVersionIDs != null && docVersionIDs.isEmpty()) {
         return new ArrayList<>();
      }
      return loadValues(ctx, criteria -> {
         criteria.addIDSetWhereField(docVersionIDs, Column.VERSION_ID);
         criteria.addIDSetWhereField(attributeIDs, Column.ATTRIBUTE_ID);
      });
   }

   public Optional<DocVerAttrValue> loadDocumentAttributeByAttributeID(AppContext ctx, String versionID, String attributeID)
         throws SQLException {
      List<DocVerAttrValue> values = loadValues(ctx, criteria -> {
         criteria.addIDWhereField(versionID, Column.VERSION_ID);
         criteria.addIDWhereField(attributeID, Column.ATTRIBUTE_ID);
      });
      // When checkForValue accepts the list, only the first row is returned, and any further rows
      // for the same version and attribute are dropped.
      return CollectionUtils.checkForValue(values) ? Optional.of(values.get(0)) : Optional.empty();
   }
}
