/*
 * Reports how two attribute definitions differ by calling one handler for each differing property,
 * in a fixed order. Every property is checked, so one compare call can fire several handlers.
 * Reference values go through Objects.equals, which treats two nulls as equal, and the remaining
 * values are compared with !=. Some handlers cover values derived from more than one property, so
 * one edit can fire more than one handler.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Attribute;

import java.util.Objects;

/**
 * Compares two attribute definitions; each handler is called only for a property that differs.
 */
public interface AttributeComparator extends ConfigurationComparator<Attribute> {

	@Override
	default void compare(Attribute obj1, Attribute obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (obj1.getType() != obj2.getType()) handleTypeDifference(obj1, obj2);
		if (obj1.isRightToLeft() != obj2.isRightToLeft()) handleRightToLeftDifference(obj1, obj2);
		if (!Objects.equals(obj1.getUnitTypeID(), obj2.getUnitTypeID())) handleUnitTypeDifference(obj1, obj2);
		if (!Objects.equals(obj1.getLanguageTag(), obj2.getLanguageTag())) handleLanguageTagDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) handleDescriptionDifference(obj1, obj2);
		// The value type is how the value is obtained: from a restricted set, an expression, or a prompt.
		if (obj1.isRS() != obj2.isRS() || StringUtils.checkForValue(obj1.getDefaultExpression()) != StringUtils.checkForValue(obj2.getDefaultExpression())) {
			handleValueTypeDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getRestrictedSetID(), obj2.getRestrictedSetID())) handleRestrictedSetDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDefaultExpression(), obj2.getDefaultExpression())) handleDefaultExpressionDifference(obj1, obj2);
		if (obj1.getDocReferenceMode() != obj2.getDocReferenceMode()) handleDocumentReferenceModeDiference(obj1, obj2);
		if (!Objects.equals(obj1.getReferenceCategoryID(), obj2.getReferenceCategoryID())) handleReferenceCategoryDifference(obj1, obj2);
		if (obj1.isTaskAttribute() != obj2.isTaskAttribute()) handleTaskAttributeDifference(obj1, obj2);
		// The project and document flags share one handler, which is called once whether either
		// flag or both changed.
		if (obj1.isProjectAttribute() != obj2.isProjectAttribute() || obj1.isDocAttribute() != obj2.isDocAttribute()) {
			handleProjectDocumentAttributeDifference(obj1, obj2);
		}
	}

	void handleNameDifference(Attribute obj1, Attribute obj2);

	void handleTypeDifference(Attribute obj1, Attribute obj2);

	void handleRightToLeftDifference(Attribute obj1, Attribute obj2);

	void handleUnitTypeDifference(Attribute obj1, Attribute obj2);

	void handleLanguageTagDifference(Attribute obj1, Attribute obj2);

	void handleDescriptionDifference(Attribute obj1, Attribute obj2);

	void handleValueTypeDifference(Attribute obj1, Attribute obj2);

	void handleRestrictedSetDifference(Attribute obj1, Attribute obj2);

	void handleDefaultExpressionDifference(Attribute obj1, Attribute obj2);

	/**
	 * Implementations must override this name exactly as it is spelled.
	 */
	void handleDocumentReferenceModeDiference(Attribute obj1, Attribute obj2);

	void handleReferenceCategoryDifference(Attribute obj1, Attribute obj2);

	void handleTaskAttributeDifference(Attribute obj1, Attribute obj2);

	void handleProjectDocumentAttributeDifference(Attribute obj1, Attribute obj2);
}
