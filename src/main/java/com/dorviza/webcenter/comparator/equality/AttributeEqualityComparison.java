/*
 * Answers whether two attribute definitions differ by joining the checks of AttributeComparator to
 * the flag of EqualityComparison. areDifferent clears isDifferent, runs compare on the two stored
 * attributes and returns the flag. Every handler here only sets it to true, so any handler call
 * makes the result true.
 */
package com.dorviza.webcenter.comparator.equality;

import com.dorviza.webcenter.comparator.AttributeComparator;
import com.dorviza.webcenter.src.root.Attribute;

/**
 * Equality check for two attribute definitions.
 */
public class AttributeEqualityComparison extends EqualityComparison<Attribute> implements AttributeComparator {

	/**
	 * Stores the pair for later; nothing is compared until areDifferent runs.
	 */
	public AttributeEqualityComparison(Attribute obj1, Attribute obj2) {
		super(obj1, obj2);
	}

	/**
	 * Setting the flag does not stop compare, so later checks still run. The result does not
	 * depend on which property differs or on how many differ.
	 */
	@Override
	public void handleNameDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleTypeDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleRightToLeftDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleUnitTypeDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleLanguageTagDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleDescriptionDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleValueTypeDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleRestrictedSetDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleDefaultExpressionDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleDocumentReferenceModeDiference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleReferenceCategoryDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleTaskAttributeDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}

	@Override
	public void handleProjectDocumentAttributeDifference(Attribute obj1, Attribute obj2) {
		isDifferent = true;
	}
}
