/*
 * Records, as readable history text, how a cascading list configuration changed between an old and
 * a new value. Each handler appends one dash-prefixed entry to the inherited hsb builder. Name and
 * description are written straight from the configs. The list and the column mappings are first
 * turned into readable text through the list and attribute history writer helpers, using the
 * stored AppContext. getName reports the new config's name, and isPlural is false.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.comparator.CascadingListConfigComparator;
import com.dorviza.webcenter.history.util.AttributeHistoryWriterUtil;
import com.dorviza.webcenter.history.util.WcListHistoryWriterUtil;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.list.cascadingconfig.ColumnToAttributeLink;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Optional;

public class CascadingListConfigHistoryComparison extends HistoryComparison<CascadingListConfig> implements CascadingListConfigComparator {

	private final AppContext ctx;

	public CascadingListConfigHistoryComparison(AppContext ctx, CascadingListConfig oldValue, CascadingListConfig newValue, boolean isImport) {
		super(oldValue, newValue, isImport);
		this.ctx = ctx;
	}

	/**
	 * listUtil and attributeUtil return the shared writer instances through protected, overridable
	 * accessors, so a subclass can supply other helpers.
	 */
	protected WcListHistoryWriterUtil listUtil(){
		return WcListHistoryWriterUtil.get();
	}
	protected AttributeHistoryWriterUtil attributeUtil() {
		return AttributeHistoryWriterUtil.get();
	}

	public void handleNameDifference(CascadingListConfig oldConfig, CascadingListConfig newConfig){
		hsb.addNewLineWithDash().append(
				HistoryUtil.getGenericFieldChangeString("Name",
						() -> oldConfig.getName(), () -> newConfig.getName()
				));
	}

	public void handleDescriptionDifference(CascadingListConfig oldConfig, CascadingListConfig newConfig) {
		hsb.addNewLineWithDash().append(
				HistoryUtil.getGenericFieldChangeString("Description",
						() -> oldConfig.getDescription(), () -> newConfig.getDescription()
				));
	}

	/**
	 * The list is recorded by name rather than by ID: each supplier resolves its config's list ID
	 * through listUtil with ctx.
	 */
	public void handleListIDDifference(CascadingListConfig oldConfig, CascadingListConfig newConfig) {
		hsb.addNewLineWithDash().append(
				HistoryUtil.getGenericFieldChangeString("List",
						()->listUtil().getListName(ctx,oldConfig.getListID()), ()->listUtil().getListName(ctx,newConfig.getListID())
				));
	}

	/**
	 * Writes the complete old and new mapping lists rather than the individual differences: a
	 * "changed from" heading and one arrow line per old link, then "To:" and one arrow line per
	 * new link. When checkForValue rejects a list, a single "<empty list>" arrow line stands in
	 * for it. For example, adding a first mapping prints "<empty list>" under the old heading and
	 * one entry under "To:".
	 */
	public void handleColumnAttrLinksDifference(CascadingListConfig oldConfig, CascadingListConfig newConfig) {
		List<ColumnToAttributeLink> oldMappings = oldConfig.getColumnToAttrLinks().get();
		List<ColumnToAttributeLink> newMappings = newConfig.getColumnToAttrLinks().get();

		hsb.addNewLineWithDash().append("The column mappings were changed from:");
		if(!CollectionUtils.checkForValue(oldMappings)){
			hsb.addNewLineWithArrow().append("<empty list>");
		} else {
			for (ColumnToAttributeLink oldMapping : oldMappings) {
				// The arrow line is started here, and appendColumnMappingInfo then writes the
				// link's description into the same hsb after it.
				hsb.addNewLineWithArrow();
				listUtil().appendColumnMappingInfo(ctx, hsb, oldMapping, attributeUtil());
			}
		}

		hsb.addNewLineWithDash().append("To:");
		if(!CollectionUtils.checkForValue(newMappings)){
			hsb.addNewLineWithArrow().append("<empty list>");
		} else {
			for (ColumnToAttributeLink newMapping : newMappings) {
				hsb.addNewLineWithArrow();
				listUtil().appendColumnMappingInfo(ctx, hsb, newMapping, attributeUtil());
			}
		}
	}

	/**
	 * Optional.ofNullable gives an empty result when the new config has no name.
	 */
	@Override
	protected Optional<String> getName() {
		return Optional.ofNullable(newValue.getName());
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
