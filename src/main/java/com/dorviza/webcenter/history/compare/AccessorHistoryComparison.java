/*
 * Turns the differences between an old and a new Accessor into dash-prefixed lines on the
 * inherited history builder hsb. Each overridden handler writes one line, or one line per changed
 * config property, built either from fixed wording or from
 * HistoryUtil.getGenericFieldChangeString. The entry is named after the new accessor and is
 * treated as singular.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.AccessorComparator;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorAuditTrailValues;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.google.common.base.Objects;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class AccessorHistoryComparison extends HistoryComparison<Accessor> implements AccessorComparator {

	/**
	 * Config key whose value is hidden; it is matched with Objects.equal, so a null key just fails
	 * the match.
	 */
	final static String ACCESSOR_CREDENTIALS = "credentials";

	public AccessorHistoryComparison( Accessor oldValue, Accessor newValue, boolean isImport ) {
		super( oldValue, newValue, isImport );
	}

	@Override
	public void handleNameDifference( Accessor obj1, Accessor obj2 ) {
		hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( "Name", obj1::getHumanReadableName, obj2::getHumanReadableName ) );
	}

	@Override
	public void handleReadOnlyDifference( Accessor oldAccessor, Accessor newAccessor ) {
		hsb.addNewLineWithDash().append( "Read-only mode is " );
		if ( newAccessor.isReadOnly() ) {
			hsb.append( "enabled" );
		} else {
			hsb.append( "disabled" );
		}
	}

	@Override
	public void handleConfigDifference( Accessor obj1, Accessor obj2 ){
		// The new accessor computes the differing config values against the old one, and each map
		// entry yields one line.
		AccessorAuditTrailValues differenceVals = obj2.getAuditTrailConfigVals( obj1 );

		Map<String, AccessorAuditTrailValues.DiffValWrapper> differenceValsMap = differenceVals.getValsMap();

		if( !differenceValsMap.isEmpty() ){
			for ( Map.Entry<String, AccessorAuditTrailValues.DiffValWrapper> curConfigProp : differenceValsMap.entrySet() ){
				// credential values are never written to the history, only the fact that they changed
				if( Objects.equal( curConfigProp.getKey(), ACCESSOR_CREDENTIALS ) ){
					hsb.addNewLineWithDash().append( "Login credentials were changed" );
				} else{
					AccessorAuditTrailValues.DiffValWrapper curConfigPropVal = curConfigProp.getValue();
					// The key is capitalised for display, so "host" becomes "Host"; an absent old
					// value is shown as "N/A".
					hsb.addNewLineWithDash().append( HistoryUtil.getGenericFieldChangeString( StringUtils.capitalize( curConfigProp.getKey() ), curConfigPropVal.getOldValue().orElse( "N/A" ), curConfigPropVal.getCurrentValue(), false ) );
				}
			}
		}
	}

	@Override
	protected Optional<String> getName() {
		// ofNullable turns a null human-readable name into an empty Optional instead of failing.
		return Optional.ofNullable( newValue.getHumanReadableName() );
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
