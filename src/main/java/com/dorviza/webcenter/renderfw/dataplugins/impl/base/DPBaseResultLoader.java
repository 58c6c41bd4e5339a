/*
 * Provides two static helpers for result loaders. The first folds per-item parsed category
 * configurations into one AttributeCategoryInformation. The second batch-loads, for each document
 * reference attribute id, the reference properties restricted by a parent attribute. It queues one
 * request per id on a shared FetchHandler and runs them only when loadAllAndGet is called, so its
 * map is filled by the consume callbacks during that call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.base;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.src.root.AttributeCategoryMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DPBaseResultLoader<T> implements DPResultLoader<T> {

  /**
   * Copies every configuration field of each ParsedCategory into the info object under its item
   * id, and records the item as migrated only when the migrated flag is set. An empty input map
   * yields an info object with nothing added.
   */
  public static AttributeCategoryInformation parseAndLoadAttributeCategoriesInformation(
      AppContext ctx,
      Map<String, CascadingDropdownsCache.ParsedCategory> itemIdToParsedCategoryXmlMap) {
    AttributeCategoryInformation attributeCategoryInfo = new AttributeCategoryInformation();
    itemIdToParsedCategoryXmlMap
        .forEach((itemId, configs) -> {
          attributeCategoryInfo.addCascadingListConfiguration(itemId, configs.cascadingConfigs);
          attributeCategoryInfo.addMultiValueAttributes(itemId, configs.multiValue);
          attributeCategoryInfo
              .addRestrictedAttributesToCorrect(itemId, configs.restrictedAttributesToCorrect);
          attributeCategoryInfo
              .addRestrictedByAttributesInSameContext(itemId,
                  configs.restrictedByAttributesInSameContext);
          attributeCategoryInfo.addRestrictedRefPropByAttributesInParentContext(itemId,
              configs.restrictedRefPropByAttributesInParentContext);
          attributeCategoryInfo
              .addDocumentReferenceAttributes(itemId, configs.documentReferenceAttributes);
          if (configs.migrated) {
            attributeCategoryInfo.addItemWithMigratedCategory(itemId);
          }
        });
    return attributeCategoryInfo;
  }

  /**
   * Returns a map from attribute id to its restricted reference properties. With an empty set no
   * request is queued and the returned map stays empty.
   */
  public static Map<String, List<AttributeCategoryMgrDB.ReferencePropertyRestrictedByParentAttribute>> loadRestrictingAttributesForReferencePropertiesRestrictedByParentContext(
      AppContext ctx, Set<String> documentReferenceAttributes)
      throws Exception {
    Map<String, List<AttributeCategoryMgrDB.ReferencePropertyRestrictedByParentAttribute>> localMap = new HashMap<>();
    AttributeCategoryMgrDB attributeCategoryMgrDB = new AttributeCategoryMgrDB();
    FetchHandler fh = new FetchHandler();
    // Every queued request bubbles its errors into this one result object, so a failure in any of
    // them surfaces through the single loadAllAndGet call below.
    FetchResult<Void> result = FetchResult.nop();
    // Each iteration only registers a request. The consume lambda runs later and writes under the
    // loop's attribute id, and because the ids come from a Set, no key is written twice.
    for (String attributeId : documentReferenceAttributes) {
      attributeCategoryMgrDB
          .loadReferencePropertiesWithRestrictingAttribute(fh, ctx, attributeId)
          .errorsBubbleTo(result)
          .consume(referenceProperties -> localMap.put(attributeId, referenceProperties));
    }

    // Runs all queued fetches together. Until this call localMap is still empty, so returning
    // before it would lose every result.
    fh.loadAllAndGet(result);
    return localMap;
  }

}
