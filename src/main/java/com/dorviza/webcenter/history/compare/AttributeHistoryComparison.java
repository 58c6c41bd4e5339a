/*
 * Describes changes between an old and a new Attribute definition as dash-prefixed history lines.
 * Plain text fields go straight to HistoryUtil.getGenericFieldChangeString as getter references.
 * Coded fields (language tag, value type, document reference mode) are first turned into labels by
 * HistoryWriterUtil. ID fields (restricted set, reference category) are resolved to names through
 * the attribute and category writer utilities, using the stored AppContext. Type, unit type and
 * project/document changes write nothing, and the entry is named after the new attribute.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.AttributeComparator;
import com.dorviza.webcenter.history.util.AttributeHistoryWriterUtil;
import com.dorviza.webcenter.history.util.HistoryWriterUtil;
import com.dorviza.webcenter.history.util.CategoryHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

public class AttributeHistoryComparison extends HistoryComparison<Attribute> implements AttributeComparator {

	/**
	 * Context needed for the restricted set and reference category name lookups.
	 */
	private final AppContext ctx;

	public AttributeHistoryComparison( AppContext ctx, Attribute oldAttribute, Attribute newAttribute, boolean isImport ) {
		super( oldAttribute, newAttribute, isImport );
		this.ctx = ctx;
	}

	/**
	 * Because these accessors are protected and non-final, a subclass can override them to supply
	 * other utility instances.
	 */
	protected AttributeHistoryWriterUtil attributeUtility() {
		return AttributeHistoryWriterUtil.get();
	}

	protected CategoryHistoryWriterUtil categoryUtility() {
		return CategoryHistoryWriterUtil.get();
	}

	@Override
	public void handleNameDifference( Attribute obj1, Attribute obj2 ) {
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The name", obj1::getName, obj2::getName ) );
	}

	@Override
	public void handleTypeDifference( Attribute obj1, Attribute obj2 ) {
		// type changes are not written to the history
	}

	@Override
	public void handleRightToLeftDifference( Attribute obj1, Attribute obj2 ) {
		if ( obj2.isRightToLeft() ) {
			hsb.addNewLineWithDash().append( "The Attribute is now in \"Right to Left\" Order" );
		} else {
			hsb.addNewLineWithDash().append( "The Attribute is no longer in \"Right to Left\" Order" );
		}
	}

	@Override
	public void handleUnitTypeDifference( Attribute obj1, Attribute obj2 ) {
		// unit type changes are not written to the history
	}

	@Override
	public void handleLanguageTagDifference( Attribute obj1, Attribute obj2 ) {
		// Both tags are converted to labels before the supplier lambdas are built, so the lambdas
		// only return ready strings.
		final String oldOption = HistoryWriterUtil.getAttributeLabel( obj1.getLanguageTag() );
		final String newOption = HistoryWriterUtil.getAttributeLabel( obj2.getLanguageTag() );
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The label", () -> oldOption, () -> newOption ) );
	}

	@Override
	public void handleDescriptionDifference( Attribute obj1, Attribute obj2 ) {
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The description", obj1::getDescription, obj2::getDescription ) );
	}

	@Override
	public void handleValueTypeDifference( Attribute obj1, Attribute obj2 ) {
		// The value type label is derived from the whole attribute rather than from a single
		// getter.
		final String oldValueType = HistoryWriterUtil.getValueType( obj1 );
		final String newValueType = HistoryWriterUtil.getValueType( obj2 );
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The Value", () -> oldValueType, () -> newValueType ) );
	}

	@Override
	public void handleRestrictedSetDifference( Attribute obj1, Attribute obj2 ) {
		// Restricted set IDs on both sides are resolved to set names through ctx before the line
		// is written.
		final String oldOption = attributeUtility().getRestrictedSetName( ctx, obj1.getRestrictedSetID() );
		final String newOption = attributeUtility().getRestrictedSetName( ctx, obj2.getRestrictedSetID() );
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The Restricted Set", () -> oldOption, () -> newOption ) );
	}

	@Override
	public void handleDefaultExpressionDifference( Attribute obj1, Attribute obj2 ) {
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The calculated expression", obj1::getDefaultExpression, obj2::getDefaultExpression ) );
	}

	@Override
	public void handleDocumentReferenceModeDiference( Attribute obj1, Attribute obj2 ) {
		final String oldOption = HistoryWriterUtil.getDocumentReferenceMode( obj1.getDocReferenceMode() );
		final String newOption = HistoryWriterUtil.getDocumentReferenceMode( obj2.getDocReferenceMode() );
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The Document Reference mode", () -> oldOption, () -> newOption ) );
	}

	@Override
	public void handleReferenceCategoryDifference( Attribute obj1, Attribute obj2 ) {
		// Reference category IDs are resolved to category names in the same way.
		final String oldOption = categoryUtility().getCategoryName( ctx, obj1.getReferenceCategoryID() );
		final String newOption = categoryUtility().getCategoryName( ctx, obj2.getReferenceCategoryID() );
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "The Reference Category", () -> oldOption, () -> newOption ) );
	}

	@Override
	public void handleTaskAttributeDifference( Attribute obj1, Attribute obj2 ) {
		// Only the new attribute's flag decides the wording; true writes 'now also a Task
		// Specification'.
		if ( obj2.isTaskAttribute() ) {
			hsb.addNewLineWithDash().append( "The Attribute is now also a Task Specification" );
		} else {
			hsb.addNewLineWithDash().append( "The Attribute is no longer a Task Specification" );
		}
	}

	@Override
	public void handleProjectDocumentAttributeDifference( Attribute obj1, Attribute obj2 ) {
		// project/document attribute changes are not written to the history
	}

	@Override
	protected Optional<String> getName() {
		// Optional.of throws NullPointerException when the new attribute's name is null, so a name
		// is required here.
		return Optional.of( newValue.getName() );
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
