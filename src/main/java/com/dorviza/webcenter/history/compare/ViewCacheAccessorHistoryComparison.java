/*
 * Writes history lines for a view cache accessor: one line per changed location setting and one
 * for the maximum cache size. Both kinds of line are built by
 * HistoryUtil.getGenericFieldChangeString and appended to the inherited hsb builder.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.ViewCacheAccessorComparator;
import com.dorviza.webcenter.filestore.AccessorAuditTrailValues;
import com.dorviza.webcenter.filestore.ViewCacheAccessor;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class ViewCacheAccessorHistoryComparison extends HistoryComparison<ViewCacheAccessor> implements ViewCacheAccessorComparator {

	public ViewCacheAccessorHistoryComparison(final ViewCacheAccessor oldValue, final ViewCacheAccessor newValue, boolean isImport) {
		super(oldValue, newValue, isImport);
	}

	@Override
	protected Optional<String> getName() {
		return Optional.empty();
	}

	@Override
	protected boolean isPlural() {
		return false;
	}

	public void handleLocationDifference(ViewCacheAccessor obj1, ViewCacheAccessor obj2) {
		// Differences are computed by the new accessor against the old one; each entry of the
		// resulting map becomes its own line, in the map's iteration order.
		AccessorAuditTrailValues differenceVals = obj2.getAuditTrailConfigVals(obj1);

		Map<String, AccessorAuditTrailValues.DiffValWrapper> differenceValsMap = differenceVals.getValsMap();
		if (!differenceValsMap.isEmpty()) {

			for (Map.Entry<String, AccessorAuditTrailValues.DiffValWrapper> curConfigProp : differenceValsMap.entrySet()) {
				AccessorAuditTrailValues.DiffValWrapper curConfigPropVal = curConfigProp.getValue();
				// The key is capitalised for display with commons-lang, so "host" becomes "Host",
				// and an absent old value prints as "N/A".
				this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(StringUtils.capitalize(curConfigProp.getKey()),
						curConfigPropVal.getOldValue().orElse("N/A"), curConfigPropVal.getCurrentValue(), false));
			}
		}
	}

	public void handleMaxSizeDifference(ViewCacheAccessor obj1, ViewCacheAccessor obj2) {
		// Both sizes get a " GB" suffix, so a size of 10 is rendered as "10 GB".
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Maximum cache size", obj1.getMaxCacheSize() + " GB",
				obj2.getMaxCacheSize() + " GB", false));
	}
}
