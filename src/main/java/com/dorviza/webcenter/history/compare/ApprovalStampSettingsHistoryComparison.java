/*
 * Writes history lines for changes to the approval-stamp settings held on a ProfileDefault. Four
 * handlers read a flag from the new profile only and pick between a positive and a negated
 * sentence, treating the string "1" as set and any other value, including null, as not set. The
 * two attribute-list handlers ignore their arguments and only note that a list was updated. The
 * entry has no name and is singular.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.ApprovalStampSettingsComparator;
import com.dorviza.webcenter.src.root.ProfileDefault;

import java.util.Objects;
import java.util.Optional;

public class ApprovalStampSettingsHistoryComparison extends HistoryComparison<ProfileDefault> implements ApprovalStampSettingsComparator {

	public ApprovalStampSettingsHistoryComparison( ProfileDefault oldValue, ProfileDefault newValue, boolean isImport ) {
		super( oldValue, newValue, isImport );
	}

	@Override
	public void handleAddApprovalInfoDifference( ProfileDefault obj1, ProfileDefault obj2 ) {
		// Putting the literal first removes the need for a null check: a null getter result falls
		// to the else branch.
		if ( Objects.equals( "1", obj2.getAddApprovalInformation() ) ) {
			hsb.addNewLineWithDash().append( "Approval information added to downloaded PDF" );
		} else {
			hsb.addNewLineWithDash().append( "Approval information not added to downloaded PDF" );
		}
	}

	@Override
	public void handleApprovalInfoOrientationDifference( ProfileDefault obj1, ProfileDefault obj2 ) {
		// A value of "1" is reported as landscape, so "0" writes the 'not shown in landscape
		// layout' line.
		if ( Objects.equals( "1", obj2.getApprovalInformationOrientation() ) ) {
			hsb.addNewLineWithDash().append( "Approval information shown in landscape layout" );
		} else {
			hsb.addNewLineWithDash().append( "Approval information not shown in landscape layout" );
		}
	}

	@Override
	public void handlePrependApprovalInfoDifference( ProfileDefault obj1, ProfileDefault obj2 ) {
		if ( Objects.equals( "1", obj2.getPrependApprovalInformation() ) ) {
			hsb.addNewLineWithDash().append( "Approval information prepended" );
		} else {
			hsb.addNewLineWithDash().append( "Approval information not prepended" );
		}
	}

	@Override
	public void handleApprovalInfoLocationDifference( ProfileDefault obj1, ProfileDefault obj2 ) {
		if ( Objects.equals( "1", obj2.getApprovalInformationLocation() ) ) {
			hsb.addNewLineWithDash().append( "User Company/Location shown in separate column" );
		} else {
			hsb.addNewLineWithDash().append( "User Company/Location not shown in separate column" );
		}
	}

	@Override
	public void handleApprovalInfoProjectAttributesDifference( ProfileDefault obj1, ProfileDefault obj2 ) {
		// No old or new list contents are written, only the fact that the project attribute list
		// changed.
		hsb.addNewLineWithDash().append( "Project Attributes list was updated" );
	}

	@Override
	public void handleApprovalInfoDocumentAttributesDifference( ProfileDefault obj1, ProfileDefault obj2 ) {
		hsb.addNewLineWithDash().append( "Document Attributes list was updated" );
	}

	@Override
	protected Optional<String> getName() {
		return Optional.empty();
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
