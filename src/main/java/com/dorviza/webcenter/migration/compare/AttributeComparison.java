/*
 * Records the differences between a source and a target attribute definition. Each handler method
 * of AttributeComparator that records anything uses one key of fields. Most handlers pass only a
 * key and a getter. The document reference mode is passed as two values read from the parameters,
 * and the default expression goes through addTextDifference. Three handlers record nothing at all.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.AttributeComparator;
import com.dorviza.webcenter.src.root.Attribute;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Compares two attribute definitions. Type, task and project/document flags are reported under
 * TYPE; the value type is the result of the restricted set and expression differences.
 */
public class AttributeComparison extends ConfigComparison<Attribute> implements AttributeComparator {

	/**
	 * One key for each of the ten handlers that record a difference. The three empty handlers have
	 * no key of their own.
	 */
	public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
			"NAME", "TYPE", "RIGHT_TO_LEFT", "UNIT_TYPE", "LANGUAGE_TAG", "DESCRIPTION",
			"RESTRICTED_SET", "DEFAULT_EXPRESSION", "DOC_REFERENCE_MODE", "REFERENCE_CATEGORY"
	});

	public AttributeComparison(Attribute source, Attribute target) {
		super(source, target);
	}

	@Override
	public void handleNameDifference(Attribute obj1, Attribute obj2) {
		addDifference("NAME", Attribute::getName);
	}

	@Override
	public void handleTypeDifference(Attribute obj1, Attribute obj2) {
		addDifference("TYPE", Attribute::getType);
	}

	@Override
	public void handleRightToLeftDifference(Attribute obj1, Attribute obj2) {
		addDifference("RIGHT_TO_LEFT", Attribute::isRightToLeft);
	}

	@Override
	public void handleUnitTypeDifference(Attribute obj1, Attribute obj2) {
		// Keyed UNIT_TYPE but read through getUnitTypeID, so what gets compared is the unit type
		// ID.
		addDifference("UNIT_TYPE", Attribute::getUnitTypeID);
	}

	@Override
	public void handleLanguageTagDifference(Attribute obj1, Attribute obj2) {
		addDifference("LANGUAGE_TAG", Attribute::getLanguageTag);
	}

	@Override
	public void handleDescriptionDifference(Attribute obj1, Attribute obj2) {
		addDifference("DESCRIPTION", Attribute::getDescription);
	}

	@Override
	public void handleValueTypeDifference(Attribute obj1, Attribute obj2) {
		// reported through the restricted set and expression differences
	}

	@Override
	public void handleRestrictedSetDifference(Attribute obj1, Attribute obj2) {
		// Like UNIT_TYPE, this compares an ID, the restricted set ID, rather than the set itself.
		addDifference("RESTRICTED_SET", Attribute::getRestrictedSetID);
	}

	@Override
	public void handleDefaultExpressionDifference(Attribute obj1, Attribute obj2) {
		// Recorded through addTextDifference, the same way an attribute value's string value is.
		addTextDifference("DEFAULT_EXPRESSION", Attribute::getDefaultExpression);
	}

	@Override
	public void handleDocumentReferenceModeDiference(Attribute obj1, Attribute obj2) {
		// Values are read from the two parameters here instead of through a getter reference.
		addDifference("DOC_REFERENCE_MODE", obj1.getDocReferenceMode(), obj2.getDocReferenceMode());
	}

	@Override
	public void handleReferenceCategoryDifference(Attribute obj1, Attribute obj2) {
		// Compares the reference category ID, the category whose attributes a reference attribute
		// points at.
		addDifference("REFERENCE_CATEGORY", Attribute::getReferenceCategoryID);
	}

	@Override
	public void handleTaskAttributeDifference(Attribute obj1, Attribute obj2) {
		// reported under TYPE
	}

	@Override
	public void handleProjectDocumentAttributeDifference(Attribute obj1, Attribute obj2) {
		// reported under TYPE
	}
}
