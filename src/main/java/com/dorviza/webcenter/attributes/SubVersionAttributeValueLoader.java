/*
 * Loads sub-version attribute values for the SUB_VERSION type, where a parent row is matched on a
 * document version together with its owner rather than on one key. Doc_SubVersion_Storage is the
 * parent table and Doc_Subversion_Attributes holds the values. Because one foreign key column
 * cannot express that pair, the value table refuses fkColumn, and getJoinCriteria supplies a
 * two-column join instead. Public methods build criteria on version, author and attribute IDs for
 * loadValues, and the Table implementations copy the version and author IDs onto each
 * DocSubVersionAttrValue.
 */
package com.dorviza.webcenter.attributes;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocSubVersionAttrValue;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class SubVersionAttributeValueLoader extends AttributeValueLoader<DocSubVersionAttrValue> {

   /**
    * VERSION_ID maps the value table's Version_Id to the parent's Doc_version_id, the same pair
    * that getJoinCriteria joins. AUTHOR_ID uses Owner_id on both sides, matching the second join
    * pair.
    */
   private static class Column {
      private static final AttributeValueLoaderCriteriaColumn VERSION_ID =
            AttributeValueLoaderCriteriaColumn.ofValueOrParent("Version_Id", "Doc_version_id");

      private static final AttributeValueLoaderCriteriaColumn AUTHOR_ID =
            AttributeValueLoaderCriteriaColumn.ofValueOrParent("Owner_id", "Owner_id");

      private static final AttributeValueLoaderCriteriaColumn ATTRIBUTE_ID =
            AttributeValueLoaderCriteriaColumn.ofValueOrMap("Attr_Id", "Attr_Id");
   }

   public SubVersionAttributeValueLoader(Consumer<AttributeValueLoaderOptionsBuilder> loaderOptions,
         Supplier<DocSubVersionAttrValue> createInstance) {
      super(loaderOptions, createInstance);
   }

   @Override
   protected AttributeType type() {
      return AttributeType.SUB_VERSION;
   }

   @Override
   protected Table<DocSubVersionAttrValue> initParentTable() {
      return new Table<DocSubVersionAttrValue>() {
         // Aliases for the two parent columns. addResultFields and applyExtraField must use the
         // same strings.
         private static final String VERSION_ID = "parent_version_id";
         private static final String AUTHOR_ID = "parent_author_id";

         @Override
         public String tableName() {
            return "Doc_SubVersion_Storage";
         }

         @Override
         public String fkColumn() {
            return "Category_id";
         }

         @Override
         public void addResultFields(SqlSelectFormatter formatter) {
            formatter.addResultField("Doc_SubVersion_Storage.Doc_version_id", VERSION_ID);
            formatter.addResultField("Doc_SubVersion_Storage.Owner_id", AUTHOR_ID);
         }

         @Override
         public void applyExtraField(DocSubVersionAttrValue value, ResultSet rs) throws SQLException {
            value.setDocumentVersionID(JdbcUtility.getID(rs, VERSION_ID));
            value.setSubversionAuthorID(JdbcUtility.getID(rs, AUTHOR_ID));
         }
      };
   }

   @Override
   protected Table<DocSubVersionAttrValue> initValueTable() {
      return new Table<DocSubVersionAttrValue>() {
         @Override
         public String tableName() {
            return "Doc_Subversion_Attributes";
         }

         // Always throws WebCenterRemoteException, because the join for this loader comes from
         // getJoinCriteria. Any code path that still asks this table for its fkColumn fails here
         // at query time.
         @Override
         public String fkColumn() {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                  "When loading sub versions attributes, the FK of the value table should not be used, instead the getJoinCriteria method should  be overridden");
         }

         @Override
         public void addResultFields(SqlSelectFormatter formatter) {
            // nothing to select
         }

         // Reads Version_Id and Owner_id by their plain names, since this table selects no extra
         // fields.
         @Override
         public void applyExtraField(DocSubVersionAttrValue value, ResultSet rs) throws SQLException {
            value.setDocumentVersionID(JdbcUtility.getID(rs, "Version_Id"));
            value.setSubversionAuthorID(JdbcUtility.getID(rs, "Owner_id"));
         }
      };
   }

   /**
    * Returns both equality pairs of the join, each as parent column then value column. With this
    * loader's own tables, it yields Doc_SubVersion_Storage.Doc_version_id with
    * Doc_Subversion_Attributes.Version_Id, and Doc_SubVersion_Storage.Owner_id with
    * Doc_Subversion_Attributes.Owner_id. The prefixes come from the tableName of whatever tables
    * are passed in.
    */
   @Override
   public List<Pair<String, String>> getJoinCriteria(Table<?> parent, Table<?> value) {
      return Arrays.asList(new Pair<>(parent.tableName() + "." + "Doc_version_id", value.tableName() + "." + "Version_Id"),
            new Pair<>(parent.tableName() + "." + "Owner_id", value.tableName() + "." + "Owner_id"));
   }

   public List<DocSubVersionAttrValue> loadSubVersionAttributes(AppContext ctx, String versionID, String authorID) throws SQLException {
      return loadValues(ctx, criteria -> {
         criteria.addIDWhereField(versionID, Column.VERSION_ID);
         criteria.addIDWhereField(authorID, Column.AUTHOR_ID);
      });
   }

   /**
    * Batches only the version IDs into lists of at most BATCH_SIZE. The single authorID filter is
    * added again to every batch's query, and results are appended in batch order.
    */
   public List<DocSubVersionAttrValue> loadSubVersionssAttributes(AppContext ctx, Collection<String> versionIDs, String authorID)
         throws SQLException {
      List<DocSubVersionAttrValue> result = new ArrayList<>();
      for (List<String> batch : CollectionUtils.batch(versionIDs, BATCH_SIZE)) {
         result.addAll(loadValues(ctx, criteria -> {
            criteria.addIDSetWhereField(batch, Column.VERSION_ID);
            criteria.addIDWhereField(authorID, Column.AUTHOR_ID);
         }));
      }
      return result;
   }

   /**
    * All three filters apply together. When checkForValue accepts the list, only the first row is
    * returned.
    */
   public Optional<DocSubVersionAttrValue> loadSubVersionAttributeByAttributeID(AppContext ctx, String versionID, String authorID,
         String attributeID) throws SQLException {
      List<DocSubVersionAttrValue> values = loadValues(ctx, criteria -> {
         criteria.addIDWhereField(versionID, Column.VERSION_ID);
         criteria.addIDWhereField(authorID, Column.AUTHOR_ID);
         criteria.addIDWhereField(attributeID, Column.ATTRIBUTE_ID);
      });
      return CollectionUtils.checkForValue(values) ? Optional.of(values.get(0)) : Optional.empty();
   }
}
