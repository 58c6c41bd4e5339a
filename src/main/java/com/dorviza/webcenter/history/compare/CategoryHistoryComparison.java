/*
 * Builds history text for changes to an attribute category. Name and description changes are
 * written as old/new pairs, and a layout change only as a fixed notice. Attribute list changes are
 * delegated to CategoryHistoryWriterUtil, which pairs attributes by object ID. getXmlComparator
 * supplies the XML comparator configured for this comparison.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.CategoryComparator;
import com.dorviza.webcenter.configuration.xml.category.CategoryXmlComparator;
import com.dorviza.webcenter.history.util.CategoryHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDashboard;

import java.util.Optional;

public class CategoryHistoryComparison extends HistoryComparison<Category> implements CategoryComparator {

	public CategoryHistoryComparison(Category oldCategory, Category newCategory, boolean isImport) {
		super(oldCategory, newCategory, isImport);
	}
		
	public void handleNameDifference(Category oldCategory, Category newCategory) {
		hsb.addNewLineWithDash().append(
				HistoryUtil.getGenericFieldChangeString("Name",
						oldCategory::getName, newCategory::getName
				));
	}

	public void handleDescriptionDifference(Category oldCategory, Category newCategory) {
		hsb.addNewLineWithDash().append(
				HistoryUtil.getGenericFieldChangeString("Description",
						oldCategory::getDescription, newCategory::getDescription
				));
	}

	/**
	 * Only notes that the layout changed; no detail of either the old or the new layout is
	 * written.
	 */
	public void handleLayoutDifference(Category oldCategory, Category newCategory) {
		hsb.addNewLineWithDash().append("The Attribute Category layout was modified");
	}

	public void compareAttributes(Category oldCategory, Category newCategory) {
		// Note the argument order: the new attribute list is passed before the old one.
		// BaseObject::getObjectID is the key used to pair attributes between the two lists.
		CategoryHistoryWriterUtil.get().addAttributeListChanges(hsb,"Attributes",newCategory.getAttributeList(), oldCategory.getAttributeList(), BaseObject::getObjectID);
	}

	public void compareAttribute(Optional<Attribute> oldCategory, Optional<Attribute> newCategory) {
	}

	public void compareDashboard(Optional<CategoryDashboard> obj1, Optional<CategoryDashboard> obj2) {
	}

	/**
	 * Optional.of requires the new category's name to be non-null.
	 */
	@Override
	public Optional<String> getName() {
		return Optional.of(newValue.getName());
	}

	@Override
	public boolean isPlural() {
		return false;
	}

	/**
	 * The name is always excluded from the XML comparison. Identifiers are excluded as well when
	 * this comparison was created with isImport true.
	 */
	public CategoryXmlComparator getXmlComparator() {
		CategoryXmlComparator.Options options = new CategoryXmlComparator.Options();
		options.ignoreName();
		if(isImport) options.ignoreIdentifiers();
		return new CategoryXmlComparator(options);
	}

}
