/*
 * Loads attribute categories for a set of ids for the category data plugin. Category loads are
 * queued on a FetchHandler and run together; failures are logged and those categories stay absent.
 * Member attributes and parsed cascading configuration are then loaded per id, only when their
 * fields are visible and only for categories that loaded.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.attributecategory;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.CategoryListDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@LocalBean
@Stateless
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DPAttributeCategoryResultLoader implements DPResultLoader<DPAttributeCategoryBulkData> {

	private static final Logger log = LogMgr.getLogger(DPAttributeCategoryResultLoader.class);

	@Override
	public DPAttributeCategoryBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, 
			Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, 
			boolean fullXmlDump, boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable)
					throws IOException, SQLException {

		timings.startTimer("loadCategoryData");
		CategoryDB catDB = new CategoryDB();
		final DPAttributeCategoryBulkData data = new DPAttributeCategoryBulkData();
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);
		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();
		for (String id : itemsToLoad) {
			// Results are keyed by the loaded category's own object ID, which the later lookups by
			// requested id expect to match.
			catDB.loadNoXml(fh, ctx, id).errorsBubbleTo(fetchResult).consume(category -> {
				data.items.put(category.getObjectID(), category);
			});
		}

		try {
			// Errors are logged and swallowed so the steps below run with whatever categories did
			// load.
			fh.loadAllAndGet(fetchResult);
		} catch (Exception e) {
			log.log(Level.SEVERE, "could not load attribute category values", e);
		}

		// Member attributes are queried one id at a time, and only when this field is shown.
		if (data.isFieldVisible("attrs_in_category")) {
			for (String id : itemsToLoad) {
				CategoryListDB listDB = new CategoryListDB();
				Vector<Attribute> list = new Vector<Attribute>();
				listDB.loadMemberAttributes(ctx, id, list);
				
				Category category = data.items.get(id);
				// categories that failed to load are skipped
				if (category != null) {
					// Only the attribute object IDs are kept on the category.
					category.setAttributes(list.stream()
							.map(BaseObject::getObjectID)
							.collect(Collectors.toList()));
				}
			}
		}
		
		if (data.isFieldVisible("db_attributes_config")) {
			for (String categoryId : itemsToLoad) {
				Category category = data.items.get(categoryId);
				if (category != null) {
					// Fetched through the cache's shared instance; a null result leaves the id
					// without a parsed category, which the formatter renders as an empty value.
					CascadingDropdownsCache.ParsedCategory cat = 
						CascadingDropdownsCache.getInstance().getParsedAttributeCategoryAndCache(ctx, userSessionId, categoryId);
					if (cat != null) {
						data.parsedCategories.put(categoryId, cat);
					}
				}
			}
		}
		timings.stopTimer("loadCategoryData");

		return data;
	}

}
