/*
 * Turns loaded category data into result rows. Each row gets a fixed info cell with the typed and
 * raw id, then one cell per requested field, filled from the category name, its attribute list or
 * the parsed cascading configuration. Every item is reported as viewable and has no extended ids.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.attributecategory;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DPAttributeCategoryResultFormatter implements DPResultFormatter<DPAttributeCategoryBulkData> {

	@Override
	public boolean hasViewPermission(String id, DPAttributeCategoryBulkData bulkData, RFDataObjectTypeEnum type,
			RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
		return true;
	}

	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPAttributeCategoryBulkData bulkData,
			RFDataObjectTypeEnum type) {
		return null;
	}

	@Override
	public boolean fillRowCells(String id, RFDataRow row, DPAttributeCategoryBulkData bulkData, RFDataObjectTypeEnum type,
			RFDataObjectTypeEnum rowType, int indexInRow) {

		// The typed id serves both as row uid and as the "uid" value of the fixed info cell that
		// primaryinfo points to.
		row.setUid(type.toTypedId(id));
		row.putMetaData("primaryinfo", "fixedinfo");
		RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
		basicinfo.setValue("uid", type.toTypedId(id));
		basicinfo.setValue("id", id);
		// May be null when the category failed to load; the name and attribute fields then get an
		// empty cell.
		Category category = bulkData.items.get(id);

		for (SearchField field : bulkData.fields) {
			String localfieldid = field.getSectionSpecificFieldId();
			String columnid = field.getFieldId();

			// A cell is added for every field, even one matched by none of the cases below, so
			// each row has the same columns.
			RFDataCell cell = row.addCell(columnid);
			
			if (category!=null && "db_name".equals(localfieldid)) {
				RFDataValue val = cell.addValue();
				val.setValue("value", category.getName());
			} else if (category!=null && "attrs_in_category".equals(localfieldid)) {
				Vector<Attribute> attributesInCategory = category.getAttributeList();
				for (Attribute attr : attributesInCategory) {
					RFDataValue val = cell.addValue();
					val.setValue("id", attr.getObjectID());
					val.setValue("value", attr.getName());
				}
			} else if ("db_attributes_config".equals(localfieldid)) {
				RFDataValue val = cell.addValue();
				CascadingDropdownsCache.ParsedCategory parsedCategory = bulkData.parsedCategories.get(id);
				if (parsedCategory != null) {
					putParsedCategory(val, parsedCategory);
				}
			}
		}

		return true;
	}
	
	/**
	 * Copies every parsed category property into the value, with each cascading config appended as
	 * a new list item built from its JSON.
	 */
	public static void putParsedCategory(RFDataValue val, CascadingDropdownsCache.ParsedCategory parsedCategory) {
		val.setValue("migrated", parsedCategory.migrated);
		val.setValue("restrictedByAttributesInSameContext", parsedCategory.restrictedByAttributesInSameContext);
		val.setValue("restrictedRefPropByAttributesInParentContext", parsedCategory.restrictedRefPropByAttributesInParentContext);
		val.setValue("documentReferenceAttributes", parsedCategory.documentReferenceAttributes);
		// The collections are copied into new lists before being stored on the value.
		val.setValue("multiValue", new ArrayList<>(parsedCategory.multiValue));
		val.setValue("restrictedAttributesToCorrect", new ArrayList<>(parsedCategory.restrictedAttributesToCorrect));
		parsedCategory.cascadingConfigs.forEach(cascadingConfig -> {
			val.addNewItemToList("cascadingConfigs").fromJSON(cascadingConfig.getJSON());
		});
	}
}
